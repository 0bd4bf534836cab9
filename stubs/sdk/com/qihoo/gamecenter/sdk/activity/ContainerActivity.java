package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

/**
 * Stand-in for the 360 SDK's login and pay screen: it shows nothing; Matrix answers in its place.
 */
public class ContainerActivity extends Activity {
}
