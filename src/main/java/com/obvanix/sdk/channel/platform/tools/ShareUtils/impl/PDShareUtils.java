/*
 * Shares content described by a JSON string in one of two ways: through a channel class found by
 * reflection, or through the built-in WeChat, Weibo and QQ SDK clients. init must run first. It
 * stores the channel object and sets two static flags from the config's share flag and from
 * whether the channel class has a doShare(Activity, String) method. doShare then either calls that
 * channel method or runs doPlatformShare, which reads app keys, builds SDK clients in checkInit,
 * parses the JSON into the static myPdShareInfo and picks a platform. SDK results come back to the
 * PDShareCallBack methods at the end, which report SUCCESS, FAILED or CANCEL to
 * PlatformCallbackHandle.
 */
package com.obvanix.sdk.channel.platform.tools.ShareUtils.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.bean.PDShareInfo;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.bean.ShareAdapter;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.bean.ShareItem;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.interfaces.PDShareCallBack;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.interfaces.ShareInterfaces;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.tools.Constants;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.tools.PlatformShareProvider;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.tools.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Acts as its own PDShareCallBack; checkInit installs this singleton as the receiver for every SDK
 * result it wires up.
 */
public class PDShareUtils implements ShareInterfaces ,PDShareCallBack {

    /**
     * Replaced by a new object on each doPlatformShare call and read by every share method, so it
     * always holds the latest request only.
     */
    public static PDShareInfo myPdShareInfo;
    private GridView mGrideview;
    private Context mContext;
    /**
     * Same object as mContext; used to show the chooser dialog, to post toasts to the UI thread
     * and as the Activity for the Tencent calls.
     */
    private Activity myActivty;
    /**
     * Filled by chooseplatform; the click listener reads an item back by its grid position.
     */
    private LinkedList<ShareItem> list;
    private Dialog mydialog;

    /**
     * Reloaded from channel params on each doPlatformShare call; checkInit refuses to continue
     * when any of the three is null.
     */
    private  String SINA_APPID;
    private  String WECHAT_APPKEY;
    private  String QQ_APPID;
    /**
     * Both static clients are rebuilt on every checkInit call, so each built-in share uses clients
     * made with the keys read for that share.
     */
    private static Tencent mTencent;
    private static IWXAPI api;

    /**
     * Built only the first time checkInit sees it null; the singleton keeps it for later shares.
     */
    private IWBAPI mWBAPI;
    /**
     * Eager singleton; the private constructor means getInstance is the only way to reach the
     * shared fields.
     */
    private static final PDShareUtils ourInstance = new PDShareUtils();

    /**
     * Set by init and used as the target object when the channel's doShare is invoked by
     * reflection.
     */
    private static ChannelAccessible mChannelAccessible;
    /**
     * Fully qualified class name probed for a doShare(Activity, String) method, both in init and
     * on each doShare call.
     */
    private static String GAMEACCESSIMPPKGNAME = "com.obvanix.sdk.platform.impl.ChannelAccessImpl";

    /**
     * Stays null until checkInit runs and sets it to this singleton; the QQ listener, the dialog
     * cancel handler and the WeChat send paths all report through it.
     */
    private static PDShareCallBack mPdShareCallback  = null;

    /**
     * Both flags start true and init can only clear them, never set them back, so a disabled state
     * lasts for the life of the process.
     */
    private static boolean isNeedShare = true ;
    private static boolean isNeedChannelShare = true ;

    public static PDShareUtils getInstance() {
        return ourInstance;
    }

    private PDShareUtils() {
    }

    /**
     * Runs the built-in share path: keys, then checkInit, then JSON parsing, then dispatch. Each
     * step that fails logs and returns without calling any share callback, so the caller gets no
     * result in those cases.
     */
    public void  doPlatformShare(Activity activty, String json){


        PlatformLog.d("这是默认分享");
        mContext = activty;
        myActivty  = activty;

        try {

            // getChannelParam may throw; any exception here stops the share before checkInit runs.
            SINA_APPID = PlatformConfig.getChannelParam("sina_key");
            WECHAT_APPKEY = PlatformConfig.getChannelParam("wx_key");
            QQ_APPID =PlatformConfig.getChannelParam("qq_key");

            //Constants 类用于存储公共信息
            Constants.setSinaAppid(SINA_APPID);
            // This must come before checkInit, which builds the Weibo AuthInfo from
            // Constants.getSinaAppid() rather than from the SINA_APPID field.
            Constants.setWechatAppkey(WECHAT_APPKEY);
            Constants.setQqAppid(QQ_APPID);

        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("get doShare param error ,cancel share");
            return ;
        }

        //进行初始化操作,如果需要
        if(!checkInit()) {
            PlatformLog.e("init share error,cancal share");
            return  ;
        }

        //获取分享信息中的相关信息
        myPdShareInfo = new PDShareInfo();
        JSONObject jsonObject;

        try {

            // getString and getInt throw when a key is missing, so all six keys are needed even
            // where a platform ignores some; for example, a text share whose JSON lacks "Url" is
            // aborted. myPdShareInfo has already been replaced, so a failed parse leaves it partly
            // filled.
            jsonObject = new JSONObject(json);
            myPdShareInfo.setText(jsonObject.getString("Text"));
            myPdShareInfo.setTitle(jsonObject.getString("Title"));
            myPdShareInfo.setUrl(jsonObject.getString("Url"));
            myPdShareInfo.setImagePath(jsonObject.getString("ImagePath"));
            myPdShareInfo.setShareType(jsonObject.getInt("shareType"));
            myPdShareInfo.setSharePlatform(jsonObject.getInt("sharePlatform"));

        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("解析分享json失败,分享失败");
            return;
        }


        //判断分享的平台，执行分享功能
        doPlatformshare();


        return ;
    }

    /**
     * If sharing is on and init found the channel method, findMethod is checked again with the
     * real arguments; when that check fails now, neither path runs and no callback is sent. The
     * fallback to doPlatformShare happens only when init has cleared isNeedChannelShare.
     */
    @Override
    public void  doShare(Activity activty, String json) {

        //先判断是否需要分享功能
        if(isNeedShare) {
            //有渠道分享实现时，直接调用渠道分享功能
            if(isNeedChannelShare) {
                if(ClassUtils.findMethod(GAMEACCESSIMPPKGNAME,"doShare",new Object[] {activty,json} , Activity.class , String.class )) {

                    // The channel object is null when init received null; the reflective call is
                    // skipped and only a log line is written.
                    if(mChannelAccessible == null) {
                        PlatformLog.e("mChannelAccessible is null ");
                        return ;
                    }

                    ClassUtils.invokeMethodOnExistObject(mChannelAccessible ,GAMEACCESSIMPPKGNAME ,"doShare" , new Object[] { activty , json} , Activity.class , String.class);
                }



            }else { //没有渠道分享实现时，使用基础分享功能进行分享

                doPlatformShare(activty , json);
                return ;



            }
        }else {
            PlatformLog.d("don't need share");
        }



    }

    /**
     * platformConfig and its share flag must be non-null, because equals is called on the flag.
     * Only the exact string "1" enables sharing; "0", "true" or any other value disables it for
     * the process.
     */
    @Override
    public void init(Activity activity, PlatformConfig platformConfig, ChannelAccessible channelAccessible) {
        PlatformLog.d("PDShareUtils init->start");

        mChannelAccessible = channelAccessible;

        //先判断配置中是否需要进行分享功能
        if(platformConfig.getShareFlag().equals("1")) {
            //判断是否有渠道分享功能
            PlatformLog.d("doShare need do ,check channel imp");
            // The probe passes an empty string as a sample argument; when no matching method
            // exists, later shares use the built-in SDK path.
            if(!ClassUtils.findMethod(GAMEACCESSIMPPKGNAME,"doShare", new Object[] { activity ,"" } ,Activity.class ,String.class )) {
                //没有找到渠道分享功能的实现，使用默认基础分享功能
                PlatformLog.d("没有渠道分享实现,使用基础分享功能");
                isNeedChannelShare = false;

            }


        }else{
            PlatformLog.d("分享功能已经禁用!");
            isNeedShare = false ;
        }



    }

    /**
     * In built-in mode this forwards activity results so the QQ SDK can deliver them to mListener
     * and Weibo can deliver them to mWbShareCallback. Each client is skipped while checkInit has
     * not yet created it.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        //当不进行默认分享时,不执行此回调方法
        if(isNeedShare) {
            if(!isNeedChannelShare) {
                if (mTencent != null) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
                }

                //进行sinaweibo的回调处理
                if (mWBAPI != null) {
                    if (mWbShareCallback != null) {
                        mWBAPI.doResultIntent(data, mWbShareCallback);
                    }
                }
            }
        }
    }


    /**
     * Dispatches on sharePlatform: 0 chooser, 1 WeChat friend, 2 WeChat Moments, 3 Weibo, 5 QQ, 6
     * QQ Zone. Any other code, such as 4, matches no case and returns without a callback.
     */
    public void doPlatformshare() {

        //0:全部 1:微信 2:朋友圈 3:微博 5:QQ 6:QQ空间
        switch (myPdShareInfo.getSharePlatform()) {
            // Code 0 shows the chooser instead of sharing directly; the actual share starts from
            // the item click.
            case 0:
                doallshare();
                break;

            case 1:
                dowechat();
                break;

            case 2:
                dowechatmoments();
                break;

            case 3:
                dosina();
                break;
            case 6:
                doqqZoneShare();
                break;

            case 5:
                doqq();
                break;



        }

    }

    /**
     * 弹出分享平台选择面板
     */
    private void doallshare() {

        chooseplatform();

    }

    /**
     * Builds a dialog whose grid offers Weibo, WeChat and WeChat Moments, in that order; QQ is not
     * listed.
     */
    private void chooseplatform() {
        if (myActivty == null) {
            Log.e("sdk_yyb", "myActivty is null");
            return ;
        }

        //先弹出选择分享平台的dialog
        mydialog = new Dialog(myActivty, ResourcesUtil.getStyle("pd_platform_share_choose_platform_dialog"));
        // Layout, style, drawables, strings and view ids are all looked up by resource name
        // through ResourcesUtil, so these names must exist in the host app's resources.
        View contentview = LayoutInflater.from(myActivty)
                .inflate(ResourcesUtil.getLayout("pd_platform_share_choose_platform"), null);
        mydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mydialog.setContentView(contentview);
        mGrideview = (GridView) contentview.findViewById(ResourcesUtil.getId("pd_share_grideview"));
        list = new LinkedList<>();

        //放微博
        ShareItem sinaItem = new ShareItem();
        sinaItem.setPhoto(ResourcesUtil.getDrawable("pd_platfrom_share_sina"));
        sinaItem.setName(ResourcesUtil.getString("pd_platform_share_sina_name"));
        list.add(sinaItem);

        ShareItem wxItem = new ShareItem();
        wxItem.setPhoto(ResourcesUtil.getDrawable("pd_platform_share_wechat"));
        wxItem.setName(ResourcesUtil.getString("pd_platform_share_wx_name"));
        list.add(wxItem);

        ShareItem wxpyqItem = new ShareItem();
        wxpyqItem.setPhoto(ResourcesUtil.getDrawable("pd_platform_share_wechatmoments"));
        wxpyqItem.setName(ResourcesUtil.getString("pd_platform_share_wx_pyq_name"));
        list.add(wxpyqItem);

        ShareAdapter myadapter = new ShareAdapter(list, mContext);

        mGrideview.setAdapter(myadapter);
        mGrideview.setOnItemClickListener(shareonItemClick);
        mydialog.setCancelable(true);
        // The back key cancels the dialog and fires the cancel listener below; a touch outside
        // does not close it.
        mydialog.setCanceledOnTouchOutside(false);
        mydialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Bundle bundle = new Bundle();
                // The code 2 is ignored further on; onCancel in this class reports CANCEL whatever
                // code it receives.
                mPdShareCallback.onCancel(2, "分享取消");
            }
        });

        mydialog.show();

    }

    /**
     * Works out the chosen platform by comparing the tapped item's drawable id with the three icon
     * ids, not by its position. dismiss does not fire the dialog's cancel listener, so a tap never
     * also reports a cancel.
     */
    private AdapterView.OnItemClickListener shareonItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mydialog.dismiss();
            int imgid = list.get(position).getPhoto();
            if (imgid == ResourcesUtil.getDrawable("pd_platfrom_share_sina")) {
                dosina();
            } else if (imgid == ResourcesUtil.getDrawable("pd_platform_share_wechat")) {
                dowechat();
            } else if (imgid == ResourcesUtil.getDrawable("pd_platform_share_wechatmoments")) {
                dowechatmoments();
            }

        }
    };

    /**
     * Sends only req_type 5 and the local image path; the title, text and URL from the request are
     * not passed. The result reaches mListener.
     */
    private void doqq() {
        if (mTencent == null) {
            PlatformLog.e("mTencet is null");
            return ;
        }

        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl",myPdShareInfo.getImagePath());
        mTencent.shareToQQ(myActivty,params,mListener);
        return ;

    }

    //分享到qzone
    private void doqqZoneShare() {
        if (mTencent == null) {
            PlatformLog.e("mTencet is null");
            return ;
        }

        // Builds a Qzone publish request with title, summary and a one-item image list that holds
        // the local image path, using req_type 3.
        final Bundle params = new Bundle();
        params.putInt("req_type", 3);
        params.putString("title", myPdShareInfo.getTitle());
        params.putString("summary",  myPdShareInfo.getText());
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(myPdShareInfo.getImagePath());
        params.putStringArrayList("imageUrl", imageUrls);
        mTencent.publishToQzone(myActivty, params, mListener);
        return ;
    }


    /**
     * 是否能够顺利初始化环境
     * @return
     */
    private boolean checkInit() {


        // A missing WeChat or Weibo key shows a toast and stops the share; no share callback is
        // sent.
        if(WECHAT_APPKEY == null || SINA_APPID == null) {
            Toast.makeText( mContext,"调用分享时,基础数据为空,请检查配置参数" , Toast.LENGTH_LONG).show();
            return false ;
        }

        //配置qq分享环境
        if(QQ_APPID != null) {

            mTencent = Tencent.createInstance(QQ_APPID, mContext
                    .getApplicationContext());
        }else {
            Toast.makeText( mContext,"调用分享时,基础数据为空,请检查配置参数" , Toast.LENGTH_LONG).show();
            return false ;

        }

        //配置微信分享环境
        api = WXAPIFactory.createWXAPI(mContext, WECHAT_APPKEY);
        // A false return from WeChat registration ends initialisation with no toast or callback.
        if (!api.registerApp(WECHAT_APPKEY)) {
            return false;
        }


        if(mPdShareCallback == null) {
            mPdShareCallback = this ;
        }



        //配置新浪分享环境
        if(mWBAPI == null) {

            //sina weibo初始化
            AuthInfo authInfo = new AuthInfo(mContext, Constants.getSinaAppid(), "https://api.weibo.com/oauth2/default.html","all");
            // The Weibo client is registered only once; later calls reuse it even if the Weibo key
            // in the config has changed.
            mWBAPI = WBAPIFactory.createWBAPI(mContext);
            mWBAPI.registerApp(mContext , authInfo);

        }



        // Hands this object to the app's WXEntryActivity through a static method called by
        // reflection, so results that WeChat delivers to that activity reach onComplete, onError
        // or onCancel here. Weibo results are wired to this object the same way.
        SetWXCallBack(this);
        SetSinweiboCallBack(this);


        return true ;

    }

    //新浪微博回调功能
    private WbShareCallback mWbShareCallback;
    /**
     * Wraps the given PDShareCallBack as a Weibo callback that maps complete, error and cancel to
     * codes 0, -1 and -2. A null argument leaves any earlier wrapper in place.
     */
    private void SetSinweiboCallBack(final PDShareCallBack pdShareCallBack) {

        if (pdShareCallBack == null) {
            return;
        }

        mWbShareCallback = new WbShareCallback() {
            @Override
            public void onComplete() {
                pdShareCallBack.onComplete(0, "分享成功");

            }

            @Override
            public void onError(com.sina.weibo.sdk.common.UiError uiError) {
                pdShareCallBack.onError(-1, "分享失败");
            }

            @Override
            public void onCancel() {
                pdShareCallBack.onCancel(-2, "分享取消");
            }
        };
    }


    //设置微信的回调方法
    private void SetWXCallBack(PDShareCallBack pdShareCallBack) {

                /**
                 * wxapi 包名
                 */
                String name = mContext.getPackageName() + ".wxapi.WXEntryActivity";

                /**
                 * 静态方法调用
                 */
                ClassUtils.invokeStaticMethod(name, "setMypdShareCallback", new Object[] { pdShareCallBack }, PDShareCallBack.class);
    }

    //QQ分享回调
    private IUiListener mListener = new IUiListener() {
        // The QQ listener drops the SDK's result object and error details and reports only the
        // outcome through mPdShareCallback.
        @Override
        public void onComplete(Object o) {
            mPdShareCallback.onComplete(0, "分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            mPdShareCallback.onError(-1, "分享失败");
        }

        @Override
        public void onCancel() {
            mPdShareCallback.onCancel(-2, "分享取消");
        }
    };

    //sina Weibo share img and text
    private void dosina() {

        // The message always carries the text. The image is added only when the file exists; a
        // missing file is logged and the share goes on with text alone.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        //text
        TextObject t = new TextObject();
        t.text = myPdShareInfo.getText();
        weiboMessage.textObject = t;

        //img
        String path = myPdShareInfo.getImagePath();
        Bitmap bitmap = null ;
        File file = new File(myPdShareInfo.getImagePath());
        if(!file.exists()) {
            PlatformLog.e("图片文件不存在！path"+ path );
        }else {
            ImageObject imgObject = new ImageObject();
            bitmap = BitmapFactory.decodeFile(path);
            imgObject.setImageData(bitmap);
            weiboMessage.imageObject = imgObject;
        }

        //link shareType :1:text;2:img;3:webpage;5:music;6:video      webpage
        if(myPdShareInfo.getShareType() == 3) {
            // The webpage part is added only for shareType 3 and uses the request's URL and text.
            WebpageObject webpageObjcet = new WebpageObject();
            // Each share gets a fresh random identifier.
            webpageObjcet.identify = UUID.randomUUID().toString();
            webpageObjcet.actionUrl = myPdShareInfo.getUrl();
            webpageObjcet.defaultText = myPdShareInfo.getText();
            weiboMessage.mediaObject = webpageObjcet;

        }

        // When the Weibo client was never created, nothing is sent and no result is reported.
        if(mWBAPI != null) {

            if(!mWBAPI.isWBAppInstalled()) {
                Toast.makeText(mContext, ResourcesUtil.getString("pd_sdk_show_toast_share_no_install_webo"), Toast.LENGTH_SHORT).show();
                // If the Weibo app is missing, a toast is shown and a cancel goes through the
                // Weibo wrapper, which ends up as CANCEL in this class.
                if(mPdShareCallback != null) {
                    mWbShareCallback.onCancel();
                }
            }else {
                mWBAPI.shareMessage(weiboMessage, true);
            }

        }

    }

    /**
     * Shares to a WeChat chat by passing 1 to the builders. shareType 2 image, 3 webpage, 1 text,
     * 6 video and 5 music have handlers; any other type does nothing. If WeChat is not installed,
     * a toast is posted to the UI thread and no callback is sent.
     */
    private void dowechat() {

        if(!api.isWXAppInstalled()){
            myActivty.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_platform_toast_wehchat_no_install")),
                            Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        //分享到微信好友（文本，图片，网页，音乐，视频）
        switch (myPdShareInfo.getShareType()) {
            case 2:
                wx_imgage_share(1);
                break;
            case 3:
                wx_webpage_share(1);
                break;
            case 1:
                wx_text_share(1);
                break;
            case 6:
                wx_video_share(1);
                break;
            case 5:
                wx_music_share(1);
                break;

        }

    }

    /**
     * Same checks and type switch as dowechat, but passes 2 so each builder targets the Moments
     * timeline.
     */
    private void dowechatmoments() {
        if(!api.isWXAppInstalled()){
            myActivty.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mContext.getString(ResourcesUtil.getString("pd_sdk_platform_toast_wehchat_no_install")),
                            Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        switch (myPdShareInfo.getShareType()) {
            case 2:
                wx_imgage_share(2);
                break;
            case 3:
                wx_webpage_share(2);
                break;
            case 1:
                wx_text_share(2);
                break;
            case 6:
                wx_video_share(2);
                break;
            case 5:
                wx_music_share(2);
                break;
        }
    }

    //share text
    private void wx_text_share(int isInFriendCircle) {
        // 初始化一个WXTextObject对象
        WXTextObject wxtextobject = new WXTextObject();
        // The same text is used as both the object text and the message description.
        wxtextobject.text = myPdShareInfo.getText();

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxtextobject;
        msg.description = myPdShareInfo.getText();

        //构造一个Req
        SendMessageToWX.Req wxreq = new SendMessageToWX.Req();

        //transaction字段用来标识一个唯一的请求
        wxreq.transaction = buildTransaction("text");
        wxreq.message = msg;
        // The argument 1 selects a chat and 2 the timeline; any other value leaves the request's
        // default scene.
        if (isInFriendCircle == 1) {
            wxreq.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (isInFriendCircle == 2) {
            wxreq.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        // A false return means the request was not handed to WeChat and is reported as an error.
        // On success the outcome arrives later through the WXEntryActivity hook set in checkInit.
        if(!api.sendReq(wxreq)) {

            mPdShareCallback.onError(2, "分享失败");

        }
    }


    /**
     * Needs an existing image file; otherwise it shows a toast with the path and returns without a
     * callback. When both version checks pass, WeChat gets a content URI; otherwise it gets the
     * raw file path.
     */
    private void wx_imgage_share(int isInFriendCircle) {

        String imgpath = myPdShareInfo.getImagePath();

        File file = new File(myPdShareInfo.getImagePath());
        if(!file.exists()){
            String show_data = mContext.getString(ResourcesUtil.getString("pd_sdk_show_toast_share_no_image"));
            Toast.makeText(mContext, show_data + " path = " + myPdShareInfo.getImagePath(), Toast.LENGTH_LONG).show();
            return;
        }
        WXImageObject imgObj = new WXImageObject();
        //适配Android N,使用新的分享方式
        if(checkVersionValid(mContext) && checkAndroidNotBelowN()) {
            // The authority is the app package plus ".PlatformShareProvider", so the provider must
            // be registered under that exact authority for the URI to resolve.
            Uri mImageUri = PlatformShareProvider.getUriForFile(mContext, mContext.getPackageName() + ".PlatformShareProvider", file);
            // Grants read access on the URI to the WeChat package so the other app can open the
            // file.
            mContext.grantUriPermission("com.tencent.mm", mImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imgObj.setImagePath(mImageUri.toString());

        }else {
            imgObj.setImagePath(imgpath);
        }
        Bitmap bmp = BitmapFactory.decodeFile(imgpath);
        // The thumbnail is forced to 80 by 80 pixels whatever the source shape, so a 1920 by 1080
        // image is squashed rather than cropped.
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 80, 80, true);

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = myPdShareInfo.getTitle();
        msg.description = myPdShareInfo.getText();
        msg.mediaObject = imgObj;

        msg.thumbData = Util.bmpToByteArray(thumb, true);

        // The result of checkArgs is not used, and the serialized bundle is thrown away, so
        // neither call stops the send.
        msg.mediaObject.checkArgs();
        msg.mediaObject.serialize(new Bundle());

        SendMessageToWX.Req wxreq = new SendMessageToWX.Req();
        wxreq.transaction = buildTransaction("img");
        wxreq.message = msg;
        if (isInFriendCircle == 1) {
            wxreq.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (isInFriendCircle == 2) {
            wxreq.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        if(!api.sendReq(wxreq)) {
            mPdShareCallback.onError(2, "分享失败");

            wxreq.checkArgs();
            wxreq.toBundle(new Bundle());
        }

    }

    /**
     * 检查当前系统的版本是否支持
     */
    public boolean checkVersionValid(Context context) {
            if(api.getWXAppSupportAPI()>= 0x27000D00){
                return true;
            }else{

                return false;
            }
    }

    /**
     * 判断安卓版本是否为7.0及以上
     * Build.VERSION_CODES 库文件中包含的Android Version值
     *
     * N = 24
     */
    public boolean checkAndroidNotBelowN() {
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){  //24
                return true;
            }else{
                return false;
            }
    }
    /**
     * Shares a URL but still needs the image file for the thumbnail; a missing image stops the
     * share with a toast and no callback. The full bitmap is recycled once its thumbnail exists.
     */
    private void wx_webpage_share(int isInFriendCircle) {
        String imgpath = myPdShareInfo.getImagePath();

        File file = new File(myPdShareInfo.getImagePath());
        if(!file.exists()){
            String show_data = mContext.getString(ResourcesUtil.getString("pd_sdk_show_toast_share_no_image"));
            Toast.makeText(mContext,show_data+" path = "+myPdShareInfo.getImagePath(), Toast.LENGTH_LONG).show();
            return;
        }

        //初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = myPdShareInfo.getUrl();
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = myPdShareInfo.getTitle();
        msg.description = myPdShareInfo.getText();

        Bitmap bmp = BitmapFactory.decodeFile(imgpath);
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 80, 80, true);
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        //释放bmp的内存空间
        bmp.recycle();

        //校验WXMediaMessage中包含的信息格式是否符合要求
        msg.mediaObject.checkArgs();
        msg.mediaObject.serialize(new Bundle());

        SendMessageToWX.Req wxreq = new SendMessageToWX.Req();

        wxreq.transaction = buildTransaction("webpage");
        wxreq.message = msg;

        if (isInFriendCircle == 1) {
            wxreq.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (isInFriendCircle == 2) {
            wxreq.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        if( !api.sendReq(wxreq) ) {
            mPdShareCallback.onError(2, "分享失败");


            wxreq.checkArgs();
            wxreq.toBundle(new Bundle());
        }

    }

    //音乐分享
    private void wx_music_share(int isInFriendCircle) {

        String imgpath = myPdShareInfo.getImagePath();
        File file = new File(myPdShareInfo.getImagePath());
        if(!file.exists()){
            String show_data = mContext.getString(ResourcesUtil.getString("pd_sdk_show_toast_share_no_image"));
            Toast.makeText(mContext,show_data+" path = "+myPdShareInfo.getImagePath(), Toast.LENGTH_LONG).show();
            return;
        }
        //初始化一个WXMusicObject
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = myPdShareInfo.getUrl();

        //用WXMusicObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = myPdShareInfo.getTitle();
        msg.description = myPdShareInfo.getText();

        Bitmap bmp = BitmapFactory.decodeFile(imgpath);
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 80, 80, true);

        msg.thumbData = Util.bmpToByteArray(thumb, true);

        //释放bmp的内存空间
        bmp.recycle();
        thumb.recycle();

        SendMessageToWX.Req wxreq = new SendMessageToWX.Req();
        wxreq.transaction = buildTransaction("music");
        wxreq.message = msg;
        if (isInFriendCircle == 1) {
            wxreq.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (isInFriendCircle == 2) {
            wxreq.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        if( !api.sendReq(wxreq)) {
            mPdShareCallback.onError(2, "分享失败");

            wxreq.checkArgs();
            wxreq.toBundle(new Bundle());
        }

    }

    /**
     * Uses the request URL as the video URL and, like the other media builders, needs the image
     * file for an 80 by 80 thumbnail.
     */
    private void wx_video_share(int isInFriendCircle) {

        String imgpath = myPdShareInfo.getImagePath();

        File file = new File(myPdShareInfo.getImagePath());
        if(!file.exists()){
            String show_data =  mContext.getString(ResourcesUtil.getString("pd_sdk_show_toast_share_no_image"));
            Toast.makeText(mContext,show_data+" path = "+myPdShareInfo.getImagePath(), Toast.LENGTH_LONG).show();
            return;
        }

        //初始化一个WXVideoObject 对象
        WXVideoObject videoObject = new WXVideoObject();
        videoObject.videoUrl = myPdShareInfo.getUrl();
        //用WXVideoObject对象初始化一个WXMediaMessage对象
        WXMediaMessage wxMediaMessage = new WXMediaMessage(videoObject);
        //设置属性
        wxMediaMessage.title = myPdShareInfo.getTitle();
        wxMediaMessage.description = myPdShareInfo.getText();

        Bitmap bmp = BitmapFactory.decodeFile(imgpath);
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 80, 80, true);
        wxMediaMessage.thumbData = Util.bmpToByteArray(thumb,true);
        bmp.recycle();

        //构造Req
        SendMessageToWX.Req wxreq = new SendMessageToWX.Req();
        wxreq.transaction = buildTransaction("video");
        wxreq.message = wxMediaMessage;
        if (isInFriendCircle == 1) {
            wxreq.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (isInFriendCircle == 2) {
            wxreq.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        if( !api.sendReq(wxreq)) {
            mPdShareCallback.onError(2, "分享失败");

            wxreq.checkArgs();
            wxreq.toBundle(new Bundle());
        }

    }

    /**
     * Builds a request tag from the type and the current time in milliseconds; for example, "text"
     * at time 12345 gives "text12345", and a null type gives just the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }



    /****************************PDShareCallBack回调逻辑*******************************/
    @Override
    public void onComplete(int ok, String s) {

        // The three callback methods ignore both the code and the message, so onError(2, ...) and
        // onError(-1, ...) both report FAILED; only which method is called decides the result.
        PlatformCallbackHandle.callBackShare(Result.SUCCESS);
    }

    /**
     * Every failure path from QQ, Weibo and WeChat sends ends here.
     */
    @Override
    public void onError(int ok, String s) {

        PlatformCallbackHandle.callBackShare(Result.FAILED);
    }

    /**
     * Reached from the chooser dialog's cancel, from QQ and Weibo cancels, and from the
     * missing-Weibo-app case.
     */
    @Override
    public void onCancel(int ok, String s) {

        PlatformCallbackHandle.callBackShare(Result.CANCEL);
    }


}
