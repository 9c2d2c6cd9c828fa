/*
 * A centered, fixed-size dialog that cannot be cancelled by the user, built from layout, dimension
 * and id resources looked up by name through ResourcesUtil. Callers set the message, button labels
 * and listeners before the dialog is first shown, because onCreate reads those fields only once,
 * when it builds the views. A button whose label is null or empty is hidden together with the
 * divider line. Clicks go through onClick: confirm calls its listener and then dismisses only if
 * auto-dismiss is on, while cancel calls its listener and always dismisses.
 */
package com.obvanix.pd.UI.Base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obvanix.pd.utils.ResourcesUtil;

public class PDConfirmAlertDialog extends AlertDialog implements
		View.OnClickListener {

	private Context mContext;
	private String message = "";
	private String cancel = null;
	private String confirm = null;
	private Button bt_cancel, bt_confirm;
	private View vBtnLine;
	private IOnCancelListener cancelListener;
	private IOnConfirmListener confirmListener;
	private TextView tv_message;
	/**
	 * Only the confirm button honours this flag.
	 */
	private boolean isAutoDismiss = true;

	public PDConfirmAlertDialog(Context context) {
		super(context);
		mContext = context;
	}

	public PDConfirmAlertDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCancel(String cancel, IOnCancelListener cancelListener) {
		this.cancel = cancel;
		this.cancelListener = cancelListener;
	}

	public void setConfirm(String confirm, IOnConfirmListener confirmListener) {
		this.confirm = confirm;
		this.confirmListener = confirmListener;
	}

	public void setEnableAutoDismiss(Boolean isAuto) {
		this.isAutoDismiss = isAuto;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_confirm_alert_dialog",
				mContext), null);

		// Width and height come from dimension resources, so the dialog's size does not follow the
		// inflated layout.
		WindowManager.LayoutParams params = this.getWindow().getAttributes();

		params.gravity = Gravity.CENTER;
		params.width = mContext.getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("pd_sdk_confirm_dialog_w"));
		params.height = mContext.getResources().getDimensionPixelSize(
				ResourcesUtil.getDimen("pd_sdk_confirm_dialog_h"));
		this.getWindow().setAttributes(params);
		this.getWindow().setContentView(v);
		// Back presses and outside taps cannot close it, so only a button or code can dismiss it.
		this.setCancelable(false);

		tv_message = (TextView) findViewById(ResourcesUtil.getId("pd_sdk_alert_tips"));
		bt_cancel = (Button) findViewById(ResourcesUtil.getId("pd_sdk_alert_btn_cancel"));
		bt_confirm = (Button) findViewById(ResourcesUtil.getId("pd_sdk_alert_btn_ok"));
		vBtnLine = (View) findViewById(ResourcesUtil.getId("pd_sdk_alert_btn_line"));

		// With an empty message, the text from the layout stays in place.
		if (!TextUtils.isEmpty(message)) {
			tv_message.setText(message);
		}

		// Hiding either button also hides the divider, so the divider shows only when both labels
		// are set.
		if (!TextUtils.isEmpty(cancel)) {
			bt_cancel.setText(cancel);
		} else {
			bt_cancel.setVisibility(View.GONE);
			vBtnLine.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(confirm)) {
			bt_confirm.setText(confirm);
		} else {
			bt_confirm.setVisibility(View.GONE);
			vBtnLine.setVisibility(View.GONE);
		}

		// Listeners are attached even to hidden buttons, but a GONE view receives no clicks.
		bt_confirm.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The listener runs before dismiss. With auto-dismiss off, the confirm listener has to
		// dismiss the dialog itself.
		if (v == bt_confirm) {
			if (confirmListener != null) {
				confirmListener.onConfirm(PDConfirmAlertDialog.this);
			}
			if (isAutoDismiss)
				PDConfirmAlertDialog.this.dismiss();
		} else if (v == bt_cancel) {
			if (cancelListener != null) {
				cancelListener.onCancel(PDConfirmAlertDialog.this);
			}
			PDConfirmAlertDialog.this.dismiss();
		}
	}

	public interface IOnCancelListener {
		public void onCancel(PDConfirmAlertDialog dialog);
	}

	public interface IOnConfirmListener {
		public void onConfirm(PDConfirmAlertDialog dialog);
	}
}
