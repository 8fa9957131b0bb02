package jp.taltanor.android.job.EventAms;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "jp.taltanor.android.job.EventAms";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "envmoderelease";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "5.7.0";
}
