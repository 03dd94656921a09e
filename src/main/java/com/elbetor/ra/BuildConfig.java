package com.elbetor.ra;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elbetor.ra";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_TYPE = "Beta";
  public static final String VERSION_NAME = "1.0.1";
  public static final Integer CUSTOM_VERSIONCODE = 1;
  public static final int VERSION_CODE = 101;
}
