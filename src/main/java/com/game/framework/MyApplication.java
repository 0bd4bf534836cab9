/*
 * Initializes the Matrix SDK in the application's onCreate, then sets the static isInitSuccess
 * flag to true.
 */
package com.game.framework;

import android.app.Application;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class MyApplication extends Application {
    public static boolean isInitSuccess = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Matrix.initInApplication(MyApplication.this);
        isInitSuccess = true;
    }
}
