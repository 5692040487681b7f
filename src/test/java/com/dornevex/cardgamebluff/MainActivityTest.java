/*
 * Robolectric tests of the app around the game: the activity's fullscreen GL view and ad request,
 * a second launcher start finishing itself, the loading scene handing over to the menu, a pause
 * and resume keeping the game, analytics screens and clicks, and the DeviceProperties checks.
 */
package com.dornevex.cardgamebluff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.view.WindowManager;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.util.DeviceProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * True if any log line under the tag contains the text; side effects such as the ad request
     * are checked this way.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The screen name the app last set on its analytics tracker. */
    private static String screen() {
        return ((Tracker) GameHarness.get(AnalyticsApplication.instance, "tracker")).get("&cd");
    }

    @Test
    public void startOpensFullscreenGlSurfaceDrawnBySceneManagerWithTheAd() {
        GameHarness h = GameHarness.launch();

        int flags = h.activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        GLSurfaceView view = h.activity.findViewById(R.id.view);
        assertTrue(view.isShown());
        assertTrue(logged("AdView", "loadAd"));
        h.frames(1);
        // Scene 0 is shown first, reported as Loading.
        assertEquals(0, h.game.currentScene);
        assertEquals("Loading", screen());
    }

    @Test
    public void launcherStartOnTopOfARunningTaskFinishesItself() {
        ActivityController<MainActivity> second =
                Robolectric.buildActivity(MainActivity.class, GameHarness.launcherIntent());
        // Not the task's root, as when the launcher starts the app again over its running task, so
        // create finishes it.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();

        assertTrue(second.get().isFinishing());
    }

    @Test
    public void loadingBarRunsItsFramesThenTheCameraPullsBackToTheMenu() {
        GameHarness h = GameHarness.launch();

        // The loading scene outlasts 100 frames and hands over to the menu within 81 more, so it
        // takes 101 to 181.
        h.frames(100);
        assertEquals(0, h.game.currentScene);
        assertTrue(h.framesUntilScene(1, 81));
        assertEquals("Menu", screen());
    }

    @Test
    public void pauseAndResumeComeBackToTheSameGame() {
        GameHarness h = GameHarness.startGame();
        List<Integer> hand = new ArrayList<Integer>(h.game.players[0].cards);

        // Pausing leaves the game scene current; on resume the harness replays the surface
        // callbacks a new GL surface brings, the loading scene returns and then the game with the
        // same hand.
        h.controller.pause();
        assertEquals(2, h.game.currentScene);
        h.controller.resume();
        h.startSurface();
        h.frames(1);
        assertEquals(0, h.game.currentScene);
        assertTrue(h.framesUntilScene(2, 200));
        h.frames(5);

        assertEquals(hand, h.game.players[0].cards);
        assertTrue(h.game.gameRunning);
    }

    @Test
    public void screensAndClicksReachTheTracker() {
        GameHarness h = GameHarness.launch();
        h.framesUntilScene(1, 400);
        h.press(0f, -0.35f);
        // Play sits at (0, -0.35) in the menu; one more frame follows before the screen name is
        // read.
        h.frames(1);

        assertTrue(logged("Tracker", "Tracking Menu : Click : PlayMenu"));
        assertEquals("GamePlay", screen());
    }

    @Test
    public void deviceChecksAnswerFromBuildTypeApiLevelAndSystemFeatures() {
        // The cached answers are cleared so the first calls below compute them under this test's
        // features.
        GameHarness.setStatic(DeviceProperties.class, "wearable", null);
        GameHarness.setStatic(DeviceProperties.class, "sidewinder", null);
        GameHarness h = GameHarness.launch();
        shadowOf(h.activity.getPackageManager()).setSystemFeature("android.hardware.type.watch", true);

        ShadowBuild.setType("eng");
        assertFalse(DeviceProperties.isUserBuild());
        ShadowBuild.setType("user");
        assertTrue(DeviceProperties.isUserBuild());
        assertTrue(DeviceProperties.isWearable(h.activity));
        // No cn.google feature is set yet, so isSidewinder answers false here.
        assertFalse(DeviceProperties.isSidewinder(h.activity));
        // Both answers are kept from the first call.
        shadowOf(h.activity.getPackageManager()).setSystemFeature("cn.google", true);
        assertFalse(DeviceProperties.isSidewinder(h.activity));
    }
}
