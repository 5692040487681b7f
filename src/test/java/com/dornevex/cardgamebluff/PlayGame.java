package com.dornevex.cardgamebluff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game: MainActivity from a launcher intent, then the GL thread's part, about 60
 * frames a second for a few seconds, with the app's log shown. Run it with
 * mvn -B test -Dtest=PlayGame (the test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {

    @Test
    public void play() throws InterruptedException {
        ShadowLog.stream = System.out;
        GameHarness h = GameHarness.launch();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            h.frames(1);
            Thread.sleep(16);
        }
        System.out.println("Scene now showing: " + h.game.currentScene + " (0 loading, 1 menu, 2 game)");
    }
}
