/*
 * Part of the plain stand-in for the channel's game-center SDK: an order to pay.
 */
package com.nearme.game.sdk.common.model.biz;

public class PayInfo {
    private int amount;
    private String order;
    private String productName;
    private String productDesc;
    private String callbackUrl;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getOrder() {
        return order;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    @Override
    public String toString() {
        return "amount=" + amount + " order=" + order + " productName=" + productName
                + " productDesc=" + productDesc + " callbackUrl=" + callbackUrl;
    }
}
