/*
 * open() starts this activity with the given text as an extra. It adds FLAG_ACTIVITY_NEW_TASK when
 * the context is not an activity, since Android needs it to start an activity from outside one.
 * onCreate shows that text in a plain TextView that fills the screen.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Opened when the account server answers code 15 (a captcha is needed); it shows the server's
 * captcha request.
 */
public class PDTencentCaptchaActivity extends Activity {
    private static final String EXTRA_DATA = "captcha_data";

    public static void open(Context context, String data) {
        Intent intent = new Intent(context, PDTencentCaptchaActivity.class);
        intent.putExtra(EXTRA_DATA, data);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_DATA));
        setContentView(text);
    }
}
