/*
 * Keeps the game's activity and a Handler on its main looper in static fields, both set by init.
 * initPlugin builds plug-ins by reflection with that activity. runOnMainThread posts work to it.
 * The activity's lifecycle calls are forwarded to the one registered IActivityCallback. init must
 * come before initPlugin, runOnMainThread and getActivity users; before it, the activity is null
 * and posting throws.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * The framework's start: the game calls init with its activity, creates the plug-ins through
 * initPlugin and hands each lifecycle event of its activity on here.
 */
public class PluginWrapper {

    private static final String LOG_TAG = "PluginWrapper";
    private static Activity sActivity = null;
    /**
     * Null until init. It is bound to the activity's main looper, so every posted Runnable runs on
     * the UI thread.
     */
    private static Handler sMainThreadHandler = null;
    /**
     * Only one callback is kept, and a second setActivityCallback replaces the first.
     */
    private static IActivityCallback sActivityCallback = null;

    public static void init(Activity activity) {
        sActivity = activity;
        sMainThreadHandler = new Handler(activity.getMainLooper());
    }

    public static Activity getActivity() {
        return sActivity;
    }

    /**
     * Creates a plug-in through its (Context) constructor with the game's activity; null when it
     * can't be created.
     */
    public static Object initPlugin(String className) {
        try {
            // The class needs a public constructor taking exactly one Context, and it receives the
            // activity. A class that is not found, a missing constructor, or a constructor that
            // throws each lead to a log entry and null. Callers that cast the result must expect
            // null.
            return Class.forName(className).getConstructor(Context.class).newInstance(sActivity);
        } catch (Exception e) {
            PluginHelper.LogE(LOG_TAG, "initPlugin " + className + " error", e);
            return null;
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        // Posting only queues the Runnable; it runs after the current main-thread message, even
        // when called from the main thread.
        sMainThreadHandler.post(runnable);
    }

    public static void setActivityCallback(IActivityCallback callback) {
        sActivityCallback = callback;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each forwarder does nothing while no callback is registered. There is no onStart
        // forwarder.
        if (sActivityCallback != null) sActivityCallback.onActivityResult(requestCode, resultCode, data);
    }

    public static void onDestroy() {
        if (sActivityCallback != null) sActivityCallback.onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        if (sActivityCallback != null) sActivityCallback.onNewIntent(intent);
    }

    public static void onPause() {
        if (sActivityCallback != null) sActivityCallback.onPause();
    }

    public static void onRestart() {
        if (sActivityCallback != null) sActivityCallback.onRestart();
    }

    public static void onResume() {
        if (sActivityCallback != null) sActivityCallback.onResume();
    }

    public static void onStop() {
        if (sActivityCallback != null) sActivityCallback.onStop();
    }
}
