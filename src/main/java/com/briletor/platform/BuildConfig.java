package com.briletor.platform;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.briletor.platform";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "briletor";
  public static final int VERSION_CODE = 212;
  public static final String VERSION_NAME = "2.1.2";
}
