/*
 * Plain stand-in for iFlytek's speech SDK, which no registry here serves and whose recognition
 * needs its cloud service and a microphone: the SDK's setup, which has nothing to set up here.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
