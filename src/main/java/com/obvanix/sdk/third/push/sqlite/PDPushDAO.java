package com.obvanix.sdk.third.push.sqlite;

/**
 * One stored local push notice: when to show it (ms) and what it says.
 */
public class PDPushDAO {
	private long time;
	private String title;
	private String content;

	/**
	 * Nothing changes after construction. time is in milliseconds, as PDPushResolverHelper stores
	 * and queries it.
	 */
	public PDPushDAO(long time, String title, String content) {
		this.time = time;
		this.title = title;
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
