/*
 * Shows a prompt with a plain-text message that getInstance stores before the view is built;
 * onCreateView inflates a layout found by name and runs initView, initData and initEvent in order.
 * The close button logs an event and finishes the host. The other button opens AASAct's
 * certification flow through opencertification, not the change flow. On success it closes the host
 * and calls initRequest("heartbeat"), and on failure it shows a toast.
 */
package com.obvanix.plugin.Ass.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
 * 类描述：未认证用户消费限制弹窗
 **/
public class NoCertificationPayRemindFragment extends BaseFragment implements View.OnClickListener{
    /**
     * A single instance until it is destroyed. The text is kept in the static nocerpayremind.
     */
    private static NoCertificationPayRemindFragment noCertificationPayRemindFragment;
    /**
     * btn_nocer_pay_remind_go is bound to the change id and button_nocerpay to the close id;
     * onClick compares ids, not these fields.
     */
    private Button btn_nocer_pay_remind_go,button_nocerpay;
    /**
     * Saved in onAttach and used as the Toast context in onFailed.
     */
    private Activity mActivity;
    /**
     * Static so getInstance can set it before any view exists; initView reads it once per view
     * built.
     */
    private static String nocerpayremind;//未认证用户消费提示信息
    private TextView nocerpayremind_textview;
    /**
     * The lock is the NocertificationEndFragment class object, so creation here and in that
     * class's getInstance wait on one monitor. context is unused, and the message is replaced on
     * every call.
     */
    public static NoCertificationPayRemindFragment getInstance(Context context,String nocerpayremind){
        if (noCertificationPayRemindFragment == null){
            synchronized (NocertificationEndFragment.class){
                if (noCertificationPayRemindFragment == null){
                    noCertificationPayRemindFragment = new NoCertificationPayRemindFragment();
                }
            }
        }
        NoCertificationPayRemindFragment.nocerpayremind = nocerpayremind;
        return noCertificationPayRemindFragment;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static makes the next getInstance build a new fragment.
        noCertificationPayRemindFragment = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_nocertficerpay"), container, false);
        // initEvent needs the buttons that initView finds, so this order must stay.
        initView(inflate);
        initData();
        initEvent();
        return inflate;
    }

    @Override
    public void onClick(View v) {
       int id = v.getId();
      if (id == ResourcesUtil.getId("pd_sdk_nocertificationpay_close_iv")){
          // The value is the literal string "null", not a null reference.
          MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.05", "null");
          getActivity().finish();
      }else if (id == ResourcesUtil.getId("pd_sdk_aas_nocer_pay_remind_change")){
          MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.06", "null");
          // On success this finishes the host and calls initRequest("heartbeat"); on failure it
          // shows msg as a long toast; on cancel it does nothing.
          AASAct.getInstance().opencertification(new AssCertificationCallback() {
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
          // Posted to the main looper so the view is re-enabled on the UI thread 1000 ms later;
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
        btn_nocer_pay_remind_go = view.findViewById(ResourcesUtil.getId("pd_sdk_aas_nocer_pay_remind_change"));
        button_nocerpay = view.findViewById(ResourcesUtil.getId("pd_sdk_nocertificationpay_close_iv"));
        nocerpayremind_textview = view.findViewById(ResourcesUtil.getId("pd_aas_nocerpay_contenttext"));
        // Set as plain text, so any markup shows literally; no spacing or size is set here.
        nocerpayremind_textview.setText(nocerpayremind);
    }

    @Override
    protected void initEvent() {
        btn_nocer_pay_remind_go.setOnClickListener(this);
        button_nocerpay.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        int width=getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_aas_dialog_layout_w"));
        int heigth=getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_aas_dialog_layout_h"));
        // The height resource is the one NocertificationEndFragment also uses; both sizes are
        // reapplied on every resume.
        getActivity().getWindow().setLayout(width,heigth);
    }

}
