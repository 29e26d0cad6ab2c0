package com.dallania.sdkbridge.report;

import com.dallania.sdkbridge.BaseAgent;

/**
 * The game's role reports and exit dialog. Each does nothing here; a channel's agent overrides the
 * ones its SDK takes.
 */
public abstract class BaseSpecialAgent extends BaseAgent {

    /**
     * None of these take arguments; the game sets BasePlayerActivity.userInfo before calling.
     */
    public void callCreateRole() {
    }

    public void callEnterServer() {
    }

    public void callEnterGame() {
    }

    public void callRoleLevelUp() {
    }

    public void callShowExitDialog() {
    }
}
