/*
 * Static factory that hands out thin-client producers and scheduled senders, building each one the
 * first time its key is asked for and returning the same object on later calls. Producers are
 * keyed by lowercased technology and instance name. Senders are keyed by technology, instance name
 * and request type. setProperties stores the folder and instance name as JVM system properties.
 * The short getLogger form reads the instance back from those properties, and I3Time checks the
 * folder property to choose thin mode. Loggers and the available-instances client are not cached
 * here.
 */
package com.sydalia.shared.util.thin;

import com.sydalia.infra.thin.core.client.ThinProducer;
import com.sydalia.infra.thin.core.client.log.ThinClientLoggerApi;
import com.sydalia.infra.thin.core.client.schedule.ThinScheduledSender;
import com.sydalia.infra.thin.core.server.available.ThinAvailableInstancesClient;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.HashMap;

public class FactoryThin
{
	/**
	 * Key is the lowercased technology, a space, then the instance name, so "Oracle" and "oracle"
	 * for one instance share a producer.
	 */
	private static volatile HashMap<String, InterfaceThinProducer> m_producers = new HashMap<>();
	/**
	 * Key joins technology as given (not lowercased), instance name and request type with single
	 * spaces.
	 */
	private static volatile HashMap<String, InterfaceThinScheduledSender> m_schedulers = new HashMap<>();

	public static void setProperties(String folder, String instanceName)
	{
		System.setProperty("PRECISE_SSL_FOLDER", folder);
		System.setProperty("PRECISE_SSL_INSTANCE", instanceName);
	}

	/**
	 * Synchronized so two threads asking for the same key cannot both build a producer. folder is
	 * used only on first creation, so a later call with a different folder gets the cached
	 * producer.
	 */
	public static synchronized InterfaceThinProducer getProducer(String technology, String folder, String instanceName) throws PssInternalException
	{
		technology = EnhancedString.lower(technology);
		String key = technology + " " + instanceName;
		InterfaceThinProducer producer = m_producers.get(key);

		if (producer == null)
		{
			producer = new ThinProducer(technology, folder, instanceName);
			m_producers.put(key, producer);
		}

		return producer;
	}

	/**
	 * graceTimeMilliseconds and applicationVersion take effect only when the sender for this key
	 * is first built.
	 */
	public static synchronized InterfaceThinScheduledSender getScheduledSender(String technology, String folder, String instanceName, long graceTimeMilliseconds, String requestType, String applicationVersion) throws PssInternalException
	{
		String key = technology + " " + instanceName + " " + requestType;
		InterfaceThinScheduledSender scheduler = m_schedulers.get(key);

		if (scheduler == null)
		{
			scheduler = new ThinScheduledSender(technology, folder, instanceName, graceTimeMilliseconds, requestType, applicationVersion);
			m_schedulers.put(key, scheduler);
		}

		return scheduler;
	}

	public static void cleanCache()
	{
		// Replaces the producer map, so the next getProducer call builds fresh producers. Cached
		// scheduled senders stay in place.
		m_producers = new HashMap<>();
	}

	public static InterfaceThinAvailableInstances getAvailableInstances() throws PssInternalException
	{
		return ThinAvailableInstancesClient.getInstance();
	}

	/**
	 * Logger with no technology of its own: it writes fileName under the var folder of the
	 * JVM-wide instance set by setProperties (directly under var/ when none is set).
	 */
	public static InterfaceThinLogger getLogger(String configurationName, String fileName)
	{
		return getLogger("", configurationName, fileName, System.getProperty("PRECISE_SSL_INSTANCE", ""));
	}

	public static InterfaceThinLogger getLogger(String technology, String configurationName, String fileName, String instanceName)
	{
		return new ThinClientLoggerApi(technology, configurationName, fileName, instanceName);
	}
}
