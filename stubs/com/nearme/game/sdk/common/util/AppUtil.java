/*
 * Part of the plain stand-in for the channel's game-center SDK: ends the game by finishing its
 * activity.
 */
package com.nearme.game.sdk.common.util;

import android.app.Activity;

public class AppUtil {
    public static void exitGameProcess(Activity activity) {
        activity.finish();
    }
}
