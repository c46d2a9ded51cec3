package com.pridaria.game2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.king.knightsrage";
  public static final String BUILD_TYPE = "submission_uploadsigned";
  public static final String FLAVOR = "fat";
  public static final int VERSION_CODE = 532;
  public static final String VERSION_NAME = "2.10.0";
  public static final int MIN_SDK_VERSION = 24;
}
