package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the TalkingData game analytics SDK, which can't be had here. It keeps what it is
 * given and records every call with its arguments in the log (tag "TalkingData"), where the SDK
 * would record events for sending. Event values are recorded with their type, as Type:value.
 */
public class TalkingDataGA {

    private static String sAppId = null;
    private static String sChannelId = null;
    private static boolean sVerboseLogDisabled = false;
    private static boolean sSessionRunning = false;

    static void record(String call) {
        Log.i("TalkingData", call);
    }

    public static void setVerboseLogDisabled() {
        sVerboseLogDisabled = true;
        record("setVerboseLogDisabled");
    }

    public static void init(Context context, String appId, String channelId) {
        sAppId = appId;
        sChannelId = channelId;
        record("init " + appId + " " + channelId);
    }

    public static void onResume(Activity activity) {
        sSessionRunning = true;
        record("onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        sSessionRunning = false;
        record("onPause " + activity.getClass().getSimpleName());
    }

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        StringBuilder data = new StringBuilder();
        if (eventData != null) {
            for (Map.Entry<String, Object> entry : eventData.entrySet()) {
                Object value = entry.getValue();
                data.append(' ').append(entry.getKey()).append('=')
                        .append(value.getClass().getSimpleName()).append(':').append(value);
            }
        }
        record("onEvent " + eventId + data);
    }
}
