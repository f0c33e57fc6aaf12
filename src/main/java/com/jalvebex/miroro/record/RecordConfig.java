/*
 * Compile-time build constants that identify the application id, build type and version of this
 * release build.
 */
package com.jalvebex.miroro.record;

public final class RecordConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalvebex.miroro.record";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 218;
  public static final String VERSION_NAME = "1.1.8.23791";
}
