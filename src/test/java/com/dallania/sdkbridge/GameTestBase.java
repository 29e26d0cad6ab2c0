/*
 * Gives each test a fresh activity, run through create, start and resume by setup(), before the
 * test body runs. It reads back the game's messages from the log that the Unity player writes.
 * Subclasses keep game to drive the life cycle further, and they must reread activity after a
 * recreate.
 */
package com.dallania.sdkbridge;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game's activity as Android does, and reads what the game received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<BasePlayerActivity> game;
    protected BasePlayerActivity activity;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(BasePlayerActivity.class).setup();
        activity = game.get();
    }

    /**
     * The messages that gameObject.method received, oldest first.
     */
    protected static List<String> received(String gameObject, String method) {
        // Example: received("SaveMenu", "OnSave") turns "SaveMenu.OnSave: {...}" into "{...}" and
        // skips every other target.
        String prefix = gameObject + "." + method + ": ";
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    protected static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Polls every 10 ms for up to 5 s, for work done on other threads; the final assert checks
     * once more, so a condition met right at the deadline still passes.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
