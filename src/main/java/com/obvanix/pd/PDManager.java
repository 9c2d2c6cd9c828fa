package com.obvanix.pd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.config.PDHttpContants;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's state. The host calls init once; it reads the settings file shipped in the assets.
 */
public class PDManager {
    public static final String CONFIG_FILE = "pdsdk_config.properties";
    private static PDManager instance;
    private PDInfo pdInfo;

    /**
     * Created on first use. init must run before getPdInfo or getContext return anything but null.
     */
    public static synchronized PDManager getInstance() {
        if (instance == null) {
            instance = new PDManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so the passed-in activity is not held after it
        // ends.
        this.context = context.getApplicationContext();
        Properties settings = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            settings.load(in);
        } catch (Exception e) {
            PDLog.e(e);
        }
        pdInfo = new PDInfo(settings);
        PDHttpContants.PD_AGREEMENT_URL = PDHttpContants.getAccountDomain("/agreement");
        SPUtils.initSPUtils(context.getApplicationContext());
        ResourcesUtil.init(context);
        // The database must be ready before any login screen stores an account.
        PDDBManager.getInstance().init(context);
    }

    public PDInfo getPdInfo() {
        return pdInfo;
    }

    /** The game's player info: the game hands none to the SDK, so the user centre uses empty info. */
    public PDGanmeInfo getPdGameInfo() {
        return null;
    }

    /** Ends the stored session: the account stays listed by name only, the login info is cleared. */
    public void logout(Activity activity) {
        // The database session is ended first, then the shared-preference login info is removed.
        PDDBManager.getInstance().logout();
        SPUtils.removeLoginInfoSPFile();
    }

    /** Opens the user centre (content 1003). */
    public void usercenter(Activity activity) {
        // The activity picks its first screen from the "content" extra.
        activity.startActivity(new Intent(activity, PDSDKMainActivity.class).putExtra("content", 1003));
    }

    /** The settings the SDK was started with. */
    public static class PDInfo {
        private final Properties settings;

        PDInfo(Properties settings) {
            this.settings = settings;
        }

        public String get(String key) {
            // A missing key reads as "", never null.
            return settings.getProperty(key, "");
        }

        private boolean flag(String key) {
            // Only "true", in any case, gives true. A missing key or any other text gives false.
            return Boolean.parseBoolean(get(key));
        }

        public String getAppKey() {
            return get("appkey");
        }

        public String getChannelId() {
            return get("channel_id");
        }

        public String getECID() {
            return get("ecid");
        }

        public String getWxKey() {
            return get("wx_key");
        }

        public boolean isbAutoLogin() {
            return flag("auto_login");
        }

        public boolean isShowSpinnerView() {
            return flag("show_spinner");
        }

        public boolean getDebugMoudle() {
            return flag("debug");
        }
    }

    private Context context;

    /** The application context the SDK was started with. */
    public Context getContext() {
        return context;
    }
}
