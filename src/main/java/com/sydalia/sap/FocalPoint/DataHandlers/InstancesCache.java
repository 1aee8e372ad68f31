/*
 * Keeps one process-wide map from instance id to an instance's SID and database server, read from
 * the "GetInstancesDetails" predefined query sent through QueriesBuilder. getInstnace builds the
 * single object on its first successful call, and the constructor fills the map before returning.
 * Rows come from the "rowset" child of the reply, and each row adds or replaces one entry. A reply
 * with no affected rows or with errors leaves the map empty without raising an error, and that
 * empty cache is then kept. Lookups by id return null for unknown ids.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.retriever.QueriesBuilder;

import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class is designed to hold an in-memory hashtable that describes all
 * existings SAP Instances.
 * 
 */

public class InstancesCache
{

	/**
	 * Set only inside getInstnace, and only after the constructor has finished loading without an
	 * exception.
	 */
	private static InstancesCache m_SingleInstnace;

	private class SAPInstance
	{
		private String m_sid;

		private String m_dbserver;

		public SAPInstance()
		{
			m_sid = new String("");
			m_dbserver = new String("");
		}

		public SAPInstance(String sid, String dbserver)
		{
			m_sid = sid;
			m_dbserver = dbserver;
		}

		public String getSID()
		{
			return m_sid;
		}

		public void setSID(String sid)
		{
			m_sid = sid;
		}

		public String getDBServer()
		{
			return m_dbserver;
		}

		public void setDBServer(String dbserver)
		{
			m_dbserver = dbserver;
		}

		/**
		 * Compares SID and server with compareTo, so both fields on each side must be non-null or
		 * a NullPointerException follows.
		 */
		public boolean equals(SAPInstance sap)
		{
			return m_sid.compareTo(sap.getSID()) == 0
					&& m_dbserver.compareTo(sap.getDBServer()) == 0;
		}

		public boolean equalsIgnoreCase(SAPInstance sap)
		{
			return m_sid.compareToIgnoreCase(sap.getSID()) == 0
					&& m_dbserver.compareToIgnoreCase(sap.getDBServer()) == 0;
		}
	}

	/**
	 * Filled only while the constructor runs and read afterwards; keys are the INSTANCE_ID texts
	 * of the returned rows.
	 */
	private HashMap m_InstancesHolder; // <instance id, SAPInstance>

	/**
	 * The class lock stops two first callers from both building a cache and loading twice.
	 */
	public static synchronized InstancesCache getInstnace()
			throws FocalPointException
	{
		if (m_SingleInstnace == null)
			m_SingleInstnace = new InstancesCache();

		return m_SingleInstnace;
	}

	private InstancesCache() throws FocalPointException
	{
		m_InstancesHolder = new HashMap();
		loadInstances();
	}

	private void loadInstances() throws FocalPointException
	{
		// Any failure while loading is passed to the caller, so no cache is kept and the next
		// call loads again.
		try
		{
			performInfraDBConnection();
		}
		catch (FocalPointException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			ISLogger.writeLogString(Level.SEVERE, 
					"Error while loading SAP Instances. Details:\n"+ ex.getMessage());
			throw FocalPointException.createException(25257);
		}
	}

	public SAPInstance getInstanceByID(String id)
	{
		return (SAPInstance) m_InstancesHolder.get(id);
	}

	/**
	 * Returns null both for an unknown id and for a row that had no SERVER_NAME child, since
	 * getChildText gives null for a missing child.
	 */
	public String getDBServerByID(String id)
	{
		SAPInstance sap = (SAPInstance) m_InstancesHolder.get(id);
		if (sap != null)
			return sap.getDBServer();
		else
			return null;
	}
  
	public String getSIDByID(String id)
	{
		SAPInstance sap = (SAPInstance) m_InstancesHolder.get(id);
		if (sap != null)
			return sap.getSID();
		else
			return null;
	}
  
	/**
	 * This function will connect to the Infrastructure database and retrieve
	 * all existing SAP Instances
	 *
	 */
	private void performInfraDBConnection() throws Exception
	{
		Document doc;

		ISLogger.writeLogString(Level.FINER, 
		"Trying to access Infra DB with the following params\n:\n"
		+"id:GetInstancesDetails\n" 
		+"description:GetInstancesDetails\n"
		+"query file:in_sp_predefined_queries.xml");
		
		QueriesBuilder qb = new QueriesBuilder("hsql", false);
		qb.addPreDefinedRequest("GetInstancesDetails",
				"GetInstancesDetails", null, null,
				"in_sp_predefined_queries.xml",
				null, null, null);

		// A send failure is logged and turned into error 25257; loadInstances rethrows it
		// unchanged because it is already a FocalPointException.
		try
		{
			doc = qb.sendRequestToFocal();
		}
		catch (Exception e)
		{
			ISLogger.writeLogString(Level.SEVERE, 
					"Error while trying to access Infra DB. Details:\n"+ e.getMessage());
			throw FocalPointException.createException(25257);
		}

		ISLogger.writeLogXML(Level.FINER, doc, 
					"The returned result from the query is:\n", true);

		Element root = doc.getRootElement();
		root = root.getChild("rowset");

		// An empty or failed result returns here, so the constructor still succeeds and the cache
		// stays empty.
		if (!PWExecuter.hasAnyAffectedRows(root)
				|| PWExecuter.hasErrors(root))
			return;

		Iterator iter = root.getChildren().iterator();
		while (iter.hasNext())
		{
			Element elem = (Element) iter.next();
			//get instance id
			String instance_id = elem.getChildText("INSTANCE_ID");
			//get sid
			String sid = elem.getChildText("INSTANCE_NAME");
			//get dbserver
			String dbserver = elem.getChildText("SERVER_NAME");
			//put a new instance to hashmap					
			m_InstancesHolder.put(instance_id, new SAPInstance(sid, dbserver));
		}//END OF ROW
	}

}
