package com.mr.doctor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mr.doctor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "TestApp";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.0.14";
}
