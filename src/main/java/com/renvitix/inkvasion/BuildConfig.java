package com.renvitix.inkvasion;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvitix.inkvasion.nearme.gamecenter";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Oppo";
  public static final int VERSION_CODE = 162;
  public static final String VERSION_NAME = "1.3.0";
}
