/*
 * Names of two custom permissions, for JPush messages and the common library key.
 */
package com.elretia.jinan;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.elretia.jinan.permission.JPUSH_MESSAGE";
    public static final String KEYPERMISSION = "com.elretia.commonlibrary.KEYPERMISSION";
  }
}
