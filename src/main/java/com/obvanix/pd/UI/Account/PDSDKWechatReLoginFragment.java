/*
 * Dialog that asks the user to log in again through one third-party platform, chosen by the
 * "platform_expire_type" argument; the other two buttons stay hidden. A click on the visible
 * button hands off to the WeChat, QQ or Weibo SDK objects held as static fields of
 * PDSDKMainActivity. QQ and Weibo results go to listeners owned by that activity, not back here.
 * Back, by the arrow or the key, dismisses the dialog and asks the host activity to show either
 * the main fragment or the login spinner, depending on stored accounts. The three static login
 * helpers take their activity as a parameter, so other classes in the package can call them.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;

/**
 * 配置选择第三方登陆
 */
public class PDSDKWechatReLoginFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {


    private ImageView imBack;
    private LinearLayout btnQQ;
    private LinearLayout btnWeChat;
    private LinearLayout btnWeWeibo;
    /**
     * 保存聚合基本信息
     */
    private Bundle mBundle;
    /**
     * 保存游戏上下文
     */
    private Activity mActivity;

    public PDSDKWechatReLoginFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for inflation, toasts, the login helpers and the casts to PDSDKMainActivity.
        mActivity = activity;
    }

    public static PDSDKWechatReLoginFragment newInstance(Bundle mBundle) {
        PDSDKWechatReLoginFragment fragment = new PDSDKWechatReLoginFragment();
        // The bundle must carry platform_expire_type, which initData reads to pick the button.
        fragment.setArguments(mBundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * 构建Layout
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_wechat_relogin", mActivity), container, false);
        initView(rootView);
        initData();
        initEvent();
        return rootView;
    }

    /**
     * 面板大小更新
     */
    @Override
    public void onResume() {
        super.onResume();
        // The window size comes from two dimension resources and is reapplied every time the
        // fragment resumes.
        int w = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int h = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(w, h);
    }


    @Override
    protected void initView(View view) {
        imBack = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_back"));
        btnQQ = (LinearLayout) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_qq"));
        btnWeChat = (LinearLayout) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_wx"));
        btnWeWeibo = (LinearLayout) view.findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_sina"));
    }

    @Override
    protected void initEvent() {
        imBack.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnWeChat.setOnClickListener(this);
        btnWeWeibo.setOnClickListener(this);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP runs doBack once per press. Returning false still lets
                // the dialog apply its default back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    doBack();
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        // All three buttons start hidden, so a platform_expire_type outside 1 to 3 leaves only the
        // back arrow.
        btnQQ.setVisibility(View.GONE);
        btnWeChat.setVisibility(View.GONE);
        btnWeWeibo.setVisibility(View.GONE);
        // 1: WeChat, 2: QQ, 3: Weibo
        switch (mBundle.getInt("platform_expire_type")) {
            case 1:
                btnWeChat.setVisibility(View.VISIBLE);
                break;
            case 2:
                btnQQ.setVisibility(View.VISIBLE);
                break;
            case 3:
                btnWeWeibo.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 事件监听
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Views are matched by reference against the fields set in initView.
        if (view == imBack) {
            doBack();
        } else if (view == btnWeChat) {
            doWxLogin(mActivity);
        } else if (view == btnQQ) {
            doQQLogin(mActivity, this);
        } else if (view == btnWeWeibo) {
            doSinaLogin();
        }
    }

    private void doBack() {
        // dismissAllowingStateLoss dismisses even if the state has already been saved. If
        // getAccList(5) is empty, the main fragment opens; otherwise the login spinner opens.
        dismissAllowingStateLoss();
        if (PDDBManager.getInstance().getmPddbMaster().getAccList(5).size() == 0) {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKMainFragment", mBundle);
        } else {
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
        }
    }

    static void doWxLogin(Activity mActivity) {
        //获取code
        try {
            // The request goes out only when the WeChat app is installed. Any exception is logged
            // and not rethrown.
            if (PDSDKMainActivity.api.isWXAppInstalled()) {
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo requests access to the user's profile. The WeChat SDK returns
                // state unchanged in its response, so the reply can be matched to this request.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_pd_auth";
                PDSDKMainActivity.api.sendReq(req);
            } else {
                PDLog.e("未安装微信！");
                Toast.makeText(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_not_find_wechat")), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    static void doQQLogin(Activity mActivity, Fragment fragment) {
        // isSupportSSOLogin decides whether login can go through the installed QQ app; if not, a
        // toast says QQ is missing.
        if (PDSDKMainActivity.mTencent.isSupportSSOLogin(mActivity)) {
            // The QQ SDK's login takes the screen's Fragment. The result goes to the activity's
            // loginListener.
            PDSDKMainActivity.mTencent.login(fragment, "all", ((PDSDKMainActivity) mActivity).loginListener);
        } else {
            PDLog.e("未安装QQ！");
            Toast.makeText(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_not_find_qq")), Toast.LENGTH_SHORT).show();
        }
    }

    static void doSinaLogin() {
        // Unlike the other two helpers, this one makes no install check; the Weibo SDK reports
        // authorization to the shared mPDWbAuthListener.
        PDSDKMainActivity.mWBAPI.authorizeClient(PDSDKMainActivity.mPDWbAuthListener);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves editor actions to the default handling.
        return false;
    }


}
