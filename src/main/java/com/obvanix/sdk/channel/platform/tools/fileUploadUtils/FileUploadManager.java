/*
 * Singleton that passes a game log file path to GameUploadUtils and relays the result to
 * PlatformCallbackHandle. On success it sends the returned log URL; on failure it sends a JSON
 * string holding the code and message.
 */
package com.obvanix.sdk.channel.platform.tools.fileUploadUtils;

import android.content.Context;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.fileUploadUtils.callback.GameLogUploadCallback;
import com.obvanix.sdk.channel.platform.tools.fileUploadUtils.utils.GameUploadUtils;

import org.json.JSONObject;

public class FileUploadManager {
    private static FileUploadManager ourInstance = new FileUploadManager();

    private FileUploadManager() {
    }
    private Context mContext;
    public static FileUploadManager getInstance() {
        return ourInstance;
    }

    public void UploadGameLog(Context context, String filePath){
        GameUploadUtils.handleGameLog(context, filePath, new GameLogUploadCallback() {
            @Override
            public void onSuccess(int code,String gameLogUrl) {
                PlatformCallbackHandle.callBackGameLogUpload(Result.SUCCESS,gameLogUrl);
            }

            // callBackGameLogUpload takes only a result and a string, so the failure code travels
            // inside the JSON text, e.g. {"code":3,"msg":"x"}; on success the code is dropped.
            @Override
            public void onFailed(int code,String extraMsg) {
                JSONObject ext = new JSONObject();
                try {
                    ext.put("code", code);
                    ext.put("msg", extraMsg);
                }catch (Exception e){
                    e.printStackTrace();
                }
                PlatformCallbackHandle.callBackGameLogUpload(Result.FAILED,ext.toString());

            }
        });
    }

}
