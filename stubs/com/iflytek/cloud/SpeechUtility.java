/*
 * Plain stand-in for iFlytek's speech SDK, which no registry here serves and whose recognition
 * needs its cloud service and a microphone: the SDK's setup, which only keeps its parameters.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }
}
