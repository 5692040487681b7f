package com.dornevex.cardgamebluff;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity from a launcher intent and plays the GL thread's part: onSurfaceCreated,
 * onSurfaceChanged, then onDrawFrame per frame on SceneManager.getInstance(activity). Touches go
 * through activity.onTouchEvent.
 */
class GameHarness {
    static final int WIDTH = 470, HEIGHT = 320;
    /** The game scene's world units: cardUnit (half the view's height) and cardUnitWide. */
    static final float CU = (float) (12 * Math.tan(Math.PI / 8)), CW = CU * WIDTH / HEIGHT;

    ActivityController<MainActivity> controller;
    MainActivity activity;
    SceneManager manager;
    GameRenderer game;

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    static GameHarness launch() {
        // The game's singletons live as long as the process; each launch here is a fresh process.
        for (Class<?> c : new Class<?>[] {SceneManager.class, GameRenderer.class, GameController.class,
                AnalyticsApplication.class}) {
            setStatic(c, "instance", null);
        }
        // Install-time permissions, as a device grants them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        GameHarness h = new GameHarness();
        h.controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        h.activity = h.controller.get();
        h.manager = SceneManager.getInstance(h.activity);
        h.game = GameRenderer.getInstance(h.activity);
        h.startSurface();
        return h;
    }

    /** Launches, taps Play in the menu and draws frames until the deal is over. */
    static GameHarness startGame() {
        GameHarness h = launch();
        h.framesUntilScene(1, 400);
        h.press(0f, -0.35f);
        if (!h.framesUntilDealt()) {
            throw new AssertionError("the deal never ended");
        }
        return h;
    }

    /**
     * The deal moves on in background steps, one queued per frame; frames come at a real pace
     * until it is over, then the steps still queued are let run out.
     */
    boolean framesUntilDealt() {
        try {
            for (long end = System.currentTimeMillis() + 20000;
                 !game.gameRunning && System.currentTimeMillis() < end; ) {
                manager.onDrawFrame(null);
                Thread.sleep(2);
            }
            CountDownLatch queued = new CountDownLatch(1);
            AsyncTask.execute(queued::countDown);
            queued.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return game.gameRunning;
    }

    static void setStatic(Class<?> c, String name, Object value) {
        set(c, null, name, value);
    }

    static void set(Class<?> c, Object target, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A Random whose every nextInt(n) answers value, or n - 1 where value is out of range. */
    static Random fixedRandom(final int value) {
        return new Random() {
            @Override
            public int nextInt(int bound) {
                return Math.min(value, bound - 1);
            }
        };
    }

    GamePlayScene gameScene() {
        return (GamePlayScene) get(manager, "gameScene");
    }

    /** Seat 1 has just played two cards, claiming its most-held rank, truthfully or not. */
    void seatOnePlayedTwo(boolean truth) {
        Player seat = game.players[1];
        game.score = seat.getDeclaredRank();
        for (int i = 0, moved = 0; moved < 2; i++) {
            if ((seat.cards.get(i) / 8 == game.score) == truth) {
                game.discardPile.add(seat.cards.remove(i--));
                moved++;
            }
        }
        game.lastPlayer = 1;
        game.turnIndex = 2;
        game.needsRedraw = false;
    }

    /** Moves the game's wall-clock timers on by ms, as if that much time had passed. */
    void elapse(long ms) {
        game.frameStartTime -= ms;
        game.startTime -= ms;
    }

    /** Draws frames, each a tenth of a second of game time, until the condition holds. */
    boolean framesUntil(BooleanSupplier condition, int max) {
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) {
            elapse(100);
            manager.onDrawFrame(null);
        }
        return condition.getAsBoolean();
    }

    void startSurface() {
        manager.onSurfaceCreated(null, null);
        manager.onSurfaceChanged(null, WIDTH, HEIGHT);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            manager.onDrawFrame(null);
        }
    }

    /** Draws frames until the scene number is reached; false if it never is. */
    boolean framesUntilScene(int scene, int max) {
        for (int i = 0; i < max && game.currentScene != scene; i++) {
            manager.onDrawFrame(null);
        }
        return game.currentScene == scene;
    }

    private MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A tap at normalised device coordinates: -1..1 left to right, 1..-1 top to bottom. */
    void tap(float nx, float ny) {
        float x = (nx + 1f) / 2f * WIDTH, y = (1f - ny) / 2f * HEIGHT;
        activity.onTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        activity.onTouchEvent(event(MotionEvent.ACTION_UP, x, y));
    }

    /** A tap at a point of the game scene's world, in cardUnit units. */
    void tapWorld(float x, float y) {
        tap(x / CW, y / CU);
    }

    /** A tap that presses a ClickableButton, then the frames its press takes to fire. */
    void press(float nx, float ny) {
        tap(nx, ny);
        frames(15);
    }

    void pressWorld(float x, float y) {
        tapWorld(x, y);
        frames(15);
    }

    void drag(float nx, float ny, float toNx, float toNy) {
        float x = (nx + 1f) / 2f * WIDTH, y = (1f - ny) / 2f * HEIGHT;
        float x2 = (toNx + 1f) / 2f * WIDTH, y2 = (1f - toNy) / 2f * HEIGHT;
        activity.onTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        activity.onTouchEvent(event(MotionEvent.ACTION_MOVE, x2, y2));
        activity.onTouchEvent(event(MotionEvent.ACTION_UP, x2, y2));
    }
}
