/*
 * Holds release constants with debugging off and an empty flavor; being static final, each value
 * is inlined into the code that reads it.
 */
package com.lib.account;

/**
 * Build constants of the account library module.
 */
public final class AccountBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.examplecorp.accountlib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 83;
  public static final String VERSION_NAME = "8.3";
}
