/*
 * Compile-time build constants for the player module, describing a release build with debugging
 * turned off and an empty flavor.
 */
package com.drarero.player;

public final class PlayerBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drarero.player";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 218;
  public static final String VERSION_NAME = "1.1.8.23791";
  public static final int BUILD_NUMBER = 0;
}
