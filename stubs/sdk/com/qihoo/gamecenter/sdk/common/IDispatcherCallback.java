package com.qihoo.gamecenter.sdk.common;

/**
 * Stand-in for the 360 SDK's answer to invokeActivity.
 */
public interface IDispatcherCallback {
    public void onFinished(String data);
}
