package com.bratato;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.royal77myr.bet";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "c878";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "1.15";
}
