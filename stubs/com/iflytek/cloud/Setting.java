/*
 * Part of the plain stand-in for iFlytek's speech SDK: its log switch, which has no log to switch.
 */
package com.iflytek.cloud;

public class Setting {

    public static void setShowLog(boolean show) {
    }
}
