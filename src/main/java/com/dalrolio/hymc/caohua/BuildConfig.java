package com.dalrolio.hymc.caohua;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalrolio.hymc.caohua";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.47.0";
  public static final int VERSION_CODE = 14043;
}
