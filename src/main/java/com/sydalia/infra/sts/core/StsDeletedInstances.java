/*
 * Keeps a process-wide record of instance ids reported as deleted, each with the time of its
 * latest report, and answers which ids were reported within a given window. Local callers record
 * ids with report; toXml renders the recent ones as a deleted-instances element with one instance
 * child per id, and sendRequestDeletedInstances asks a remote alias for that same element and
 * reads the ids back into a set.
 */
package com.sydalia.infra.sts.core;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jdom.Element;

public class StsDeletedInstances
{
	public static String ROOT = "deleted-instances";
	public static String INSTANCE = "instance";

	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully built
	 * object.
	 */
	private static volatile StsDeletedInstances m_instance = null;

	public static StsDeletedInstances getInstance()
	{
		if(m_instance == null)
		{
			synchronized(StsDeletedInstances.class)
			{
				if(m_instance == null)
				{
					m_instance = new StsDeletedInstances();
				}
			}
		}
		return m_instance;
	}

	/**
	 * Maps each id to its latest report time; a repeated report overwrites the time, and older
	 * entries are filtered on read rather than removed.
	 */
	private HashMap<String, Long> m_instances = new HashMap<String, Long>();


	public synchronized void report(String instanceId)
	{
		m_instances.put(instanceId, I3Time.getTime());
	}

	public synchronized Set<String> getDeletedInstances(long ttlMilliseconds) throws PssInternalException
	{
		HashSet<String> result = new HashSet<String>();
		// Example: now 100000 with ttl 60000 gives 40000; an id reported at 39999 is left out, and
		// one reported at 40000 is kept.
		long checkFromTime = I3Time.getTime() - ttlMilliseconds;
		for (String id : m_instances.keySet())
		{
			long lastReportTime = m_instances.get(id);
			if (lastReportTime < checkFromTime)
			{
				continue;
			}
			result.add(id);
		}
		return result;
	}

	public Element toXml(long ttlMilliseconds) throws PssInternalException
	{
		Element root = new Element(ROOT);
		for (String id : getDeletedInstances(ttlMilliseconds))
		{
			Element instanceXml = new Element(INSTANCE);
			instanceXml.setText(id);
			root.addContent(instanceXml);
		}
		return root;
	}

	public static HashSet<String> sendRequestDeletedInstances(String alias, long ttlMilliseconds) throws PssInternalException
	{
		Element data = new Element("dummy");
		data.addContent(new Element("ttl").setText(""+ttlMilliseconds));

		Requestor requestor = new Requestor("in-nrt-simple", alias);
		requestor.addRequest("get-deleted-instances", data);
		requestor.sendRequests();

		Element xml = requestor.getFirstResponse();
		Element root = XmlUtility.getChildMandatory(xml, ROOT);
		HashSet<String> result = new HashSet<String>();
		for (Element instance : XmlUtility.getChildren(root, INSTANCE))
		{
			String id = instance.getText();
			result.add(id);
		}
		return result;
	}
}
