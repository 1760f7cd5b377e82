package com.ms.sdk.adapter.max;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.ms.sdk.adapter.max";
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean ADS_DEV_LOG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "12.1.0.1";
  public static final String affName = "max";
  public static final int VERSION_CODE = 121001;
}
