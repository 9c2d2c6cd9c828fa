/*
 * Shows a reminder in the host activity's window telling the player they have not completed
 * identity verification, with the text passed through getInstance. onCreateView inflates the
 * layout and then runs initView, initData and initEvent in that order, because the click listeners
 * can only be attached once initView has found the buttons. The go button logs an event and
 * finishes the host activity. The verify button logs a different event, opens verification through
 * AASAct and locks itself for one second. onResume sizes the host window, and onDestroy clears the
 * shared instance so the next getInstance builds a new fragment.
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
import com.obvanix.plugin.Ass.Utils.AASContants;
import com.obvanix.sdk.channel.platform.interfaces.AssCertificationCallback;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

public class NocertificationRemindFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shared instance handed out by getInstance; onDestroy sets it back to null.
     */
    private static NocertificationRemindFragment nocertificationRemindFragment;
    //游戏进入
    private Button btn_nocer_remind_go;
    //去实名认证
    private Button btn_nocer_remind_cer;
    private TextView nocercontentText;
    private static String nocerremind;
    private Activity mActivity;

    /**
     * Returns one shared instance, creating it under a class lock when none is kept. The text is
     * stored statically on every call, so the latest caller's content wins, and it is read only
     * when the view is built.
     */
    public static NocertificationRemindFragment getInstance(Context context, String content) {
        if (nocertificationRemindFragment == null) {
            synchronized (NocertificationRemindFragment.class) {
                if (nocertificationRemindFragment == null) {
                    nocertificationRemindFragment = new NocertificationRemindFragment();
                }
            }
        }
        nocerremind = content;
        return nocertificationRemindFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        nocertificationRemindFragment = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the verification failure callback can show its toast with this activity.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayout("pd_aas_nocertificeremind"), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    protected void initView(View view) {
        btn_nocer_remind_go = view.findViewById(ResourcesUtil.getId("pd_sdk_nocertificere_remind_go"));
        btn_nocer_remind_cer = view.findViewById(ResourcesUtil.getId("pd_sdk_nocertificere_remind_cer"));
        nocercontentText = view.findViewById(ResourcesUtil.getId("pd_aas_nocerremind_contenttext"));
        nocercontentText.setText(nocerremind);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        btn_nocer_remind_go.setOnClickListener(this);
        btn_nocer_remind_cer.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        // Ids are looked up by resource name through ResourcesUtil, the same lookups initView
        // uses, so both branches match the buttons bound there.
        int id = view.getId();
        if (id == ResourcesUtil.getId("pd_sdk_nocertificere_remind_go")) {
            // remainTime is parsed as an integer and divided by 1000, so "90000" logs "90". A
            // non-numeric value throws here, before the activity is finished.
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"100.08", Integer.parseInt(AASContants.remainTime) / 1000 + "");
            getActivity().finish();
        } else if (id == ResourcesUtil.getId("pd_sdk_nocertificere_remind_cer")) {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"100.09", Integer.parseInt(AASContants.remainTime) / 1000 + "");
            AASAct.getInstance().opencertification(new AssCertificationCallback() {
                @Override
                public void onSuccess(String msg, int code) {
                    // Closes the host activity before the heartbeat request below is sent.
                    getActivity().finish();
                    //实名认证成功后,发起心跳请求
                    AASAct.getInstance().initRequest("heartbeat");
                }

                @Override
                public void onFailed(String message, int code) {
                    Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                }

                // Cancelling does nothing, so the reminder stays open.
                @Override
                public void onCancel(String message, int code) {

                }
            });
            // The clicked button is disabled and re-enabled 1000 ms later on the main looper, so a
            // second tap within that time cannot open verification again.
            view.setEnabled(false);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 1000);//1秒钟之后，可以再次点击
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both sizes are pixel values from dimension resources and are applied to the host window
        // on every resume, so the activity shows at dialog size.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_aas_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_aas_dialog_layout_h"));

        getActivity().getWindow().setLayout(width, height);
    }
}
