/*
 * Part of the plain stand-in for the channel's game-center SDK: the answer to a call.
 */
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String resultMsg);

    void onFailure(String resultMsg, int resultCode);
}
