/*
 * Runs purchases and logins through the payment plug-in against a local HTTP server that answers
 * the login and order requests. Matrix.answerNext scripts the SDK's next reply. Each test first
 * waits for the init result, then compares the "pay code message" and "user code message" strings
 * that GameActivity collects. buy() runs one purchase and waits for its single result. logIn()
 * uses a purchase while logged out to reach a logged-in state. Several tests stop the server on
 * purpose to make the HTTP requests fail.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.game.stub.GameActivity;
import com.game.stub.GameServer;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QH360Test {

    private HttpServer server;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        QH360Wrapper.release();
        // The server starts before the activity, so the plug-ins' requests can already reach it.
        server = GameServer.start();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Waits for the one init result and discards it, so tests see only their own results.
        game.runUntilReceived(1);
        game.received.clear();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once. Stopping it twice, as tests that stop it early
        // do, is harmless here.
        server.stop(0);
    }

    private static Hashtable<String, String> product(String... extra) {
        Hashtable<String, String> product = new Hashtable<String, String>();
        product.put("Product_Id", "gem60");
        product.put("Product_Name", "60 gems");
        product.put("Product_Price", "6.00");
        product.put("Product_Count", "2");
        product.put("Role_Id", "r1");
        product.put("Role_Name", "hero");
        product.put("Role_Grade", "10");
        product.put("Role_Balance", "50");
        product.put("Server_Id", "s1");
        product.put("Server_Name", "first");
        // Extras are key/value pairs that override the base fields; an odd count of extras throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extra.length; i += 2) {
            product.put(extra[i], extra[i + 1]);
        }
        return product;
    }

    /** Buys the product and returns what the game received for it. */
    private String buy(Hashtable<String, String> product) throws Exception {
        // Clearing first makes index 0 the result of this purchase, not an earlier one.
        game.received.clear();
        game.iap.payForProduct(product);
        game.runUntilReceived(1);
        return game.received.get(0);
    }

    /** The extras of the screen opened last, taken off the list. */
    private Bundle nextScreen() {
        return shadowOf(game).getNextStartedActivity().getExtras();
    }

    private void logIn() throws Exception {
        // A purchase made while logged out logs in and then ends with "pay 1 unpaid". The screens
        // opened and the results it leaves are cleared afterwards.
        assertEquals("pay 1 unpaid", buy(product()));
        shadowOf(game).clearNextStartedActivities();
        game.received.clear();
    }

    @Test
    public void purchaseWhileLoggedOutLogsInWithTheSettingsAndGoesOn() throws Exception {
        // The landscape qualifier is what makes screen_orientation true on the login screen.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals("pay 1 unpaid", buy(product()));
        assertEquals(1025, nextScreen().getInt("function_code"));
        Bundle login = nextScreen();
        assertEquals(257, login.getInt("function_code"));
        assertTrue(login.getBoolean("screen_orientation"));
        assertTrue(login.getBoolean("show_autologin_switch") && login.getBoolean("hide_wellcom")
                && login.getBoolean("autologin_noui") && login.getBoolean("show_dlg_on_failed_autologin"));
        assertFalse(login.getBoolean("need_activation_code"));
        assertTrue(QH360Wrapper.getInstance().isLogined());
        assertEquals("user-" + QH360Wrapper.getInstance().getToken(), QH360Wrapper.getInstance().getUserID());
    }

    @Test
    public void loginFailuresEndThePurchaseWithTheirMessage() throws Exception {
        Matrix.answerNext("{\"errno\":-1}");
        // Login errors with errno -1 and 4009911 pass the raw JSON on as the purchase's message.
        assertEquals("pay 1 {\"errno\":-1}", buy(product()));
        Matrix.answerNext("{\"errno\":4009911}");
        assertEquals("pay 1 {\"errno\":4009911}", buy(product()));
        Matrix.answerNext("{\"errno\":0,\"data\":{\"access_token\":\"\"}}");
        // An empty access_token is expected to give the error text shown rather than a login.
        assertEquals("pay 1 error_no=4010201error=token is empty", buy(product()));
        server.stop(0);
        // With the server stopped, the login POST fails in httpPost, which reports onError. That
        // ends the purchase with this message and leaves the user logged out.
        assertEquals("pay 1 getAccessToken onError", buy(product()));
        assertFalse(QH360Wrapper.getInstance().isLogined());
    }

    @Test
    public void reloginAtTheSdksRequestReachesTheGame() throws Exception {
        logIn();
        Matrix.switchAccount();
        // The first switch succeeds and is expected as code 15 with an empty message. The scripted
        // failure then gives code 16 with the JSON.
        game.runUntilReceived(1);
        Matrix.answerNext("{\"errno\":1}");
        Matrix.switchAccount();
        game.runUntilReceived(2);
        assertEquals(Arrays.asList("user 15 ", "user 16 {\"errno\":1}"), game.received);
        assertFalse(QH360Wrapper.getInstance().isLogined());
    }

    @Test
    public void paymentGetsTheOrderIdAndOpensThePayScreen() throws Exception {
        logIn();
        // This scripted pay answer has error_code 0 and message "paid".
        Matrix.answerNext("{\"error_code\":0,\"error_msg\":\"paid\"}");
        assertEquals("pay 0 paid", buy(product("Pay_Method", "1", "EXT", "x1")));
        Bundle pay = nextScreen();
        assertTrue(game.iap.getOrderId().startsWith("order-"));
        assertEquals(game.iap.getOrderId(), pay.getString("app_order_id"));
        // Price 6.00 with count 2 is expected as the string "1200".
        assertEquals("1200", pay.getString("amount"));
        assertEquals(1036, pay.getInt("function_code"));
        assertEquals(QH360Wrapper.getInstance().getUserID(), pay.getString("qihoo_user_id"));
        assertEquals(QH360Wrapper.getInstance().getToken(), pay.getString("access_token"));
        assertEquals("Game Framework", pay.getString("app_name"));
        assertEquals("x1", pay.getString("app_ext_1"));
        assertEquals("r1", pay.getString("ROLE_ID"));
        // Role_Grade "10" is expected as an int extra, not a string.
        assertEquals(10, pay.getInt("ROLE_GRADE"));
        assertEquals("first", pay.getString("SERVER_NAME"));
        assertEquals(10, pay.getInt("EXCHANGE_RATE"));
    }

    @Test
    public void payAnswersMapToTheGamesCodes() throws Exception {
        logIn();
        String[] answers = {"{\"error_code\":-2,\"error_msg\":\"a\"}", "{\"error_code\":-1,\"error_msg\":\"b\"}",
            "{\"error_code\":1,\"error_msg\":\"c\"}", "{\"error_code\":7}", "not json"};
        // Codes -2, -1 and 1 map to 0, 2 and 1. An unknown code gives 1 with "UNknow", and a reply
        // that is not JSON gives 1 with "pay onFinished error".
        String[] results = {"pay 0 a", "pay 2 b", "pay 1 c", "pay 1 UNknow", "pay 1 pay onFinished error"};
        for (int i = 0; i < answers.length; i++) {
            Matrix.answerNext(answers[i]);
            assertEquals(results[i], buy(product()));
        }
    }

    @Test
    public void payMethodAndCountRules() throws Exception {
        logIn();
        buy(product("Pay_Method", "2", "Product_Count", "0"));
        Bundle pay = nextScreen();
        assertEquals(1035, pay.getInt("function_code"));
        // With count 0, the amount is 600, half of the 1200 that count 2 gave above. Pay_Method 2
        // selects a different function code, and with no EXT there is no app_ext_1 extra.
        assertEquals("600", pay.getString("amount"));
        assertFalse(pay.containsKey("app_ext_1"));
    }

    @Test
    public void purchaseErrorPaths() throws Exception {
        logIn();
        Hashtable<String, String> noProduct = product();
        noProduct.remove("Product_Id");
        // A missing Product_Id makes IAPWrapper.getOrderInfo return null, which is reported with
        // code 4.
        assertEquals("pay 4 something is null", buy(noProduct));
        // An empty Product_Id passes getOrderInfo, which checks only for null, and still ends in
        // "status error".
        assertEquals("pay 1 status error", buy(product("Product_Id", "")));
        server.stop(0);
        // With the server down, the order-id POST fails, which is reported with code 3.
        assertEquals("pay 3 getPayOrderId onError", buy(product()));
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes PluginHelper.networkReachable false, which is also reported with
        // code 3.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("pay 3 Network not available!", buy(product()));
    }

    @Test
    public void pluginIdAndVersions() throws Exception {
        assertEquals("2", game.iap.getPluginId());
        assertEquals("2.1.8_690", game.iap.getSDKVersion());
        assertEquals("2.5.4_2.1.8_690", game.iap.getPluginVersion());
        QH360Wrapper.release();
        // A partner setting in place at a later init should change the plug-in id. The setting is
        // put back in finally, because the map is shared.
        Wrapper.getDeveloperInfo().put("ProtocolParternName", "CMCC");
        try {
            Robolectric.buildActivity(GameActivity.class).setup().get().runUntilReceived(1);
        } finally {
            Wrapper.getDeveloperInfo().put("ProtocolParternName", "");
        }
        // The id is read through the first activity's plug-in, after the second activity has run
        // init.
        assertEquals("42", game.iap.getPluginId());
    }
}
