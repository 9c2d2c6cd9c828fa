package com.obvanix.stubs;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the anti-addiction (AAS) server. It takes the SDK's start / heartbeat / end reports
 * (JSON), keeps each user's time played in memory and answers {code, polling, playStatus, message,
 * remainTime}: a user without real-name certification may play NOT_CERTIFIED_LIMIT a day, a
 * certified minor MINOR_LIMIT, a certified adult without limit. In the last WARN before the limit
 * the answer is a reminder (playStatus 1, or 3 when certified), at the limit the end notice (2, or
 * 4); polling is when the SDK should report again ("0": no more reports). The account server
 * stand-in answers its path /aas with it.
 */
public class AasServerStub {
    public static final long NOT_CERTIFIED_LIMIT = 60 * 60 * 1000L;
    public static final long MINOR_LIMIT = 90 * 60 * 1000L;
    public static final long WARN = 10 * 60 * 1000L;
    public static final long HEARTBEAT = 5 * 60 * 1000L;

    /** Every report received, in order. */
    public static final List<JSONObject> received = new ArrayList<>();
    private static final Map<String, Long> played = new HashMap<>();
    private static final Map<String, Long> lastReport = new HashMap<>();

    /** A test's own call: the time the user has already played today. */
    public static synchronized void setPlayed(String userId, long millis) {
        played.put(userId, millis);
        lastReport.remove(userId);
    }

    /** The answer to one report. */
    static JSONObject answer(JSONObject report) {
        JSONObject reply = new JSONObject();
        try {
            String type = report.optString("type");
            String user = report.optString("userId", report.optString("deviceId"));
            boolean certified = report.optInt("isRealName") == 1;
            long time = playedUpdate(report, user, type);
            String status = "0";
            long polling = 0;
            long remain = 0;
            String message = "";
            if (!"end".equals(type) && !(certified && report.optInt("age", -1) >= 18)) {
                remain = Math.max(0, (certified ? MINOR_LIMIT : NOT_CERTIFIED_LIMIT) - time);
                if (remain == 0) {
                    status = certified ? "4" : "2";
                    message = certified ? "今日游戏时间已用完，请明天再来" : "未实名认证的游戏时间已用完，请完成实名认证";
                } else if (remain <= WARN) {
                    status = certified ? "3" : "1";
                    polling = remain;
                    message = "今日还可游戏" + (remain + 59999) / 60000 + "分钟" + (certified ? "" : "，实名认证后可继续游戏");
                } else {
                    polling = Math.min(HEARTBEAT, remain - WARN);
                }
            }
            reply.put("code", "0").put("polling", String.valueOf(polling)).put("playStatus", status)
                    .put("message", message).put("remainTime", String.valueOf(remain));
        } catch (Exception e) {
            reply = new JSONObject();
            try {
                reply.put("code", "1").put("message", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
        }
        return reply;
    }

    /** Adds the time since the user's last report in this session; "start" opens one, "end" closes it. */
    private static synchronized long playedUpdate(JSONObject report, String user, String type) {
        received.add(report);
        long now = System.currentTimeMillis();
        Long last = lastReport.get(user);
        long time = (played.containsKey(user) ? played.get(user) : 0) + (last == null || "start".equals(type) ? 0 : now - last);
        played.put(user, time);
        if ("end".equals(type)) {
            lastReport.remove(user);
        } else {
            lastReport.put(user, now);
        }
        return time;
    }
}
