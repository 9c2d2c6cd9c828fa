package com.obvanix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the verify server's MyCard endpoints (the real service cannot be had here), mounted on
 * the account server stand-in under /verify/{appKey}. POST .../mycard/authcode {order_id, currency}
 * issues one auth code per order and currency (currency 2 = Taiwan, 3 = overseas), which carries that
 * order and currency for the MyCard SDK stand-in; POST .../mycard/verify checks the trade the MyCard SDK
 * returned against an issued auth code and accepts it once. Refusals answer status 2 with a msg.
 * Everything is kept in memory.
 */
public class MyCardVerifyStub implements HttpHandler {
    /** Auth codes issued, by "order_id/currency". */
    public static final Map<String, String> issued = new ConcurrentHashMap<>();
    /** Verified orders: order_id to its MyCard trade number. */
    public static final Map<String, String> verified = new ConcurrentHashMap<>();

    public static void mount(HttpServer server) {
        server.createContext("/verify", new MyCardVerifyStub());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject reply;
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            if (path.endsWith("/mycard/authcode")) {
                reply = authCode(body);
            } else if (path.endsWith("/mycard/verify")) {
                reply = verify(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (Exception e) {
            reply = refuse("bad request: " + e.getMessage());
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject authCode(JSONObject body) throws Exception {
        String orderId = body.optString("order_id");
        int currency = body.optInt("currency");
        if (orderId.isEmpty()) {
            return refuse("order_id missing");
        }
        if (currency != 2 && currency != 3) {
            return refuse("currency " + currency + " not supported");
        }
        if (verified.containsKey(orderId)) {
            return refuse("order already paid");
        }
        String key = orderId + "/" + currency;
        String code = issued.get(key);
        if (code == null) {
            JSONObject trade = new JSONObject().put("order_id", orderId).put("currency", String.valueOf(currency))
                    .put("nonce", UUID.randomUUID().toString());
            code = Base64.getUrlEncoder().encodeToString(trade.toString().getBytes(StandardCharsets.UTF_8));
            issued.put(key, code);
        }
        return new JSONObject().put("status", 1).put("info", 0).put("message", code);
    }

    private static synchronized JSONObject verify(JSONObject body) throws Exception {
        String orderId = body.getString("order_id");
        String tradeNo = body.optString("mycard_tradeno");
        if (!issued.containsKey(orderId + "/" + body.getString("currency"))) {
            return refuse("no auth code for this order and currency");
        }
        if (verified.containsKey(orderId)) {
            return refuse("order already verified");
        }
        if (tradeNo.isEmpty() || new BigDecimal(body.getString("amount")).signum() <= 0) {
            return refuse("trade not paid");
        }
        verified.put(orderId, tradeNo);
        JSONObject data = new JSONObject().put("order_id", orderId).put("mycard_tradeno", tradeNo);
        return new JSONObject().put("status", 1).put("info", 0).put("data", data).put("msg", "ok");
    }

    private static JSONObject refuse(String msg) {
        try {
            return new JSONObject().put("status", 2).put("info", 2).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
