package com.game.framework;

import android.content.Context;

/**
 * User plug-in for the 360 SDK. Login runs in QH360Wrapper, which reports through actionResult.
 */
public class UserQH360 implements InterfaceUser {

    public UserQH360(final Context context) {
        // Posted like IAPOnlineQH360's init, so a payment plug-in created first reports its init.
        PluginWrapper.runOnMainThread(new Runnable() {
            public void run() {
                QH360Wrapper.getInstance().initSDK(context, PluginHelper.getParamsInfo(), UserQH360.this);
            }
        });
    }

    public void actionResult(int code, String msg) {
        UserWrapper.onActionResult(this, code, msg);
    }
}
