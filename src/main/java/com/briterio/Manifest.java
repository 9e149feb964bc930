/*
 * Permission names as string constants: one platform permission and three custom ones prefixed
 * with the application id.
 */
package com.briterio;

public final class Manifest {
  public static final class permission {
    public static final String MEDIA_CONTENT_CONTROL="android.permission.MEDIA_CONTENT_CONTROL";
    public static final String PROCESS_PUSH_MSG="com.beatswitch.paradisecity.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER="com.beatswitch.paradisecity.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER="com.beatswitch.paradisecity.permission.PUSH_WRITE_PROVIDER";
  }
}
