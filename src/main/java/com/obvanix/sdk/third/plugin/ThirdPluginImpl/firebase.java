/*
 * Translates SDK callbacks into Firebase Analytics events, covering purchases, logins, role
 * level-ups, game events mapped by configuration, day-of-return counts and minutes online. init
 * stores the activity and analytics instance, starts a Remote Config fetch, and parses the channel
 * parameter fb_eventpoint into static lists and a map that the later callbacks consult. Flags and
 * counters kept in PlatformPropertySP make one-off events fire once per install: first purchase,
 * first login, and each return day. Every event goes through printFirebaseEvent, which drops
 * events until init has set the analytics instance.
 */
package com.obvanix.sdk.third.plugin.ThirdPluginImpl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.thirdPlugin.AnalysisAccessible;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class firebase implements ThirdPluginlAccessible,AnalysisAccessible {

    private Activity mActivity;

    /**
     * Preference key holding the numbered purchase count; it is first written on the second
     * purchase, so a missing key means at most one purchase so far.
     */
    private String FB_EVENT_PURCHASE_COUNT_SP = "fb_event_purchase_count";

    /**
     * Prefix of the per-day flag keys written by checkForRemain; appending the day number gives
     * keys of the same form as REMAIN_2 to REMAIN_30.
     */
    public static final String REMAIN_PREX_SP = "pd_firebase_remain_";

    public static final String FIRSTLOGINTIMEKEY = "pd_firebase_first_time";

    public static final String FIRSTPAYKEY = "pd_firebase_first_pay_flag";

    public static final String REMAIN_2 = "pd_firebase_remain_2";

    public static final String REMAIN_3 = "pd_firebase_remain_3";

    public static final String REMAIN_7 = "pd_firebase_remain_7";

    public static final String REMAIN_14 = "pd_firebase_remain_14";

    public static final String REMAIN_30 = "pd_firebase_remain_30";

    public static final String FB_REGISTER = "register";

    public static final String FB_LOGIN = "login";

    public static final String FB_LEVEL_UP = "level_up_";

    /**
     * Same value as FB_REGISTER, so the first login is reported under the event name "register".
     */
    public static final String FB_FIREST_LOGIN = "register";

    public static final String FB_FIRST_PURCHASE = "first_purchase";

    public static final String FB_SECOND_PURCHASE = "second_purchase";

    public static final String FB_THIRD_PURCHASE = "third_purchase";

    public static final String FB_FOURTH_PURCHASE = "fourth_purchase";

    public static final String FB_FIFTH_PURCHASE = "fifth_purchase";

    public static final String FB_PURCHASE = "finish_order";

    public static final String FB_CREATE_ORDER = "create_order";

    public static final String FB_REMAIN_2 = "remain_2";

    public static final String FB_REMAIN_3 = "remain_3";

    public static final String FB_REMAIN_7 = "remain_7";

    public static final String FB_REMAIN_14 = "remain_14";

    public static final String FB_REMAIN_30 = "remain_30";

    public static final String FB_ONLINE = "online_minute_";

    public static final String AF_REMAIN_PREX = "remain_";

    public static final String AF_REMAIN_SUBX = "DAYS";

    private static final String PREDICTION_PREX = "prediction_";

    private static final String PREDICTION_FALSE_END = "_false";

    private static final String REMOTE_PREX = "remote_";

    private static final Long FIVE_MIN = 5*60*1000L;

    private static final Long THIRTY_MIN = 30*60*1000L;

    /**
     * One minute in milliseconds; startOnlineLoginTimer multiplies configured minute counts by
     * this to get handler delays.
     */
    private static final Long MIN = 60*1000L;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * These collections are static, so every instance shares them; init fills them from
     * fb_eventpoint and later callbacks only read them.
     */
    private static HashMap<String,String> mFirebaseGameEventMap = new HashMap<>();
    private static ArrayList<String> mFirebaseLevelList = new ArrayList<>();
    private static ArrayList<String> mFBRemainList = new ArrayList<>();
    private static ArrayList<String> mFBOnLineList = new ArrayList<>();

    @Override
    public void onCallAnysis(int ret_code, Object data) {
        PlatformLog.d("firebase onCallAnysis!code :"+ret_code);
        if (ret_code ==0){
            if (data instanceof GoodsItem){
                Bundle bundle = new Bundle();
                double price =0.0;
                String amount = "";
                // Defaults to 1 so that, when no count has been stored yet, the next purchase
                // after the first is numbered 2.
                long buyCunt = 1L;
                try {
                    price= ((GoodsItem) data).getGoodsPrice();
                    // Rounds the price half-up to two decimals as text, so a price of 1.5 is sent
                    // as "1.50".
                    amount = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                    if(PlatformPropertySP.HasKeyFormSP(mActivity,FB_EVENT_PURCHASE_COUNT_SP)){
                        buyCunt= (Long) PlatformPropertySP.GetValueFormSP(mActivity,FB_EVENT_PURCHASE_COUNT_SP,1L);
                    }

                    bundle.putString("fb_revenue",amount);
                }catch (Exception e){
                    PlatformLog.e(e);
                }

                // The first-purchase flag, not the count, decides the first purchase; the count
                // key is left untouched here.
                if (!PlatformPropertySP.HasKeyFormSP(mActivity,FIRSTPAYKEY)){
                    PlatformLog.d("第一次支付需要打点");
                    printFirebaseEvent(FB_FIRST_PURCHASE,bundle);
                    PlatformPropertySP.SetValueFormSP(mActivity,FIRSTPAYKEY,"1");
                }else {
                    // Trace: the second purchase finds no count key, so 1+1 = 2 gives
                    // second_purchase and 2 is stored; the third reads 2 and sends third_purchase,
                    // and so on. From the sixth purchase on, the sum exceeds 5, so only the count
                    // is updated.
                    if ((buyCunt + 1)>1 && (buyCunt + 1)<=5){
                        String eventID ="";
                        if ((buyCunt + 1)==2){
                            eventID=FB_SECOND_PURCHASE;
                        }else if ((buyCunt + 1)==3){
                            eventID=FB_THIRD_PURCHASE;
                        }else if ((buyCunt + 1)==4){
                            eventID=FB_FOURTH_PURCHASE;
                        }else if ((buyCunt + 1)==5){
                            eventID=FB_FIFTH_PURCHASE;
                        }
                        PlatformLog.d("firebase payid:"+eventID+" amount: " + amount);
                        printFirebaseEvent(eventID,bundle);
                    }
                    PlatformPropertySP.SetValueFormSP(MBIServiceManager.getContext(),FB_EVENT_PURCHASE_COUNT_SP,(buyCunt + 1));
                }
                PlatformLog.d("firebase 支付打点");
                // finish_order is sent for every reported purchase, after any numbered purchase
                // event.
                printFirebaseEvent(FB_PURCHASE,bundle);
            }else {
                PlatformLog.d("firebase onCallAnysis 的数据不为GoodsItem类型，无法提取数据，不上传");
            }

        }else if(1 == ret_code){
            //登录成功打login点
            printFirebaseEvent("login",new Bundle());
            // The first login both sends the register event and stores its timestamp, which
            // checkForRemain later reads to count days since first login.
            if (!PlatformPropertySP.HasKeyFormSP(mActivity,FIRSTLOGINTIMEKEY)){
                Long localtime = System.currentTimeMillis();
                PlatformLog.d("firebase set firstlogin time :"+localtime);
                printFirebaseEvent(FB_FIREST_LOGIN,new Bundle());
                PlatformPropertySP.SetValueFormSP(mActivity,FIRSTLOGINTIMEKEY,localtime);
            }

        }

    }

    @Override
    public void init(Activity activity, PlatformConfig platformConfig) {
        PlatformLog.d("firebase init ->start");
        mActivity =activity;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Only the event map and level list are reset before parsing; the remain and online lists
        // are filled further down.
        mFirebaseGameEventMap.clear();
        mFirebaseLevelList.clear();
        // Runs before fb_eventpoint is read, so Remote Config is fetched even when event
        // configuration is missing or invalid.
        initRemoteConfig(platformConfig);

        String fb_eventpoint  = PlatformConfig.getChannelParam("fb_eventpoint");

        PlatformLog.d("fb_eventpoint :"+fb_eventpoint);
        if (TextUtils.isEmpty(fb_eventpoint)){
            PlatformLog.d("firebase 打点信息没有配置");
            return;
        }

        try {
            JSONObject object =new JSONObject(fb_eventpoint);
            // The "event" object is required; if it is absent, getJSONObject throws, the catch
            // returns, and the online timers are never started.
            JSONObject gamevents = object.getJSONObject("event");
            Iterator<String> iterator = gamevents.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                String valuse = gamevents.getString(key);
                PlatformLog.d("firebase 列表 gameevent:" +key+"--firebaseevnet :"+valuse);
                mFirebaseGameEventMap.put(key,valuse);
            }
            // An absent level value or "unlimit" leaves the level list empty, which doSetExtData
            // treats as reporting every level.
            String level_info = object.optString("level","unlimit");
            if (!level_info.equalsIgnoreCase("unlimit")){
                String[] buffer = level_info.split(",");
                for (String level : buffer){
                    mFirebaseLevelList.add(level.trim());
                }
            }
            String remain_info =object.optString("remain");
            String[] remain_buffer= remain_info.split(",");
            // remain is "step,end"; values start at 2 and rise by step up to end, so "5,30" gives
            // 2, 7, 12, 17, 22, 27. A missing value, a value without a comma, or end below step
            // falls back to 2, 3, 7, 14, 30.
            if (TextUtils.isEmpty(remain_info) || remain_buffer.length <2){
                mFBRemainList.add("2");
                mFBRemainList.add("3");
                mFBRemainList.add("7");
                mFBRemainList.add("14");
                mFBRemainList.add("30");
            }else {
                int remainStep = Integer.parseInt(remain_buffer[0]);
                int remainendDate = Integer.parseInt(remain_buffer[1]);
                if (remainendDate < remainStep){
                    mFBRemainList.add("2");
                    mFBRemainList.add("3");
                    mFBRemainList.add("7");
                    mFBRemainList.add("14");
                    mFBRemainList.add("30");
                }else {
                    for (int i =2;i<=remainendDate;i=i+remainStep){
                        mFBRemainList.add(String.valueOf(i));
                    }
                }
            }
            PlatformLog.d("fb remain list :" +mFBRemainList.toString());

            String online_info = object.optString("online");
            // online is also "step,end", but values start at step itself, so "10,60" gives 10, 20,
            // 30, 40, 50, 60; otherwise it falls back to 5 and 180 minutes.
            String[] online_buffer = online_info.split(",");
            if (TextUtils.isEmpty(online_info)){
                mFBOnLineList.add("5");
                mFBOnLineList.add("180");
            }else {
                if (online_buffer.length <2){
                    mFBOnLineList.add("5");
                    mFBOnLineList.add("180");
                }else {
                    int step = Integer.parseInt(online_buffer[0]);
                    int endOnline = Integer.parseInt(online_buffer[1]);
                    if (endOnline<step){
                        mFBOnLineList.add("5");
                        mFBOnLineList.add("180");
                    }else {
                        for (int i = step;i<=endOnline;i=i+step){
                            mFBOnLineList.add(String.valueOf(i));
                        }
                    }
                }

            }
            PlatformLog.d("fb online list :"+mFBOnLineList.toString());
        } catch (Exception e) {
            PlatformLog.e("firebase 打点信息解析出错");

            return;
        }
        startOnlineLoginTimer();

        PlatformLog.d("firebase init ->end");

    }

    private void initRemoteConfig(PlatformConfig platformConfig){
        // The minimum fetch interval is one hour, or one minute when the platform debug mode is 1.
        Long fetch_time =3600L;
        if (platformConfig.getDebugMode() ==1){
            fetch_time =60L;
        }
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings =new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(fetch_time)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // The fetch is asynchronous; prediction events are sent from the completion callback only
        // when the task succeeds.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            PlatformLog.d("Config fetchAndActivate onComplete! " );
                            fetchRemoteConfigInfo();
                        }
                    }
                });
    }

    /**
     * Each key that starts with "prediction_", compared case-insensitively, becomes an event: its
     * own name when the value is exactly "1", otherwise the name plus "_false". For example,
     * prediction_churn with value "0" is sent as "prediction_churn_false". Other keys are only
     * logged.
     */
    private void fetchRemoteConfigInfo(){
        PlatformLog.d("fetchRemoteConfigInfo ->start");
        Map<String,FirebaseRemoteConfigValue> remoteConfigValueHashMap = mFirebaseRemoteConfig.getAll();
        if (remoteConfigValueHashMap != null){

            for ( String key : remoteConfigValueHashMap.keySet()){
                // The try is per key, so one failing value does not stop the remaining keys from
                // being processed.
                try {
                    String values = remoteConfigValueHashMap.get(key).asString();
                    PlatformLog.d("remote key :"+key + " values:"+values);
                    if (key.toLowerCase().startsWith(PREDICTION_PREX)){
                        String uploadkey =key;
                        PlatformLog.d(key +"is perdiction key ,start to uploading event");
                        if (!values.equals("1")){
                            uploadkey=key+PREDICTION_FALSE_END;
                        }
                        PlatformLog.d("uploadkey is :"+uploadkey);
                        printFirebaseEvent(uploadkey,new Bundle());
                    }else {
                        PlatformLog.d("remote config key :"+key + " dont need upload event");
                    }
                }catch (Exception e){
                    PlatformLog.e("fetchRemoteConfigInfo error");
                    PlatformLog.e(e);
                }
            }
        }
        PlatformLog.d("fetchRemoteConfigInfo ->end");
    }

    /**
     * The lifecycle and account callbacks below have empty bodies; this plugin reacts only to
     * init, gameStarted, pay, onCallAnysis, doSetExtData and onPrintAdGameEvent.
     */
    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void login(Activity activity, boolean auto) {

    }

    @Override
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
        PlatformLog.d("firebse gameStarted ->start");
        // startgame is sent on every call, before the return-day check.
        printFirebaseEvent("startgame",new Bundle());
        checkForRemain(activity);
    }

    private void checkForRemain(Activity activity){
        try {
            // Reads 0 when no first login has been recorded, which puts the start at the epoch.
            Long firstlgointime = (Long)PlatformPropertySP.GetValueFormSP(activity,FIRSTLOGINTIMEKEY,0L);
            if (mFBRemainList.size()==0){
                PlatformLog.d("firebase remain list is empty ");

            }else {
                Calendar calendarNow = Calendar.getInstance();
                Calendar calendarday = Calendar.getInstance();
                calendarday.setTimeInMillis(firstlgointime);
                // Nothing is sent when the stored first login lies in the future.
                if (calendarNow.after(calendarday)){
                    int nowDay = calendarNow.get(Calendar.DAY_OF_YEAR);
                    int beforDay = calendarday.get(Calendar.DAY_OF_YEAR);
                    // Each year between the first login and now adds its length to nowDay, so the
                    // difference counts calendar days across a year boundary.
                    for (Calendar year = (Calendar) calendarday.clone(); year.get(Calendar.YEAR) < calendarNow.get(Calendar.YEAR); year.add(Calendar.YEAR, 1)) {
                        nowDay += year.getActualMaximum(Calendar.DAY_OF_YEAR);
                    }
                    // The +1 makes the first-login day itself day 1. Example: first login on the
                    // last day of a 365-day year and now the first day of the next: nowDay becomes
                    // 1 + 365 = 366, so 366 - 365 + 1 = 2 and the event is remain_2.
                    String eventId = AF_REMAIN_PREX +(nowDay-beforDay+1);
                    if (mFBRemainList.contains("" + (nowDay-beforDay+1))){
                        // The per-day flag makes each return day fire at most once per install,
                        // even if the game starts several times that day.
                        if (!PlatformPropertySP.HasKeyFormSP(activity,REMAIN_PREX_SP +(nowDay-beforDay+1))){
                            printFirebaseEvent(eventId,new Bundle());
                            PlatformLog.d("set firebase :" +eventId+" successed");
                            PlatformPropertySP.SetValueFormSP(mActivity,REMAIN_PREX_SP +(nowDay-beforDay+1),"1");
                        }else {
                            PlatformLog.d("firebase "+eventId+" already upload");
                        }
                    }else {
                        PlatformLog.d("firebase "+eventId+" not contain");
                    }
                }
            }

        }catch (Exception e){
            PlatformLog.e("firebase check remain error!");
            PlatformLog.e(e.toString());
        }
    }
    private void startOnlineLoginTimer(){
        PlatformLog.d("start Online check");

        // Callbacks run on the main looper, and each delay counts from this call inside init, not
        // from login or game start.
        Handler handler = new Handler(Looper.getMainLooper());

        if (mFBOnLineList.size() ==0){
            PlatformLog.d("Online list is empty ");

        }else {
            for (String online :mFBOnLineList){
                PlatformLog.d("add fb Online event :"+online);
                Long delaytime = Long.parseLong(online.trim()) * MIN;
                // One callback is posted per list entry; for the default list, events fire 5 and
                // 180 minutes after init.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The event is skipped, not retried, if the app is in the background when
                        // the delay ends.
                        if (SystemUtils.isAppOnForeground(mActivity)){
                            printFirebaseEvent(FB_ONLINE+online,new Bundle());
                        }

                    }
                }, delaytime);
            }
        }

    }

    @Override
    public void pay(Activity activity, String orderId, GoodsItem goodsItem) {
        PlatformLog.d("firebase pay start");

        if (goodsItem != null){
            double price= goodsItem.getGoodsPrice();
            String amount = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            Bundle bundle = new Bundle();
            bundle.putString("fb_revenue",amount);
            printFirebaseEvent(FB_CREATE_ORDER,bundle);

        }else {
            PlatformLog.d("firebase goodsItem 的数据不为GoodsItem类型，无法提取数据，不上传");
        }
        PlatformLog.d("firebase pay end");

    }

    @Override
    public boolean payHistory(Activity activity) {
        // Always returns false, and apiAvailable below does the same for every api value.
        return false;
    }

    @Override
    public void logout(Activity activity) {

    }

    @Override
    public void exit(Activity activity) {

    }

    @Override
    public void switchUser(Activity activity) {

    }

    @Override
    public void userCenter(Activity activity) {

    }

    @Override
    public void serviceCenter(Activity activity) {

    }

    @Override
    public void zdcCenter(Activity activity) {

    }

    @Override
    public void floatWindow(Activity activity, boolean show, int x, int y) {

    }

    @Override
    public void extCommonAPI(Activity activity, Bundle bundle) {

    }

    @Override
    public boolean apiAvailable(int api) {
        return false;
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void resourceClear(Activity activity) {

    }

    @Override
    public String doSetExtData(Activity activity, String data, String type) {
        PlatformLog.d("firebase doSetExtData start data:" +data+"type :"+type);
        if (type.equals("RoleLevelUp")){
            PlatformLog.d("check update for level list");
            try {
                // Expects JSON with a RoleLevel field; the trimmed value is compared against the
                // trimmed entries of the configured level list.
                String levelup =new JSONObject(data).getString("RoleLevel").trim();
                PlatformLog.d("find firbase upload level ,do upload");
                // With no level list configured, every level-up is sent as level_up_ followed by
                // the level.
                if (mFirebaseLevelList.size()==0){
                    printFirebaseEvent(FB_LEVEL_UP+levelup,new Bundle());
                }else {
                    if (mFirebaseLevelList.contains(levelup)){
                        printFirebaseEvent(FB_LEVEL_UP+levelup,new Bundle());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                PlatformLog.d("firebase 解析levelup 数据失败");
                // A parse failure returns an empty string, unlike the null returned on every other
                // path.
                return "";
            }
        }
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onPrintAdGameEvent(Activity activity, String eventID, String remark) {
        PlatformLog.d("firebase onPrintAdGameEvent start evenid: "+eventID);
        // The map built in init from the "event" object turns the game's event ID into the
        // Firebase event name to log; IDs that are not mapped are ignored.
        if (mFirebaseGameEventMap.containsKey(eventID)){
            PlatformLog.d("找到对应的eventID："+eventID);
            printFirebaseEvent(mFirebaseGameEventMap.get(eventID),new Bundle());
        }
        else {
            PlatformLog.d("对应ID不需要上传firebase");
        }
    }
    private void printFirebaseEvent(String EventID,Bundle bundle){
        // Before init sets the analytics instance, events are logged as errors and dropped, not
        // queued.
        if (mFirebaseAnalytics !=null){
            PlatformLog.d("firebase printevent ："+EventID);
            mFirebaseAnalytics.logEvent(EventID,bundle);
        }else {
            PlatformLog.e("mFirebaseAnalytics is null ,check");
        }

    }
}
