package com.bratalia.re.watermark;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bratalia.re.watermark";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "name";
  public static final int VERSION_CODE = 101;
  public static final String VERSION_NAME = "1.0.1";
}
