/*
 * Forwards a purchase from the bridge to GameCenterSDK.doPay and maps the SDK callback to the
 * bridge's success, fail or cancel report, keyed by the same orderId and productId.
 */
package com.renvitix.sdk.agent;

import com.dallania.sdkbridge.pay.BasePayAgent;
import com.dallania.sdkbridge.util.LogUtil;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoPayAgent extends BasePayAgent {
    final String TAG = "OppoPayAgent";
    @Override
    public void init(String extra) {
        LogUtil.Log(TAG,"initPay");
        sendSdkInitSuccess("");
    }

    @Override
    public void doPay(String orderId, String productId, String productName, String price, String extra) {
        LogUtil.Log(TAG, String.format("doPay, orderId:%s; productId:%s; productName:%s; price:%s; extra:%s", orderId, productId, productName, price, extra));
        String notifyUrl;
        try {
            // extra must be a JSON object with a notifyUrl string; otherwise the JSONException is
            // rethrown unchecked and no payment starts.
            JSONObject jsonObject = new JSONObject(extra);
            notifyUrl = jsonObject.getString("notifyUrl");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        PayInfo payInfo = new PayInfo();
        // price must be an integer string: "600" gives 600, while a decimal such as "6.00" throws
        // NumberFormatException before doPay.
        payInfo.setAmount(Integer.parseInt(price));
        payInfo.setOrder(orderId);
        payInfo.setProductName(productName);
        // The product name doubles as the description.
        payInfo.setProductDesc(productName);
        payInfo.setCallbackUrl(notifyUrl);
        GameCenterSDK.getInstance().doPay(UnityPlayer.currentActivity, payInfo, new ApiCallback() {
            @Override
            public void onSuccess(String paramString) {
                LogUtil.Log(TAG,"paySuccess, msg = " + paramString);
                sendPaySuccess(orderId, productId, "");
            }

            @Override
            public void onFailure(String msg, int code) {
                // Code 1004 is reported as a cancel; every other failure code is reported as a
                // payment failure.
                if (1004 != code) {
                    LogUtil.Log(TAG,"payFailed,code = " + code + "; msg = " + msg);
                    sendPayFail(orderId, productId, "");
                } else {
                    LogUtil.Log(TAG,"payCancel,code = " + code + "; msg = " + msg);
                    sendPayCancel(orderId, productId, "");
                }

            }
        });
    }

    @Override
    public boolean isPayable(String extra) {

        LogUtil.Log(TAG,"isPayable");
        // Returns true whatever extra holds.
        return true;
    }

    @Override
    public void onUnPayable(String extra) {

        LogUtil.Log(TAG,"onUnPayable");
    }
}
