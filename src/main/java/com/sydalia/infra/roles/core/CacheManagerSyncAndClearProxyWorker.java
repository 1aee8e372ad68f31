/*
 * Background thread that can push a sync to one proxy or to all proxies, and then clears the roles
 * cache in the proxies. Workers built with the same main-thread flag, sync flag and proxy id share
 * one RolesSyncAction from a static map keyed by those values. A worker returns at once when
 * startWork refuses it, and finishWork runs after every sync attempt that did start. Any exception
 * is logged as a warning and not rethrown.
 */
package com.sydalia.infra.roles.core;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.roles.RolesLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.sync.SyncProxy;

import java.util.HashMap;

public class CacheManagerSyncAndClearProxyWorker extends Thread {
	private static Logger m_logger = RolesLogger.getLogger();
	private static volatile HashMap<String, RolesSyncAction> m_actions = new HashMap<String, RolesSyncAction>();

	private boolean m_mainThread;
	private boolean m_runSync;
	private Integer m_proxyId;

	public CacheManagerSyncAndClearProxyWorker(boolean mainThread, boolean runSync, Integer proxyId) {
		m_mainThread = mainThread;
		m_runSync = runSync;
		m_proxyId = proxyId;
	}

	@Override
	public void run() {
		try {
			doWork();
		}
		catch (Exception e) {
			m_logger.log(Level.WARNING, "1002300", "cache sync failed" , null, e);
		}
	}

	private void doWork() throws PssInternalException {
		// Example: main true, sync false, proxy 7 gives "true false 7"; a null proxy id gives
		// "true false null".
		String key = m_mainThread + " " + m_runSync + " " + m_proxyId;

		RolesSyncAction action = getSyncAction(key);
		if (!action.startWork()) {
			return;
		}

		try {
			doSyncAndClear();
		}
		finally {
			action.finishWork();
		}
	}

	/**
	 * The method is synchronized, so two threads asking for the same new key get one shared action
	 * instead of creating two.
	 */
	private static synchronized RolesSyncAction getSyncAction(String key) {
		RolesSyncAction action = m_actions.get(key);
		if (action==null) {
			action = new RolesSyncAction();
			m_actions.put(key, action);
		}
		return action;
	}

	private void doSyncAndClear() throws PssInternalException {
		// While the database manager is not ready, both the sync and the cache clear are skipped.
		if (!PmdbManager.getInstance().isReady()){
            return;
		}
		// Sets this thread's main flag from the constructor argument before any sync runs.
		MainThread.setMainThread(m_mainThread);
		if (m_runSync) {
			// A null proxy id means all proxies, both for the sync and for the clear below.
			if (m_proxyId == null) {
				SyncProxy.syncToAllProxies(false, true, true);
			}
			else {
				SyncProxy.syncToProxy(m_proxyId, true, true, false, false, false);
			}
		}
		RolesCache.clearCacheInProxies(m_proxyId);
	}
}
