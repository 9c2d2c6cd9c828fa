/*
 * Shows a prompt with an HTML message that getInstance stores before the view is built;
 * onCreateView inflates a layout found by name and runs initView, initData and initEvent in order.
 * The close button logs an event and finishes only the host activity. The change button opens
 * AASAct's change-certification flow. On success that flow closes the host and calls
 * initRequest("heartbeat"), and on failure it shows a toast.
 */
package com.obvanix.plugin.Ass.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.plugin.Ass.Base.BaseFragment;
import com.obvanix.sdk.channel.platform.interfaces.AssCertificationCallback;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

/**
 * 类描述：已认证用户消费限制弹窗
 **/
public class CertificationPayRemindFragment extends BaseFragment implements View.OnClickListener{
    /**
     * One shared instance until it is destroyed. The message is kept in the static cerpaymsg.
     */
    private static CertificationPayRemindFragment certificationPayRemindFragment;
    /**
     * btn_pay_remind_go is bound to the change id and button_cerpay to the close id; onClick
     * matches ids, not these fields.
     */
    private Button btn_pay_remind_go,button_cerpay;
    /**
     * Set in onAttach and used as the Toast context when the change flow fails.
     */
    private Activity mActivity;
    /**
     * Static so getInstance can set it before any view exists; initView reads it once per view
     * built.
     */
    private static String cerpaymsg;//已认证用户支付提示信息
    private TextView mtextview;
    /**
     * Creates the instance under a lock when none is kept. The message is replaced on every call,
     * and the last value before initView is the one shown.
     */
    public static CertificationPayRemindFragment getInstance(Context context,String cerpaymsg){
        if (certificationPayRemindFragment == null){
            synchronized (CertificationPayRemindFragment.class){
                if (certificationPayRemindFragment == null){
                    certificationPayRemindFragment = new CertificationPayRemindFragment();
                }
            }
        }
        CertificationPayRemindFragment.cerpaymsg = cerpaymsg;
        return certificationPayRemindFragment;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static lets the next getInstance build a new fragment instead of returning
        // this destroyed one.
        certificationPayRemindFragment = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(ResourcesUtil.getLayout("pd_aas_certificerpay"), container, false);
        // initEvent needs the buttons that initView finds, so this order must stay.
        initView(inflate);
        initData();
        initEvent();
        return inflate;
    }

    @Override
    public void onClick(View v) {
       int clickid = v.getId();
        // Close finishes only the host activity; the process keeps running.
        if (clickid == ResourcesUtil.getId("pd_sdk_certificationpay_close_iv")){
            // The value passed is the literal string "null", not a null reference.
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.12", "null");
            getActivity().finish();
        }else if (clickid == ResourcesUtil.getId("pd_sdk_aas_pay_remind_change")){
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.11", "null");
            // On success this finishes the host and calls initRequest("heartbeat"); on failure it
            // shows msg as a long toast; on cancel it leaves the prompt open.
            AASAct.getInstance().openchangecertification(new AssCertificationCallback() {
                @Override
                public void onSuccess(String msg, int code) {
                    getActivity().finish();
                    AASAct.getInstance().initRequest("heartbeat");
                }

                @Override
                public void onFailed(String msg, int code) {
                    Toast.makeText(mActivity,msg,Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(String msg, int code) {

                }
            });
            // 防止重复点击，1秒后恢复
            v.setEnabled(false);
            final View view = v;
            // Posted to the main looper, so the view is re-enabled on the UI thread 1000 ms later;
            // the close button is never disabled.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 1000);
        }
    }


    @Override
    protected void initView(View view) {
        btn_pay_remind_go = view.findViewById(ResourcesUtil.getId("pd_sdk_aas_pay_remind_change"));
        button_cerpay = view.findViewById(ResourcesUtil.getId("pd_sdk_certificationpay_close_iv"));
        mtextview = view.findViewById(ResourcesUtil.getId("pd_aas_certificerpay_contenttext"));
        // HTML in the message is rendered as styled text.
        mtextview.setText(Html.fromHtml(cerpaymsg));
        // Line spacing is the base height × 1.3 + 2 px, so a 20 px line gives 28 px; the text size
        // 14 is in sp.
        mtextview.setLineSpacing(2f,Float.parseFloat("1.3"));
        mtextview.setTextSize(14);

    }

    @Override
    protected void initEvent() {
        btn_pay_remind_go.setOnClickListener(this);
        button_cerpay.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        int width=getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_aas_dialog_layout_w"));
        // The width resource is shared with the other prompts, while the height resource is this
        // prompt's own; both are reapplied on every resume.
        int heigth=getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_aas_bance_layout_h"));
        getActivity().getWindow().setLayout(width,heigth);
    }

}
