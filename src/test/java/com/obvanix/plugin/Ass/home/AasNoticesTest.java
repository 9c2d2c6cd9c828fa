/*
 * Drives the anti-addiction flow the way a game would. Each test plays the host's part, lets the
 * SDK's reports reach AasServerStub over HTTP, and pumps the main looper until the answers are
 * handled. It then checks the JSON reports the server kept and the notice screen the game was
 * asked to open. AasServerStub.received is filled from the server's thread, so every read and the
 * clearing lock on AasServerStub.class, the same monitor its static synchronized methods hold. The
 * heartbeat timer lives in the AASAct singleton and is stopped after each test, so its reports
 * cannot land in the next test's list.
 */
package com.obvanix.plugin.Ass.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.plugin.Ass.Utils.AASUrlUtils;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.AasUtils;
import com.obvanix.stubs.AasServerStub;
import com.obvanix.pd.SdkTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AasNoticesTest {
    private Activity game;
    private AasTestChannel channel;

    @BeforeClass
    public static void startServer() {
        SdkTestSupport.server();
    }

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        PDManager.getInstance().init(game);
        // Reports from earlier tests are dropped so that report(0) is always this test's first.
        synchronized (AasServerStub.class) {
            AasServerStub.received.clear();
        }
    }

    @After
    public void stopHeartbeat() {
        // Without this, a timer left running by one test would keep sending heartbeats into the
        // following tests.
        AASAct.getInstance().stopTimer();
        AASAct.getInstance().setLogin(false);
    }

    /** The host's part: the SDK's AAS start with its channel, then login and game start. */
    private void hostStarts(String aasFlag, String userid, int isRealName, int age, long played) {
        // setPlayed also forgets the user's last report, so the next start counts from exactly
        // this many milliseconds.
        AasServerStub.setPlayed(userid, played);
        channel = new AasTestChannel(userid, isRealName, age);
        PlatformConfig config = new PlatformConfig();
        config.setAas_flag(aasFlag);
        // The order matters: init gives AasUtils the config and channel, login is marked, and only
        // then does onStart send the start report.
        AasUtils.getInstance().init(game, config, channel);
        AasUtils.getInstance().setLogin(true);
        AasUtils.getInstance().onStart(game);
    }

    private static int reports() {
        synchronized (AasServerStub.class) {
            return AasServerStub.received.size();
        }
    }

    private static JSONObject report(int i) {
        synchronized (AasServerStub.class) {
            return AasServerStub.received.get(i);
        }
    }

    /** Runs the main looper until the server has n reports and their answers arrived. */
    private static void awaitReports(int n) throws InterruptedException {
        // Polls for up to 500 × 20 ms = 10 s, idling the main looper each round so callbacks
        // posted by the HTTP replies can run.
        for (int i = 0; i < 500 && reports() < n; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The count must be exactly n, so an extra, unexpected report fails here too.
        assertEquals(n, reports());
        // The server records a report before it answers, so a further 200 ms of idling lets the
        // reply be handled (a notice opened, the timer rescheduled) before the test looks.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The notice the game was asked to open: its type extra, then the screen built from that Intent. */
    private ActivityController<AASMainactivity> notice(String type) {
        // Each call takes the next Intent off the shadow's queue, so a test reads the notices in
        // the order they were started.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(AASMainactivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("type"));
        return Robolectric.buildActivity(AASMainactivity.class, intent).setup();
    }

    private static void close(ActivityController<AASMainactivity> notice) {
        notice.pause().stop().destroy();
    }

    private static String text(ActivityController<AASMainactivity> notice, String id) {
        return ((TextView) notice.get().findViewById(ResourcesUtil.getId(id))).getText().toString();
    }

    @Test
    public void startReportsTheUserAndNearTheLimitShowsTheServersReminder() throws Exception {
        // Remaining time is 5 × 60000 = 300000 ms, within WARN, so the server answers playStatus 1
        // and (300000 + 59999) / 60000 = 5 whole minutes in its text.
        hostStarts("1", "u-near", 0, -1, AasServerStub.NOT_CERTIFIED_LIMIT - 5 * 60 * 1000L);
        awaitReports(1);

        JSONObject start = report(0);
        assertEquals("start", start.getString("type"));
        assertEquals("u-near", start.getString("userId"));
        assertEquals(0, start.getInt("isRealName"));
        // The app key and channel id are not set by the test channel, so they show what the SDK
        // adds from its own setup.
        assertEquals("pd_demo_appkey", start.getString("appKey"));
        assertEquals("1001", start.getString("channelId"));
        assertEquals("guest", start.getString("loginType"));
        assertFalse(start.getString("deviceId").isEmpty());

        ActivityController<AASMainactivity> notice = notice("NocertificationRemindFragment");
        assertEquals("今日还可游戏5分钟，实名认证后可继续游戏", text(notice, "pd_aas_nocerremind_contenttext"));
        close(notice);
    }

    @Test
    public void heartbeatRunsAtTheServersPeriodAndStopsOnPollingZero() throws Exception {
        long sent = System.currentTimeMillis();
        // Remaining time is 1000 ms, within WARN, so the server answers playStatus 1 with polling
        // equal to the remaining time.
        hostStarts("1", "u-beat", 0, -1, AasServerStub.NOT_CERTIFIED_LIMIT - 1000);
        awaitReports(1);
        close(notice("NocertificationRemindFragment"));

        // The server gave polling "1000" (the time left): the heartbeat comes then, not at the default 300000.
        awaitReports(2);
        // The time is measured from before the start, so it is at least the 1000 ms polling; the
        // 60000 ms ceiling rules out the default period. The heartbeat adds at least that second,
        // remaining time becomes 0, and the server answers playStatus 2 with polling 0.
        long beat = System.currentTimeMillis() - sent;
        assertTrue(beat >= 1000 && beat < 60000);
        assertEquals("heartbeat", report(1).getString("type"));
        close(notice("NocertificationEndFragment"));

        // The time is up: the server answered polling "0", so no further heartbeat comes.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reports());
    }

    @Test
    public void endStopsTheHeartbeat() throws Exception {
        // Remaining time is WARN + 3000 ms, so playStatus is 0 and polling is min(HEARTBEAT, 3000)
        // = 3000. No notice is opened.
        hostStarts("1", "u-end", 0, -1, AasServerStub.NOT_CERTIFIED_LIMIT - AasServerStub.WARN - 3000);
        awaitReports(1);
        AasUtils.getInstance().onStop(game);
        awaitReports(2);
        assertEquals("end", report(1).getString("type"));

        // The server had asked for the next report in 3000 ms.
        Thread.sleep(4000);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the start and the end arrived, so onStop cancelled the 3000 ms timer.
        assertEquals(2, reports());
    }

    @Test
    public void aStartThatFailsKeepsOneHeartbeatAndEndStopsIt() throws Exception {
        long sent = System.currentTimeMillis();
        hostStarts("1", "u-fail", 0, -1, AasServerStub.NOT_CERTIFIED_LIMIT - AasServerStub.WARN - 3000);
        awaitReports(1);

        // The game starts again while the AAS server answers 404: the heartbeat goes on at 3000 ms.
        String url = AASUrlUtils.url;
        // The server has no /none path and replies 404, so this second start report is never
        // recorded; the count stays at 1.
        AASUrlUtils.url = "http://127.0.0.1:18080/none";
        try {
            AasUtils.getInstance().onStart(game);
            awaitReports(1);
        } finally {
            // The URL is a static field, so it is put back even when the wait fails, leaving later
            // tests unaffected.
            AASUrlUtils.url = url;
        }
        AasUtils.getInstance().onStop(game);
        awaitReports(2);
        assertEquals("end", report(1).getString("type"));

        // The first start's timer would have sent its heartbeat 3000 ms after that start.
        Thread.sleep(Math.max(0, sent + 4500 - System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertEquals(2, reports());
    }

    @Test
    public void playStatusTwoThreeAndFourShowTheirScreens() throws Exception {
        // Played time equals the limit, so remaining time is 0 and the answer is playStatus 2.
        hostStarts("1", "u-over", 0, -1, AasServerStub.NOT_CERTIFIED_LIMIT);
        awaitReports(1);
        ActivityController<AASMainactivity> end = notice("NocertificationEndFragment");
        assertEquals("未实名认证的游戏时间已用完，请完成实名认证", text(end, "pd_aas_nocerremind_contenttext"));
        close(end);

        // A certified minor with 60000 ms left gets playStatus 3 and (60000 + 59999) / 60000 = 1
        // minute, with no certification hint in the text.
        hostStarts("1", "minor-near", 1, 15, AasServerStub.MINOR_LIMIT - 60 * 1000L);
        awaitReports(2);
        ActivityController<AASMainactivity> remind = notice("CertifitcationRemindFragment");
        assertEquals("今日还可游戏1分钟", text(remind, "pd_sdk_aas_certificerremind_contenttext"));
        close(remind);

        hostStarts("1", "minor-over", 1, 15, AasServerStub.MINOR_LIMIT);
        awaitReports(3);
        // The age is in the report because the channel puts it in its bundle only when it is not
        // negative.
        assertEquals(15, report(2).getInt("age"));
        ActivityController<AASMainactivity> cerEnd = notice("CertificationEndFragment");
        assertEquals("今日游戏时间已用完，请明天再来", text(cerEnd, "pd_sdk_aas_certificerend_contenttext"));
        close(cerEnd);
    }

    @Test
    public void certifyOnTheReminderCallsTheChannelAndSuccessClosesItAndSendsAHeartbeat() throws Exception {
        hostStarts("1", "u-cert", 0, -1, AasServerStub.NOT_CERTIFIED_LIMIT - 5 * 60 * 1000L);
        awaitReports(1);
        ActivityController<AASMainactivity> notice = notice("NocertificationRemindFragment");

        // The button leads the SDK to call the channel's opencertification, which stores the
        // callback.
        notice.get().findViewById(ResourcesUtil.getId("pd_sdk_nocertificere_remind_cer")).performClick();
        assertNotNull(channel.certification);

        // The channel's data changes before success is signalled, so the heartbeat that follows
        // reads the certified adult from getAASinfo.
        channel.isRealName = 1;
        channel.age = 30;
        channel.certification.onSuccess("ok", 0);
        assertTrue(notice.get().isFinishing());
        awaitReports(2);
        assertEquals("heartbeat", report(1).getString("type"));
        assertEquals(1, report(1).getInt("isRealName"));
        close(notice);
    }

    @Test
    public void showAasForbiddenOpensThePayReminders() throws Exception {
        // With nothing played, remaining time is the full limit, so the start opens no notice and
        // the next started Intent is the pay reminder.
        hostStarts("1", "u-pay", 0, -1, 0);
        awaitReports(1);
        // The screen and its text come from this call alone; no report is sent to the server.
        AasUtils.getInstance().showAasForbidden("NoCertificationPayRemindFragment", "未实名用户不能充值");
        ActivityController<AASMainactivity> nocer = notice("NoCertificationPayRemindFragment");
        assertEquals("未实名用户不能充值", text(nocer, "pd_aas_nocerpay_contenttext"));
        close(nocer);

        AasUtils.getInstance().showAasForbidden("CertificationPayRemindFragment", "未成年人单次充值不能超过50元");
        ActivityController<AASMainactivity> cer = notice("CertificationPayRemindFragment");
        assertEquals("未成年人单次充值不能超过50元", text(cer, "pd_aas_certificerpay_contenttext"));
        close(cer);
    }

    @Test
    public void withTheFlagZeroNothingIsSent() throws Exception {
        // Played time is at the limit, so any report that was sent would have opened the end
        // notice; the empty list and the absent Intent both show that flag "0" keeps the SDK
        // silent.
        hostStarts("0", "u-off", 0, -1, AasServerStub.NOT_CERTIFIED_LIMIT);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, reports());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
