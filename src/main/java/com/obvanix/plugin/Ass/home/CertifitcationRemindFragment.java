/*
 * Shows a prompt with an HTML message stored by getInstance; onCreateView inflates a layout found
 * by name, then runs initView, initData and initEvent in order. Both buttons log an event whose
 * value is AASContants.remainTime divided by 1000. The go button then finishes only the host. The
 * change button opens AASAct's change-certification flow, which finishes the host and calls
 * initRequest("heartbeat") on success.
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
import com.obvanix.plugin.Ass.Utils.AASContants;
import com.obvanix.sdk.channel.platform.interfaces.AssCertificationCallback;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

/**
 * 类描述：已认证防沉迷提示窗口
 **/
public class CertifitcationRemindFragment extends BaseFragment implements View.OnClickListener{
    /**
     * A single instance until it is destroyed. The text is kept in the static cerremind.
     */
    private static CertifitcationRemindFragment certifitcationRemindFragment;
    /**
     * btn_cer_remind_go is bound to the go id and btn_cer_remind_cer to the change id; onClick
     * compares ids, not these fields.
     */
    private Button btn_cer_remind_go,btn_cer_remind_cer;
    private Activity mActivity;
    /**
     * Static so getInstance can set it before the view exists; initView reads it once per view
     * built.
     */
    private static String cerremind;//已认证防沉迷提示信息
    private TextView mtextView;
    /**
     * The outer null test avoids the lock once an instance exists, and the inner one stops a
     * second creation. context is unused, and the text is replaced on every call.
     */
    public static CertifitcationRemindFragment getInstance(Context context,String cerremind){
        if (certifitcationRemindFragment == null){
            synchronized (CertifitcationRemindFragment.class){
                if (certifitcationRemindFragment == null){
                    certifitcationRemindFragment = new CertifitcationRemindFragment();
                }
            }
        }
        CertifitcationRemindFragment.cerremind = cerremind;

        return certifitcationRemindFragment;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        certifitcationRemindFragment = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(ResourcesUtil.getLayout("pd_aas_certificeremind"), container, false);
        // initEvent uses the buttons that initView finds, so this order must be kept.
        initView(inflate);
        initData();
        initEvent();
        return inflate;
    }


    @Override
    protected void initView(View view) {
        btn_cer_remind_go = view.findViewById(ResourcesUtil.getId("pd_sdk_certificere_remind_go"));
        btn_cer_remind_cer = view.findViewById(ResourcesUtil.getId("pd_sdk_certificere_remind_change"));
        mtextView = view.findViewById(ResourcesUtil.getId("pd_sdk_aas_certificerremind_contenttext"));
        // Parsed as HTML, so tags in the text render as styling.
        mtextView.setText(Html.fromHtml(cerremind));
        // Spacing is the base line height × 1.5 + 2 px, so a 20 px line gives 32 px; the size 14
        // is in sp.
        mtextView.setLineSpacing(2f,Float.parseFloat("1.5"));
        mtextView.setTextSize(14);
    }

    @Override
    protected void initEvent() {
        btn_cer_remind_go.setOnClickListener(this);
        btn_cer_remind_cer.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
         int id = v.getId();
       if (id == ResourcesUtil.getId("pd_sdk_certificere_remind_go")){
           // remainTime is parsed as an int and integer-divided by 1000, so "125500" logs "125". A
           // non-integer string throws NumberFormatException before finish runs, and the prompt
           // then stays open.
           MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.14", Integer.parseInt(AASContants.remainTime)/1000+"");
           getActivity().finish();
       }else if (id == ResourcesUtil.getId("pd_sdk_certificere_remind_change")){
           // The value is computed the same way, so a parse failure here stops before the change
           // flow opens.
           MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.15", Integer.parseInt(AASContants.remainTime)/1000+"");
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
           // Runs on the main looper, so the change button is re-enabled on the UI thread 1000 ms
           // later; the go button is never disabled.
           new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
               @Override
               public void run() {
                   view.setEnabled(true);
               }
           }, 1000);
       }
    }
    @Override
    public void onResume() {
        super.onResume();
        int width=getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_aas_dialog_layout_w"));
        // Uses the same width and height resources as CertificationEndFragment, reapplied on each
        // resume.
        int heigth=getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_aas_branch_layout_h"));
        getActivity().getWindow().setLayout(width,heigth);
    }
}
