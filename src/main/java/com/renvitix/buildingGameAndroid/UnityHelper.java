/*
 * Forwards a method name and text payload to the Unity object named AndroidMessageListener.
 */
package com.renvitix.buildingGameAndroid;

import com.unity3d.player.UnityPlayer;

public class UnityHelper {
    public static void SendMessage(final String methodName, final String message)
    {
        UnityPlayer.UnitySendMessage("AndroidMessageListener", methodName, message);
    }
}
