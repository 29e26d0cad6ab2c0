/*
 * Runs the bridge end to end under Robolectric as one script that prints and asserts nothing. It
 * covers device info and Unity messages, vibration, a permission check, screenshot setup, a save
 * and delete on the default path, a fetch from a local HTTP server through HttpDnsHelperUtil, the
 * three configured agents, voice input and the exit dialog. The agent steps need the test's
 * sdk_config.json to name all three agents, since each static field is used without a null check.
 * At the end, the messages the game would have got are read back from the log under
 * UnityPlayer.TAG.
 */
package com.dallania.sdkbridge;

import android.Manifest;

import com.dallania.directorypicker.DirectoryPickerFragment;
import com.dallania.sdkbridge.util.PermissionUtil;
import com.dallania.sdkbridge.util.ScreenShotUtil;
import com.iflytek.cloud.SpeechRecognizer;
import com.renvitix.buildingGameAndroid.DeviceHelper;
import com.renvitix.buildingGameAndroid.UnityHelper;
import com.renvitix.buildingGameAndroid.VibrateHelper;
import com.renvitix.buildingGameAndroid.VoiceHelper;
import com.renvitix.sdk.agent.HttpDnsHelperUtil;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the Unity engine: Android starts the game's activity, then the game's scripts call the
 * Java side as they would, and this prints what comes back and each UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        BasePlayerActivity activity = Robolectric.buildActivity(BasePlayerActivity.class).setup().get();

        System.out.println("GetDeviceInfo: " + DeviceHelper.GetDeviceInfo());
        UnityHelper.SendMessage("OnAndroidReady", "1");
        VibrateHelper.Init(activity);
        VibrateHelper.Vibrate(50);
        System.out.println("checkPermissions: " + PermissionUtil.checkPermissions(Manifest.permission.RECORD_AUDIO));
        ScreenShotUtil.Init(false);

        DirectoryPickerFragment picker = DirectoryPickerFragment.Get();
        picker.creatFileOnDefaultPath("save1", "{\"level\":3}", "mygame");
        // Runs the queued save, which waits until the fragment has been added.
        ShadowLooper.idleMainLooper();
        System.out.println("saved on the default path, then deleted");
        DirectoryPickerFragment.Get().deleteFileOnDefaultPath("save1", "mygame");

        // The game's server, on this machine.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Sends a fixed JSON body with its length declared, so the client reads exactly those
        // bytes.
        server.createContext("/config", exchange -> {
            byte[] body = "{\"notice\":\"welcome\"}\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The server was created on port 0 so that the system would choose a free port; the real
        // port is read back here.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
        System.out.println("privacyByDns: " + HttpDnsHelperUtil.getInstance().privacyByDns(url));
        // stop(0) closes at once, without waiting for open exchanges.
        server.stop(0);

        // Each agent gets init before its other calls, as the game would do.
        BasePlayerActivity.accountAgent.init("");
        BasePlayerActivity.accountAgent.callLogin("");
        BasePlayerActivity.payAgent.init("");
        System.out.println("isPayable: " + BasePlayerActivity.payAgent.isPayable(""));
        BasePlayerActivity.payAgent.doPay("order-1", "gems_60", "60 Gems", "600", "{\"notifyUrl\":\"https://pay.example/notify\"}");
        BasePlayerActivity.specialAgent.init("");
        // The role fields are filled before callEnterGame reports the role.
        BasePlayerActivity.userInfo.RoleId = "1001";
        BasePlayerActivity.userInfo.RoleName = "Hero";
        BasePlayerActivity.userInfo.RoleLevel = "7";
        BasePlayerActivity.userInfo.ServerId = "1";
        BasePlayerActivity.userInfo.ServerName = "East";
        BasePlayerActivity.specialAgent.callEnterGame();
        BasePlayerActivity.accountAgent.callLogout("");

        VoiceHelper.Init(activity);
        VoiceHelper.StartTalking();
        // The player's words, standing for the microphone and the speech service.
        SpeechRecognizer.hear("build a tower");
        VoiceHelper.StopTalking();

        BasePlayerActivity.specialAgent.callShowExitDialog();
        // Printed after the exit-dialog call, to show whether that call finished the activity.
        System.out.println("game finished: " + activity.isFinishing());

        // Each UnitySendMessage is logged as "gameObject.method: message", the same form
        // GameTestBase.received parses.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("UnitySendMessage " + item.msg);
        }
    }
}
