package com.fenmevo.yxd;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fenmevo.yxd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "releases";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "2.1.2";
}
