/*
 * Uses the same release settings as the account module: DEBUG false, empty flavor, version code 83
 * named 8.3, all compile-time constants.
 */
package com.lib.base;

/**
 * Build constants of the base library module.
 */
public final class LibBaseBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.examplecorp.libbase";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 83;
  public static final String VERSION_NAME = "8.3";
}
