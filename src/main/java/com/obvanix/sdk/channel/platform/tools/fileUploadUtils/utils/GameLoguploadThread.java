/*
 * Runs on its own thread to pack a list of log files into one zip, post it with a fixed form
 * parameter through HttpFileUtils, and report the result on the callback given to the constructor.
 * A zip of 10 MiB or more is not sent. A reply whose JSON "success" flag is true gives
 * onSuccess(0) and deletes the zip, and every other outcome gives onFailed(4). Exceptions are
 * caught inside run, so the callback is still called when zipping, the upload or parsing fails.
 */
package com.obvanix.sdk.channel.platform.tools.fileUploadUtils.utils;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.fileUploadUtils.callback.GameLogUploadCallback;
import com.obvanix.sdk.channel.platform.tools.fileUploadUtils.network.HttpFileUtils;
import com.obvanix.sdk.mbi.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameLoguploadThread extends Thread{
	private String formfiledir;
	private ArrayList<File> gameLogfiles;
	private String targetZipfile;
	/**
	 * Built only inside run and keyed by the zip's file name, which is the map handed to
	 * HttpFileUtils.httpPostFile.
	 */
	private Map<String, File> files;
	private GameLogUploadCallback gameLogUploadCallback;

	public GameLoguploadThread(ArrayList<File> gameLogfiles,
			String targetZipfile,GameLogUploadCallback gameLogUploadCallback) {
		this.gameLogfiles = gameLogfiles;
		this.targetZipfile = targetZipfile;
		this.gameLogUploadCallback = gameLogUploadCallback;
	}

	public void run() {

		try {
			File targetZip = new File(this.targetZipfile);
			// A leftover zip with the same name is removed so old content cannot mix into the new
			// archive; zipFiles recreates the file when it opens its FileOutputStream.
			if (targetZip.exists()) {
				PlatformLog.d("delete exist zip file");
				GameUploadUtils.RecursionDeleteFile(targetZip);
			} else {
				targetZip.createNewFile();
			}
			ZipUtils.zipFiles(this.gameLogfiles, targetZip);
			if (!isZipFiletooBig(targetZip)) {
				files = new HashMap<String, File>();
				files.put(targetZip.getName(), targetZip);
				Map<String, String> params = new HashMap<String, String>();
				params.put("project", "MBI001");

				String updata_result = HttpFileUtils
						.httpPostFile(
								"http://upload.example:9080/feedback-service/UploadFileServlet",
								params, files);
				PlatformLog.d("updata_result:" + updata_result);
				// A null, empty or "not200" reply is reported as a failure, and the zip is deleted.
				if (updata_result != null && !"".equals(updata_result)&&!"not200".equals(updata_result)) {
					JSONObject obj = new JSONObject(updata_result);
					boolean stat = obj.getBoolean("success");
					if (stat) {
						PlatformLog.d("updata_success");
						this.gameLogUploadCallback.onSuccess(0, "上传成功");
						deleteFile();
					} else {
						PlatformLog.d("updata_failure");
						this.gameLogUploadCallback.onFailed(4, "上传失败");;
					}
				} else {
					PlatformLog.d("updata_failure");
					this.gameLogUploadCallback.onFailed(4, "上传失败");
					deleteFile();
				}
			} else {
				PlatformLog.d("zipfile is too big ,ingore for upload");
				this.gameLogUploadCallback.onFailed(4, "zip文件过大,不上传");
				deleteFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
			deleteFile();
			this.gameLogUploadCallback.onFailed(4, "上传失败");
		}

	}

	private boolean isZipFiletooBig(File zipfile) {
		// The limit is 10 * 1024 * 1024 = 10,485,760 bytes, so a zip of exactly that length
		// already counts as too big.
		if (zipfile.length() < (long) (10 * 1024 * 1024)) {
			return false;
		} else {
			return true;
		}
	}
	private void deleteFile(){
		FileUtils.RecursionDeleteFile(new File(this.targetZipfile));
	}
}
