/*
 * Shows a prompt with a plain-text message stored by getInstance; onCreateView inflates a layout
 * found by name and runs initView, initData and initEvent in order. The back button logs an event,
 * finishes this host and AASAct's activity, and ends the process. The certify button opens
 * AASAct's certification flow. On success it closes the host and calls initRequest("heartbeat"),
 * and on failure it shows a toast.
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
 * 类描述：未认证防沉迷结束提示窗
 **/
public class NocertificationEndFragment extends BaseFragment implements View.OnClickListener{
    /**
     * One shared instance until it is destroyed. The text is kept in the static nocerend.
     */
    private static NocertificationEndFragment nocertificationEndFragment;
    /**
     * btn_nocer_end_go is bound to the back id and btn_nocer_end_cer to the certify id; onClick
     * compares ids, not these fields.
     */
    private Button btn_nocer_end_go,btn_nocer_end_cer;
    private Activity mActivity;
    /**
     * Static so getInstance can set it before any view exists; initView reads it once per view
     * built.
     */
    private static String nocerend;//未认证防沉迷结束提示信息
    private TextView mtext;

    /**
     * The outer null test skips the lock once an instance exists, and the inner one stops a second
     * creation; context is unused and the text is replaced on every call.
     */
    public static NocertificationEndFragment getInstance(Context context,String nocerend){
        if (nocertificationEndFragment == null){
            synchronized (NocertificationEndFragment.class){
                if (nocertificationEndFragment == null){
                    nocertificationEndFragment = new NocertificationEndFragment();
                }
            }
        }
        NocertificationEndFragment.nocerend = nocerend;
        return nocertificationEndFragment;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        nocertificationEndFragment = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(ResourcesUtil.getLayout("pd_aas_nocertificerend"), container, false);
        // initEvent uses the buttons that initView finds, so this order must be kept.
        initView(inflate);
        initData();
        initEvent();
        return inflate;
    }
    @Override
    protected void initView(View view) {
        btn_nocer_end_go = view.findViewById(ResourcesUtil.getId("pd_sdk_nocertificere_end_back"));
        btn_nocer_end_cer = view.findViewById(ResourcesUtil.getId("pd_sdk_nocertificere_end_cer"));
        // 显示内容
        mtext=  view.findViewById(ResourcesUtil.getId("pd_aas_nocerremind_contenttext"));
        // Plain text, so markup in the message is shown literally.
        mtext.setText(nocerend);

    }

    @Override
    protected void initEvent() {
        btn_nocer_end_go.setOnClickListener(this);
        btn_nocer_end_cer.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourcesUtil.getId("pd_sdk_nocertificere_end_back")){
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.08", "0");
            getActivity().finish();
            // Also finishes the activity held in AASAct's static mActivity.
            AASAct.mActivity.finish();
            // Ends the process right after the finish requests, so later lifecycle callbacks may
            // not run.
            System.exit(0);
        }else if (id == ResourcesUtil.getId("pd_sdk_nocertificere_end_cer")){
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.09", "0");
            // On success this finishes the host and calls initRequest("heartbeat"); on failure it
            // shows msg as a long toast; on cancel it leaves the prompt open.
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
            // Runs on the main looper 1000 ms later; only the certify button is disabled, because
            // back ends the process.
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
        // Sizes come from dimension resources in pixels and are reapplied to the host window on
        // each resume.
        int heigth=getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_aas_dialog_layout_h"));
        getActivity().getWindow().setLayout(width,heigth);
    }
}
