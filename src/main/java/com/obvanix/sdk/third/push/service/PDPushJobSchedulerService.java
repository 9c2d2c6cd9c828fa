/*
 * Runs as a scheduled job that queries stored push entries timed within one minute of now and
 * passes each to Contents.addNotify. onStartJob creates the resolver helper that handleNotify then
 * uses, so it must be set first.
 */
package com.obvanix.sdk.third.push.service;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.obvanix.sdk.third.push.Provider.PDPushResolverHelper;
import com.obvanix.sdk.third.push.sqlite.PDPushDAO;
import com.obvanix.sdk.third.push.utils.PushHelper;
import com.obvanix.sdk.third.push.utils.PushLog;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PDPushJobSchedulerService extends JobService {
	PDPushResolverHelper mContentResolver;
	private Context mContext;

	@Override
	public boolean onStartJob(JobParameters jobParameters) {
		PushLog.d("PDPushJobSchedulerService   onStartJob-> onCreate");
		mContext = this;
		mContentResolver = new PDPushResolverHelper(mContext);
		if (mContentResolver == null) {
			PushLog.e("数据库还没有创建,请查看问题");
		}
		handleNotify();
		PushLog.d("PDPushJobSchedulerService  onStartJob -> end");
		// Returning false tells the dispatcher all work finished synchronously in this call, so no
		// jobFinished call follows.
		return false;
	}


	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		// False asks the dispatcher not to retry the job if stopped early.
		return false;
	}

	private void handleNotify() {
		long curtime = System.currentTimeMillis();
		// The window spans 60,000 ms each side; at now = 1,000,000 it queries 940,000 to
		// 1,060,000.
		long mintime = curtime - 1000 * 60;
		long maxtime = curtime + 1000 * 60;
		List<PDPushDAO> list = mContentResolver.queryNeedPushNotify(mintime, maxtime);
		for (int i = 0; i < list.size(); i++) {
			PDPushDAO myPushDAO =  list.get(i);
			PushLog.d(String.format("handleNotify 找到推送的消息[%s],内容为[%s]",
					PushHelper.getTimeToString(myPushDAO.getTime()), myPushDAO.getTitle()));
			// Only the first entry's time goes to deleteOutTimeNotify, once per run, before that
			// entry is added.
			if (i == 0) {
				PushLog.d(String.format("删除的时间点消息[%s],内容为[%s]",
						PushHelper.getTimeToString(myPushDAO.getTime()), myPushDAO.getTitle()));
				mContentResolver.deleteOutTimeNotify(myPushDAO.getTime());
			}

			Contents.addNotify(mContext, myPushDAO, mContentResolver);
		}
	}
}
