/*
 * Checks startup and lifecycle forwarding. Building GameActivity should create all three plug-ins
 * and yield exactly one init result. Each forwarded lifecycle call of the activity should reach
 * the SDK, logged under the "Matrix" tag, in order.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.game.stub.GameActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Releases the wrapper so each test starts a fresh init.
        QH360Wrapper.release();
    }

    @Test
    public void programStartsAndPluginsReportInit() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.runUntilReceived(1);
        assertTrue(MyApplication.isInitSuccess);
        // The first SDK call logged is expected to be the application-level init.
        assertEquals("initInApplication", AnalyticsTalkingGameTest.recorded("Matrix").get(0));
        assertTrue(game.iap instanceof IAPOnlineQH360);
        assertTrue(game.user != null && game.analytics != null);
        // Init is expected to report exactly one result, code 5.
        assertEquals(Arrays.asList("pay 5 init success"), game.received);
    }

    @Test
    public void lifecycleOfTheGamesActivityReachesTheSdk() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        controller.get().runUntilReceived(1);
        // Discards the init lines, so only the lifecycle calls are compared.
        AnalyticsTalkingGameTest.recorded("Matrix");
        controller.pause().stop().restart().start().resume().newIntent(new Intent());
        shadowOf(controller.get()).callOnActivityResult(7, 1, null);
        controller.pause().stop().destroy();
        // start() is absent from the expected list, since neither PluginWrapper nor
        // IActivityCallback has an onStart.
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onResume", "onNewIntent",
                "onActivityResult 7 1", "onPause", "onStop", "destroy"), AnalyticsTalkingGameTest.recorded("Matrix"));
    }
}
