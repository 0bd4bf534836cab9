/*
 * Tests the analytics plug-in that GameActivity creates, under Robolectric. Each SDK call shows up
 * as a log line under the "TalkingData" tag. recorded() reads those lines and clears the log, so
 * each test first drains what init wrote and then compares only its own calls, in order. Tests
 * that change DebugMode restore it in finally, because the settings map is shared by all tests.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.stub.GameActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTalkingGameTest {

    private AnalyticsTalkingGame analytics;

    @Before
    public void setUp() {
        // Releases the wrapper's state so each test builds its plug-ins from scratch.
        QH360Wrapper.release();
        // setup() runs onCreate, which creates the plug-ins through PluginWrapper.initPlugin and
        // sets the analytics field.
        analytics = Robolectric.buildActivity(GameActivity.class).setup().get().analytics;
    }

    /** What the TalkingData stand-in recorded since the last call, in order. */
    static List<String> recorded(String tag) {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            calls.add(item.msg);
        }
        // ShadowLog.clear drops the lines of every tag, not just the one read. A call made only to
        // discard output also resets the other tags.
        ShadowLog.clear();
        return calls;
    }

    @Test
    public void initStartsTalkingDataWithTheSettingsAndVerboseLogOnlyInDebugMode() {
        // The first read still holds setUp's init. With DebugMode false, verbose logging is
        // disabled before init with the app id setting.
        assertEquals(Arrays.asList("setVerboseLogDisabled", "init TalkingGameAppID 360"), recorded("TalkingData"));
        Wrapper.getDeveloperInfo().put("DebugMode", "true");
        try {
            // A second init of the plug-in while debug is on should skip disabling verbose
            // logging.
            PluginWrapper.initPlugin("com.game.framework.AnalyticsTalkingGame");
        } finally {
            Wrapper.getDeveloperInfo().put("DebugMode", "false");
        }
        assertEquals(Arrays.asList("init TalkingGameAppID 360"), recorded("TalkingData"));
    }

    @Test
    public void sessionsFollowTheGamesActivity() {
        // Discards the init lines so that only the calls below are compared.
        recorded("TalkingData");
        analytics.startSession();
        analytics.stopSession();
        // Sessions are expected to appear as resume and pause of the activity, named by its class.
        assertEquals(Arrays.asList("onResume GameActivity", "onPause GameActivity"), recorded("TalkingData"));
    }

    @Test
    public void eventsSendIntegerValuesAndSortedKeys() {
        recorded("TalkingData");
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("weapon", "sword");
        // "##3" is expected to become Integer 3, and keys to come out sorted (count before weapon)
        // whatever the Hashtable's order is.
        params.put("count", "##3");
        analytics.logEvent("start");
        analytics.logEvent("buy", params);
        assertEquals(Arrays.asList("onEvent start", "onEvent buy count=Integer:3 weapon=String:sword"),
                recorded("TalkingData"));
    }

    @Test
    public void eventValuesThatDoNotParseStayStrings() {
        recorded("TalkingData");
        Hashtable<String, String> params = new Hashtable<String, String>();
        // The "##" prefix yields an integer only when the rest parses: "##4x" and a bare "##" stay
        // strings.
        params.put("a", "##4x");
        params.put("b", "##");
        analytics.logEvent("odd", params);
        assertEquals(Arrays.asList("onEvent odd a=String:##4x b=String:##"), recorded("TalkingData"));
    }

    @Test
    public void accountIsCreatedAndItsProfileApplied() throws Exception {
        recorded("TalkingData");
        // Without Account_Id, nothing at all reaches the SDK.
        analytics.setAccount(new JSONObject("{Account_Level:'3'}"));
        assertEquals(Arrays.asList(), recorded("TalkingData"));
        analytics.setAccount(new JSONObject("{Account_Id:'acc1', Account_Type:'4', Account_Name:'Ann',"
                + " Account_Level:'5', Account_Gender:'1', Account_Age:'20', Server_Id:'s1'}"));
        // Each profile field is applied to the account by its id, in a fixed order, with codes 4
        // and 1 turned into the names shown.
        assertEquals(Arrays.asList("setAccount acc1", "setAccountType acc1 QQ", "setAccountName acc1 Ann",
                "setLevel acc1 5", "setGender acc1 FEMALE", "setAge acc1 20", "setGameServer acc1 s1"),
                recorded("TalkingData"));
    }

    @Test
    public void accountCodesOutOfRangeFallBack() throws Exception {
        // No drain comes first here, so the init lines from setUp lead the list. Type code 16 and
        // gender code 2 fall back to ANONYMOUS and UNKNOW.
        analytics.setAccount(new JSONObject("{Account_Id:'acc2', Account_Type:'16', Account_Gender:'2'}"));
        assertEquals(Arrays.asList("setVerboseLogDisabled", "init TalkingGameAppID 360", "setAccount acc2",
                "setAccountType acc2 ANONYMOUS", "setGender acc2 UNKNOW"), recorded("TalkingData"));
    }

    @Test
    public void virtualCurrencyEvents() throws Exception {
        recorded("TalkingData");
        analytics.onChargeRequest(new JSONObject("{Order_Id:'o1', Product_Name:'gems', Currency_Amount:'6',"
                + " Currency_Type:'CNY', Virtual_Currency_Amount:'60', Payment_Type:'360'}"));
        analytics.onChargeSuccess("o1");
        analytics.onReward(new JSONObject("{Item_Count:'5', Use_Reason:'daily'}"));
        // Money amounts and the reward's item count arrive as doubles: "6" becomes 6.0, "60"
        // becomes 60.0 and "5" becomes 5.0.
        assertEquals(Arrays.asList("onChargeRequest o1 gems 6.0 CNY 60.0 360", "onChargeSuccess o1",
                "onReward 5.0 daily"), recorded("TalkingData"));
    }

    @Test
    public void chargeRequestWithAMissingKeyIsNotSent() throws Exception {
        recorded("TalkingData");
        // Payment_Type is left out, so the request is expected not to be sent at all.
        analytics.onChargeRequest(new JSONObject("{Order_Id:'o1', Product_Name:'gems', Currency_Amount:'6',"
                + " Currency_Type:'CNY', Virtual_Currency_Amount:'60'}"));
        assertEquals(Arrays.asList(), recorded("TalkingData"));
    }

    @Test
    public void itemEvents() throws Exception {
        recorded("TalkingData");
        analytics.onPurchase(new JSONObject("{Item_Id:'sword', Item_Count:'2', Virtual_Currency:'30'}"));
        analytics.onUse(new JSONObject("{Item_Id:'sword', Item_Count:'1'}"));
        // Item counts stay integers, while Virtual_Currency "30" becomes 30.0.
        assertEquals(Arrays.asList("onPurchase sword 2 30.0", "onUse sword 1"), recorded("TalkingData"));
    }

    @Test
    public void missionEvents() throws Exception {
        recorded("TalkingData");
        analytics.startLevel(new JSONObject("{Level_Id:'L1'}"));
        analytics.finishLevel("L1");
        analytics.failLevel(new JSONObject("{Level_Id:'L2', Fail_Reason:'timeout'}"));
        analytics.startTask(new JSONObject("{Task_Id:'T1'}"));
        analytics.finishTask("T1");
        analytics.failTask(new JSONObject("{Task_Id:'T2', Fail_Reason:'quit'}"));
        // Levels and tasks map onto the same begin, completed and failed calls, with the fail
        // reason passed along.
        assertEquals(Arrays.asList("onBegin L1", "onCompleted L1", "onFailed L2 timeout", "onBegin T1",
                "onCompleted T1", "onFailed T2 quit"), recorded("TalkingData"));
    }

    @Test
    public void supportedFunctionsVersionsAndCallsWithoutAMatch() {
        assertTrue(analytics.isFunctionSupported("setAccount"));
        assertFalse(analytics.isFunctionSupported("payForProduct"));
        assertEquals("4.0.27", analytics.getSDKVersion());
        assertEquals("2.0.4_4.0.27", analytics.getPluginVersion());
        recorded("TalkingData");
        // Debug mode is on around these calls, the condition under which the test expects the
        // notices to be logged.
        Wrapper.getDeveloperInfo().put("DebugMode", "true");
        try {
            analytics.logError("e1", "boom");
            analytics.logTimedEventBegin("t1");
        } finally {
            Wrapper.getDeveloperInfo().put("DebugMode", "false");
        }
        assertTrue(ShadowLog.getLogsForTag("TalkingData").isEmpty());
        // Unsupported calls are expected to reach the SDK tag not at all and only to leave a
        // notice under the plug-in's own tag.
        assertEquals(Arrays.asList("TalkingGame does not support logError",
                "TalkingGame does not support logTimedEventBegin"), recorded("AnalyticsTalkingGame"));
    }
}
