package com.obvanix.stubs;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the verify server's MyCard endpoints (the real service cannot be had here), answered by
 * the account server stand-in under /verify/{appKey}. POST .../mycard/authcode {order_id, currency}
 * issues one auth code per order and currency (currency 2 = Taiwan, 3 = overseas), which carries that
 * order and currency for the MyCard SDK stand-in; POST .../mycard/verify checks the trade the MyCard SDK
 * returned against an issued auth code and accepts it once. Refusals answer status 2 with a msg.
 * Everything is kept in memory.
 */
public class MyCardVerifyStub {
    /** Auth codes issued, by "order_id/currency". */
    public static final Map<String, String> issued = new ConcurrentHashMap<>();
    /** Verified orders: order_id to its MyCard trade number. */
    public static final Map<String, String> verified = new ConcurrentHashMap<>();

    /** The answer to a post to path, or null when there is no such path. */
    static JSONObject answer(String path, JSONObject body) {
        try {
            if (path.endsWith("/mycard/authcode")) {
                return authCode(body);
            }
            return path.endsWith("/mycard/verify") ? verify(body) : null;
        } catch (Exception e) {
            return refuse("bad request: " + e.getMessage());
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
}
