/*
 * Reports the outcome of a login, success or failure, each with a code and a message.
 */
package com.game.framework;

public interface ILoginCallback {
    public void onSuccessed(int code, String msg);

    public void onFailed(int code, String msg);
}
