/*
 * Gives every engine call a base that only writes a debug line under the LYSDKUnit tag; the tests
 * read those lines back through ShadowLog to see which lifecycle steps reached the unit.
 */
package com.ly.sdk.unit;

import android.content.Context;
import android.util.Log;

/**
 * The SDK unit that the game engine calls. Each call is logged here; LYSDKUnitLogic adds the
 * channel work on top through super.
 */
public class LYSDKUnit {
    private static final String TAG = "LYSDKUnit";
    /**
     * Protected so a subclass such as LYSDKUnitLogic can reach the context passed at construction.
     */
    protected Context context;

    public LYSDKUnit(Context context) {
        this.context = context;
    }

    public void doInit(Context activity, String params) {
        Log.d(TAG, "doInit " + params);
    }

    public void doLogin(String params) {
        Log.d(TAG, "doLogin " + params);
    }

    public void doLogout(String params) {
        Log.d(TAG, "doLogout " + params);
    }

    public void doPay(String params) {
        Log.d(TAG, "doPay " + params);
    }

    public void doReport(String params) {
        Log.d(TAG, "doReport " + params);
    }

    public void doExit() {
        Log.d(TAG, "doExit");
    }

    public void doResume() {
        Log.d(TAG, "doResume");
    }

    public void doPause() {
        Log.d(TAG, "doPause");
    }

    public void doStop() {
        Log.d(TAG, "doStop");
    }

    public void doDestory() {
        Log.d(TAG, "doDestory");
    }
}
