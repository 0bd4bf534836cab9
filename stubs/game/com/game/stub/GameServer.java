package com.game.stub;

import com.game.framework.Wrapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Stand-in for the game's login and order server, on this machine at the settings' LoginServerURL
 * and OrderServerURL. Login: a non-empty token gives status "ok" and the user "user-<token>", else
 * a failure with error_no and error. Order: one with Product_Id and User_Id gives status "ok" and a
 * new data.order_id, else a failure.
 */
public class GameServer {

    private static final AtomicInteger ORDER_COUNT = new AtomicInteger();

    public static HttpServer start() throws IOException {
        URI login = URI.create(Wrapper.getDeveloperInfo().get("LoginServerURL"));
        URI order = URI.create(Wrapper.getDeveloperInfo().get("OrderServerURL"));
        HttpServer server = HttpServer.create(new InetSocketAddress(login.getHost(), login.getPort()), 0);
        server.createContext(login.getPath(), exchange -> {
            String token = form(exchange).get("token");
            answer(exchange, token == null || token.isEmpty()
                    ? "{\"status\":\"error\",\"error_no\":\"4010201\",\"error\":\"token is empty\"}"
                    : "{\"status\":\"ok\",\"data\":{\"id\":" + JSONObject.quote("user-" + token) + "},\"ext\":\"\"}");
        });
        server.createContext(order.getPath(), exchange -> {
            Map<String, String> orderInfo = form(exchange);
            boolean complete = !orderInfo.getOrDefault("Product_Id", "").isEmpty()
                    && !orderInfo.getOrDefault("User_Id", "").isEmpty();
            answer(exchange, complete
                    ? "{\"status\":\"ok\",\"data\":{\"order_id\":\"order-" + ORDER_COUNT.incrementAndGet() + "\"}}"
                    : "{\"status\":\"error\",\"error\":\"product or user missing\"}");
        });
        server.start();
        return server;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
