package tv.miroro.record;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tv.miroro.record";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gp";
  public static final int VERSION_CODE = 218;
  public static final String VERSION_NAME = "1.1.8.23791";
  public static final String BUILD_NUMBER = "200";
}
