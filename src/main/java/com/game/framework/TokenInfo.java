/*
 * Parses the access_token field out of a login screen's JSON data and holds it.
 */
package com.game.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of a successful login screen.
 */
public class TokenInfo {

    private String mAccessToken;

    public static TokenInfo parseJson(String data) throws JSONException {
        TokenInfo tokenInfo = new TokenInfo();
        // Throws JSONException when the data lacks access_token. An empty token is accepted here
        // as it stands.
        tokenInfo.mAccessToken = new JSONObject(data).getString("access_token");
        return tokenInfo;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
