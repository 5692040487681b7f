/*
 * Drives the menu scene through a freshly launched GameHarness, sending taps, drags and the back
 * key in coordinates scaled to the screen and stepping frames, then checking h.game.currentScene
 * (1 for the menu, 2 for the game) and the rules page's scroll total. Each test starts only after
 * setup has seen scene 1.
 */
package com.dornevex.cardgamebluff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Process;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MenuSceneTest {
    // The menu's world: its frustum is as tall as the game's cardUnit.
    private static final float FH = GameHarness.CU, FW = GameHarness.CW;

    private GameHarness h;

    @Before
    public void openMenu() {
        h = GameHarness.launch();
        assertTrue(h.framesUntilScene(1, 400));
    }

    private void tapPlay() {
        h.press(0f, -0.35f);
        h.frames(1);
    }

    private float scroll() {
        // Reads the private scrollTotal of the manager's menuScene by reflection, so the scroll
        // can be checked without a getter.
        return (Float) GameHarness.get(GameHarness.get(h.manager, "menuScene"), "scrollTotal");
    }

    @Test
    public void playOpensTheGameSceneWhichDeals() {
        tapPlay();

        assertEquals(2, h.game.currentScene);
        assertTrue(h.framesUntilDealt());
        assertEquals(18, h.game.players[0].cards.size());
    }

    @Test
    public void helpOpensTheRulesAVerticalDragScrollsThemWithinThePageAndTheCrossCloses() {
        h.press(0.85f, 0.786f);
        // While the rules show, only the cross answers taps.
        tapPlay();
        assertEquals(1, h.game.currentScene);

        h.drag(0f, -0.4f, 0f, 0.4f);
        // A drag of 0.8 screen units upward scrolls 0.8 * FH, so vertical drag distance turns into
        // world units through the frustum height.
        assertEquals(0.8f * FH, scroll(), 0.01f);
        for (int i = 0; i < 5; i++) {
            h.drag(0f, -0.9f, 0f, 0.9f);
        }
        // Five drags of 1.8 each would add 9 * FH, and the test expects the total to stop at this
        // limit instead.
        assertEquals(2f * (2.8f * FW - 0.8f * FH), scroll(), 0.01f);
        for (int i = 0; i < 5; i++) {
            h.drag(0f, 0.9f, 0f, -0.9f);
        }
        // Dragging back down as far is expected to stop the total at 0, not below it.
        assertEquals(0f, scroll(), 0.01f);

        h.press(-0.77f, 0.7f);
        tapPlay();
        assertEquals(2, h.game.currentScene);
    }

    private void back() {
        h.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Yes and No sit at x = -R and +R. Their y is -R / √3 in world units, so with R = 0.3 * FH,
     * YES_NO_Y = -0.3 / √3 ≈ -0.173.
     */
    private static final float R = FH * 0.3f, YES_NO_Y = -(float) Math.sqrt(R * R / 3f) / FH;

    @Test
    public void backOpensTheExitDialogNoClosesItAndBackInTheGameDoesNothing() {
        back();
        tapPlay();
        assertEquals(1, h.game.currentScene);

        h.press(R / FW, YES_NO_Y);
        tapPlay();
        assertEquals(2, h.game.currentScene);
        back();
        // One frame lets the back key be handled before the scene is checked.
        h.frames(1);
        assertEquals(2, h.game.currentScene);
        assertFalse(h.activity.isFinishing());
    }

    @Test
    public void yesKillsTheProcessThenExits() {
        back();
        h.tap(-R / FW, YES_NO_Y);
        // Clears earlier kill records, so the wasKilled check at the end sees only this test's
        // kill.
        ShadowProcess.clearKilledProcesses();
        SecurityManager previous = System.getSecurityManager();
        // Turns System.exit into a SecurityException carrying its status, so the test JVM keeps
        // running. The empty checkPermission lets every other permission check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            h.frames(15);
            fail("Yes did not end the process");
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            // Restores the previous manager even when the exit never came, so later tests run
            // unaffected.
            System.setSecurityManager(previous);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
