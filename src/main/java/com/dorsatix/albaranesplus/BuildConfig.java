package com.dorsatix.albaranesplus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dorsatix.albaranes";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normal";
  public static final int VERSION_CODE = 57;
  public static final String VERSION_NAME = "3.95";
  public static final boolean FixedConfiguration = false;
  public static final String appname = "app_name";
  public static final String VARIANT = "normal";
}
