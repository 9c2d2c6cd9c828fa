/*
 * Dialog for choosing the Taiwan (2) or overseas (3) MyCard payment type, or for closing. It calls
 * doPaymentWithChannel by casting the attached activity, so it must be hosted by
 * PDChannelPayActivity. The close button reports a failed payment and finishes the host. The back
 * key finishes the host without a payment callback.
 */
package com.obvanix.sdk.payplugin.mycard.UI;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.pd.utils.ResourcesUtil;

/**
 * MyCard多渠道选择Fragment，用于选择台灣渠道还是海外渠道
 */
public class PDPaymentChannelSelectFragment extends PDPayBaseDialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach and used both as a context for resource lookups and as the
     * PDChannelPayActivity target of the choice.
     */
    private Activity mActivity;

    private Button mBtnTW;
    private Button mBtnOV;
    private ImageView mBackIv;


    private Bundle mBundle;

    public PDPaymentChannelSelectFragment() {
    }

    /**
     * The bundle is kept as the fragment's arguments, so getArguments returns it in initData. The
     * dialog style is looked up by name.
     */
    public static PDPaymentChannelSelectFragment newInstance(Bundle bundle, Context context) {
        PDPaymentChannelSelectFragment fragment = new PDPaymentChannelSelectFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL,
                          ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initEvent, because the listeners are attached to the views it
        // finds. onHandleSystemEvent relies on getDialog already holding the dialog at this point.
        View ret = inflater.inflate(ResourcesUtil.getLayout("pd_pay_dialog_channle_selelct", mActivity), container, false);
        initView(ret);
        initData();
        initEvent();
        onHandleSystemEvent();
        return ret;
    }

    /**
     * 设置对话框大小，防止被挤压扭曲
     */
    @Override
    public void onResume() {
        super.onResume();
        // Fixed sizes from dimension resources are applied once the dialog window exists,
        // overriding its default wrap sizing.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_pay_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_pay_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View view) {
        mBtnTW = view.findViewById(ResourcesUtil.getId("pd_mycard_pay_channel_tw"));
        mBtnOV = view.findViewById(ResourcesUtil.getId("pd_mycard_pay_channel_ov"));
        mBackIv = view.findViewById(ResourcesUtil.getId("pd_close_btn"));

    }

    @Override
    protected void initEvent() {
        mBtnTW.setOnClickListener(this);
        mBtnOV.setOnClickListener(this);
        // The close button may be absent from the layout. The two channel buttons must be present,
        // or setOnClickListener throws.
        if (mBackIv != null)
            mBackIv.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        mBundle = getArguments();
    }

    @Override
    public void onClick(View view) {
        // The checks are separate ifs, but since the ids differ, at most one matches a click.
        if (view.getId() == ResourcesUtil.getId("pd_mycard_pay_channel_tw")) {
            ((PDChannelPayActivity) mActivity).doPaymentWithChannel(2);
        }
        if (view.getId() == ResourcesUtil.getId("pd_mycard_pay_channel_ov")) {
            ((PDChannelPayActivity) mActivity).doPaymentWithChannel(3);
        }

        if ((view.getId() == ResourcesUtil.getId("pd_close_btn"))) {
            if (mActivity != null) {
                PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
                mActivity.finish();
            }
        }
        // Every click dismisses the dialog. After a channel choice, the host activity stays open
        // to carry on the request.
        dismiss();

    }

    public void onHandleSystemEvent() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only ACTION_DOWN is handled, so one press acts once. Returning true consumes the
                // key, and the host is finished without any call to PDPayCallback.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                    mActivity.finish();
                    return true;
                }
                return false;
            }
        });

    }


}
