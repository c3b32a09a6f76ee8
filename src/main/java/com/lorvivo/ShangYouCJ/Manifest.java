/*
 * Holds the app's custom permission name for push messages.
 */
package com.lorvivo.ShangYouCJ;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.lorvivo.ShangYouCJ.permission.JPUSH_MESSAGE";
  }
}
