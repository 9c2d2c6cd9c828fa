/*
 * Loading dialog that shows the "msg" argument and arms a 15-second timer when its data is
 * initialised. The timer runs on the main thread. If it fires, the dialog closes itself and
 * notifies the optional TimeOutListener. Destroying the view removes the pending timer, so a
 * dialog closed earlier never reports a timeout.
 */
package com.obvanix.pd.UI.Account;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.utils.ResourcesUtil;

/**
 * A loading dialog with a message. If it is still showing when the time runs out, it closes and
 * tells its TimeOutListener.
 */
public class PDLoadingDialogFragment extends BaseDialogFragment {
    public static final long TIME_OUT_MS = 15000;

    public interface TimeOutListener {
        void dismiss();
    }

    /**
     * Bound to the main looper, so the timeout runs on the UI thread, where dismissing is allowed.
     */
    private final Handler mTimeOutHandler = new Handler(Looper.getMainLooper());
    private TimeOutListener mTimeOutListener;

    public void setTimeOutListener(TimeOutListener listener) {
        mTimeOutListener = listener;
    }

    private final Runnable mTimeOut = new Runnable() {
        @Override
        public void run() {
            // Allowing state loss keeps a timeout that fires after the activity saved its state
            // from throwing.
            dismissAllowingStateLoss();
            if (mTimeOutListener != null) {
                mTimeOutListener.dismiss();
            }
        }
    };

    @Override
    protected void initView(View view) {
        // The text is set only when both the view and the arguments exist; otherwise the layout's
        // own text stays.
        TextView msg = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_loading_TextView"));
        if (msg != null && getArguments() != null) {
            msg.setText(getArguments().getString("msg"));
        }
    }

    @Override
    protected void initData() {
        // Counting starts here, once per initData call, rather than when the dialog becomes
        // visible.
        mTimeOutHandler.postDelayed(mTimeOut, TIME_OUT_MS);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    public void onDestroyView() {
        // Without this, a dialog already closed would still call the listener 15 seconds after it
        // opened.
        mTimeOutHandler.removeCallbacks(mTimeOut);
        super.onDestroyView();
    }
}
