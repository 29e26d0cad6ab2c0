/*
 * Sends role data to GameCenterSDK when the player enters the game or levels up. It also routes
 * the bridge's exit dialog request to the SDK's exit flow, which ends the process from its
 * exitGame callback. init turns on the exit dialog flag on BasePlayerActivity before reporting
 * success. Role creation and server entry only call the base class and log.
 */
package com.renvitix.sdk.agent;

import com.dallania.sdkbridge.BasePlayerActivity;
import com.dallania.sdkbridge.config.UserInfo;
import com.dallania.sdkbridge.report.BaseSpecialAgent;
import com.dallania.sdkbridge.util.LogUtil;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.nearme.game.sdk.common.util.AppUtil;
import com.unity3d.player.UnityPlayer;

public class OppoSpecialAgent extends BaseSpecialAgent {
    final String TAG = "OppoSpecialAgent";
    @Override
    public void init(String extra) {
        LogUtil.Log(TAG,"initSpecial");
        // Static flag on BasePlayerActivity, set before init success is reported.
        BasePlayerActivity.canShowExitDialog = true;

        sendSdkInitSuccess("");
    }

    @Override
    public void callCreateRole() {
        super.callCreateRole();
        LogUtil.Log(TAG,"callCreateRole");
    }

    @Override
    public void callEnterServer() {
        super.callEnterServer();
        LogUtil.Log(TAG,"callEnterServer");
    }

    @Override
    public void callEnterGame() {
        super.callEnterGame();
        LogUtil.Log(TAG,"callEnterGame");
        submitData();
    }

    @Override
    public void callRoleLevelUp() {
        super.callRoleLevelUp();
        LogUtil.Log(TAG,"callRoleLevelUp");
        submitData();
    }

    /**
     * Reads the shared BasePlayerActivity.userInfo, which must be non-null and filled in before
     * enter-game or level-up calls reach here.
     */
    public void submitData() {
        UserInfo userInfo = BasePlayerActivity.userInfo;
        int roleLevel = 1;
        // Formatting level
        try {
            // RoleLevel is a string: "12" gives 12, while a non-numeric or null value leaves the
            // level at 1.
            roleLevel = Integer.parseInt(userInfo.RoleLevel);
        }
        catch (Exception e) {
            // keep the default level
        }
        LogUtil.Log(TAG,"doReportUserGameInfoData, userInfo = " + userInfo);
        // Success and failure are only logged; nothing is reported back to the bridge.
        GameCenterSDK.getInstance().doReportUserGameInfoData(
                new ReportUserGameInfoParam(userInfo.RoleId, userInfo.RoleName,roleLevel, userInfo.ServerId, userInfo.ServerName,"default",null),
                new ApiCallback() {

                    @Override
                    public void onSuccess(String msg) {
                        LogUtil.Log(TAG,"doReportUserGameInfoDataSuccess, msg = " + msg);
                    }

                    @Override
                    public void onFailure(String paramString, int paramInt) {
                        LogUtil.Log(TAG,"doReportUserGameInfoDataFailure, msg = " + paramString);
                    }
                }
        );

    }

    @Override
    public void callShowExitDialog() {
        super.callShowExitDialog();
        LogUtil.Log(TAG,"callShowExitDialog");
        GameCenterSDK.getInstance().onExit(UnityPlayer.currentActivity, new GameExitCallback() {
            @Override
            public void exitGame() {
                LogUtil.Log(TAG,"exitGame");
                // Ends the game process for the current Unity activity when the SDK calls
                // exitGame.
                AppUtil.exitGameProcess(UnityPlayer.currentActivity);
            }
        });
    }
}
