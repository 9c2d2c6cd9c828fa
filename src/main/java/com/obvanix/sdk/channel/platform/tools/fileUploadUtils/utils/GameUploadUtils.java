/*
 * Entry point for game log upload. handleGameLog checks the given path, then checks that the SDK
 * config and current game info exist, and then starts a GameLoguploadThread on a zip path under
 * the app's files directory. The steps share results through static fields: isGameLogPathRight
 * fills the file list, and isGameStarted fills the config and game info that sendGameLog reads.
 * Because of this, sendGameLog works only after both checks have run. Failures found before the
 * thread starts are reported on the callback with codes 1 to 3.
 */
package com.obvanix.sdk.channel.platform.tools.fileUploadUtils.utils;

import android.content.Context;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.fileUploadUtils.callback.GameLogUploadCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GameUploadUtils {
	private static  String mGameLogFilePath;
	private static  PlatformConfig mPlatformConfig;
	private static  ChannelGameInfo mGameInifo;
	private static  GameLogUploadCallback mGameLogUploadCallback;
	private static  ArrayList<File> mGamelogFileList;


	/**
	 * Returns true whenever the path exists. A file becomes a one-item list, and a directory is
	 * walked by refreshFileList, so the list holds only the files found beneath it.
	 */
	public static boolean isGameLogPathRight(String GameLogFilePath) {
		boolean isexsits = false;
		File targetpathfile = new File(GameLogFilePath);
		mGamelogFileList = new ArrayList<>();
		if (targetpathfile.exists()) {
			if (targetpathfile.isFile()) {
				mGamelogFileList.add(targetpathfile);
			} else if (targetpathfile.isDirectory()) {
				mGamelogFileList = refreshFileList(targetpathfile.getPath());
			}
			isexsits = true;
		}
		return isexsits;
	}


	/**
	 * Checks the config first and returns false if InstanceCore has none, then does the same for
	 * game info. An exception from either lookup also gives false.
	 */
	public static boolean isGameStarted() {
		try {
			mPlatformConfig = InstanceCore.getConfig();
			if (mPlatformConfig != null) {
			} else {
				PlatformLog.d("SDK还没有初始化");
				return false;
			}
			mGameInifo = InstanceCore.getGameInfo();
			if (mGameInifo != null) {
			} else {
				PlatformLog.d("游戏还没有开始游戏,请检查接口调用顺序");
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取文件列表
	 */
	public static ArrayList<File> refreshFileList(String strPath) {
		ArrayList<File> FileList = new ArrayList<File>();
		File dir = new File(strPath);
		File[] files = dir.listFiles();
		if (files == null) {
			// A listFiles failure yields null; a subdirectory that cannot be listed is skipped.
			return null;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				ArrayList<File> subFileList = refreshFileList(files[i].getAbsolutePath());
				if (subFileList != null) {
					FileList.addAll(subFileList);
				}
			} else {
				FileList.add(files[i]);
			}

		}
		return FileList;
	}

	/**
	 * Deletes depth-first, removing children before their directory, because File.delete removes
	 * only empty directories. A path that is neither a file nor a directory, such as a missing
	 * one, is left untouched.
	 */
	public static void RecursionDeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (File f : childFile) {
				RecursionDeleteFile(f);
			}
			file.delete();
		}
	}

	public static void handleGameLog(Context context, String GameLogFilePath,GameLogUploadCallback gameLogUploadCallback) {
		mGameLogFilePath = GameLogFilePath;
		mGameLogUploadCallback = gameLogUploadCallback;
		if (!isGameLogPathRight(mGameLogFilePath)) {
			PlatformLog.d("游戏日志上传文件路径不合法["+mGameLogFilePath+"]");
			mGameLogUploadCallback.onFailed(1, "文件路径不存在");
			return;
		}
		if (!isGameStarted()) {
			mGameLogUploadCallback.onFailed(2, "文件路径不存在");
			return;
		}
		sendGameLog(context);

	}



	/**
	 * The name joins app key, server id and role id with underscores, then adds a 14-digit
	 * yyyyMMddHHmmss timestamp and ".zip". With app key k, server 3 and role 7, the name starts
	 * "k_3_7_". The upload runs on the new thread, so this method returns at once and the result
	 * arrives through the callback.
	 */
	public static void sendGameLog(Context context) {
		String zipPath = checkZipPath(context);
		String zipfileName = new StringBuilder(64)
				.append(mPlatformConfig.getAppKey()).append("_")
				.append(mGameInifo.getServerId()).append("_")
				.append(mGameInifo.getRoleId()).append("_")
				.append(new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()))
				.append(".zip").toString();
		String zipfilePath = zipPath + File.separator + zipfileName;
		new GameLoguploadThread(mGamelogFileList, zipfilePath,mGameLogUploadCallback).start();
	}

	private static String checkZipPath(Context context) {
		// The gamelogzip directory is removed and recreated on each call, so zips left by earlier
		// uploads are cleared before the new one is written.
		String zippath = context.getFilesDir().getAbsolutePath() + File.separator + "gamelogzip";	
		try {
			File path = new File(zippath);
			if (path.exists()) {
				RecursionDeleteFile(path);
			}
			path.mkdirs();
			return zippath;
		} catch (Exception e) {
			e.printStackTrace();
			PlatformLog.d("创建zip文件路径失败");
			mGameLogUploadCallback.onFailed(3, "创建zip文件路径失败");
		}
		return null;
	}
}
