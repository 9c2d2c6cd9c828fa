// Stand-in for the unserved firebase-jobdispatcher library: the parameters of a job handed to
// JobService.
package com.firebase.jobdispatcher;

/**
 * Empty, where the library's declares getTag, getExtras and more.
 */
public interface JobParameters {
}
