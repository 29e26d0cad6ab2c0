/*
 * Connects the bridge's account calls to GameCenterSDK. init reads the appSecret channel
 * parameter, starts the SDK on the UI thread with the current Unity activity and reports init
 * success. callLogin chains an SDK login with a token and ssoid fetch before reporting the result
 * to the bridge. Logout is only reported back through sendLogout, and the lifecycle callback just
 * logs and forwards to its base class.
 */
package com.renvitix.sdk.agent;

import android.content.Intent;
import android.content.res.Configuration;

import com.dallania.sdkbridge.LifeCycleCallback;
import com.dallania.sdkbridge.account.BaseAccountAgent;
import com.dallania.sdkbridge.config.AndroidSdkType;
import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.util.LogUtil;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoAccountAgent extends BaseAccountAgent {
    final String TAG = "OppoAccountAgent";
    /**
     * Filled by initParams during init and read inside the UI-thread runnable, so it is set before
     * that runnable is posted.
     */
    String appSecret;

    @Override
    public void init(String extra) {
        LogUtil.Log(TAG,"AccountInit");
        initParams();
        // sendSdkInitSuccess runs right after posting, so success is reported without waiting for
        // GameCenterSDK.init to run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Logs only whether the secret is present, masking its value.
                LogUtil.Log(TAG,"appSecret = " + (appSecret == null ? "null" : "***"));
                GameCenterSDK.init(appSecret, UnityPlayer.currentActivity);
            }
        });
        sendSdkInitSuccess("");
    }

    @Override
    public void callLogin(String str) {
        LogUtil.Log(TAG,"callLogin"+str);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Two-step login: doGetTokenAndSsoid is called only after doLogin succeeds. A
                // failure in either step, or a result that is not JSON with a token field, ends in
                // sendLoginFail with an empty string.
                GameCenterSDK.getInstance().doLogin(UnityPlayer.currentActivity, new ApiCallback() {
                    @Override
                    public void onSuccess(String paramString) {
                        LogUtil.Log(TAG,"loginSuccess, result = " + paramString);

                        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
                            @Override
                            public void onSuccess(String paramString) {
                                LogUtil.Log(TAG,"doGetTokenAndSsoidSuccess");
                                try {
                                    JSONObject paramMap = new JSONObject(paramString);
                                    // The token is URL-encoded in place, and the whole JSON object
                                    // with its other fields unchanged is passed to sendLogin.
                                    paramMap.put("token",URLEncoder.encode(paramMap.getString("token")));
                                    sendLogin(paramMap.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    sendLoginFail("");
                                }
                            }

                            @Override
                            public void onFailure(String paramString, int paramInt) {
                                LogUtil.Log(TAG,"doGetTokenAndSsoidFailed, result = " + paramString);
                                sendLoginFail("");
                            }
                        });
                    }

                    @Override
                    public void onFailure(String paramString, int paramInt) {
                        LogUtil.Log(TAG,"loginFailed, result = " + paramString);
                        sendLoginFail("");
                    }
                });
            }
        });
    }

    @Override
    public void callLogout(String str) {
        LogUtil.Log(TAG,"callLogout");
        // No GameCenterSDK call is made; the logout is only reported back.
        sendLogout("");
    }

    @Override
    public void callSwitchUser(String str) {
        LogUtil.Log(TAG,"callSwitchUser");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void callVisitorBindAccount(String str) {
        LogUtil.Log(TAG,"callVisitorBindAccount");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Each override only logs and, where it calls super, defers to the base callback; no SDK call
     * is made from these events.
     */
    @Override
    protected LifeCycleCallback getLifeCycleCallback() {
        return new LifeCycleCallback() {
            @Override
            public void onNewIntent(Intent intent) {
                LogUtil.Log(TAG,"onNewIntent: ");
            }

            @Override
            public void onConfigurationChanged(Configuration paramConfiguration) {
                super.onConfigurationChanged(paramConfiguration);
                LogUtil.Log(TAG,"onConfigurationChanged: ");
            }

            /**
             * 权限申请回调
             */
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                LogUtil.Log(TAG,"onRequestPermissionsResult: ");
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                LogUtil.Log(TAG,"onActivityResult: ");
            }
        };
    }

    private void initParams() {
        // Read from the channel config for this agent's account SDK type, using the current Unity
        // activity.
        appSecret = SdkConfig.getInstance().preReadChannelParam(UnityPlayer.currentActivity, AndroidSdkType.OppoAccount, "appSecret");
    }
}
