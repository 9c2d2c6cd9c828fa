/*
 * A dialog shown when a guest account may not pay. Confirm opens the user center through
 * PDManager, then dismisses the dialog and finishes the host activity. Cancel and the back key
 * both report a cancelled payment through PDReflectResult, then dismiss and finish. All three
 * exits close both the dialog and the activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.utils.ResourcesUtil;

public class PDSDKGuestForbiddenPayFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
	
	
	private Button confirm;
	private Button cancel;
    private LinearLayout login;
    private boolean isNetwork = false;
	private Activity mActivity;
	private Bundle mBundle;
	private TextView userName_tv;
	private String Name;

	public void onDestroy() {
		super.onDestroy();
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;

		view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_forbiddenpay", mActivity), container, false);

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

		dialogWidth = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		dialogHeigth = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(dialogWidth, dialogHeigth);
	}
	
	protected void initView(View v) {

		confirm = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_guest_commit"));
		cancel = (Button) v.findViewById(ResourcesUtil.getId("pd_sdk_guest_cancel"));
		
		
	}

	protected void initEvent() {
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// Back is consumed here so that it reports a cancelled payment instead of silently closing
		// the dialog.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// The payment callback fires before dismissal and finish, so the caller learns of
				// the cancel even though the activity ends right after.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					PDReflectResult.callBackPay(ResultCode.RESULT_CODE_CANCEL);
					PDSDKGuestForbiddenPayFragment.this.dismissAllowingStateLoss();
					mActivity.finish();
					return true;
				} else {
					return false;
				}

			}

		});

	}

	protected void initData() {
		mBundle = this.getArguments(); 
			
	}
	
    @Override
    public void onClick(View v) {
    	// Confirm reports no payment result, unlike cancel and back. It leaves the user center to
    	// follow.
    	if (v==confirm) {
			PDManager.getInstance().usercenter(mActivity);
			dismissAllowingStateLoss();
			mActivity.finish();
    	}
    	// A separate if, not else-if, but one view can only match one button, so at most one
    	// branch runs.
    	if (v == cancel) {
			PDReflectResult.callBackPay(ResultCode.RESULT_CODE_CANCEL);
			dismissAllowingStateLoss();
			mActivity.finish();
		}
    }
    
	/**
	 * The bundle becomes the arguments read in initData, and the dialog gets the shared main
	 * dialog style.
	 */
	public static PDSDKGuestForbiddenPayFragment newInstance(Bundle bundle) {
		PDSDKGuestForbiddenPayFragment fragment = new PDSDKGuestForbiddenPayFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL,
        		ResourcesUtil.getStyle("pd_sdk_main_dialog"));

		return fragment;
    }


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Returning false leaves editor actions to default handling.
		return false;
	}

}
