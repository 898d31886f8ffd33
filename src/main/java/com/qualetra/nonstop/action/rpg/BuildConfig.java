package com.qualetra.nonstop.action.rpg;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.qualetra.nonstop.action.rpg";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3040000;
  public static final String VERSION_NAME = "3.4.0";
  public static final boolean DEBUG = false;
}
