package com.lanvetor.chatui.sdk;

public final class BuildConfig {
  @Deprecated
  public static final String APPLICATION_ID = "com.lanvetor.chatui.sdk";

  public static final String LIBRARY_PACKAGE_NAME = "com.lanvetor.chatui.sdk";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 2025120305;
  public static final String VERSION_NAME = "2025120305";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "theWalkingDeadCN";
  public static final boolean allianceEnable = true;

  public static final boolean battlefieldEnable = true;

  public static final boolean campEnable = true;

  public static final boolean corpsEnable = true;

  public static final boolean countryEnable = true;

  public static final boolean customEnable = true;

  public static final boolean dtcEnable = true;

  public static final boolean globalEnable = false;

  public static final boolean languageEnable = false;

  public static final boolean mateEnable = false;

  public static final boolean migrateServerEnable = true;

  public static final boolean plunderEnable = true;

  public static final boolean tvtCrEnable = true;

  public static final boolean tvtEnable = true;
}
