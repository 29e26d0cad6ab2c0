package com.dallania.sdkbridge;

import com.unity3d.player.UnityPlayer;

/**
 * What the account, pay and special agents share: their init, the UI thread, the init message to
 * the game and the life-cycle callback that BasePlayerActivity hands calls to.
 */
public abstract class BaseAgent {

    public abstract void init(String extra);

    public void runOnUiThread(Runnable runnable) {
        // This needs UnityPlayer.currentActivity to be set. When already on the UI thread, the
        // runnable runs at once.
        UnityPlayer.currentActivity.runOnUiThread(runnable);
    }

    public void sendSdkInitSuccess(String msg) {
        BasePlayerActivity.sendMessage("recvSdkInitSuccess", msg);
    }

    /**
     * Null when the agent needs none of the activity's life-cycle calls.
     */
    protected LifeCycleCallback getLifeCycleCallback() {
        return null;
    }
}
