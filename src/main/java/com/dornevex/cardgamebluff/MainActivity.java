/*
 * Hosts the game: it runs fullscreen, drives an OpenGL ES 2.0 surface with the SceneManager
 * singleton as its renderer, and loads a banner ad. Back presses and touches are forwarded to that
 * renderer, and the GLSurfaceView pauses and resumes with the activity. A launcher start that
 * lands on top of an already running task closes itself instead of building a second scene.
 */
package com.dornevex.cardgamebluff;

import android.Manifest;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity {

    // All the permissions the application needs.
    private static String[] requiredPermissions = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    private GLSurfaceView glView;
    private SceneManager renderer;
    private AdView adView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Set up the user interface.
        setContentView(R.layout.activity_main);

        // Started again from the launcher while the task is already running: close this duplicate.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            // Only this branch skips the view setup, so glView, renderer and adView stay null in
            // this instance.
            finish();
        }
        else {
                // Assign our renderer and request an OpenGL ES 2.0 context.
                glView = findViewById(R.id.view);
                renderer = SceneManager.getInstance(this);
                // GLSurfaceView needs the client version and config chooser before setRenderer,
                // which starts the render thread.
                glView.setEGLContextClientVersion(2);
                // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
                // stencil buffer.
                glView.setEGLConfigChooser(8,8,8,8, 16, 0);
                glView.setRenderer(renderer);

                adView = findViewById(R.id.ad_view);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        boolean eventProcessed = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back never reaches the default handler, so it does not close the activity; the
                // renderer receives scene event 0 instead.
                renderer.onSceneEvent(0);
                eventProcessed = true;
                break;
            default:
                // Do not handle any other key press events.
                eventProcessed = super.onKeyDown(keyCode, event);
                break;
        }

        return eventProcessed;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The activity must call the GL surface view's onPause() on activity onPause().
        glView.onPause();

        // Each pause copies currentScene into pausedScene on the shared GameRenderer instance.
        GameRenderer.getInstance(this).pausedScene = GameRenderer.getInstance(this).currentScene;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The activity must call the GL surface view's onResume() on activity onResume().
        glView.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The renderer sees every touch first; the return value still comes from the default
        // handling.
        renderer.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
