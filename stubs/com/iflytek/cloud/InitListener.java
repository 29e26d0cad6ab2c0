/*
 * Part of the plain stand-in for iFlytek's speech SDK: the answer to a recognizer's creation.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
