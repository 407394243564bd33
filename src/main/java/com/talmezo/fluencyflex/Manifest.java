/*
 * Holds a generated constant naming the app's custom C2D_MESSAGE permission.
 */
package com.talmezo.fluencyflex;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.talmezo.fluencyflex.permission.C2D_MESSAGE";
  }
}
