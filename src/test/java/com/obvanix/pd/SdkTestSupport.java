package com.obvanix.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.httpResquest.PDHttpBase;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.stubs.AccountServerStub;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** What the tests share: the account server stand-in, the SDK's init, waiting for answers. */
public final class SdkTestSupport {
    public static final int PORT = 18080;

    public static AccountServerStub server() {
        return AccountServerStub.start(PORT);
    }

    /** A game activity on which the SDK was initialised, as the game does. */
    public static Activity initSdk() {
        server();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PDManager.getInstance().init(game);
        return game;
    }

    /** Runs the main looper, then until done, for at most ten seconds. */
    public static void await(Callable<Boolean> done) throws Exception {
        // The deadline is fixed once, 10000 ms from now, and does not restart between polls.
        long end = System.currentTimeMillis() + 10000;
        // The looper is idled before the first check, so a condition met by already-queued
        // main-thread work passes without sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        // Polled about every 20 ms. fail throws AssertionError, which ends the loop; an exception
        // from done propagates as well.
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Registers a phone account with the code the stand-in sent; returns the login data. */
    public static JSONObject registerPhone(Activity activity, String phone, String password) throws Exception {
        Recorder<HttpMoudleBase> code = new Recorder<>();
        PDRegisterRequest.PDGetRegistByPhoneCode(activity, phone, code);
        code.await();
        Recorder<HttpMoudleBase> regist = new Recorder<>();
        PDRegisterRequest.PDRegistByPhone(activity, phone, server().lastCode(phone), password, regist);
        regist.await();
        // Registration must answer 200; anything else fails before the data is parsed.
        assertEquals(200, (int) regist.code);
        return new JSONObject(regist.result.getData().toString());
    }

    /** A listener that keeps what it heard. */
    public static class Recorder<T> implements PDHttpBase.OnRequestListener<T> {
        /**
         * Volatile, so the polling thread sees it. Both callbacks write result or msg before code,
         * so once code is non-null those fields are visible too.
         */
        public volatile Integer code;
        public T result;
        public String msg;

        @Override
        public void onStart() {
        }

        @Override
        public void onFailed(int errorCode, String msg, Object data) {
            this.msg = msg;
            code = errorCode;
        }

        @Override
        public void onSuccess(int statusCode, T result) {
            this.result = result;
            code = statusCode;
        }

        public void await() throws Exception {
            // Returns after either callback, success or failure. Callers check code themselves.
            SdkTestSupport.await(() -> code != null);
        }
    }
}
