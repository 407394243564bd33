package com.talmezo.fluencyflex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talmezo.fluencyflex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavor1";
  public static final int VERSION_CODE = 56501;
  public static final String VERSION_NAME = "5.65.0(1)";
  public static final String TEDIT_VERSION = "6.5.0";
}
