package com.game.framework;

import android.content.Intent;

/**
 * Lifecycle events of the game's activity, handed on by PluginWrapper.
 */
public interface IActivityCallback {
    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onDestroy();

    public void onNewIntent(Intent intent);

    public void onPause();

    public void onRestart();

    public void onResume();

    public void onStop();
}
