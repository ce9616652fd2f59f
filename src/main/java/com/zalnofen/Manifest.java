/*
 * Holds this package's custom JPush message permission name as a constant.
 */
package com.zalnofen;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.zalnofen.permission.JPUSH_MESSAGE";
  }
}
