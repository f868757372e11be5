package com.ixtator.manager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixtator.manager";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 404;
  public static final String VERSION_NAME = "4.00.20211207";
}
