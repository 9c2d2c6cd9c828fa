/*
 * Singleton that sends status requests for the logged-in user and shows notices from the replies.
 * initRequest refreshes aasBean from the channel, posts the JSON from getAASJson, and maps the
 * reply's playStatus to a notice type for openAASActFragment, which starts AASMainactivity. The
 * reply's polling value starts or stops a java.util.Timer that calls initRequest("heartbeat") on
 * the UI thread. initAasAct must run before any request, because mActivity is the context for the
 * device id, the UI-thread hop and every activity launch, and setLogin(true) must be called or
 * initRequest returns at once. Timer state, the shown type and aasBean live on the one instance,
 * and the activity is a static field.
 */
package com.obvanix.plugin.Ass.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obvanix.pd.PDManager;
import com.obvanix.plugin.Ass.Bean.AASBean;
import com.obvanix.plugin.Ass.Utils.AASContants;
import com.obvanix.plugin.Ass.Utils.AASUrlUtils;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.AssCertificationCallback;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.ZlAasInter;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkBuilder;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AASAct {

    private static final String TAG = "AASAct";
    /**
     * Created lazily by getInstance and shared by every caller, including the static helpers at
     * the end of this class.
     */
    private static AASAct mInsance;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Static, so the static openAASActFragment can launch activities from it; set only by
     * initAasAct.
     */
    public static Activity mActivity;
    /**
     * Channel object from init; it is only used when it also implements ZlAasInter.
     */
    private ChannelAccessible mChannelAccessible;
    private ZlAasInter zlAasInter;

    /**
     * Until this is true, initRequest sends nothing and starts no timer, so lifecycle events
     * before login are dropped.
     */
    private boolean isLogin = false;

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * Filled by getAASInfo before each request and read by getAASJson and by
     * AASAccessImpl.openCertification.
     */
    public AASBean aasBean = new AASBean();
    /**
     * 实名认证心跳间隔（毫秒）
     */
    private String heartbeatpooling_defalutTime = "300000";


    /**
     * Names for the three type strings that initRequest compares against as literals.
     */
    public static class AASRequestType {
        public static final String START = "start";
        public static final String END = "end";
        public static final String HEARTBEAT = "heartbeat";
    }

    /**
     * Last notice type launched; it starts as "" so the first launch of any other type always goes
     * through.
     */
    private String mShownType = "";

    /**
     * 单例模式
     */
    public static AASAct getInstance() {
        // The check outside the lock skips locking once the instance exists, and the check inside
        // stops two threads from both creating one.
        if (mInsance == null)
            synchronized (AASAct.class) {
                if (mInsance == null)
                    mInsance = new AASAct();
            }
        return mInsance;
    }

    /**
     * 初始化
     */
    public void initAasAct(Activity activity,ChannelAccessible channelAccessible) {
        this.mActivity = activity;
        this.mChannelAccessible = channelAccessible;
    }

    /**
     * Sends one request of the given type; the reply is handled later in the callback. Any
     * exception while preparing the request is logged, not thrown.
     */
    public void initRequest(final String type) {
        try {
            if (!isLogin) {
                return;
            }
            // Must come before getAASJson below so the request body carries the channel's current
            // values.
            getAASInfo();
            //开始游戏先走定时器
            checkandStartTimer(type);

            NetworkBuilder builer = new NetworkBuilder(NetworkAction.AAS_FROM_SERVER, AASUrlUtils.url, new OnNetworkCallBack() {
                @Override
                public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {

                }

                @Override
                public void onHandlerResult(Object[] params, HandleStatus handleStatus, Object response) {
                    try {
                        // Each getString below throws JSONException if its key is missing, and
                        // then nothing after it runs, not even the remainTime update.
                        JSONObject json = new JSONObject(response.toString());
                        PDLog.d("Response:===" + json.toString());
                        // The value is discarded, so this line only requires that the reply has a
                        // "code" key.
                        json.getString("code");
                        String polling = json.getString("polling");
                        String play = json.getString("playStatus");
                        String msg = json.getString("message");
                        // Stored globally because AASMainactivity reads it to log the remaining
                        // seconds when it shows a remind notice.
                        AASContants.remainTime = json.getString("remainTime");
                        // On start, playStatus "0" closes any open notice, "1" to "4" pick one of
                        // four notices, and any other value shows nothing.
                        if (type.equals("start")) { //开始游戏走的逻辑
                            if (play != null && play.equals("0")) {
                                if (AASMainactivity.mAssMainActivity != null)
                                    AASMainactivity.mAssMainActivity.finish();
                            } else if (play.equals("1")) {
                                openAASActFragment("NocertificationRemindFragment", msg);
                            } else if (play.equals("2")) {
                                openAASActFragment("NocertificationEndFragment", msg);
                            } else if (play.equals("3")) {
                                openAASActFragment("CertifitcationRemindFragment", msg);
                            } else if (play.equals("4")) {
                                openAASActFragment("CertificationEndFragment", msg);
                            }
                            // A non-"0" polling value restarts the heartbeat with that period in
                            // milliseconds. Stopping first keeps a single timer running; for
                            // example, "60000" gives a heartbeat every 60 s, the first one after
                            // 60 s.
                            if (!"0".equals(polling)) {
                                stopTimer();
                                startTimer(polling);
                            }

                        }
                        // 实名认证定时器判断处理
                        if (type.equals("heartbeat")) { //心跳走的逻辑
                            if (play != null && play.equals("0")) {
                                if (AASMainactivity.mAssMainActivity != null)
                                    AASMainactivity.mAssMainActivity.finish();
                            } else if (play.equals("1")) {
                                openAASActFragment("NocertificationRemindFragment", msg);// 没有实名收到的第一条消息，开始状态
                            } else if (play.equals("2")) {
                                openAASActFragment("NocertificationEndFragment", msg);// 没有实名收到的第二条消息，结束状态
                            } else if (play.equals("3")) {
                                openAASActFragment("CertifitcationRemindFragment", msg); // 实名认证收到的第三条消息，开始状态
                            } else if (play.equals("4")) {
                                openAASActFragment("CertificationEndFragment", msg);// 实名认证收到的第四条消息，结束状态
                            }
                            if ("0".equals(polling)) {
                                stopTimer();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onHandlerError(Object[] params, HandleStatus handleStatus, Object errorResult, HandleError handleError) {
                    // If start fails, heartbeats still begin at the stored default period, so a
                    // later success can correct the state; stopping first keeps only one timer alive.
                    switch (type) {
                        case "start":
                            stopTimer();
                            startTimer(heartbeatpooling_defalutTime);
                            break;
                        // Nothing to undo here, because checkandStartTimer already stopped the
                        // heartbeat; a failed heartbeat has no case, so the timer keeps running
                        // and the next tick tries again.
                        case "end":
                            break;
                    }
                }
            });
            builer.setContentType("application/json");
            // The body is the JSON from getAASJson for this request type, with aasBean already
            // refreshed above.
            builer.setNoEncrptyBody(getAASJson(type).toString());
            NetworkCenter.getInstance().execute(builer);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 检查是否需要停止定时器
     */
    private void checkandStartTimer(String type) {

        // Only "end" has an effect; any other type falls through without touching the timer.
        switch (type) {
            case "start":
                break;
            case "end":
                stopTimer();
                break;
        }
    }

    /**
     * 开启定时器使用
     */
    public void startTimer(String pollingTime) {
        // "0" means no polling. Any other value is parsed as milliseconds, and a non-numeric one
        // makes Integer.parseInt throw to the caller before anything is scheduled.
        if (pollingTime.equals("0")) {
            PDLog.e("设置定时器的时间为空，不做任何设置");
            return;
        }
        // A new Timer and task are created on each call, so callers stop the old ones first to
        // avoid two heartbeats.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // 需要做的事:发送消息
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            initRequest("heartbeat");
                        } catch (Exception e) {
                            Log.e("Timer", e.toString());
                        }
                    }
                });

            }
        };
        // The same value is both the first delay and the period; "300000" fires first after 300 s
        // and then every 300 s.
        mTimer.schedule(mTimerTask, Integer.parseInt(pollingTime), Integer.parseInt(pollingTime));//毫秒
        if (!TextUtils.isEmpty(pollingTime)) {
            // Remembered as the period a failed "start" falls back to.
            this.heartbeatpooling_defalutTime = pollingTime;
        }
    }

    /**
     * 关闭定时器
     */
    public void stopTimer() {
        // Each field is null-checked, so this works before any timer exists; the fields are not
        // cleared, so later calls cancel the same objects again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
    }


    /**
     * 签名的json拼写
     */

    public JSONObject getAASJson(String type) {
        String deviceId = SystemUtils.getDeviceId(mActivity);
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("deviceId", deviceId);
            obj.putOpt("appKey", PDManager.getInstance().getPdInfo().getAppKey());
            obj.putOpt("isRealName", aasBean.getIsRealName());
            obj.putOpt("type", type);
            if (!TextUtils.isEmpty(aasBean.getIdcard())) {
                obj.putOpt("idcard", aasBean.getIdcard());
            }
            if (aasBean.getAge() >= 0) {
                obj.putOpt("age", aasBean.getAge());
            }
            obj.putOpt("userId", aasBean.getUserid());
            String channelId = PlatformConfig.getChannelParam("channel_id");
            String ecid = PlatformConfig.getChannelParam("ecid");

            // If getChannelParam returns null here, equals throws and the rest of the fields are
            // skipped by the catch below.
            if (channelId.equals("1000000002") && !TextUtils.isEmpty(ecid)) {
                obj.putOpt("ecid", ecid);
            } else {
                obj.putOpt("ecid", "");
            }

            obj.putOpt("channelId", PlatformConfig.getChannelParam("channel_id"));
            obj.putOpt("loginType", aasBean.getLoginType());
            obj.putOpt("regDateTime", aasBean.getRegDateTime());
            obj.putOpt("isAdUser", aasBean.getIsAdUser());
        } catch (Exception e) {
            Log.e(TAG, "拼写验证json的数据协议出错");
            Log.e(TAG, e.toString());
        }
        return obj;
    }

    /**
     * 从渠道获取实名认证的一些参数
     */
    public void getAASInfo() {
        try {
            if (mChannelAccessible != null) {
                if (mChannelAccessible instanceof ZlAasInter) {
                    zlAasInter = (ZlAasInter) mChannelAccessible;
                    Bundle aasInfo = zlAasInter.getAASinfo();
                    aasBean.setUserid(aasInfo.getString("userid"));
                    // Bundle.getInt returns 0 for a missing key, so a channel that omits
                    // isRealName is treated the same as one reporting 0.
                    aasBean.setIsRealName(aasInfo.getInt("isRealName"));

                    // idcard is overwritten only when present and non-null, so an earlier value
                    // survives a Bundle without it.
                    if (aasInfo.containsKey("idcard") && aasInfo.getString("idcard") != null) {
                        aasBean.setIdcard(aasInfo.getString("idcard"));
                    }

                    // String.valueOf of an int is never empty, so age is copied whenever the key
                    // exists.
                    if (aasInfo.containsKey("age") && !TextUtils.isEmpty(String.valueOf(aasInfo.getInt("age")))) {
                        aasBean.setAge(aasInfo.getInt("age"));
                    }

                    aasBean.setRegDateTime(aasInfo.getLong("regDateTime"));
                    aasBean.setIsAdUser(aasInfo.getInt("isAdUser"));
                    aasBean.setLoginType(aasInfo.getString("loginType"));
                    aasBean.setCertificate(aasInfo.getString("certificate"));

                } else {
                    Log.e(TAG, "渠道实例化接口不是获取参数接口");
                }
            } else {
                Log.e(TAG, "渠道实例化接口为空");
            }
        } catch (Exception e) {
            // An exception partway through, for example from a null Bundle, leaves the fields not
            // yet copied at their old values.
            Log.e(TAG, "getinfo error");
        }

    }

    /**
     * 打开实名认证接口
     */

    public void opencertification(AssCertificationCallback assCertificationCallback) {
        // Hands the activity and callback to the channel's certification flow, then logs a game
        // event after the call returns. Without a ZlAasInter channel, only a log line is written.
        try {
            if (mChannelAccessible != null) {
                if (mChannelAccessible instanceof ZlAasInter) {
                    zlAasInter = (ZlAasInter) mChannelAccessible;
                    zlAasInter.opencertification(mActivity, assCertificationCallback);
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.01", "null");//按下开始实名
                } else {
                    Log.e(TAG, "渠道没有对应的实名认证实现,不做处理");
                }
            } else {
                Log.e(TAG, "渠道实例化接口为空");
            }
        } catch (Exception e) {
            Log.e(TAG, "opencertification error");
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 打开更换实名认证接口
     */

    public void openchangecertification(AssCertificationCallback assCertificationCallback) {
        // Same flow as opencertification, but it opens the channel's change flow and logs the same
        // event code.
        try {
            if (mChannelAccessible != null) {
                if (mChannelAccessible instanceof ZlAasInter) {
                    zlAasInter = (ZlAasInter) mChannelAccessible;
                    zlAasInter.openchangecertification(mActivity, assCertificationCallback);
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.01", "null");//按下开始实名
                } else {
                    Log.e(TAG, "渠道没有对应的实名认证实现,不做处理");
                }
            } else {
                Log.e(TAG, "渠道实例化接口为空");
            }
        } catch (Exception e) {
            Log.e(TAG, "openchangecertification error");
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 打开AASACtfragment界面
     */
    public static void openAASActFragment(String type, String msg) {
        // A different type always launches AASMainactivity with type and msg extras. The same type
        // launches again only when no notice activity is started.
        if (!TextUtils.equals(type, AASAct.getInstance().mShownType)) { // 如果展示的内容不同
            Intent it = new Intent(mActivity, AASMainactivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("msg", msg);
            it.putExtras(bundle);
            mActivity.startActivity(it);
            saveAASShownType(type);  // 保存展示的类型
        } else { //展示的类型相同
            // Example: two heartbeats both return "1". The first launches and records the type,
            // and the count becomes 1 in onStart. The second sees the same type and a count of 1,
            // so it only logs. After the notice stops, the count is 0 and the next "1" shows it
            // again.
            if (AASMainactivity.AssShowing_count == 0) {
                Intent it = new Intent(mActivity, AASMainactivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                bundle.putString("msg", msg);
                it.putExtras(bundle);
                mActivity.startActivity(it);
                saveAASShownType(type);  // 保存展示的类型
            } else {
                PDLog.d("相同的类型判断是否在展示,不用再次展示");
            }
        }
    }

    /**
     * 保存aas展示的类型，如果在同一个类型，可能会发送多次阻挡的请求，所以在这边做一步过滤
     */
    public static void saveAASShownType(String type) {
        // Static so the static openAASActFragment can update the singleton's field.
        AASAct.getInstance().mShownType = type;
    }
}
