package com.quamedex.autologin.thirdsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.quamedex.autologin.thirdsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wfgame";
  public static final String VERSION_CODE = "46";
  public static final String APPID = "YOUR_APP_ID";
  public static final String API_ENDPOINTS = "https://open-api.service.example/qsshv3/wfg_mobile/";
  public static final String WSAPI_ENDPOINTS = "wss://heartbeat.service.example";
  public static final boolean checkSMEnvSwitch = true;
}
