/*
 * Collects a real name and ID number for a first-time real-name certification and reports the
 * outcome through PDReflectResult. onCreateView runs initView, initData and initEvent in that
 * order: views are looked up first, then token and userid come from the arguments, then listeners
 * are bound. Submit checks the input locally, then HandleSubmit sends it with the token and
 * userid. A confirmed success stores the flag and ID card in SPUtils and finishes the host
 * Activity; a failure reports FAIL and leaves the dialog open. The back key is swallowed, so the
 * two buttons are the only way out.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

/**
 * 类描述：实名认证
 */
public class PDSDKAASCertificationFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    /**
     * Kept from onAttach for layout inflation, showing validation messages and the network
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
     * name and id are filled by the submit click and then read by HandleSubmit, so the request
     * sends whatever was typed at the last valid click.
     */
    private String name;
    private String id;
    /**
     * Static, so it is shared by every instance of this class and holds the arguments of whichever
     * instance last ran initData.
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
     *
     * @param bundle 数据
     * @return 实例返回
     */
    public static PDSDKAASCertificationFragment newInstance(Bundle bundle) {
        PDSDKAASCertificationFragment instance = new PDSDKAASCertificationFragment();
        instance.setArguments(bundle);
        // The request only reads these arguments for the keys "token" and "userid" (see initData).
        instance.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_aas_certification", mActivity), container, false);
        // The order matters: initEvent sets listeners on the buttons that initView finds, and
        // HandleSubmit uses the token and userid that initData reads.
        initView(v);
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
        aas_name_et = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_aas_certification_name_editText"));
        aas_id_et = (EditText) v.findViewById(ResourcesUtil.getId("pd_sdk_aas_certification_cid_edit"));
        aas_submit = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_aas_certification_submit_button"));
        aas_nosubmit = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_aas_certification_nosubmit_button"));
    }

    @Override
    protected void initEvent() {

        // One bundle is shared by every callback from this dialog; certype "0" marks a first
        // certification, against "1" in the change dialog.
        final Bundle bundle = new Bundle();
        bundle.putString("certype", "0");
        aas_nosubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancel is reported before the host Activity is finished, so the caller learns
                // the result even though the whole Activity closes, not only the dialog.
                PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_CANCEL, bundle);
                getActivity().finish();
            }
        });
        aas_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = aas_name_et.getText().toString();
                id = aas_id_et.getText().toString();
                // Both checks stop at the first problem and show one message. An empty ID and an
                // ID that PDStringUtils.isCID rejects get the same message.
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
                // Returning true consumes the back key, so back never dismisses the dialog. Other
                // keys return false and get normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 第一次实名认证处理
     */
    private void HandleSubmit(final Bundle bundle) {
        // The token and userid come from the fragment arguments. A null or missing value is passed
        // through unchecked.
        PDAAScertificationRequest.PDAAScerRequest(mActivity, name, id, token, userid, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int rtnCode, HttpMoudleBase result) {
                PDLog.i("certification success");
                // Success needs all three: rtnCode equal to NET_SUCCESS, an "idcard" key in the
                // data JSON, and status 1. For example, status 1 with no "idcard" key throws at
                // getString and falls through to FAIL.
                if (rtnCode == PDHttpBase.NET_SUCCESS) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getData().toString());
                        Log.e("certif====", "status " + result.getStatus());
                        String idcard = jsonObject.getString("idcard");
                        if (1 == result.getStatus()) {
                            // The realname flag and ID card are stored before the success
                            // callback, so a caller that reads SPUtils from that callback already
                            // sees the new values.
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
                // Reached on any non-success outcome. The Activity is not finished, so the user
                // can correct the input and submit again.
                PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_FAIL, bundle);
            }

            @Override
            public void onFailed(int errorCode, String toastMsg, Object errorData) {
                PDLog.e(errorCode + toastMsg + errorData);
                // Transport failures are logged and reported as FAIL too, with the same certype
                // bundle.
                PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_FAIL, bundle);
            }
        });
    }

    @Override
    protected void initData() {
        // getArguments is used without a null check, so newInstance must have been given a
        // non-null bundle.
        mBundle = getArguments();
        token = mBundle.getString("token");
        userid = mBundle.getString("userid");
    }

    @Override
    public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
        // Returning false leaves every editor action to the default handling.
        return false;
    }

    @Override
    public void onClick(View v) {

    }
}
