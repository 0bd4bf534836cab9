package com.game.Util;

/**
 * Receives the answer of an HTTP request to the game server: the body, or an error when the request
 * failed.
 */
public interface SdkHttpListener {
    public void onResponse(String response);

    public void onError();
}
