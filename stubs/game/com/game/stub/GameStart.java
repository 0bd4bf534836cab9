package com.game.stub;

import com.sun.net.httpserver.HttpServer;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the game's server stand-in, has Robolectric create MyApplication from the
 * manifest and launch the game's activity, buys one product and prints what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        HttpServer server = GameServer.start();
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            game.runUntilReceived(1);
            Hashtable<String, String> product = new Hashtable<String, String>();
            product.put("Product_Id", "gem60");
            product.put("Product_Name", "60 gems");
            product.put("Product_Price", "6.00");
            product.put("Product_Count", "1");
            product.put("Role_Id", "role1");
            product.put("Role_Name", "hero");
            product.put("Role_Grade", "10");
            product.put("Role_Balance", "0");
            product.put("Server_Id", "s1");
            game.iap.payForProduct(product);
            game.runUntilReceived(2);
        } finally {
            server.stop(0);
        }
    }
}
