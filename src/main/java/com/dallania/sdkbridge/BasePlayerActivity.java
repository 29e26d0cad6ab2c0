/*
 * onCreate builds the agents that the SDK config lists and keeps one of each kind in static
 * fields, so the game's scripts reach them without holding the activity. Each life-cycle call it
 * passes on runs the activity's own handling first, then each agent's callback in turn, account
 * before pay before special. The static fields outlive an activity instance, and a later onCreate
 * replaces only the kinds that the config yields again.
 */
package com.dallania.sdkbridge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dallania.sdkbridge.account.BaseAccountAgent;
import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.config.UserInfo;
import com.dallania.sdkbridge.pay.BasePayAgent;
import com.dallania.sdkbridge.report.BaseSpecialAgent;
import com.dallania.sdkbridge.util.PermissionUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's activity. It creates the agents that the SDK config names, for the game's scripts to
 * call, and hands them the activity's life-cycle calls.
 */
public class BasePlayerActivity extends UnityPlayerActivity {
    /**
     * The bridge's one GameObject in the Unity scene, which receives every sendMessage.
     */
    public static final String GAME_OBJECT = "SdkBridge";

    /**
     * Static and made once, so the game sets its fields in place and every reader sees the same
     * object.
     */
    public static UserInfo userInfo = new UserInfo();
    public static boolean canShowExitDialog;
    /**
     * Each of these stays null until onCreate meets an agent of its kind; callbacks() allows for
     * that.
     */
    public static BaseAccountAgent accountAgent;
    public static BasePayAgent payAgent;
    public static BaseSpecialAgent specialAgent;

    /**
     * Every message goes to the one GAME_OBJECT: method names the script method there, and message
     * is its single string argument.
     */
    public static void sendMessage(String method, String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config's order decides: if there are two agents of one kind, the later one replaces
        // the earlier one in the field, and an agent of none of the three kinds is created but not
        // kept.
        for (BaseAgent agent : SdkConfig.getInstance().createAgents(this)) {
            if (agent instanceof BaseAccountAgent) {
                accountAgent = (BaseAccountAgent) agent;
            } else if (agent instanceof BasePayAgent) {
                payAgent = (BasePayAgent) agent;
            } else if (agent instanceof BaseSpecialAgent) {
                specialAgent = (BaseSpecialAgent) agent;
            }
        }
    }

    /**
     * The life-cycle callbacks of the agents that have one.
     */
    private List<LifeCycleCallback> callbacks() {
        // Rebuilt on each call, so an agent set later still gets the next call; a null is skipped
        // both for a missing agent and for an agent without a callback.
        List<LifeCycleCallback> callbacks = new ArrayList<>();
        for (BaseAgent agent : new BaseAgent[]{accountAgent, payAgent, specialAgent}) {
            LifeCycleCallback callback = agent == null ? null : agent.getLifeCycleCallback();
            if (callback != null) {
                callbacks.add(callback);
            }
        }
        return callbacks;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (LifeCycleCallback callback : callbacks()) {
            callback.onNewIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (LifeCycleCallback callback : callbacks()) {
            callback.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (LifeCycleCallback callback : callbacks()) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil sees the result before the agents do, so its own handling, such as the
        // denied-permission dialog, runs whatever the agents then do.
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        for (LifeCycleCallback callback : callbacks()) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
