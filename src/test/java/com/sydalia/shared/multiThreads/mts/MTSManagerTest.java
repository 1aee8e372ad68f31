package com.sydalia.shared.multiThreads.mts;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The scheduling thread of the thread manager, as the warehouse's scheduler uses it: its stop pauses
 * every task in the manager while a task may be ending.
 */
public class MTSManagerTest {

	@Test
	public void aPauseQueuedBehindItsTasksTerminationLeavesTheSchedulerRunning() throws Exception {
		MTSManager mts = new MTSManager(2, false);
		final CountDownLatch scheduling = new CountDownLatch(1), release = new CountDownLatch(1), ran = new CountDownLatch(1);
		mts.addTask("sleeper", new Task() {
			public long nextScheduleTime() { return Long.MAX_VALUE; }
			public void execute() { }
		});
		// its first schedule holds the scheduling thread until both commands on the sleeper are queued
		mts.addTask("holder", new Task() {
			public long nextScheduleTime() {
				scheduling.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
				return Long.MAX_VALUE;
			}
			public void execute() { }
		});
		assertTrue(scheduling.await(10, TimeUnit.SECONDS));
		mts.terminate("sleeper");
		mts.pause("sleeper");
		release.countDown();

		mts.addTask("runner", new Task() {
			public long nextScheduleTime() { return ran.getCount() > 0 ? MTSManager.getTime() : Long.MAX_VALUE; }
			public void execute() { ran.countDown(); }
		});
		try {
			assertTrue("the scheduling thread ended", ran.await(10, TimeUnit.SECONDS));
		} finally {
			mts.shutdown();
		}
	}
}
