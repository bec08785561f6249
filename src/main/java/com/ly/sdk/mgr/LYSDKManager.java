/*
 * Keeps the singleton that builds a LYSDKUnitLogic for the Activity and passes engine answers to
 * the native side. nativeCallback never calls the native method directly; it queues the call on
 * the view's GL thread.
 */
package com.ly.sdk.mgr;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.ly.sdk.unit.LYSDKUnit;
import com.ly.sdk.unit.LYSDKUnitLogic;

/**
 * Holds the SDK unit that the game engine calls, and hands the unit's answers back to the engine
 * on its GL thread.
 */
public class LYSDKManager {
    private static LYSDKManager instance = new LYSDKManager();

    private Activity activity = null;
    private GLSurfaceView glSurfaceView = null;
    private LYSDKUnit sdkUnit = null;

    public static LYSDKManager getInstance() {
        return instance;
    }

    public void init(Activity activity, GLSurfaceView glSurfaceView) {
        this.activity = activity;
        this.glSurfaceView = glSurfaceView;
        this.sdkUnit = new LYSDKUnitLogic(activity);
    }

    // null until init has run
    public LYSDKUnit getSDKUnit() {
        return sdkUnit;
    }

    public void nativeCallback(final String method, final boolean success, final int code, final String msg) {
        // init must have run first, because glSurfaceView is set only there. The four values are
        // captured as finals, so the queued Runnable passes them unchanged when the GL thread runs
        // it.
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                onNativeCallback(method, success, code, msg);
            }
        });
    }

    // The engine's JNI side, in the game's own native library.
    private static native void onNativeCallback(String method, boolean success, int code, String msg);
}
