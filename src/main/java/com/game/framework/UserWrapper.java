package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;

import java.util.Hashtable;

public class UserWrapper {

    /**
     * The game registers one to receive the user plug-ins' results.
     */
    public interface ActionResultListener {
        public void onActionResult(InterfaceUser plugin, int code, String msg);
    }

    private static ActionResultListener sListener = null;

    public static void setActionResultListener(ActionResultListener listener) {
        sListener = listener;
    }

    public static void onActionResult(InterfaceUser plugin, int code, String msg) {
        if (sListener != null) {
            sListener.onActionResult(plugin, code, msg);
        }
    }

    /**
     * Trades the SDK's token in params for the user at the game's login server.
     */
    public static void getAccessToken(Context ctx, Hashtable<String, String> params, SdkHttpListener listener) {
        PluginHelper.httpPost(Wrapper.getDeveloperInfo().get("LoginServerURL"), params, listener);
    }
}
