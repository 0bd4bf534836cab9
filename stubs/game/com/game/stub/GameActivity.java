package com.game.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.game.framework.AnalyticsTalkingGame;
import com.game.framework.IAPWrapper;
import com.game.framework.InterfaceIAP;
import com.game.framework.InterfaceUser;
import com.game.framework.PluginWrapper;
import com.game.framework.UserQH360;
import com.game.framework.UserWrapper;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game that loads the plug-ins: it starts the framework with itself, has it create
 * the three plug-ins, prints each result they hand to the game and forwards its lifecycle.
 */
public class GameActivity extends Activity implements IAPWrapper.PayResultListener, UserWrapper.ActionResultListener {

    public final List<String> received = new ArrayList<String>();
    public InterfaceIAP iap;
    public UserQH360 user;
    public AnalyticsTalkingGame analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginWrapper.init(this);
        IAPWrapper.setPayResultListener(this);
        UserWrapper.setActionResultListener(this);
        iap = (InterfaceIAP) PluginWrapper.initPlugin("com.game.framework.IAPOnlineQH360");
        user = (UserQH360) PluginWrapper.initPlugin("com.game.framework.UserQH360");
        analytics = (AnalyticsTalkingGame) PluginWrapper.initPlugin("com.game.framework.AnalyticsTalkingGame");
    }

    @Override
    public void onPayResult(InterfaceIAP plugin, int code, String msg) {
        receive("pay " + code + " " + msg);
    }

    @Override
    public void onActionResult(InterfaceUser plugin, int code, String msg) {
        receive("user " + code + " " + msg);
    }

    /**
     * Runs the main thread until count results have arrived, for ten seconds at most.
     */
    public void runUntilReceived(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && received.size() < count; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void receive(String result) {
        System.out.println("game received: " + result);
        received.add(result);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginWrapper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginWrapper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PluginWrapper.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PluginWrapper.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PluginWrapper.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PluginWrapper.onDestroy();
    }
}
