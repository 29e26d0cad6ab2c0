/*
 * Part of the plain stand-in for iFlytek's speech SDK: its log switch.
 */
package com.iflytek.cloud;

public class Setting {
    private static boolean showLog;

    public static void setShowLog(boolean show) {
        showLog = show;
    }
}
