/*
 * Lazily created singleton that defines correlation-queue pulling for ServersPullTask. It supplies
 * a server map with exactly one entry, a worker factory and registry-based limits. The server name
 * is looked up once through RegisteredProductInsight and cached on the instance.
 * clearCacheCorrelation drops the singleton, so the next getInstanceCorrelation builds a fresh one
 * and repeats the lookup.
 */
package com.sydalia.infra.sts.core.i3fp;

import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.infra.sts.core.collector.StsQueueType;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class CorrelationServersPullTask extends ServersPullTask {
	private static volatile CorrelationServersPullTask m_instance;
	private String m_serverName;

	/**
	 * Synchronized so concurrent first callers share one instance; the field is volatile, so
	 * clearCacheCorrelation can null it without the lock.
	 */
	public static synchronized CorrelationServersPullTask getInstanceCorrelation() throws PssInternalException {
		if (m_instance == null) {
			m_instance = new CorrelationServersPullTask();
		}

		return m_instance;
	}
	
	public static void clearCacheCorrelation() {
		m_instance = null;
	}

	private CorrelationServersPullTask() throws PssInternalException {}
	
	@Override
	public StsQueueType getQueueType() {
		return StsQueueType.CORRELATION;
	}
	
	@Override
	protected HashMap<String, ServerPullTask> getServers() throws PssInternalException {
		HashMap<String, ServerPullTask> servers = new HashMap<String, ServerPullTask>();
		// getServer is called twice but returns the cached name the second time, so the key and
		// the worker's name match.
		servers.put(getServer(), getNewServer(getServer()));
		return servers;
	}

	@Override
	protected ServerPullTask getNewServer(String serverName) throws PssInternalException {
		return new CorrelationServerPullTaskWorker(serverName, this);
	}
	
	/**
	 * The lookup runs only while the name is null; after that the same name is kept for the life
	 * of this instance.
	 */
	private String getServer() throws PssInternalException{
		if (m_serverName == null) {
			m_serverName = RegisteredProductInsight.TYPE_FOCAL.getInstalledDbInstallationAnywhereInDb().getServer().getName();
		}
		return m_serverName;
	}
	
	@Override
	public int getMaxQueueSize() throws PssInternalException {
		// The queue limit is read from the registry on every call rather than cached.
		return StsRegistrySettings.getInstance().getSettingInt("max-correlation-units-queue-size");
	}

	@Override
	public long getMaxDelay() throws PssInternalException {
		return 0;
	}

}
