package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

/**
 * Stand-in for the 360 SDK's callbacks to the game.
 */
public class CPCallBackMgr {
    public interface MatrixCallBack {
        public void execute(Context context, int state, String extInfo);
    }
}
