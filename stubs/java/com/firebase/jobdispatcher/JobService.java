// Stand-in for the unserved firebase-jobdispatcher library: the job service base class, with the two
// callbacks the dispatcher calls.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

	/** Runs the job; true means work goes on in the background. */
	public abstract boolean onStartJob(JobParameters job);

	/** The job was stopped before it finished; true means run it again later. */
	public abstract boolean onStopJob(JobParameters job);

	@Override
	public IBinder onBind(Intent intent) {
		// Gives null, unlike the library's binder.
		return null;
	}
}
