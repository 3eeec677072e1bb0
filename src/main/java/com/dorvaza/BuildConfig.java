package com.dorvaza;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorvaza.blueConnect";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "blueConnect";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1 - BlueConnect";
}
