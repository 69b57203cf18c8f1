package com.welsavel.igniteui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.northwind";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "northwindIgniteAgent";
  public static final int VERSION_CODE = 110010230;
  public static final String VERSION_NAME = "11.1.023-6792";
  // Fields from the carrier flavor
  public static final String FLAVOR_carrier = "northwind";
  public static final String AUDIENCE = "Northwind";
  // Field from flavor: igniteAgent
  public static final String FLAVOR_installAgent = "igniteAgent";
}
