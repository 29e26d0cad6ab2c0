/*
 * Each channel's pay agent implements doPay, isPayable and onUnPayable. Its three send helpers
 * differ only in the game method they name, and they share sendPayResult to build the JSON.
 */
package com.dallania.sdkbridge.pay;

import com.dallania.sdkbridge.BaseAgent;
import com.dallania.sdkbridge.BasePlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's pay calls, and the pay results back to it, each as one JSON object holding orderId,
 * productId and msg.
 */
public abstract class BasePayAgent extends BaseAgent {

    public abstract void doPay(String orderId, String productId, String productName, String price, String extra);

    public abstract boolean isPayable(String extra);

    public abstract void onUnPayable(String extra);

    public void sendPaySuccess(String orderId, String productId, String msg) {
        sendPayResult("recvPaySuccess", orderId, productId, msg);
    }

    public void sendPayFail(String orderId, String productId, String msg) {
        sendPayResult("recvPayFail", orderId, productId, msg);
    }

    public void sendPayCancel(String orderId, String productId, String msg) {
        sendPayResult("recvPayCancel", orderId, productId, msg);
    }

    /**
     * Example: sendPaySuccess("o1", "p1", "ok") sends {"orderId":"o1","productId":"p1","msg":"ok"}
     * to recvPaySuccess. org.json's put with a null value removes that key, so a null argument
     * leaves its key out. A failed put is only printed, and the message still goes out.
     */
    private void sendPayResult(String method, String orderId, String productId, String msg) {
        JSONObject result = new JSONObject();
        try {
            result.put("orderId", orderId);
            result.put("productId", productId);
            result.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BasePlayerActivity.sendMessage(method, result.toString());
    }
}
