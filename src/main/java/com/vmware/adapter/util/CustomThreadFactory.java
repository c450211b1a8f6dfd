/*
 * Creates non-daemon, normal-priority threads in a shared ThreadGroup, numbering them in sequence
 * and naming each after the prefix, the count and the UTC creation time.
 */
package com.vmware.adapter.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class CustomThreadFactory implements ThreadFactory {

	private final ThreadGroup threadGroup;
	/**
	 * incrementAndGet makes the first thread number 1 and keeps numbers unique across concurrent
	 * calls.
	 */
	private final AtomicInteger threadNumber = new AtomicInteger(0);
	private final String prefix;

	 /**
	   * Creates a new CustomThreadFactory instance.
	   */
	public CustomThreadFactory(String threadPrefix) {
		this.prefix = threadPrefix;
		threadGroup = new ThreadGroup(threadPrefix);
	}

	@Override
	public Thread newThread(Runnable r) {
		final DateTime dateTime = DateTime.now(DateTimeZone.UTC);
		final Thread t = new Thread(threadGroup, r,
				String.format("%sthread %d, time: %s", prefix, threadNumber.incrementAndGet(), dateTime.toString()));
		final int priority = Thread.NORM_PRIORITY;

		// A new Thread takes its daemon flag and priority from the creating thread, so both are
		// reset here.
		if (t.isDaemon()) {
			t.setDaemon(false);
		}
		if (t.getPriority() != priority) {
			t.setPriority(priority);
		}
		return t;
	}
}
