/*
 * Shows the account user center as a dialog holding a WebView that loads a page on the user-center
 * domain, passing the logged-in user, device and in-game role as query parameters. onCreateView
 * runs initView, initData and initEvent in that order, because initEvent needs the WebView and the
 * login and device fields before it builds the URL. The page can open a file picker through
 * WebChromeClient callbacks, which park a ValueCallback until onActivityResult answers it. The
 * page can also call into the app through the "pd" JavaScript object. Those calls are re-posted
 * through the handler and acted on only while the WebView shows the user-center host; they then
 * either log out and switch to the login fragment or finish the host activity.
 */
package com.obvanix.pd.UI.Account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PDSDKUserCenterFragment extends BaseDialogFragment implements View.OnClickListener {
    private LinearLayout rootLayout;
    /**
     * Bound to the thread that creates the fragment; JSNotify posts through it so its work leaves
     * the JavaScript bridge thread. onDestroy sets it to null.
     */
    private Handler handler = new Handler();
    /**
     * 存储聚合基本信息
     */
    private Bundle mBundle;
    private WebView webView;
    /**
     * 保存游戏上下文
     */
    Activity context;

    /**
     * 用户信息
     */
    private String deviceId;
    private String mStrToken;
    private String mStrUserId;
    //响应上传文件
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-file callback from onShowFileChooser; onActivityResult answers it and clears
     * it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Request code shared by every chooser launch, checked in onActivityResult and
     * startActivityForResult.
     */
    private int FILECHOOSER_RESULTCODE = 1;

    public PDSDKUserCenterFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent layout before it is destroyed; the user fields,
        // handler and layout are cleared afterwards either way.
        if (webView != null) {
            if (rootLayout != null) {
                rootLayout.removeAllViews();
            }
            webView.removeAllViews();
            webView.destroy();
        }
        deviceId = null;
        mStrToken = null;
        mStrUserId = null;
        handler = null;
        rootLayout = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because layout inflation, the chooser launches, the cast in JSNotify and every
        // finish call go through this activity.
        context = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A cancelled or empty result becomes null so the page's callback still gets an
            // answer. For example, RESULT_CANCELED gives null, and the multi-file callback then
            // receives null rather than an empty array.
            Uri result = data == null || resultCode !=
                    Activity.RESULT_OK ? null : data.getData();
            if (null != mUploadMessage) {
                mUploadMessage.onReceiveValue(result);
                // Each callback is cleared once answered, so a later result is not delivered to a
                // stale request.
                mUploadMessage = null;
            }
            if (null != mFilePathCallback) {
                mFilePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
                mFilePathCallback = null;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_center_webview", context), container, false);
        initView(rootLayout);
        initData();
        initEvent();
        return rootLayout;
    }


    @Override
    public void onResume() {
        super.onResume();
        // WebView.onResume and onPause are forwarded so the page's pausable work, such as
        // animations, follows the fragment's lifecycle.
        webView.onResume();
    }

    @Override
    protected void initView(View view) {
        webView = (WebView) view.findViewById(ResourcesUtil.getId("pd_sdk_user_center_webview"));
    }

    @Override
    @SuppressLint("JavascriptInterface")
    protected void initEvent() {
        // Missing game info is replaced by an empty object so the getters below still run and the
        // URL can be built from its default fields.
        PDGanmeInfo mpdGanmeInfo = PDManager.getInstance().getPdGameInfo();
        if (mpdGanmeInfo == null) {
            mpdGanmeInfo = new PDGanmeInfo();
        }
        // The base URL is the user-center domain, then "/", then the profile key, with
        // action=index as the first query parameter, so every later parameter begins with "&".
        String strUrl = PDHttpContants.getUserCenterDomain() + "/" + PDHttpContants.getprofilekey() + "?action=index";
        StringBuffer urlBuffer = new StringBuffer(strUrl);
        // Server, role and party names are URL-encoded twice: a space becomes "+" and then "%2B",
        // and a "%" becomes "%25" and then "%2525". If a name is null, URLEncoder throws, and the
        // catch returns before the WebView is configured or loaded.
        try {
            // The token, user id and device id are appended raw and show as "null" if loadLoginAccount found
            // no logged-in account.
            urlBuffer.append("&").append("userid=").append(mStrUserId).append("&")
                    .append("device=").append(deviceId).append("&")
                    .append("token=").append(mStrToken).append("&")
                    .append("channelId=").append(mpdGanmeInfo.getChannelOid()).append("&")
                    .append("roleid=").append(mpdGanmeInfo.getRoleId()).append("&")
                    .append("rolelevel=").append(mpdGanmeInfo.getRoleLevel()).append("&")
                    .append("serverid=").append(mpdGanmeInfo.getServerId()).append("&")
                    .append("servername=").append(URLEncoder.encode(URLEncoder.encode(mpdGanmeInfo.getServerName(), "UTF-8"), "UTF-8")).append("&")
                    .append("gamename=").append(URLEncoder.encode(URLEncoder.encode(mpdGanmeInfo.getRolename(), "UTF-8"), "UTF-8")).append("&")
                    .append("balance=").append(mpdGanmeInfo.getBalance()).append("&")
                    .append("partyname=").append(URLEncoder.encode(URLEncoder.encode(mpdGanmeInfo.getPartyName(), "UTF-8"), "UTF-8")).append("&")
                    .append("viplevel=").append(mpdGanmeInfo.getVipLevel());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // createInstance must come before getInstance. Removing session cookies makes the page
        // start without a session cookie left over from an earlier visit.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        // JavaScript must be on for the "pd" bridge and the page's scripts; DOM storage serves the
        // page's own storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocusFromTouch();
        webView.getSettings().setSupportZoom(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        webView.getSettings().setUseWideViewPort(false);
        //缩放至屏幕的大小
        webView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every open fetch fresh data.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Every navigation is reloaded inside this WebView and reported as handled, so links never
        // leave for an external browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Once a page finishes, automatic image loading is switched back on if anything
                // had turned it off.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });
        if (urlBuffer != null) {
            PDLog.e("buffer :" + strUrl);
            webView.loadUrl(urlBuffer.toString());
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true commits to calling filePathCallback later; it waits in
                // mFilePathCallback until onActivityResult answers it. The chooser is launched
                // from the activity, not the fragment.
                mFilePathCallback = filePathCallback;
                context.startActivityForResult(Intent.createChooser(fileChooserParams.createIntent(), "File Chooser"), FILECHOOSER_RESULTCODE);
                return true;
            }

            // The openFileChooser overloads are not part of WebChromeClient's public API. Each
            // stores a single-Uri callback in mUploadMessage and starts a GET_CONTENT chooser with
            // the same request code.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                context.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            // This overload requests any MIME type, while the other two request images only.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                context.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                context.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
        });
        // Page script reaches JSNotify as the global "pd", for example pd.change() or pd.exit().
        webView.addJavascriptInterface(new JSNotify(), "pd");
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // When a chooser launch happens with a single-Uri callback pending, that callback is
        // answered at once with the outgoing intent's data and then cleared.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            Uri result = intent == null ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
        intent.getData();
    }

    @Override
    protected void initData() {
        // Arguments must be read before loadLoginAccount, which writes its error into this bundle.
        mBundle = getArguments();
        loadLoginAccount();
        deviceId = SystemUtils.getDeviceId(context);
        // Back finishes the whole host activity instead of only dismissing the dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                //KEYCODE_BACK
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    context.finish();
                    // Returning true consumes the back key so the dialog does not handle it as
                    // well.
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * 事件监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    private void loadLoginAccount() {
        List<PdAccBean> mAccBeanList;
        // A database error is logged and treated the same as having no accounts.
        try {
            mAccBeanList = PDDBManager.getInstance().getmPddbMaster().getAccList(1);
        } catch (Exception e) {
            PDLog.e(e);
            mAccBeanList = new ArrayList<>();
        }
        // With no accounts, failure is reported to the caller but the activity stays open, and the
        // user fields stay null.
        if (mAccBeanList.isEmpty()) {
            mBundle.putString("error", "请先登录");
            PDReflectResult.callBackUserCenter(ResultCode.RESULT_CODE_FAIL, mBundle);

        } else {
            // Only the first account is checked, and only state 1 supplies the token and user id;
            // any other state reports failure and finishes the activity.
            if (mAccBeanList.get(0).getmState() == 1) {
                mStrToken = mAccBeanList.get(0).getmToken();
                mStrUserId = mAccBeanList.get(0).getmUserID();
            } else {
                mBundle.putString("error", "请先登录");
                PDReflectResult.callBackUserCenter(ResultCode.RESULT_CODE_FAIL, mBundle);
                context.finish();
            }
        }
    }

    /**
     * Stores the bundle as arguments, which initData reads back, and applies the dialog style
     * named in resources.
     */
    public static PDSDKUserCenterFragment newInstance(Bundle bundle) {
        PDSDKUserCenterFragment fragment = new PDSDKUserCenterFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_dialog_center_fragment"));
        return fragment;
    }


    /**
     * Returns true when the WebView's current URL matches the user-center domain in host and
     * scheme, compared case-insensitively; path, port and query are ignored. For example, the same
     * host reached over a different scheme gives false. It reads the WebView, so it runs inside
     * the posted runnables rather than on the bridge thread.
     */
    private boolean isUserCenterPage() {
        if (webView == null || webView.getUrl() == null) {
            return false;
        }
        Uri page = Uri.parse(webView.getUrl());
        Uri base = Uri.parse(PDHttpContants.getUserCenterDomain());
        return page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme());
    }

    /**
     * Exposed to page script as "pd". Its methods are invoked off the main thread, so each one
     * posts its work to handler before touching the WebView, the activity or the dialog.
     */
    public class JSNotify {
        @JavascriptInterface
        public void change() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isUserCenterPage()) {
                        return;
                    }
                    // The session is ended first; then content_type 1002 goes into the shared
                    // bundle for the login spinner fragment, and this dialog is dismissed. The
                    // cast requires the host to be a PDSDKMainActivity.
                    PDManager.getInstance().logout(context);
                    mBundle.putInt("content_type", 1002);
                    ((PDSDKMainActivity) context).changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
                    dismiss();
                }
            });
        }

        @JavascriptInterface
        public void exit() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isUserCenterPage()) {
                        return;
                    }
                    // Closes the whole host activity, as the back key does.
                    context.finish();
                }
            });
        }
    }

}
