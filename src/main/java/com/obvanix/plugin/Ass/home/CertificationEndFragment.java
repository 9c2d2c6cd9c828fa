/*
 * Shows a prompt whose HTML message getInstance stores before the view is built. onCreateView
 * inflates a layout found by name, then runs initView, initData and initEvent in that order, so
 * the text and buttons exist before listeners are attached. The back button logs an event,
 * finishes this host and AASAct's activity, then ends the process. The change button opens
 * AASAct's change-certification flow; on success it closes the prompt and calls
 * initRequest("heartbeat").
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
 * 类描述：已认证时间到，弹窗的Fragment
 **/
public class CertificationEndFragment extends BaseFragment implements View.OnClickListener{
    /**
     * One shared instance until it is destroyed. getInstance creates it on first use and returns
     * the same object afterwards; onDestroy drops it, so a finished activity is not kept.
     */
    private static CertificationEndFragment certificationEndFragment;
    /**
     * Found in initView and given listeners in initEvent; onClick tells the two apart by resource
     * id, not by these fields.
     */
    private Button btn_cer_end_back,btn_cer_end_change;
    /**
     * Host activity saved in onAttach; onFailed uses it as the Toast context.
     */
    private Activity mActivity;
    /**
     * Static so getInstance can set it before any view exists; initView reads it once, so a later
     * call changes only the next view built.
     */
    private static String cerendmsg;//已认证时间结束提示信息
    private TextView mtextview;
    /**
     * The unlocked null test skips the lock once an instance exists, and the locked test stops two
     * threads from both creating one. context is not used, and the message is replaced on every
     * call, even when the kept instance is returned.
     */
    public static CertificationEndFragment getInstance(Context context,String cerendmsg){
        if (certificationEndFragment == null){
            synchronized (CertificationEndFragment.class){
                if (certificationEndFragment == null){
                    certificationEndFragment = new CertificationEndFragment();
                }
            }
        }
        CertificationEndFragment.cerendmsg = cerendmsg;
        return certificationEndFragment;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        certificationEndFragment = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(ResourcesUtil.getLayout("pd_aas_certificereend"), container, false);
        // initEvent uses the buttons that initView finds, so this order must be kept.
        initView(inflate);
        initData();
        initEvent();
        return inflate;
    }



    @Override
    protected void initView(View view) {
        btn_cer_end_back = view.findViewById(ResourcesUtil.getId("pd_sdk_certificere_end_back"));
        btn_cer_end_change = view.findViewById(ResourcesUtil.getId("pd_sdk_certificere_end_change"));

        mtextview = view.findViewById(ResourcesUtil.getId("pd_sdk_aas_certificerend_contenttext"));
        // Parsed as HTML, so tags in the message style the text instead of showing literally.
        mtextview.setText(Html.fromHtml(cerendmsg));
        // Spacing is the base line height times 1.4 plus 2 px, so a 20 px line becomes 20 × 1.4 +
        // 2 = 30 px; the size 14 is in sp.
        mtextview.setLineSpacing(2f,Float.parseFloat("1.4"));
        mtextview.setTextSize(14);
    }

    @Override
    protected void initEvent() {
        btn_cer_end_back.setOnClickListener(this);
        btn_cer_end_change.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
       int id = v.getId();
        if (id == ResourcesUtil.getId("pd_sdk_certificere_end_back")){
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.14", "0");
            getActivity().finish();
            // Also finishes the activity held in AASAct's static mActivity, not just this host.
            AASAct.mActivity.finish();
            // Ends the whole process right after the finish requests, so later lifecycle callbacks
            // of either activity may not run.
            System.exit(0);
        }else if (id == ResourcesUtil.getId("pd_sdk_certificere_end_change")){
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.15", "0");
            // onSuccess closes this host and calls initRequest("heartbeat"); onFailed shows msg as
            // a long toast; onCancel does nothing, so the prompt stays open.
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
            // Posted to the main looper so setEnabled runs on the UI thread 1000 ms later; only
            // the change button is disabled, because the back button ends the process.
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
        // Both sizes come from dimension resources in pixels, and setting the host window layout
        // in onResume reapplies them every time the fragment resumes.
        int width=getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_aas_dialog_layout_w"));
        int heigth=getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_aas_branch_layout_h"));
        getActivity().getWindow().setLayout(width,heigth);
    }
}
