/*
 * Collects a real name and ID number to change an existing real-name certification, then reports
 * the outcome through PDReflectResult. onCreateView runs initView, initData and initEvent in that
 * order, so the buttons exist and token and userid are loaded before any listener can fire. Submit
 * validates the fields locally and then calls PDAASChangecerRequest. A success stores the realname
 * flag and ID card in SPUtils and closes the host Activity. The back key is consumed, so only the
 * cancel and submit buttons end the flow.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDAAScertificationRequest;
import com.obvanix.pd.httpResquest.PDHttpBase;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.PDStringUtils;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 类描述：更改实名认证
 */
public class PDSDKAASChangeCertificationFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    /**
     * The attached Activity, used to inflate the layout, show validation messages and start the
     * request.
     */
    private Activity mActivity;
    private String userid;
    private String token;
    private EditText aas_name_et;
    private EditText aas_id_et;
    private Button aas_submit;
    private Button aas_nosubmit;
    /**
     * Written by the submit click just before HandleSubmit, which sends these values as they
     * stand.
     */
    private String name;
    private String id;
    /**
     * Static, so all instances share it; each initData call replaces it with that instance's
     * arguments.
     */
    private static Bundle mBundle;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    /**
     * 生成实例，初始化bundle
     */
    public static PDSDKAASChangeCertificationFragment newInstance(Bundle bundle) {
        PDSDKAASChangeCertificationFragment instance = new PDSDKAASChangeCertificationFragment();
        instance.setArguments(bundle);
        // Uses the same main dialog style as the first-certification screen, but onCreateView
        // inflates its own changecertification layout.
        instance.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_aas_changecertification", mActivity), container, false);
        initView(v);
        // initData must run before initEvent can lead to HandleSubmit, because the request needs
        // token and userid.
        initData();
        initEvent();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        int w = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int h = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(w, h);
    }

    @Override
    protected void initView(View v) {
        aas_name_et = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_aas_changecertification_name_editText"));
        aas_id_et = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_aas_changecertification_cid_edit"));
        aas_submit = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_aas_changecertification_submit_button"));
        aas_nosubmit = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_aas_changecertification_nosubmit_button"));

    }

    @Override
    protected void initEvent() {

        // certype "1" marks a change request, so the caller can tell these results apart from a
        // first certification, which uses "0".
        final Bundle bundle = new Bundle();
        bundle.putString("certype", "1");
        aas_nosubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cancel result goes out first, then the whole host Activity is finished.
                PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_CANCEL, bundle);
                getActivity().finish();
            }
        });
        aas_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = aas_name_et.getText().toString();
                id = aas_id_et.getText().toString();
                // The name is only checked for emptiness. The ID must be non-empty and pass
                // PDStringUtils.isCID, and both ID failures show the same message.
                if (TextUtils.isEmpty(name)) {
                    PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_aas_realname_certification_name_null"));
                    return;
                }
                if (TextUtils.isEmpty(id) || !PDStringUtils.isCID(id)) {
                    PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_aas_realname_certification_cid_null"));
                    return;
                }
                HandleSubmit(bundle);
            }
        });
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back is consumed so the dialog cannot be left without a result being reported by
                // one of the buttons.
                if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 更改实名认证处理
     */
    private void HandleSubmit(final Bundle bundle) {
        // Same arguments as the first-certification request, but sent through the change endpoint
        // method.
        PDAAScertificationRequest.PDAASChangecerRequest(mActivity, name, id, token, userid, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int rtnCode, HttpMoudleBase result) {
                PDLog.i("certification success");
                // Success needs rtnCode NET_SUCCESS, a readable "idcard" string and status 1. The
                // idcard is read before the status check, so if it is missing, even status 1 ends
                // in the catch and a FAIL result.
                if (rtnCode == PDHttpBase.NET_SUCCESS) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getData().toString());
                        String idcard = jsonObject.getString("idcard");
                        if (1 == result.getStatus()) {
                            // Both values are written to SPUtils before the success callback and
                            // finish, so the stored login info is already updated when the caller
                            // is notified.
                            SPUtils.updateLoginInfoSP("pdsdk_logininfo_isRealName", "1");
                            SPUtils.updateLoginInfoSP("pdsdk_logininfo_idcard", idcard);
                            PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_SUCCESS, bundle);
                            getActivity().finish();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Any other outcome reports FAIL and leaves the dialog open so the user can retry.
                PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_FAIL, bundle);
            }

            @Override
            public void onFailed(int errorCode, String toastMsg, Object errorData) {
                // Unlike the first-certification dialog, a transport failure here is reported
                // without logging its code or message.
                PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_FAIL, bundle);
            }
        });
    }


    @Override
    protected void initData() {
        // The arguments must be non-null, because the two getString calls run on them directly.
        mBundle = getArguments();
        token = mBundle.getString("token");
        userid = mBundle.getString("userid");
    }

    @Override
    public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

}
