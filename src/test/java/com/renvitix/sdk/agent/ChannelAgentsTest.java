/*
 * Calls the account, pay and special agents that BasePlayerActivity holds in static fields, with
 * GameCenterSDK's static account and payAnswer scripting each outcome. Results are read back from
 * messages to the game object and from log lines under the OppoAccountAgent and GameCenterSDK
 * tags. The After hook resets those SDK statics, since they outlive each test.
 */
package com.renvitix.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dallania.sdkbridge.BasePlayerActivity;
import com.dallania.sdkbridge.GameTestBase;
import com.dallania.sdkbridge.config.UserInfo;
import com.nearme.game.sdk.GameCenterSDK;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * The agents that the started activity created from the SDK config, called as the game's scripts
 * call them.
 */
public class ChannelAgentsTest extends GameTestBase {
    /**
     * The game object that every agent reply is checked against.
     */
    private static final String GAME = BasePlayerActivity.GAME_OBJECT;

    @After
    public void signOut() {
        GameCenterSDK.account = null;
        GameCenterSDK.payAnswer = GameCenterSDK.UNPAID;
    }

    @Test
    public void accountInitReadsTheSecretFromTheSdkConfig() {
        // The account agent built from the config is expected to be the Oppo one.
        assertTrue(BasePlayerActivity.accountAgent instanceof OppoAccountAgent);

        BasePlayerActivity.accountAgent.init("");

        // The secret itself must not appear in the log, only its mask.
        assertTrue(logged("OppoAccountAgent").contains("appSecret = ***"));
        assertEquals(Collections.singletonList(""), received(GAME, "recvSdkInitSuccess"));
    }

    @Test
    public void loginHandsTheGameAnEncodedTokenAndTheSsoid() throws Exception {
        BasePlayerActivity.accountAgent.init("");
        BasePlayerActivity.accountAgent.callLogin("");

        JSONObject login = new JSONObject(received(GAME, "recvLogin").get(0));
        // The raw token comes from the SDK's account. The next line guards that it holds
        // characters URL encoding changes, so the equality after it really checks encoding.
        String token = GameCenterSDK.account.getString("token");
        assertFalse(token.equals(URLEncoder.encode(token, "UTF-8")));
        assertEquals(URLEncoder.encode(token, "UTF-8"), login.getString("token"));
        assertEquals(GameCenterSDK.account.getString("ssoid"), login.getString("ssoid"));
    }

    @Test
    public void loginWithoutATokenFails() throws Exception {
        // An account with an ssoid but no token.
        GameCenterSDK.account = new JSONObject().put("ssoid", "42");
        BasePlayerActivity.accountAgent.init("");

        BasePlayerActivity.accountAgent.callLogin("");

        assertEquals(Collections.emptyList(), received(GAME, "recvLogin"));
        assertEquals(Collections.singletonList(""), received(GAME, "recvLoginFail"));
    }

    @Test
    public void logoutTellsTheGame() {
        BasePlayerActivity.accountAgent.callLogout("");

        assertEquals(Collections.singletonList(""), received(GAME, "recvLogout"));
    }

    @Test
    public void payResultsReachTheGameByCode() throws Exception {
        String extra = "{\"notifyUrl\":\"https://pay.example/notify\"}";
        // isPayable is asserted true for an empty argument before any payment.
        assertTrue(BasePlayerActivity.payAgent.isPayable(""));

        // Each payAnswer is set just before its doPay, so orders o1, o2 and o3 come back as
        // success, cancel and fail.
        GameCenterSDK.payAnswer = GameCenterSDK.PAID;
        BasePlayerActivity.payAgent.doPay("o1", "gems", "Gems", "600", extra);
        GameCenterSDK.payAnswer = GameCenterSDK.CANCELLED;
        BasePlayerActivity.payAgent.doPay("o2", "gems", "Gems", "600", extra);
        GameCenterSDK.payAnswer = GameCenterSDK.UNPAID;
        BasePlayerActivity.payAgent.doPay("o3", "gems", "Gems", "600", extra);

        // callbackUrl is the notifyUrl taken from the extra JSON, and amount is the fourth doPay
        // argument, 600.
        assertTrue(logged("GameCenterSDK").contains(
                "doPay amount=600 order=o1 productName=Gems productDesc=Gems callbackUrl=https://pay.example/notify"));
        assertEquals("o1", new JSONObject(received(GAME, "recvPaySuccess").get(0)).getString("orderId"));
        assertEquals("o2", new JSONObject(received(GAME, "recvPayCancel").get(0)).getString("orderId"));
        JSONObject failed = new JSONObject(received(GAME, "recvPayFail").get(0));
        assertEquals("o3", failed.getString("orderId"));
        assertEquals("gems", failed.getString("productId"));
    }

    @Test
    public void payWithoutNotifyUrlThrows() {
        // An extra without notifyUrl is expected to throw instead of paying.
        assertThrows(RuntimeException.class,
                () -> BasePlayerActivity.payAgent.doPay("o4", "gems", "Gems", "600", "{}"));
    }

    @Test
    public void roleReportsCarryTheLevelOrOne() {
        BasePlayerActivity.specialAgent.init("");
        // init is expected to allow the exit dialog.
        assertTrue(BasePlayerActivity.canShowExitDialog);
        UserInfo role = BasePlayerActivity.userInfo;
        role.RoleId = "r1";
        role.RoleName = "Ink";
        role.ServerId = "s1";
        role.ServerName = "East";

        role.RoleLevel = "12";
        BasePlayerActivity.specialAgent.callEnterGame();
        // A level that is not a number, twelve, is reported as 1, while 12 passes through. chapter
        // is default in both reports.
        role.RoleLevel = "twelve";
        BasePlayerActivity.specialAgent.callRoleLevelUp();

        assertEquals(Arrays.asList(
                "doReportUserGameInfoData roleId=r1 roleName=Ink roleLevel=12 serverId=s1 serverName=East chapter=default",
                "doReportUserGameInfoData roleId=r1 roleName=Ink roleLevel=1 serverId=s1 serverName=East chapter=default"),
                logged("GameCenterSDK"));
    }

    @Test
    public void confirmedExitEndsTheGame() {
        BasePlayerActivity.specialAgent.callShowExitDialog();

        // Calling the dialog counts as a confirmed exit here, so the activity is expected to be
        // finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activityResultsAndNewIntentsReachTheAccountAgent() {
        Intent request = new Intent("com.example.SIGN_IN");
        activity.startActivityForResult(request, 7);
        // The result comes back with code 0 and no data, then a new intent is delivered. Each is
        // expected to show in the account agent's log.
        shadowOf(activity).receiveResult(request, 0, null);
        game.newIntent(new Intent());

        assertTrue(logged("OppoAccountAgent").contains("onActivityResult: "));
        assertTrue(logged("OppoAccountAgent").contains("onNewIntent: "));
    }
}
