/*
 * Plain stand-in for the channel's game-center SDK, a sign-in and billing service that can't be
 * had. Sign-in answers signed in once the SDK is initialised, with a token and an ssoid that it
 * makes; billing answers unpaid (a failure whose code is not 1004) unless a test's own call sets
 * payAnswer; the role report answers success; the exit dialog answers as a player who confirms.
 * Each call is logged under the tag "GameCenterSDK".
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterSDK {
    private static final String TAG = "GameCenterSDK";
    public static final int PAID = 0;
    public static final int CANCELLED = 1004;
    public static final int UNPAID = 1010;
    /**
     * What doPay answers: UNPAID, unless a test sets PAID or CANCELLED.
     */
    public static int payAnswer = UNPAID;
    /**
     * The signed-in account, {"token": ..., "ssoid": ...}: made at the first sign-in.
     */
    public static JSONObject account;

    private static GameCenterSDK instance;
    private String appSecret;

    public static void init(String appSecret, Context context) {
        Log.i(TAG, "init");
        getInstance().appSecret = appSecret;
    }

    public static synchronized GameCenterSDK getInstance() {
        if (instance == null) {
            instance = new GameCenterSDK();
        }
        return instance;
    }

    public void doLogin(Context context, ApiCallback callback) {
        if (appSecret == null) {
            callback.onFailure("not initialised", -1);
            return;
        }
        if (account == null) {
            byte[] token = new byte[24];
            new SecureRandom().nextBytes(token);
            try {
                account = new JSONObject()
                        .put("token", "TOKEN/" + Base64.encodeToString(token, Base64.NO_WRAP) + "+=")
                        .put("ssoid", String.valueOf(new SecureRandom().nextInt(Integer.MAX_VALUE)));
            } catch (JSONException e) {
                callback.onFailure(e.toString(), -1);
                return;
            }
        }
        callback.onSuccess("login success");
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        if (account == null) {
            callback.onFailure("not signed in", -1);
            return;
        }
        callback.onSuccess(account.toString());
    }

    public void doPay(Context context, PayInfo payInfo, ApiCallback callback) {
        Log.i(TAG, "doPay " + payInfo);
        if (payAnswer == PAID) {
            callback.onSuccess("paid " + payInfo.getOrder());
        } else {
            callback.onFailure(payAnswer == CANCELLED ? "cancelled" : "unpaid", payAnswer);
        }
    }

    public void doReportUserGameInfoData(ReportUserGameInfoParam param, ApiCallback callback) {
        Log.i(TAG, "doReportUserGameInfoData " + param);
        callback.onSuccess("reported");
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        Log.i(TAG, "onExit");
        callback.exitGame();
    }
}
