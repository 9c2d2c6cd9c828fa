/*
 * A dialog that offers to register the device as a guest and save the guest credentials as an
 * image. Save calls doRegisterGuest(true), which shows the host's loading dialog and sends a
 * device registration. On success, DoLoginSuccess parses the JSON, fills AASInnercontants, records
 * the login in PDDBManager and reports success through PDReflectResult, then starts the image save
 * or finishes the activity. On failure, handleErrorCode may show a notice or open the
 * certification fragment. Saving checks write permission first: if granted it saves at once,
 * otherwise onRequestPermissionsResult saves on grant. isCertification decides whether the
 * activity finishes after saving.
 */
package com.obvanix.pd.UI.Account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.PDHttpModule.HttpMoudleBase;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.UI.Base.PDConfirmAlertDialog;
import com.obvanix.pd.httpResquest.PDHttpBase;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.pd.utils.AASInnercontants;
import com.obvanix.pd.utils.BaseMethod;
import com.obvanix.pd.utils.Code;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class PDSDKGuestConfirmFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    private Button btnSave, btnCancel;
    private ImageView imBack;
    private Activity mActivity;
    private Bundle bundle;

    /**
     * The request code only has to match between requestPermissions and the check in
     * onRequestPermissionsResult.
     */
    private int nPermissionCode = 43;
    private String strSaveImagePermissionKey = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Set only by the certification error path. While it is true, the save flows leave the
     * activity open so the certification fragment stays on screen.
     */
    private boolean isCertification = false;
    private boolean isShowCertification = false;
    private String certificate_flag;
    /**
     * Stored by doShowSaveImageConfirm because the save may happen later, inside the permission
     * callback, which has no access to the original arguments.
     */
    private String guestUID;
    private String guestRecode;

    public void onDestroy() {
        super.onDestroy();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    public static PDSDKGuestConfirmFragment newInstance(Bundle bundle) {
    	PDSDKGuestConfirmFragment fragment = new PDSDKGuestConfirmFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL,
        		ResourcesUtil.getStyle("pd_sdk_main_dialog"));

		return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), container, false);

        // initView must run before initEvent, which sets listeners on the views it found.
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

        // The dialog size comes from named dimension resources and is applied on every resume.
        dialogWidth = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        dialogHeigth = getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(dialogWidth, dialogHeigth);


    }

    protected void initView(View view) {
        imBack = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
        btnSave = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_save"));
        btnCancel = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_not_save"));

    }

    protected void initEvent() {
        imBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

    }

    protected void initData() {
        // The same bundle is later given account_type, content_type and certification_flag and
        // passed to the certification fragment.
        bundle=getArguments();

    }

    @Override
    public void onClick(View v) {

        // Back and cancel both just dismiss, with no registration and no login callback.
        if (v == imBack) {
            dismissAllowingStateLoss();  
        }

        else if (v == btnSave) {
            // The save button keeps the guest id and recode as an image after login.
            doRegisterGuest(true);
        }

        else if (v == btnCancel) {
            dismissAllowingStateLoss();  
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

    	return false;
    }

    /**
     * The loading dialog's timeout listener is empty, so a timeout does nothing here. The loading
     * dialog is hidden on success and failure.
     */
    private void doRegisterGuest(final boolean isSaveImage) {

        ((PDSDKMainActivity)mActivity).showLoadingDialogFragment((String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")), new PDLoadingDialogFragment.TimeOutListener() {
			@Override
			public void dismiss(){

			}
		});

		// The account type is written into the bundle before the request, so it is present whether
		// the call succeeds or fails.
		bundle.putString("account_type", "guest_acc_type");

        PDRegisterRequest.RegistByDevice(mActivity, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase res) {
                PDLog.i("guest login success");
                ((PDSDKMainActivity)mActivity).hideLoadingDialogFragment();
                // The response data is turned back into JSON text, and DoLoginSuccess parses it
                // into fields.
                DoLoginSuccess(isSaveImage, res.getData().toString());
            }

            @Override
            public void onFailed(int statusCode, String message, Object res) {
                PDLog.e("guest login failed " + statusCode + " " + message);
                // The error handler runs while the loading dialog is still showing. For the two
                // no-certification codes it hides the dialog itself, so it is hidden twice.
                handleErrorCode(isSaveImage, statusCode, message, res);
                ((PDSDKMainActivity)mActivity).hideLoadingDialogFragment();

            }

        });
        
    }



    /**
     *游客登录成功,进行后续操作
     * @param isSaveImage 是否保存图片
     * @param res json
     */
    private void DoLoginSuccess(boolean isSaveImage, String res) {
        // Every key is read with getString, which throws when a key is missing. Fields read before
        // the missing key stay assigned, but no login is recorded and the caller gets
        // RESULT_CODE_FAIL with token "errorToken". For example, a missing "aas" leaves idcard
        // through certificate stored.
        try {
            JSONObject json = new JSONObject(res);
            Bundle bundleToMain = new Bundle();

            String uid = json.getString("id");
            String recode = json.getString("recode");
            // The account id is the fixed prefix plus the server id, so id "123" gives
            // "Guest_123". It is also used as the nickname.
            String accountId = "Guest_" + uid;
            String token = json.getString("token");
            String userid = json.getString("userid");
            AASInnercontants.idcard = json.getString("idcard");
            AASInnercontants.isRealName = json.getString("isRealName");
            AASInnercontants.regDateTime = json.getString("create");
            AASInnercontants.isAdUser = json.getString("isAdUser");
            AASInnercontants.certificate = json.getString("certificate");
            AASInnercontants.aas = json.getString("aas");


            bundleToMain.putString("token", token);
            bundleToMain.putString("userid", userid);
            bundleToMain.putString("account_id", accountId);
            bundleToMain.putString("nickname", accountId);
            // The login is recorded locally before the login callback fires, so listeners see it
            // stored.
            PDDBManager.getInstance().login(accountId, token, userid, "ACCOUNT", "guest_acc_type");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundleToMain);

            // With saving on, the image flow decides when the activity finishes. Otherwise it
            // finishes right after the callback.
            if (isSaveImage){
                doShowSaveImageConfirm(uid, recode);
            } else {
                mActivity.finish();
            }
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundleToMain = new Bundle();
            bundleToMain.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundleToMain);
        }

    }

    /**
     *游客登录,中断流程,进入实名认证
     */
    public void doShowGuestCertificate() {
        // Content type 1000 and the certification flag read by the error handler are put in the
        // bundle before switching fragments.
        isShowCertification = true;
        bundle.putInt("content_type", 1000);
        bundle.putString("certification_flag", certificate_flag);
        ((PDSDKMainActivity)mActivity).changeDialogFragment("PDSDKCertificationFragment", bundle);
    }

    /**
     * 游客显示保存图片
     *@param uid recode
     * <p>
     * 1.检查权限
     * 2.保存图片到本地
     * </p>
     */
    private void doShowSaveImageConfirm(String uid, String recode) {

        // Saved first so that saveGuestInfoToImage finds them on either path, immediate or after
        // the permission prompt.
        this.guestUID = uid;
        this.guestRecode = recode;
        // 检查权限
        boolean isPermissionDenied = ContextCompat.checkSelfPermission(mActivity, strSaveImagePermissionKey) == PackageManager.PERMISSION_DENIED;

        // 没权限时申请
        if (isPermissionDenied){
            // Requesting through the fragment delivers the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{strSaveImagePermissionKey}, nPermissionCode);
            // 用户同意授权和拒绝授权都会调用该回调 ,回调中若同意授权可保存相关信息
        } else {
            saveGuestInfoToImage();
            if (!isCertification){
                mActivity.finish();
            }
        }

    }

    /**
     * 权限回调
     *
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        Log.e("","");
        // Saves only if the write permission is in the answer and granted. A denial saves nothing
        // and shows no message.
        if (requestCode == nPermissionCode){
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(strSaveImagePermissionKey)) {//同意授权
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        saveGuestInfoToImage();
                    }
                }
            }
        }

        // The finish runs outside the request-code check, so any permission result finishes the
        // activity unless certification is in progress.
        if (!isCertification) {
            mActivity.finish();
        }


    }

    /**
     * 保存图片到本地
     */
    public void saveGuestInfoToImage() {

        //    加载图片
        Bitmap bitmap = ResourcesUtil.GetBitmapByName(mActivity, ResourcesUtil.getDrawable("pd_sdk_save_image"));

        // If the named drawable can't be loaded, nothing is saved and no error is reported.
        if (bitmap != null) {
            Code code = new Code();

            String zlgame = mActivity.getString(ResourcesUtil.getString("app_name"));

            //  若应用名未配置,使用默认游戏名作为图片文本
            if (TextUtils.isEmpty(zlgame)) {
                zlgame = mActivity.getString(ResourcesUtil.getString("pd_sdk_obvanix_game"));
            }
            // Combines the guest id, base bitmap, recode and game name into the bitmap that is
            // written out.
            Bitmap guestBitmap = code.createBitmap(guestUID, bitmap, guestRecode, zlgame);
            saveImageToGallery(mActivity, guestBitmap);
            // Only the base bitmap is recycled after building. The combined bitmap is left to the
            // save step.
            bitmap.recycle();
        }

    }

    /**
     *保存图片到图库
     * @param context 上下文
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
        // mkdir creates only this last folder level under the external storage root.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The file is named by the current time in milliseconds, so repeated saves don't overwrite
        // each other.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        // If writing fails, the stream is closed and the file is not put in the gallery.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Written as JPEG at quality 100, the highest setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        String imgpath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString() + "/Camera";
        File capturePath = new File(imgpath);
        if (!capturePath.exists()) {
            capturePath.mkdir();
        }


        // 其次把文件插入到系统图库
        try {
            // insertImage adds the written file to the media store. If the file can't be found,
            // the error is only printed and the scan broadcast is still sent.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                .fromFile(file)));
    }


    /**
     *处理注册异常/实名信息界面
     */
    private void handleErrorCode(boolean isSaveImage, int code, String message, Object data){

        // Codes not listed here do nothing, and the caller hides the loading dialog afterwards.
        switch (code){
            // 游客不需要实名时
            case 10111104:
            case 10111105:
                ((PDSDKMainActivity)mActivity).hideLoadingDialogFragment();

                break;

            //游客账号被禁用
            case 10111106:
                // The alert joins two tip strings with a comma. Its confirm action is empty, so
                // tapping it only closes the alert.
                PDLog.e("游戏需要激活,游客账号无法激活");
                PDConfirmAlertDialog dialog = new PDConfirmAlertDialog(mActivity);

                dialog.setMessage(mActivity.getString(ResourcesUtil.getString("pd_sdk_guest_activation_forbidden_tip1")) + "," + mActivity.getString(ResourcesUtil.getString("pd_sdk_guest_activation_forbidden_tip2")));
                dialog.setConfirm("确认", new PDConfirmAlertDialog.IOnConfirmListener(){
                    @Override
                    public void onConfirm(PDConfirmAlertDialog dialog){
                    }
                });
                dialog.show();

                break;

            //游客请求实名
            case 10111107:
                // Set before the image save below, so the save flow does not finish the activity
                // over the certification fragment.
                isCertification = true;
                // The error payload is cast to JSONObject for the flag and later read again as
                // JSON text for id and recode.
                certificate_flag = BaseMethod.getCertificationFlag((JSONObject) data);

                    doShowGuestCertificate();
                    // Certification is shown first, and then the image save reads id and recode
                    // from the same error payload. A parse error is logged and skips the image.
                    if (isSaveImage) {
                        try {
                            JSONObject guestJson = new JSONObject(data.toString());
                            doShowSaveImageConfirm(guestJson.getString("id"), guestJson.getString("recode"));
                        } catch (Exception e){
                            PDLog.e(e);
                        }
                    }


                break;
            default:
                break;

        }

    }

}
