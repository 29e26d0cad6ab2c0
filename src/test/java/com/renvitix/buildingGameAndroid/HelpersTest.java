/*
 * Checks four game helpers against Robolectric shadows and a scripted recognizer: device info read
 * from Build, messages sent to the listener object, vibration length, and voice input turned into
 * a dictation result. The voice tests call Init, StartTalking and StopTalking in that order, and
 * SpeechRecognizer.hear only reaches a recognizer that is still listening.
 */
package com.renvitix.buildingGameAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.dallania.sdkbridge.GameTestBase;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowVibrator;

public class HelpersTest extends GameTestBase {

    @Test
    public void deviceInfoComesFromBuild() throws Exception {
        // Each Build field gets a distinct value, so the JSON keys soc_name, soc_model and
        // device_name can be told apart.
        ShadowBuild.setHardware("qcom");
        ShadowBuild.setModel("Pixel 8");
        ShadowBuild.setDevice("shiba");

        JSONObject info = new JSONObject(DeviceHelper.GetDeviceInfo());

        assertEquals("qcom", info.getString("soc_name"));
        assertEquals("Pixel 8", info.getString("soc_model"));
        assertEquals("shiba", info.getString("device_name"));
    }

    @Test
    public void sendMessageReachesTheListenerObject() {
        UnityHelper.SendMessage("OnNotice", "hello");

        assertEquals(Collections.singletonList("hello"), received("AndroidMessageListener", "OnNotice"));
    }

    @Test
    public void vibrateRunsTheVibratorForTheGivenTime() throws Exception {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));

        VibrateHelper.Init(activity);
        VibrateHelper.Vibrate(120);

        // Awaited rather than asserted once, so the vibration may start after Vibrate returns.
        await(() -> vibrator.isVibrating() && vibrator.getMilliseconds() == 120);
    }

    @Test
    public void spokenWordsReachTheGame() throws Exception {
        VoiceHelper.Init(activity);
        VoiceHelper.StartTalking();
        // hear splits on spaces, giving three candidates, so ws index 2 holds map and the result
        // carries sn 1.
        SpeechRecognizer.hear("open the map");
        VoiceHelper.StopTalking();

        List<String> results = received("AndroidMessageListener", "OnTalkingResult");
        assertEquals(1, results.size());
        JSONObject result = new JSONObject(results.get(0));
        assertEquals("map", result.getJSONArray("ws").getJSONObject(2).getJSONArray("cw").getJSONObject(0).getString("w"));
        assertTrue(logged("VOICE_HELPER").contains("onEndOfSpeech"));
    }

    @Test
    public void stopTalkingAfterTheEndOfSpeechDoesNothing() {
        VoiceHelper.Init(activity);
        VoiceHelper.StartTalking();
        VoiceHelper.StopTalking();
        // stopListening logs every call before checking its listener. A count of one therefore
        // proves the second StopTalking never reached the recognizer, not just that it found
        // nothing to end.
        VoiceHelper.StopTalking();

        assertEquals(1, Collections.frequency(logged("VOICE_HELPER"), "onEndOfSpeech"));
        assertEquals(1, Collections.frequency(logged("SpeechRecognizer"), "stopListening"));
    }
}
