/*
 * Runs cloud speech dictation for a Unity game. Init sets up the speech utility and keeps the
 * context, and StartTalking creates and configures a recognizer and starts listening. Each
 * recognition result is forwarded as JSON text to Unity's OnTalkingResult handler. StopTalking
 * stops the current recognizer if one is active. Init must come before StartTalking, and the
 * static recognizer reference is shared by the start, stop and end-of-speech paths.
 */
package com.renvitix.buildingGameAndroid;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

public class VoiceHelper {
    /**
     * Current session's recognizer, which is null before the first StartTalking and after speech
     * ends; in both cases StopTalking does nothing.
     */
    private static SpeechRecognizer _mIat;
    private static Context _context;

    public static void Init(Context context){
        _context = context;
        SpeechUtility.createUtility(context, SpeechConstant.APPID + "=YOUR_APP_ID");
        Setting.setShowLog(true);
        Log.d("VOICE_HELPER", "utility init");
    }

    public static void StartTalking(){
        Log.d("VOICE_HELPER", "start talking");
        // Each call creates a fresh recognizer and overwrites the shared reference.
        _mIat = SpeechRecognizer.createRecognizer(_context, new InitListener() {
            @Override
            public void onInit(int i) {
                Log.d("VOICE_HELPER", "speech recognizer init");
            }
        });
        _mIat.setParameter(SpeechConstant.CLOUD_GRAMMAR, null);
        _mIat.setParameter(SpeechConstant.SUBJECT, null);
        //设置返回结果格式
        _mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
        _mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        _mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        _mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        //设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        _mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
        //设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        //自动停止录音
        _mIat.setParameter(SpeechConstant.VAD_EOS, "1000");
        //设置听写结果是否结果动态修正,为“1”则在听写过程中动态递增地返回结果，否则只在听写结束之后返回最终结果
        _mIat.setParameter(SpeechConstant.ASR_PTT, "1");

        _mIat.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                // empty
            }

            @Override
            public void onBeginOfSpeech() {
                Log.d("VOICE_HELPER", "onBeginOfSpeech");
            }

            @Override
            public void onEndOfSpeech() {
                Log.d("VOICE_HELPER", "onEndOfSpeech");
                // Clearing the reference makes a later StopTalking return early instead of
                // stopping a finished session.
                _mIat = null;
            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean b) {
                Log.d("VOICE_HELPER", "call on talking result: " + recognizerResult.getResultString());
                // With ASR_PTT set to 1, each incremental chunk reaches Unity unchanged as a
                // separate OnTalkingResult call.
                UnityHelper.SendMessage("OnTalkingResult", recognizerResult.getResultString());
            }

            @Override
            public void onError(SpeechError speechError) {
                // Errors are only logged, and Unity gets no message for them.
                Log.d("VOICE_HELPER", "ERROR: " + speechError.getErrorDescription());
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {
                Log.d("VOICE_HELPER", "onEvent");
            }
        });
    }

    public static void StopTalking(){
        // Reading the field into a local keeps the null check and the stop call on the same
        // object, even if onEndOfSpeech clears the field in between.
        SpeechRecognizer recognizer = _mIat;
        if(recognizer == null)
        {
            return;
        }
        recognizer.stopListening();
    }

}
