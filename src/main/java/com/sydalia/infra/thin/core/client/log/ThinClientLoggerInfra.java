package com.sydalia.infra.thin.core.client.log;

import com.sydalia.shared.util.thin.FactoryThin;
import com.sydalia.shared.util.thin.InterfaceThinLogger;

import java.util.HashMap;

public class ThinClientLoggerInfra {
	
	public static final String CONFIGURATION = "infra";

	// we could use a single logger since all technologies & instances will see the same
	// configuration (which should be infra). But this allows us to keep the instance & type
	// assigned.
	private static volatile HashMap<String, InterfaceThinLogger> m_loggers = new HashMap<String, InterfaceThinLogger>();

	/**
	 * One logger per technology and instance, created lazily. The synchronized methods guard the
	 * unsynchronized HashMap.
	 */
	public static synchronized InterfaceThinLogger getLogger(String technology, String instanceName) {
		String key = technology + " " + instanceName;
		InterfaceThinLogger logger = m_loggers.get(key);
		
		if (logger == null) {
			logger = FactoryThin.getLogger(technology, CONFIGURATION, "infra.log", instanceName);
			m_loggers.put(key, logger);
		}
		
		return logger;
	}

	public static synchronized void reset() {
		// Loggers handed out earlier keep working but are no longer returned; the next call
		// creates new ones.
		m_loggers = new HashMap<String, InterfaceThinLogger>();
	}

}
