/*
 * Part of the plain stand-in for iFlytek's speech SDK: the recognizer. In place of the microphone
 * and the cloud service, hear(words) hands the listening recognizer the words that were said, and
 * its listener gets them as a dictation result: {"sn":1,"ls":false,"ws":[{"cw":[{"w":...}]}]}.
 * Each stopListening is logged under the tag "SpeechRecognizer".
 */
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    private static SpeechRecognizer listening;
    private RecognizerListener listener;
    private int sentences;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        initListener.onInit(0);
        return recognizer;
    }

    /**
     * The stand-in recognizes the same way whatever is set.
     */
    public boolean setParameter(String key, String value) {
        // Every key and value is ignored and true is returned, whereas iFlytek's recognizer
        // applies the parameters it is given.
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listening = this;
        listener.onBeginOfSpeech();
        return 0;
    }

    public void stopListening() {
        Log.i("SpeechRecognizer", "stopListening");
        if (listener == null) {
            return;
        }
        RecognizerListener ended = listener;
        listener = null;
        if (listening == this) {
            listening = null;
        }
        ended.onEndOfSpeech();
    }

    /**
     * The words said to the listening recognizer, each word one candidate of its own.
     */
    public static void hear(String words) throws JSONException {
        SpeechRecognizer recognizer = listening;
        if (recognizer == null) {
            return;
        }
        JSONArray ws = new JSONArray();
        for (String word : words.split(" ")) {
            ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", word).put("sc", 0))));
        }
        JSONObject result = new JSONObject().put("sn", ++recognizer.sentences).put("ls", false).put("ws", ws);
        recognizer.listener.onResult(new RecognizerResult(result.toString()), false);
    }
}
