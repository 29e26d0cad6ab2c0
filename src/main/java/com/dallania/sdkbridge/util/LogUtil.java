/*
 * Writes msg to the Android log at info level under tag.
 */
package com.dallania.sdkbridge.util;

public class LogUtil {
    public static void Log(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
