package com.sydalia.infra.roles.core;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.roles.RolesLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

public class CacheManagerClearWorker implements Runnable {
	private static Logger logger = RolesLogger.getLogger();
	// the main indication of the thread that creates this worker (the request's: true only for a request to the main)
	private boolean m_mainThread = MainThread.isMainThread();
				
	@Override
	public void run() {
		try{
			// Only for a request to the main, in the main JVM, is this worker thread marked as a main
			// thread before clearing, so the main-side cache is the one cleared.
			if (m_mainThread && MainThread.isMainJvm())
			{
				MainThread.setMainThread(true);
			}
		}
		catch (PssInternalException e) {
			// A failure to set the thread state is only logged; the cache is cleared anyway.
			logger.log(Level.WARNING, "1002300", "failed to handling the Main threas state." , null, e);
		}
		RolesCache.clearCache(false, true, null);
	}
}
