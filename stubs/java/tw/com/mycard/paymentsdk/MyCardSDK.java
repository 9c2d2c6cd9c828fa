package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import tw.com.mycard.paymentsdk.baseLib.Config;

/**
 * Stand-in for the MyCard payment SDK (not served), a billing stand-in. In place of its pay screen it
 * answers the activity at once through onActivityResult (request code 9999) with the result JSON under
 * Config.PaySDK_Result, for the order and currency the auth code (from the verify stand-in) was issued
 * for. It answers unpaid (payResult 0) unless a test's own call to payForTests set an amount to pay.
 */
public class MyCardSDK {
    private static final int REQUEST_CODE = 9999;
    /** The amount the next pay screens pay; null: the user does not pay. Only tests set it. */
    private static String paidAmount;

    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: pay screens pay this amount from now on (null: unpaid again). */
    public static void payForTests(String amount) {
        paidAmount = amount;
    }

    /**
     * sandBoxMode is ignored here.
     */
    public void StartPayActivityForResult(boolean sandBoxMode, String authCode) {
        JSONObject result = new JSONObject();
        try {
            JSONObject trade = new JSONObject(new String(Base64.getUrlDecoder().decode(authCode), StandardCharsets.UTF_8));
            result.put("returnCode", "1");
            result.put("facTradeSeq", trade.getString("order_id"));
            result.put("currency", trade.getString("currency"));
            if (paidAmount == null) {
                result.put("payResult", "0");
                result.put("returnMsg", "not paid");
            } else {
                result.put("payResult", "3");
                result.put("paymentType", "INGAME");
                result.put("amount", paidAmount);
                result.put("promoCode", "");
                result.put("myCardTradeNO", "MC" + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            }
        } catch (Exception e) {
            result = new JSONObject();
            try {
                result.put("returnCode", "0");
                result.put("returnMsg", "auth code not recognised");
            } catch (Exception ignored) {
            }
        }
        final Intent data = new Intent().putExtra(Config.PaySDK_Result, result.toString());
        // Posted, not called, so the activity hears the result after this returns; MyCard's SDK
        // answers only once its pay screen closes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
