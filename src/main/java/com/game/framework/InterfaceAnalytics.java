/*
 * Declares what an analytics plug-in offers the game: starting and stopping sessions, logging
 * errors, plain, parameterised and timed events, and reporting the SDK and plug-in versions.
 */
package com.game.framework;

import java.util.Hashtable;

/**
 * Analytics plug-in.
 */
public interface InterfaceAnalytics {
    public void startSession();

    public void stopSession();

    public void setSessionContinueMillis(int millis);

    public void setCaptureUncaughtException(boolean enabled);

    public void setDebugMode(boolean debug);

    public void logError(String errorId, String message);

    public void logEvent(String eventId);

    /**
     * The same event with string parameters attached to it.
     */
    public void logEvent(String eventId, Hashtable<String, String> paramMap);

    public void logTimedEventBegin(String eventId);

    public void logTimedEventEnd(String eventId);

    public String getSDKVersion();

    public String getPluginVersion();
}
