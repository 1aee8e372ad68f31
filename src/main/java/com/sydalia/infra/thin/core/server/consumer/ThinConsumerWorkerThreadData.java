/*
 * Holds a separate set of consumer worker instances for each pool thread, so no worker object is
 * shared across threads. Each instance loads every worker class by name when it is created.
 * getWorkerNew and getWorkerOld find or create the calling thread's set under its thread id, then
 * map a package type string to one field. A class that fails to load leaves its field null, and
 * that only becomes an error when a package of that type arrives.
 */
package com.sydalia.infra.thin.core.server.consumer;

import com.sydalia.infra.thin.ThinServerLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.jre.EnhancedClass;
import com.sydalia.shared.util.thin.InterfaceConsumerWorkerNew;
import com.sydalia.shared.util.thin.InterfaceConsumerWorkerOld;

import java.util.HashMap;

public class ThinConsumerWorkerThreadData
	{
	/**
	 * Keyed by thread id; the shown code adds an entry on each thread's first lookup and never
	 * removes one, and all access goes through the synchronized getWorkerThreadData.
	 */
	private static volatile HashMap<Long, ThinConsumerWorkerThreadData>	m_threads	= new HashMap<Long, ThinConsumerWorkerThreadData>();

	/**
	 * New-interface workers, one for each type string accepted by getWorkerLocalThreadNew.
	 */
	private InterfaceConsumerWorkerNew																	m_testNew;
	private InterfaceConsumerWorkerNew																	m_j2eeNew;
	private InterfaceConsumerWorkerNew																	m_dotnetNew;
	private InterfaceConsumerWorkerNew																	m_webNew;
	private InterfaceConsumerWorkerNew 																m_osNew;
	private InterfaceConsumerWorkerNew																	m_smartlinkJ2eeNew;
	private InterfaceConsumerWorkerNew																	m_smartlinkDotNetNew;
	private InterfaceConsumerWorkerNew																	m_smartlinkWebNew;
	
	/**
	 * Old-interface workers, one for each type string accepted by getWorkerLocalThreadOld.
	 */
	private InterfaceConsumerWorkerOld																	m_testOld;
	private InterfaceConsumerWorkerOld																	m_j2ee;
	private InterfaceConsumerWorkerOld																	m_dotnet;
	private InterfaceConsumerWorkerOld																	m_web;
	private InterfaceConsumerWorkerOld																	m_smartlinkJ2ee;
	private InterfaceConsumerWorkerOld																	m_smartlinkDotNet;
	private InterfaceConsumerWorkerOld																	m_smartlinkWeb;
	private InterfaceConsumerWorkerOld 																m_os;

	/**
	 * creates one instance of every consumer type for the calling thread
	 */
	public ThinConsumerWorkerThreadData()
		{
		// Creation is eager, so the first lookup on a thread loads all sixteen worker classes,
		// whatever type that lookup needs.
		m_testNew = createWorkerNew(ConsumeWorkTesterNew.class.getName());
		m_smartlinkJ2eeNew = createWorkerNew("com.sydalia.insight.shared.stc.consumer.SmartlinkJRConsumer");
		m_smartlinkDotNetNew = createWorkerNew("com.sydalia.insight.shared.stc.consumer.SmartlinkDRConsumer");
		m_smartlinkWebNew = createWorkerNew("com.sydalia.insight.shared.stc.consumer.SmartlinkWebConsumer");
		
		m_webNew = createWorkerNew("com.sydalia.ifweb.Collector.DataProcessor.WebConsumer");
		m_j2eeNew = createWorkerNew("com.sydalia.javaperf.j2c.plugin.remote.J2eeConsumerDecoupled");
		m_dotnetNew = createWorkerNew("com.sydalia.javaperf.j2c.plugin.remote.DotnetConsumer");
		m_osNew = createWorkerNew("com.sydalia.insight.agents.collector.InsightDecoupledConsumer");
		
		m_testOld = createWorkerOld(ConsumeWorkTesterOld.class.getName());
		
		m_j2ee = createWorkerOld("com.sydalia.javaperf.j2c.plugin.remote.J2eeConsumer");
		m_dotnet = createWorkerOld("com.sydalia.javaperf.j2c.plugin.remote.DotnetConsumerOld");
		m_smartlinkJ2ee = createWorkerOld("com.sydalia.insight.shared.stc.consumer.SmartlinkJRConsumerOld");
		m_smartlinkDotNet = createWorkerOld("com.sydalia.insight.shared.stc.consumer.SmartlinkDRConsumerOld");
		m_smartlinkWeb = createWorkerOld("com.sydalia.insight.shared.stc.consumer.SmartlinkWebConsumerOld");
		
		m_os = createWorkerOld("com.sydalia.insight.agents.collector.InsightConsumer");
		m_web = createWorkerOld("com.sydalia.ifweb.Collector.DataProcessor.WebConsumerOld");
		}

	private InterfaceConsumerWorkerOld createWorkerOld(String className)
		{
		try
			{
			ThinServerLogger.getLogger().fine("creating new instance for class " + className);
			// Any Throwable during loading or instantiation is logged and turned into null, so one
			// class that cannot be created does not stop the others.
			return new EnhancedClass<InterfaceConsumerWorkerOld>(className).newInstance();
			}
		catch (Throwable e)
			{
			ThinServerLogger.getLogger().warning("1000035", "consume init failed", null, e);
			}

		return null;
		}
	
	private InterfaceConsumerWorkerNew createWorkerNew(String className)
		{
		try
			{
			ThinServerLogger.getLogger().fine("creating new instance for class " + className);
			return new EnhancedClass<InterfaceConsumerWorkerNew>(className).newInstance();
			}
		catch (Throwable e)
			{
			ThinServerLogger.getLogger().warning("1000035", "consume init failed", null, e);
			}

		return null;
		}

	public static InterfaceConsumerWorkerOld getWorkerOld(String type) throws PssInternalException
		{
		// The thread id selects this thread's set, so repeated calls on the same thread return the
		// same worker object.
		Long key = Thread.currentThread().getId();

		ThinConsumerWorkerThreadData data = getWorkerThreadData(key);
		
		InterfaceConsumerWorkerOld worker = data.getWorkerLocalThreadOld(type);
		// A known type whose class failed to load arrives here as null; an unknown type has
		// already thrown in getWorkerLocalThreadOld.
		if (worker == null)
			{
			throw new InfraException(null, "worker for type " + type + " is null, check previous messages in this log for failure in creating consumer");
			}
		
		return worker;
		}

	public static InterfaceConsumerWorkerNew getWorkerNew(String type) throws PssInternalException
		{
		Long key = Thread.currentThread().getId();
		
		ThinConsumerWorkerThreadData data = getWorkerThreadData(key);

		InterfaceConsumerWorkerNew worker = data.getWorkerLocalThreadNew(type);

		if (worker == null)
			{
			throw new InfraException(null, "worker for type " + type + " is null");
			}

		return worker;
		}

	/**
	 * Synchronized because the map is a plain HashMap shared by all pool threads; it also
	 * guarantees that only one set is created per thread id.
	 */
	private static synchronized ThinConsumerWorkerThreadData getWorkerThreadData(Long key)
		{
		ThinConsumerWorkerThreadData data = m_threads.get(key);
		if (data == null)
			{
			data = new ThinConsumerWorkerThreadData();
			m_threads.put(key, data);
			ThinServerLogger.getLogger().fine("created consumer classes for thread id " + key);
			}

		return data;
		}

	private InterfaceConsumerWorkerNew getWorkerLocalThreadNew(String type) throws PssInternalException
		{
		// Types are matched exactly and case-sensitively, and any string not listed throws. For
		// example "data-test" is valid only on the old path and throws here, because this path
		// expects "data-test-new".
		if (type.equals("data-jr"))
			{
			return m_j2eeNew;
			}
		if (type.equals("data-os"))
			{
			return m_osNew;
			}
		if (type.equals("data-dn"))
			{
			return m_dotnetNew;
			}
		if (type.equals("data-ww"))
			{
			return m_webNew;
			}
		if (type.equals("data-smartlink"))
			{
			return m_smartlinkJ2eeNew;
			}
		if (type.equals("data-smartlink-dotnet"))
			{
			return m_smartlinkDotNetNew;
			}
		if (type.equals("data-smartlink-web"))
			{
			return m_smartlinkWebNew;
			}
		if (type.equals("data-test-new"))
			{
			return m_testNew;
			}
		throw new InfraException(null, "invalid data type " + type);
		}
	
	private InterfaceConsumerWorkerOld getWorkerLocalThreadOld(String type) throws PssInternalException
		{
		// Same mapping as the new path except for the test type; the order of the checks does not
		// matter because every type string is distinct.
		if (type.equals("data-jr"))
			{
			return m_j2ee;
			}
		if (type.equals("data-dn"))
			{
			return m_dotnet;
			}
		if (type.equals("data-ww"))
			{
			return m_web;
			}
		if (type.equals("data-os"))
			{
			return m_os;
			}
		
		if (type.equals("data-smartlink"))
			{
			return m_smartlinkJ2ee;
			}
		if (type.equals("data-smartlink-dotnet"))
			{
			return m_smartlinkDotNet;
			}
		if (type.equals("data-smartlink-web"))
			{
			return m_smartlinkWeb;
			}
		if (type.equals("data-test"))
			{
			return m_testOld;
			}
		throw new InfraException(null, "invalid data type " + type);
		}

	}
