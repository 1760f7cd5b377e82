package com.zaltavik.zflog;

/**
 * Hears the progress of log reports: a tag and a readable line for each step.
 */
public interface ZFReportListener {
    void onReport(String tag, String log);
}
