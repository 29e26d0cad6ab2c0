/*
 * Keeps the system vibrator fetched by Init and runs vibrations of a given millisecond length on a
 * background AsyncTask thread.
 */
package com.renvitix.buildingGameAndroid;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Vibrator;

public class VibrateHelper {
    private static long _lastVibrateTime;
    private static Vibrator _vibrator;

    public static void Init(Context context){
        _vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void Vibrate(final long time){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Throws a NullPointerException when Init has not run before Vibrate.
                _vibrator.vibrate(time);
            }
        });
    }
}
