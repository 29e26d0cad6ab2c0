/*
 * Builds a small JSON object string from the device's hardware, model and device-name build
 * properties.
 */
package com.renvitix.buildingGameAndroid;

import android.os.Build;

public class DeviceHelper {
    public static String GetDeviceInfo(){
        return "{\"soc_name\": \"" + Build.HARDWARE + "\", \"soc_model\": \"" + Build.MODEL + "\", \"device_name\": \"" + Build.DEVICE + "\"}";
    }
}
