package com.zaltavik.ext;

/**
 * Hears whether the report server accepted a log report.
 */
public interface ZFReporterOuterListener {
    void onSuccess();

    void onFail(String errorInfo);
}
