/*
 * Holds the build identifier string as a compile-time constant.
 */
package com.talmezo.mobile;

public class  MMBuildNumber {
  public static final String  BuildNumber = "8.4.1+build149";
}
