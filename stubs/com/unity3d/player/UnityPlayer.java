/*
 * Stand-in for the Unity engine's UnityPlayer, which can't be had outside a Unity build. It holds
 * the game's activity and, instead of handing messages to the game's scripts, logs each one under
 * the tag "UnitySendMessage" as "gameObject.method: message".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnitySendMessage";
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}
