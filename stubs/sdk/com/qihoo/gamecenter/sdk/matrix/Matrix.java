package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.UUID;

/**
 * Stand-in for the 360 game-center SDK, a sign-in and billing service that can't be had here. It
 * records each call in the log (tag "Matrix"). invokeActivity opens ContainerActivity and answers:
 * a login (function code 257 or 258) with errno 0 and a new access token, any other function code,
 * a payment, as unpaid. Only a test's own answerNext sets another answer. switchAccount asks for a
 * new login (state 258) as the SDK does when the user switches account.
 */
public class Matrix {

    private static final String TAG = "Matrix";
    private static Activity sActivity = null;
    private static CPCallBackMgr.MatrixCallBack sCallBack = null;
    private static String sNextAnswer = null;

    public static void initInApplication(Context context) {
        Log.i(TAG, "initInApplication");
    }

    public static void setActivity(Activity activity, CPCallBackMgr.MatrixCallBack callBack, boolean debug) {
        sActivity = activity;
        sCallBack = callBack;
        Log.i(TAG, "setActivity debug=" + debug);
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        int functionCode = intent.getIntExtra("function_code", 0);
        Log.i(TAG, "invokeActivity function_code=" + functionCode);
        context.startActivity(intent);
        String answer = sNextAnswer;
        sNextAnswer = null;
        if (answer == null && (functionCode == 257 || functionCode == 258)) {
            answer = "{\"errno\":0,\"data\":{\"access_token\":\"" + UUID.randomUUID() + "\"}}";
        } else if (answer == null) {
            answer = "{\"error_code\":1,\"error_msg\":\"unpaid\"}";
        }
        callback.onFinished(answer);
    }

    /** The answer that the next invokeActivity gives, in place of its own. For tests only. */
    public static void answerNext(String data) {
        sNextAnswer = data;
    }

    public static void switchAccount() {
        sCallBack.execute(sActivity, 258, null);
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "onNewIntent");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void destroy(Context context) {
        Log.i(TAG, "destroy");
    }
}
