/*
 * Takes the PDPayItem from the arguments and turns guest accounts away. Otherwise it fills a list
 * with the payment methods the cashier request returns. A tap hands that row's type to pay(),
 * which asks the server for an order of that type. OrderListener parses the order, passes it to
 * the method-specific payOrder, and turns any refusal or exception into a failure. Results come
 * back as success, fail or cancel strings through payResult, which runs PayResultTask on the UI
 * thread, and every reported outcome ends in finishPay, which closes both this dialog and the host
 * activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.pd.httpResquest.PDHttpBase;
import com.obvanix.pd.httpResquest.PDPayRequest;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.unionpay.UPPayAssistEx;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收银台：取服务器的支付方式，用户选一种后下单并支付（支付宝、微信、银联），结果回调给游戏。
 * 游客账号不能支付，改为显示 PDSDKGuestForbiddenPayFragment。
 */
public class PDSDKPayMainFragment extends BaseDialogFragment {
    /**
     * Set in onAttach, before onCreateView runs. It is the context for every request and is cast
     * to PDSDKMainActivity for its handler, its screen switching and its static api.
     */
    private Activity mActivity;
    private Bundle mBundle;
    private PDPayItem mPayItem;
    private ListView mPayListView;
    private TextView mAmountTextView;
    /**
     * Parallel to the adapter's rows: index i holds the type code of the method whose name is
     * shown in row i, so the click handler can map a row position straight to a type.
     */
    private final List<String> mPayTypes = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must come first, as initData and initEvent use the views it finds.
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_pay", mActivity), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    protected void initView(View view) {
        mPayListView = (ListView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_pay_listview"));
        mAmountTextView = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_pay_goods_amount"));
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        mPayItem = (PDPayItem) mBundle.getSerializable("pdpayItem");
        mAdapter = new ArrayAdapter<>(mActivity, ResourcesUtil.getLayout("pd_sdk_dialog_pay_item", mActivity),
                ResourcesUtil.getId("pd_sdk_dialog_item_name"), new ArrayList<String>());
        mPayListView.setAdapter(mAdapter);
        // A guest is sent to the forbidden-pay screen with the same arguments; the return skips
        // the price text and the cashier request, so this dialog never loads methods.
        if ("guest_acc_type".equals(SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_ACCOUNTTYPE))) {
            // 游客不能支付
            dismissAllowingStateLoss();
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKGuestForbiddenPayFragment", mBundle);
            return;
        }
        // The goods price fills the placeholder of the amount string resource.
        mAmountTextView.setText(mActivity.getString(ResourcesUtil.getString("pd_sdk_dialog_pay_money_amount"), mPayItem.getGoodsPrice()));
        // 请求收银台的支付方式
        PDPayRequest.RequestPayCashier(mActivity, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code, HttpMoudleBase result) {
                // The data is taken to be an array of objects with type and name; each is appended
                // to both lists in the same step, keeping their indexes aligned.
                JSONArray methods = (JSONArray) result.getData();
                for (int i = 0; i < methods.length(); i++) {
                    JSONObject method = methods.optJSONObject(i);
                    mPayTypes.add(method.optString("type"));
                    mAdapter.add(method.optString("name"));
                }
            }

            @Override
            public void onFailed(int code, String msg, Object data) {
                // On failure nothing is added, so the list stays empty and the dialog waits for
                // the back key.
                PDLog.e("pay cashier failed " + code + " " + msg);
            }
        });
    }

    @Override
    protected void initEvent() {
        mPayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pay(mPayTypes.get(position));
            }
        });
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 返回键：取消支付
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    payCancelled();
                    return true;
                }
                return false;
            }
        });
    }

    // 为选中的支付方式下单，成功后交给对应的支付
    private void pay(String type) {
        // A type not matched here is only logged, and the dialog stays open for another choice.
        switch (type) {
            case "alipay":
                PDPayRequest.RequestCreateAlipayOrder(mActivity, mPayItem, new OrderListener() {
                    @Override
                    void payOrder(JSONObject order) throws Exception {
                        // 支付宝的支付会阻塞，放到 AlipayPayTask 的线程里
                        new Thread(new AlipayPayTask(order.getString("payInfo"))).start();
                    }
                }, false);
                break;
            case "wechatpay":
                PDPayRequest.RequestCreateWeixinOrder(mActivity, mPayItem, new OrderListener() {
                    @Override
                    void payOrder(JSONObject order) throws Exception {
                        // Every field but appId comes from the order's keys; a missing key throws
                        // JSONException, which OrderListener.onSuccess turns into payFailed.
                        PayReq req = new PayReq();
                        req.appId = PDManager.getInstance().getPdInfo().getWxKey();
                        req.partnerId = order.getString("partnerid");
                        req.prepayId = order.getString("prepayid");
                        req.packageValue = order.getString("package");
                        req.nonceStr = order.getString("noncestr");
                        req.timeStamp = order.getString("timestamp");
                        req.sign = order.getString("sign");
                        // 结果由 WXPayEntryActivity 回调给游戏
                        if (!PDSDKMainActivity.api.sendReq(req)) {
                            // A false from sendReq means the request was not sent, so the payment
                            // fails at once. Otherwise the dialog and activity close right away,
                            // without waiting for the payment's result.
                            payFailed();
                            return;
                        }
                        dismissAllowingStateLoss();
                        mActivity.finish();
                    }
                });
                break;
            case "unionpay":
                PDPayRequest.RequestCreateUnionOrder(mActivity, mPayItem, new OrderListener() {
                    @Override
                    void payOrder(JSONObject order) throws Exception {
                        // 结果回到 onActivityResult
                        UPPayAssistEx.startPay(mActivity, null, null, order.getString("payInfo"), "00");
                    }
                });
                break;
            default:
                PDLog.e("unknown pay type " + type);
                break;
        }
    }

    /** 银联支付的结果：pay_result 为 success / fail / cancel */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without extras no result is reported and the dialog stays open.
        if (data != null && data.getExtras() != null) {
            payResult(data.getExtras().getString("pay_result"));
        }
    }

    /** success / fail / cancel, from the pay SDKs through the activity. */
    public void payResult(String result) {
        // Callers may be on any thread; finishPay shows a toast and dismisses the dialog, so the
        // work is posted to the UI thread.
        mActivity.runOnUiThread(new PayResultTask(result));
    }

    /**
     * Shows the toast, reports the code to the game through PDReflectResult, then closes the
     * dialog and the activity. dismissAllowingStateLoss avoids the exception a plain dismiss
     * throws once the activity's state is saved.
     */
    private void finishPay(int code, String toast) {
        PDPopMsg.showMsg(mActivity, ResourcesUtil.getString(toast));
        PDReflectResult.callBackPay(code);
        dismissAllowingStateLoss();
        mActivity.finish();
    }

    private void payCancelled() {
        finishPay(ResultCode.RESULT_CODE_CANCEL, "pd_sdk_toast_pay_cancel");
    }

    private void paySucceeded() {
        finishPay(ResultCode.RESULT_CODE_SUCCESS, "pd_sdk_toast_pay_success");
    }

    private void payFailed() {
        finishPay(ResultCode.RESULT_CODE_FAIL, "pd_sdk_toast_pay_fail");
    }

    /** The order's listener: pays the order it gets; a refused order or a pay error fails the payment. */
    private abstract class OrderListener implements PDHttpBase.OnRequestListener<HttpMoudleBase> {
        /**
         * Gets the parsed order; anything it throws ends the payment as failed.
         */
        abstract void payOrder(JSONObject order) throws Exception;

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int code, HttpMoudleBase result) {
            try {
                // The data is rebuilt from its string form, so payOrder gets a JSONObject; data
                // that is not a JSON object throws here and fails the payment.
                payOrder(new JSONObject(result.getData().toString()));
            } catch (Exception e) {
                PDLog.e(e);
                payFailed();
            }
        }

        @Override
        public void onFailed(int code, String msg, Object data) {
            // A refused order also closes the screen, reporting failure to the game.
            payFailed();
        }
    }

    private class AlipayPayTask implements Runnable {
        /**
         * The order's payInfo string, passed as is to PayTask.payV2.
         */
        final String payInfo;

        AlipayPayTask(String payInfo) {
            super();
            this.payInfo = payInfo;
        }

        @Override
        public void run() {
            // PayTask.payV2 blocks until the Alipay flow returns, so this runs off the UI thread and
            // hands the result map back through the activity's handler as message SDK_PAY_FLAG.
            Map map = new PayTask(mActivity).payV2(this.payInfo,true);
            Message message = new Message();
            message.what = PDSDKMainActivity.SDK_PAY_FLAG;
            message.obj = map;
            ((PDSDKMainActivity) mActivity).mHandler.sendMessage(message);
        }
    }

    private class PayResultTask implements Runnable {
        final String result;

        PayResultTask(String result) {
            super();
            this.result = result;
        }

        @Override
        public void run() {
            // Matching ignores case, so SUCCESS and success both succeed; any other value matches
            // no branch, reports nothing and leaves the dialog open.
            if (this.result.equalsIgnoreCase("success")) {
                paySucceeded();
            } else if (this.result.equalsIgnoreCase("fail")) {
                payFailed();
            } else if (this.result.equalsIgnoreCase("cancel")) {
                payCancelled();
            }

        }
    }
}
