package com.zaltavik.analysis.sdk.api;

/**
 * The init listener of the public API.
 */
public interface InitCallback extends InitListener {
    boolean isApkPromotion();
}
