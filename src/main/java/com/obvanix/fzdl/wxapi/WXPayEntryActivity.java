/*
 * Receives WeChat pay results and reports each as success, cancel or failure through
 * PDReflectResult.callBackPay, with a matching toast, then closes. onCreate and onNewIntent hand
 * the incoming intent to the WeChat API, built with the app key from PDManager, which in turn
 * calls onReq or onResp.
 */
package com.obvanix.fzdl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";
    private IWXAPI api;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.api = WXAPIFactory.createWXAPI(this, PDManager.getInstance().getPdInfo().getWxKey());
        this.api.handleIntent(getIntent(), this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent now being handled.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored and, unlike responses, do not close the activity.
     */
    public void onReq(BaseReq req) {
    }

    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        final BaseResp baseResp = resp;
        // The callback and toast run on the UI thread, and finish() runs there after them for
        // every response type.
        runOnUiThread(new Runnable() {
            public void run() {
                if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    // ERR_OK maps to success and a user cancel to cancel; any other error code
                    // counts as failure, while non-pay responses report nothing.
                    if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_SUCCESS);
                        Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_CANCEL);
                        Toast.makeText(WXPayEntryActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                    } else {
                        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_FAIL);
                        Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
                WXPayEntryActivity.this.finish();
            }
        });
    }
}
