package com.lansalio.fluenz;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lansalio.fluenz";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 182;
  public static final String VERSION_NAME = "2.7.1";
  public static final String DATA_PROVIDER_AUTHORITY = "com.lansalio.fluenz.provider";
  public static final String FILE_PROVIDER_AUTHORITY = "com.lansalio.fluenz.file.provider";
}
