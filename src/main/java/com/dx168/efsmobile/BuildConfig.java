package com.dx168.efsmobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dx168.efsmobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "DX_07";
  public static final int VERSION_CODE = 1000031;
  public static final String VERSION_NAME = "1.3.1";
  public static final boolean SHOWTEST = false;
  public static final String CHANNEL = "test";
}
