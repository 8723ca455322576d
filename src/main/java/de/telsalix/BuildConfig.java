package de.telsalix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.telsalix";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2010009;
  public static final String VERSION_NAME = "2.1.0";
  public static final String FILES_AUTHORITY = "de.telsalix.file_provider";
}
