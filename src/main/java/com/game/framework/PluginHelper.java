/*
 * Helpers shared by the plug-ins: settings lookups through Wrapper, logging gated by the DebugMode
 * setting, network and screen queries, and a form-encoded POST. The screen queries use the
 * activity held by PluginWrapper. httpPost hands its result back through
 * PluginWrapper.runOnMainThread. So PluginWrapper.init must have run before any of these is used.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.game.Util.SdkHttpListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Scanner;

public class PluginHelper {

    private static final String LOG_TAG = "PluginHelper";

    public static boolean getDebugModeStatus() {
        // Only the exact lowercase value "true" turns debug on; "True", "1" or a missing key all
        // give false.
        return "true".equals(Wrapper.getDeveloperInfo().get("DebugMode"));
    }

    /**
     * The plug-ins' parameters, which are the developer's settings.
     */
    public static Hashtable<String, String> getParamsInfo() {
        // The map returned is the same object as Wrapper's, so an entry put through either one is
        // seen by both.
        return Wrapper.getDeveloperInfo();
    }

    public static void LogD(String tag, String msg) {
        // The setting is read again on every call, so changing DebugMode at run time takes effect
        // on the next message.
        if (getDebugModeStatus()) {
            Log.d(tag, msg);
        }
    }

    public static void LogE(String tag, String msg) {
        // Errors are logged whatever the debug setting is.
        Log.e(tag, msg);
    }

    public static void LogE(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    public static boolean networkReachable(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, and this returns false instead
        // of throwing.
        return info != null && info.isConnected();
    }

    public static String getApplicationOrientation() {
        int orientation = PluginWrapper.getActivity().getResources().getConfiguration().orientation;
        // Anything other than landscape, an undefined orientation included, is reported as
        // "portrait".
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    public static String getApplicationName() {
        Activity activity = PluginWrapper.getActivity();
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    /**
     * POSTs the params, form-encoded, to url off the main thread. The body goes to onResponse, a
     * failed request to onError, both on the main thread.
     */
    public static void httpPost(final String url, final Hashtable<String, String> params,
            final SdkHttpListener listener) {
        // Each call starts its own thread; nothing limits how many requests run at once.
        new Thread(new Runnable() {
            public void run() {
                String response = null;
                try {
                    StringBuilder body = new StringBuilder();
                    // Params is read inside the try, so a null map ends in onError rather than a
                    // crash on the worker thread.
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // Pairs are joined with "&" before every pair but the first, in the
                        // Hashtable's iteration order. For example {a=1, b=x y} gives "a=1&b=x+y",
                        // because URLEncoder writes a space as "+".
                        body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // A connect or read that takes longer than 10 seconds throws, which ends the
                    // request in onError.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Turning on output makes HttpURLConnection send the request as a POST.
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes("UTF-8"));
                    }
                    try (InputStream in = connection.getInputStream()) {
                        // For an HTTP status of 400 or more, getInputStream throws. The "\A"
                        // delimiter reads the whole body as one token, and an empty body makes
                        // next() throw. Both cases leave response null.
                        response = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    }
                } catch (Exception e) {
                    LogE(LOG_TAG, "httpPost " + url + " error", e);
                }
                // The result is copied into a final local so the inner Runnable can read it.
                final String result = response;
                PluginWrapper.runOnMainThread(new Runnable() {
                    public void run() {
                        // A null result stands for any exception above. A successful request
                        // therefore always hands onResponse a non-empty body.
                        if (result == null) {
                            listener.onError();
                        } else {
                            listener.onResponse(result);
                        }
                    }
                });
            }
        }).start();
    }
}
