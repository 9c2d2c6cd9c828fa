/*
 * A dialog that lets a signed-in user change their password. onCreateView inflates the layout by
 * resource name and then runs initView, initData and initEvent in that order. initData reads the
 * token, account id and user id from the arguments. The change button runs doChangePassword, which
 * checks that the two new-password fields match, shows a progress HUD and sends the request. On
 * success it shows a message and asks the host PDSDKMainActivity to switch to the user center
 * fragment, passing the same bundle on. The activity stored in onAttach is used by every step for
 * resources, messages and fragment switches.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDUserCenterRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.httpResquest.PDHttpBase;

/**
 * The host activity is cast to PDSDKMainActivity both on a successful change and on retrieve, so
 * this dialog only works inside that activity.
 */
public class PDSDKChangePasswordFragment  extends BaseDialogFragment  implements View.OnClickListener {

    private ImageButton btnImgaeBack;
    private TextView txtTips;
    private Button btnChangePassword; // 修改密码按钮
    private Button btnRetrieve; //找回密码按钮
    private EditText edtOldPassword;
    private EditText edtNewPassword;
    private EditText edtConfirmPassword;

    private String mStrUserId;
    /**
     * Token, account id and user id stay null unless the arguments carry content type 1003. In
     * that case the nulls are sent to the password request as they are.
     */
    private String mStrToken;
    private String mStrAccountId;
    private String mStrOldPassword;
    private String mStrNewPassword;
    private String mStrConfirmPassword;
    /**
     * Arguments bundle kept whole so it can be handed unchanged to the next fragment on success or
     * retrieve.
     */
    Bundle mBundle;
    Activity mActivity;


    public void onDestroy() {
        super.onDestroy();
        btnImgaeBack = null;
        txtTips = null;
        btnChangePassword = null;
        btnRetrieve = null;
        edtOldPassword = null;
        edtConfirmPassword = null;
        mStrToken=null;
        mStrAccountId=null;
        mStrUserId=null;
        mStrOldPassword=null;
        mStrNewPassword=null;

    }

    /**
     * The activity stored here resolves layouts and strings, shows pop messages and performs
     * fragment switches for the rest of the lifecycle.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.mActivity = activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_changepassword_password", mActivity), container, false);
        // Order matters: initData writes into txtTips, which initView must have found first.
        // initEvent needs both the buttons and getDialog().
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        int dialogWidth;
        int dialogHeigth;
        // Width and height come from named dimension resources and are reapplied on every resume,
        // so the dialog window keeps a fixed size.
        dialogWidth = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        dialogHeigth = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));

        getDialog().getWindow().setLayout(dialogWidth, dialogHeigth);


    }

    protected void initView(View view) {
        btnImgaeBack = (ImageButton)view.findViewById(ResourcesUtil.getId("pd_sdk_back_Button"));
        txtTips = (TextView)view.findViewById(ResourcesUtil.getId("pd_sdk_tips_TextView"));
        btnChangePassword = (Button)view.findViewById(ResourcesUtil.getId("pd_sdk_changepassword_Button"));
        btnRetrieve = (Button)view.findViewById(ResourcesUtil.getId("pd_sdk_Retrieve_Password_Button"));
        edtOldPassword = (EditText)view.findViewById(ResourcesUtil.getId("pd_sdk_now_password_EditText"));
        edtNewPassword = (EditText)view.findViewById(ResourcesUtil.getId("pd_sdk_new_password_EditText"));
        edtConfirmPassword = (EditText)view.findViewById(ResourcesUtil.getId("pd_sdk_confirm_password_EditText"));
    }

    protected void initData() {
        mBundle = getArguments();
    	// getInt returns 0 for a missing key, so a bundle without content_type skips this block.
    	// For example, with content type 1003 and account id "u42", the tip reads the localized
    	// title followed by "u42".
    	if (1003  == mBundle.getInt("content_type")) {

            mStrToken = mBundle.getString("token");
            mStrAccountId = mBundle.getString("account_id");
            txtTips.setText(mActivity.getString(ResourcesUtil.getString("pd_sdk_Dialog_ChangePassword_account_tips_title")) + mStrAccountId);
            mStrUserId = mBundle.getString("userid");
    	}
    }

    protected void initEvent() {
        btnImgaeBack.setOnClickListener(this);
        btnChangePassword.setOnClickListener(this);
        btnRetrieve.setOnClickListener(this);
        // The retrieve button is wired but hidden, so its branch in onClick is not reached from
        // the UI while it stays gone.
        btnRetrieve.setVisibility(View.GONE);

        // Returning true for the back key consumes it for both press and release, so back cannot
        // close this dialog. Only the back button in the layout dismisses it.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 返回键时不做处理
            	if (keyCode == KeyEvent.KEYCODE_BACK) {
            		return true;
            	} else {
            		return false;
            	}

            }
          });
    }

    /**
     * The bundle set as arguments here is what initData reads later, so callers must put
     * content_type, token, account_id and userid into it.
     */
    public static PDSDKChangePasswordFragment newInstance(Bundle bundle) {
    	PDSDKChangePasswordFragment fragment = new PDSDKChangePasswordFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL,
        		ResourcesUtil.getStyle("pd_sdk_main_dialog"));

		return fragment;
    }

    @Override
    public void onClick(View v) {

        // Clicks are dispatched by comparing the view id with ids resolved by resource name, so
        // one listener serves every button.
        if (v.getId() == ResourcesUtil.getId("pd_sdk_back_Button"))  {
            doBack();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_close_Button"))  {
            doClose();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_changepassword_Button"))  {
            doChangePassword();
        } else if (v.getId() == ResourcesUtil.getId("pd_sdk_Retrieve_Password_Button"))  {
            doRetrievePassword();
        }

    }

    private void doBack() {
        // Back only removes this dialog, while doClose finishes the whole host activity.
        dismiss();
    }

    private void doClose() {
        mActivity.finish();
    }

    private void doChangePassword()  {
        // Fields are read at click time. Only the new and confirm values are compared, and the
        // comparison is case-sensitive, so "Abc" and "abc" show the mismatch tip.
        mStrOldPassword = edtOldPassword.getText().toString();
        mStrNewPassword = edtNewPassword.getText().toString();
        // A confirmation that differs from the new password sends nothing.
        mStrConfirmPassword = edtConfirmPassword.getText().toString();
        if (!mStrNewPassword.equals(mStrConfirmPassword)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_Dialog_ChangePassword_Password_Tips_str"));
            return;
        }

        // The HUD shown here is hidden in both onFailed and onSuccess, so it never outlives the
        // request's callback.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_changepasswording")));
        PDUserCenterRequest.PDChangePassword(mActivity,mStrOldPassword, mStrNewPassword, mStrToken,mStrUserId,
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailed(int statusCode, String content, Object res) {
                        // Failure only logs and hides the HUD, with no message to the user. The
                        // dialog stays open with its fields filled so the user can try again.
                        PDLog.e("change pass failed  " + statusCode + " " + content);
                        PDProgressHelper.getInstance().hideHud();
                    }

                    @Override
                    public void onSuccess(int statusCode, HttpMoudleBase res) {
                        PDLog.i("change pass success");
                        PDProgressHelper.getInstance().hideHud();
                        // After the success message the host swaps to the user center fragment
                        // with the same arguments bundle, replacing this dialog.
                        PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_Dialog_ChangePassword_Password_success")));

                        ((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKUserCenterFragment", mBundle);
                    }

                });

    }
 
    /**
     * Passes the unchanged arguments on so the retrieve screen gets the same token and account
     * values.
     */
    private void doRetrievePassword() {
        ((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKRetrievePasswordFragment", mBundle);
    }

}
