/*
 * Runs one MyCard payment from the extras of the launching intent. It either shows a dialog for
 * choosing the payment type or starts at once with the type given in the extras.
 * doPaymentWithChannel asks the server for an auth code and passes the returned message to
 * MyCardSDK, whose result comes back through onActivityResult. A successful result is then checked
 * with a second server request. Outcomes are reported through PDPayCallback.callBackPay and the
 * activity then finishes.
 */
package com.obvanix.sdk.payplugin.mycard.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;

import com.obvanix.sdk.payplugin.mycard.network.PDMyCardRequest;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.utils.config.PDPayPluginConfig;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.httpResquest.PDHttpBase;

import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

/**
 * 支付渠道中间层
 */
public class PDChannelPayActivity extends PDPayBaseActivity {

    private FragmentManager mFragmentManager;
    private Activity myActivity;
    private PDPayPluginConfig payPluginConfig;

    /**
     * Created once in initData; it launches the MyCard pay screen and its result returns to
     * onActivityResult.
     */
    private MyCardSDK myCardSDK;


    //myCard的支付类型
    private final int MYCARD_PAY_TYPE_CHOOSE = 1;//支付选择
    /**
     * The values 2 and 3 are sent to the auth-code request. The selection fragment passes the
     * literals 2 and 3 rather than these constants, so the two must stay in step. TW is also the
     * default when no type extra is present.
     */
    private final int MYCARD_PAY_TYPE_TW = 2;//在台灣使用
    private final int MYCARD_PAY_TYPE_HK = 3;//在海外使用

    /**
     * Holds the launching intent's extras, read under the keys "pdpaypluginconfig",
     * "pdpayextendparams" and "pdpayItem". The intent must carry extras, since they are read
     * without a null check.
     */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myActivity = this;
        mFragmentManager = getSupportFragmentManager();
        initView();
        initData();
        initEvent();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key consumes it, and the short-circuit skips super, so back
        // cannot close the payment screen. Other keys go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void initView() {
        setContentView(ResourcesUtil.getLayout("activity_pdchannel_pay", myActivity));
    }

    @Override
    protected void initData() {
        // Keeps an existing MyCardSDK rather than building a second one.
        if (myCardSDK == null) {
            myCardSDK = new MyCardSDK(this);
        }

        mBundle = myActivity.getIntent().getExtras();
        payPluginConfig = (PDPayPluginConfig) mBundle.getSerializable("pdpaypluginconfig");

    }

    @Override
    protected void initEvent() {

        // Only a reserve value of exactly "1" shows the chooser dialog. Any other value, including
        // null, pays directly.
        if (payPluginConfig.getPDPayPluginReserve1() != null && payPluginConfig.getPDPayPluginReserve1().equals("1")) {

            PDPaymentChannelSelectFragment dialogFormFragment = PDPaymentChannelSelectFragment.newInstance(mBundle, myActivity);
            // The fragment is added without a container, so it shows as a dialog only.
            // commitAllowingStateLoss lets the commit go through even after state has been saved.
            mFragmentManager.beginTransaction().add(dialogFormFragment, "PDPaymentChannelSelectFragment").commitAllowingStateLoss();

        } else {
            String strPaymentType = (String) mBundle.getSerializable("pdpayextendparams");


            // Example: an extra of "3" gives doPaymentWithChannel(3), and a missing extra gives 2.
            // A non-numeric string makes parseInt throw, and nothing here catches it.
            doPaymentWithChannel(strPaymentType == null ? MYCARD_PAY_TYPE_TW : Integer.parseInt(strPaymentType));
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9999 with RESULT_OK is parsed. A cancel or any other result reports
        // failure straight away.
        if ((requestCode == 9999) && RESULT_OK == resultCode) {
            onResWithMyCardPayment(data);
        } else {
            finish();
            PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);

        }
    }


    /**
     * Success needs returnCode 1 and payResult 3. For example, returnCode 1 with payResult 2
     * reports failure without any server call. If data is null, or a required key (facTradeSeq,
     * paymentType, amount, currency, promoCode) is missing, getString or the constructor throws,
     * and the catch below reports failure.
     */
    private void onResWithMyCardPayment(Intent data) {
        try {

            JSONObject jsonObject = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
            if (jsonObject.optInt("returnCode") == 1) {
                if (jsonObject.optInt("payResult") == 3) {
                    // Builds the verification body by renaming the SDK's fields to the server's
                    // snake_case keys. myCardType and serialId are copied only when present.
                    JSONObject jsonobj = new JSONObject();
                    jsonobj.put("order_id", jsonObject.getString("facTradeSeq"));//游戏订单号
                    jsonobj.put("payment_type", jsonObject.getString("paymentType"));//支付方式
                    jsonobj.put("amount", jsonObject.getString("amount"));//支付金额
                    jsonobj.put("currency", jsonObject.getString("currency"));//货币
                    if (jsonObject.has("myCardType")) {
                        jsonobj.put("mycard_type", jsonObject.getString("myCardType"));//支付类型 HK TW
                    }
                    jsonobj.put("promo_code", jsonObject.getString("promoCode"));//促销代码

                    if (jsonObject.has("serialId")) {
                        jsonobj.put("serial_id", jsonObject.getString("serialId"));
                    }

                    // The trade number is accepted under either capitalisation. If both are absent
                    // it is only logged, and verification is still sent without it.
                    if (jsonObject.has("myCardTradeNO")) {
                        jsonobj.put("mycard_tradeno", jsonObject.getString("myCardTradeNO"));//MyCard交易代码
                    } else if (jsonObject.has("mycardTradeNO")) {
                        jsonobj.put("mycard_tradeno", jsonObject.getString("mycardTradeNO"));
                    } else {
                        PDLog.e("没有找到对应的myCardTradeNO");
                    }

                    // The final result comes from this verification, not from the SDK alone. The
                    // progress HUD shown in onStart is hidden in both outcomes before the callback
                    // and finish.
                    PDMyCardRequest.PDVerifyMyCardOrder(myActivity, jsonobj, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                        @Override
                        public void onStart() {
                            PDProgressHelper.getInstance()
                                             .showHud(myActivity,
                                                      (String) myActivity.getText(ResourcesUtil.getString("pd_sdk_tips_paying")));

                        }

                        @Override
                        public void onSuccess(int statusCode, HttpMoudleBase result) {
                            PDProgressHelper.getInstance().hideHud();
                            PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_SUCCESS);
                            finish();

                        }

                        @Override
                        public void onFailed(int statusCode, String content, Object res) {
                            PDProgressHelper.getInstance().hideHud();
                            PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
                            finish();
                        }
                    });

                } else {
                    PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
                    finish();

                }

            } else {
                PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
                finish();

            }
        } catch (Exception e) {
            PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
            e.printStackTrace();
            finish();
        }

    }

    /**
     * Public because PDPaymentChannelSelectFragment calls it on its host activity. The pdpayItem
     * extra must be present, since its callbackInfo is sent as the credential with nPaymentType.
     */
    public void doPaymentWithChannel(final int nPaymentType) {

        PDPayItem mpdPayItem = (PDPayItem) mBundle.getSerializable("pdpayItem");

        PDMyCardRequest.PDGetMyCardAuthCode(this,
                                            mpdPayItem.getCallbackInfo(),//凭证
                                            nPaymentType,//台灣还是海外
                                            new PDHttpBase.OnRequestListener<JSONObject>() {
                                                @Override
                                                public void onStart() {//开始发送请求，显示进度框
                                                    PDProgressHelper.getInstance()
                                                                     .showHud(myActivity,
                                                                              (String) myActivity.getText(ResourcesUtil.getString("pd_sdk_tips_paying")));

                                                }

                                                @Override
                                                public void onSuccess(int statusCode, JSONObject result) {//响应成功，但是不一定结果正确
                                                    PDProgressHelper.getInstance().hideHud();
                                                    try {
                                                        // A string length is never negative, so only the
                                                        // presence of "message" decides this branch. An
                                                        // empty message is still passed on to the SDK.
                                                        if (result.has("message") && result.getString("message").length() >= 0) {
                                                            if (myCardSDK != null) {
                                                                // Starts the MyCard pay screen with the app's debug
                                                                // flag and the returned message. Its outcome arrives
                                                                // later in onActivityResult, so nothing is reported
                                                                // here.
                                                                myCardSDK.StartPayActivityForResult(PDAppInfoUtils.getInstance()
                                                                                                                   .getPDDebugFlag(),
                                                                                                    result.getString("message"));

                                                            }
                                                        } else {
                                                            PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
                                                            finish();

                                                        }

                                                    } catch (Exception e) {

                                                        // Catches a JSONException from getString, or any
                                                        // failure in starting the SDK, and reports it as a
                                                        // failed payment.
                                                        PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
                                                        finish();

                                                    }

                                                }


                                                @Override
                                                public void onFailed(int statusCode, String content, Object res) {//响应失败，仅表示request请求失败
                                                    PDProgressHelper.getInstance().hideHud();
                                                    PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
                                                    // Status 2 gets an extra auth-code error message.
                                                    // Other failures only report the failed result.
                                                    if (statusCode == 2) {
                                                        PDPopMsg.showMsg(myActivity, ResourcesUtil.getString("pd_sdk_pay_channel_authcode_error_tips"));

                                                    }
                                                    // The finish is delayed by 1000 ms, so the activity
                                                    // stays open for a second while any message is
                                                    // shown.
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            finish();
                                                        }
                                                    }, 1000);

                                                }
                                            });
    }


}
