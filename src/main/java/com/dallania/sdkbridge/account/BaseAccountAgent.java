/*
 * Each channel's account agent implements the four account calls; three helpers pass a login, a
 * failed login and a logout to the game's recvLogin, recvLoginFail and recvLogout.
 */
package com.dallania.sdkbridge.account;

import com.dallania.sdkbridge.BaseAgent;
import com.dallania.sdkbridge.BasePlayerActivity;

/**
 * The game's account calls, and the account messages back to it.
 */
public abstract class BaseAccountAgent extends BaseAgent {

    public abstract void callLogin(String str);

    public abstract void callLogout(String str);

    public abstract void callSwitchUser(String str);

    public abstract void callVisitorBindAccount(String str);

    public void sendLogin(String msg) {
        BasePlayerActivity.sendMessage("recvLogin", msg);
    }

    public void sendLoginFail(String msg) {
        BasePlayerActivity.sendMessage("recvLoginFail", msg);
    }

    public void sendLogout(String msg) {
        BasePlayerActivity.sendMessage("recvLogout", msg);
    }
}
