package com.seldato.iview;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.seldato.iview";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "defaultConfig";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.5";
  // Fields from product flavor: defaultConfig
  public static final boolean LOG_DEBUG = false;
}
