/*
 * Lets a user sign in with a phone number and an SMS code inside a dialog fragment. Both the
 * get-code and login clicks first require the agreement box to be ticked, then validate what was
 * typed before any request is sent. A successful code request starts the countdown tied to the
 * get-code button. A successful login parses the returned JSON, fills static AASInnercontants
 * fields, records the login in PDDBManager, reports success through PDReflectResult and finishes
 * the host. The host activity must be a PDSDKMainActivity, since loading dialogs and page switches
 * are cast to it.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.pd.httpResquest.PDHttpBase;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.utils.AASInnercontants;
import com.obvanix.pd.utils.BaseMethod;
import com.obvanix.pd.utils.MyTimer;
import com.obvanix.pd.utils.PDCountTime;
import com.obvanix.pd.utils.PDPopMsg;
import com.obvanix.pd.utils.PDStringUtils;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PDSDKPhoneCodeLoginFragment extends BaseDialogFragment implements View.OnClickListener {
	private Activity mActivity;
	private Button btnGetCode, btnLogin;
	private EditText edtPhone, edtPhoneCode;
	private CheckBox agreement;
	private Button btnURL;
	/**
	 * Shared countdown: initData binds it to btnGetCode and its end text, and doGetCode starts it
	 * only after the server accepts a code request.
	 */
	private PDCountTime mCountTime = new PDCountTime(60100, 1000);
	private Bundle mBundle;
	/**
	 * Set from the input fields in doLogin and doGetCode; the login callbacks read them later, so
	 * they hold what was typed when the request went out unless doGetCode overwrites mStrPhone in
	 * between.
	 */
	private String mStrPhone, mStrCode;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Used for every string lookup, message and cast to PDSDKMainActivity, so it must be set
		// before onCreateView runs.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(ResourcesUtil.getLayout(
				"pd_sdk_dialog_user_phone_code_login", mActivity), container,
				false);
		// Order matters: initView must bind the views before initData hands btnGetCode to the
		// countdown and before initEvent attaches listeners.
		initView(root);
		initData();
		initEvent();
		return root;
	}

	/**
	 * The bundle becomes the fragment's arguments, which initData reads into mBundle and the
	 * failure branch of doLogin writes into.
	 */
	public static PDSDKPhoneCodeLoginFragment newInstance(Bundle bundle) {
		PDSDKPhoneCodeLoginFragment fragment = new PDSDKPhoneCodeLoginFragment();
		fragment.setArguments(bundle);
		fragment.setStyle(STYLE_NORMAL,
				ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return fragment;
	}

	@Override
	protected void initView(View root) {
		edtPhone = (EditText) root.findViewById(ResourcesUtil
				.getId("pd_sdk_dialog_user_login_phone"));
		edtPhoneCode = (EditText) root.findViewById(ResourcesUtil
				.getId("pd_sdk_dialog_user_login_code"));
		btnGetCode = (Button) root.findViewById(ResourcesUtil
				.getId("pd_sdk_dialog_user_login_getCode"));
		agreement = (CheckBox) root.findViewById(ResourcesUtil
				.getId("pd_sdk_user_ConfirmAgreement"));
		btnURL = (Button) root.findViewById(ResourcesUtil
				.getId("pd_sdk_dialog_user_agreementUrl"));
		btnLogin = (Button) root.findViewById(ResourcesUtil
				.getId("pd_sdk_dialog_user_login"));
	}

	@Override
	protected void initEvent() {
		btnGetCode.setOnClickListener(this);
		btnURL.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		agreement.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mBundle = getArguments();
		mCountTime.setPdView(btnGetCode);
		mCountTime.setEndText(mActivity.getString(ResourcesUtil
				.getString("pd_sdk_btn_getcode_again")));
		// Starts ticked, so doCheckAgreementStatus only blocks after the user unticks it.
		agreement.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		// A view matches at most one of these checks; the agreement box is registered too but
		// matches none, so its clicks only toggle it.
		if (v == btnGetCode) {
			if (doCheckAgreementStatus()) {
				doGetCode();
			}
		}

		if (v == btnURL) {
			doShowAgreement();
		}

		if (v == btnLogin) {
			if (doCheckAgreementStatus()) {
				// Catches exceptions thrown while the request is built or sent and shows them as a
				// network error; errors returned by the server arrive in onFailed instead.
				try {
					doLogin();
				} catch (Exception e) {
					PDLog.e("网络请求异常");
					Toast.makeText(
							mActivity,
							mActivity.getString(ResourcesUtil
									.getString("pd_sdk_error_connect_net")), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public void startTimer() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
			}
		};

		Timer timer = new Timer();
		timer.schedule(task, MyTimer.getTimer());
	}

	private void doLogin() {
		mStrPhone = edtPhone.getText().toString();
		mStrCode = edtPhoneCode.getText().toString();
		// The phone is checked before the code, so only the first bad field is reported, and
		// nothing is sent unless both pass.
		if (!PDStringUtils.isMobileNO(mStrPhone)) {
			PDLog.e("手机格式错误");
			PDPopMsg.showMsg(mActivity, mActivity
					.getString(ResourcesUtil.getString("pd_sdk_error_phone_str")));
		} else if (!PDStringUtils.isPhoneCode(mStrCode)) {
			PDLog.e("手机验证码格式错误");
			PDPopMsg.showMsg(mActivity, mActivity
					.getString(ResourcesUtil.getString("pd_sdk_error_phonecode_str")));
		} else {
			((PDSDKMainActivity) mActivity).showLoadingDialogFragment(
					(String) mActivity.getText(ResourcesUtil
							.getString("pd_sdk_msg_registering")),
					new PDLoadingDialogFragment.TimeOutListener() {
						@Override
						public void dismiss() {}});
			// The loading dialog shown above stays up until onSuccess or onFailed hides it.
			PDLoginRequest.PDLoginWithPhoneCode(null, mActivity, mStrPhone,
					mStrCode,
					new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(int code, HttpMoudleBase data) {
							PDLog.i("login success");
							((PDSDKMainActivity) mActivity).hideLoadingDialogFragment();
							// Only the data part of the response is passed on, as JSON text, for
							// DoLoginSuccess to parse.
							DoLoginSuccess(data.getData().toString());
						}

						@Override
						public void onFailed(int code, String msg, Object data) {
							PDLog.e("login failed  " + code + " " + msg);
							((PDSDKMainActivity) mActivity).hideLoadingDialogFragment();
							// 账号验证
							if (code == 10112209) {
								// Both handled codes fill the same keys: content_type 1016, the
								// SMS code under login_password, the phone as login_name, the
								// account type and a certification flag read from the failure
								// data, which must be a JSONObject for the cast to work; any other
								// code only logs and hides the loader.
								mBundle.putInt("content_type", 1016);
								mBundle.putString("login_password", mStrCode);
								mBundle.putString("login_name", mStrPhone);
								mBundle.putString("account_type", "phone_acc_type");
								String flag = BaseMethod.getCertificationFlag((JSONObject) data);
								mBundle.putString("certification_flag", flag);
								((PDSDKMainActivity) mActivity).changeDialogFragment(
										"PDSDKCertificationFragment", mBundle);
							} 
							else if (code == 10112111) {
								mBundle.putInt("content_type", 1016);
								mBundle.putString("login_password", mStrCode);
								mBundle.putString("login_name", mStrPhone);
								mBundle.putString("account_type", "phone_acc_type");
								String flag = BaseMethod.getCertificationFlag((JSONObject) data);
								mBundle.putString("certification_flag", flag);
								((PDSDKMainActivity) mActivity).changeDialogFragment(
										"PDSDKCertificationFragment", mBundle);
							}
						}
					});
		}
	}

	/**
	 * Every key is read with getString, so a missing one throws into the catch, which reports
	 * RESULT_CODE_FAIL with token errorToken and leaves the activity open; for example, a payload
	 * lacking aas has already set idcard through certificate before failing.
	 */
	private void DoLoginSuccess(String data) {
		try {
			JSONObject json = new JSONObject(data);
			Bundle bundle = new Bundle();
			String token = json.getString("token");
			String userId = json.getString("userid");
			AASInnercontants.idcard = json.getString("idcard");
			AASInnercontants.isRealName = json.getString("isRealName");
			AASInnercontants.regDateTime = json.getString("create");
			AASInnercontants.isAdUser = json.getString("isAdUser");
			AASInnercontants.certificate = json.getString("certificate");
			AASInnercontants.aas = json.getString("aas");

			bundle.putString("token", token);
			bundle.putString("userid", userId);
			// The phone number is used as both account id and nickname in the result bundle.
			bundle.putString("account_id", mStrPhone);
			bundle.putString("nickname", mStrPhone);

			// The login is stored first, then the success callback runs, and the activity is
			// finished last.
			PDDBManager.
					getInstance().
					login(mStrPhone, token, userId, "ACCOUNT", "phone_acc_type");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
			mActivity.finish();
		} catch (Exception e) {
			PDLog.e("登录失败，解析json异常");
			PDLog.e(e);
			Bundle bundle = new Bundle();
			bundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
		}
	}

	/**
	 * Only the phone is needed to request a code; an invalid number stops here with a message and
	 * no request.
	 */
	private void doGetCode() {
		mStrPhone = edtPhone.getText().toString();
		if (!PDStringUtils.isMobileNO(mStrPhone)) {
			PDLog.e("手机号格式错误");
			PDPopMsg.showMsg(mActivity, mActivity
					.getString(ResourcesUtil.getString("pd_sdk_error_phone_str")));
			return;
		}
		PDRegisterRequest.PDGetRegistByPhoneCode(mActivity, mStrPhone,
				new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int code, HttpMoudleBase data) {
						// 开始计时
						mCountTime.start();
						// Failures below are only logged, so the user gets no message and the
						// countdown does not start.
						PDPopMsg.showMsg(
								mActivity,
								mActivity.getString(ResourcesUtil.getString("pd_sdk_Dialog_Regist_Phone_Tips_GetSuccess")));
					}

					@Override
					public void onFailed(int code, String msg, Object data) {
						PDLog.e("GetRegistByPhoneCode failed " + code + " " + msg);
					}
				});
	}

	/**
	 * Gate for both the get-code and login clicks: returns whether the box is ticked and shows a
	 * prompt when it is not.
	 */
	private boolean doCheckAgreementStatus() {
		if (agreement.isChecked()) {
			return true;
		} else {
			PDPopMsg.showMsg(
					mActivity,
					mActivity
							.getString(ResourcesUtil
									.getString("pd_sdk_toast_please_confirm_agreement")));
			return false;
		}
	}

	/**
	 * Opens the agreement address with an ACTION_VIEW intent, which needs an app on the device
	 * that can handle it.
	 */
	private void doShowAgreement() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(PDHttpContants.PD_AGREEMENT_URL);
		intent.setData(content_url);
		startActivity(intent);
	}

}
