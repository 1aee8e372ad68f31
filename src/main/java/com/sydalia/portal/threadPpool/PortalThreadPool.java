package com.sydalia.portal.threadPpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The thread pool shared by the portlets for work that runs off the request thread (building
 * the portlet data). Idle threads are reused.
 */
public class PortalThreadPool
{
	private static final ExecutorService m_executor = Executors.newCachedThreadPool();

	/**
	 * Runs the work on a pool thread and returns at once.
	 */
	public static void runThreads(Runnable work)
	{
		m_executor.execute(work);
	}
}
