package com.obvobex.info.androidtracker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.obvobex.info.androidtracker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "startrack";
  public static final int VERSION_CODE = 7001001;
  public static final String VERSION_NAME = "7.1.1";
}
