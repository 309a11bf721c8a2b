package de.galveno.egmmobil;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.galveno.egmmobil";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dfbnet";
  public static final int VERSION_CODE = 101276340;
  public static final String VERSION_NAME = "2.17.7";
  public static final String APPCENTER_ID = "YOUR_APPCENTER_APP_SECRET";
  public static final String LIB_ENVIRONMENT = System.getProperty("egm.lib.environment", "https://www.sportportal.example/webapi");
  public static final String SPECTATORS_REGISTRATION_ENVIRONMENT = System.getProperty("egm.spectators.environment", "https://registration-api.example/");
}
