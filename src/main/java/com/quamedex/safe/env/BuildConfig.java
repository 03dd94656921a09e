package com.quamedex.safe.env;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.quamedex.safe.env";
  public static final String BUILD_TYPE = "release";
  public static final int ENV_CHECK_SO_VERSION = 209;
}
