/*
 * Holds the user id parsed from a login server's answer, plus an access token set separately.
 */
package com.game.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user that the game's login server answers with, under data.
 */
public class QihooUserInfo {

    private String mId;
    private String mAccessToken;

    public static QihooUserInfo parseJson(String response) throws JSONException {
        QihooUserInfo userInfo = new QihooUserInfo();
        // Expects {"data":{"id":...}}. A missing data object or id throws JSONException, and the
        // token is not read from the answer.
        userInfo.mId = new JSONObject(response).getJSONObject("data").getString("id");
        return userInfo;
    }

    public String getId() {
        return mId;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }
}
