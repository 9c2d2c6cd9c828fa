/*
 * Stand-in for UnionPay's pay screen (see com.unionpay.UPPayAssistEx): answers at once with
 * pay_result for the tn it was given, "cancel" unless a test set the stand-in to pay.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", UPPayAssistEx.result(getIntent().getStringExtra("tn"))));
        finish();
    }
}
