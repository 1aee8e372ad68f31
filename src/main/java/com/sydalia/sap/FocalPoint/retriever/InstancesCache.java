/*
 * Process-wide lookup from an SAP instance id to its SID and database server name. The map is
 * filled once, when the singleton is built, by sending the predefined GetInstancesDetails request
 * from in_sp_predefined_queries.xml over the pw pool. Each returned row supplies INSTANCE_ID,
 * INSTANCE_NAME and SERVER_NAME. Later calls read the map without querying again.
 */
package com.sydalia.sap.focalpoint.retriever;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.execution.pw.PWExecuter;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.sap.focalpoint.general.Utils;
import com.sydalia.shared.retriever.QueriesBuilder;

import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

public class InstancesCache
{
	static private InstancesCache m_SingleInstance;
	/**
	 * Keyed by the INSTANCE_ID text; when an id repeats, the last row read wins.
	 */
	private HashMap<String, SAPInstance> m_InstancesHolder;
	
	private class SAPInstance
	{
		private String m_sid;
		private String m_dbserver;
		
		public SAPInstance()
		{
			m_sid ="";
			m_dbserver = "";
		}

		public SAPInstance(String sid,String dbserver)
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
		 * Both comparisons take a SAPInstance parameter, so they overload rather than override
		 * Object.equals, and collections such as the HashMap here do not use them.
		 */
		public boolean equals(SAPInstance sap)
		{
			return m_sid.compareTo(sap.getSID()) == 0 && m_dbserver.compareTo(sap.getDBServer()) == 0;
		}
		
		public boolean equalsIgnoreCase(SAPInstance sap)
		{
			return  m_sid.compareToIgnoreCase(sap.getSID()) == 0 && m_dbserver.compareToIgnoreCase(sap.getDBServer()) == 0;
		}
		
	}
	
	public static synchronized InstancesCache getInstnace() throws FocalPointException 
	{
		if(m_SingleInstance == null)
		{
			m_SingleInstance = new InstancesCache();
		}
		
		return m_SingleInstance;
	}
	
	private InstancesCache() throws FocalPointException
	{
		m_InstancesHolder = new HashMap<String, SAPInstance>();
		// Load failures are passed to the caller, so no cache is kept and the next call loads again.
		loadInstances();
	}
	
	private void loadInstances() throws FocalPointException
	{
		try
		{
			performInfraDBConnection();
		}
		catch(FocalPointException ex)
		{
			// A FocalPointException from the query passes through unchanged; any other exception
			// becomes one carrying MSG_2325257.
			throw ex;
		}
		catch(Exception ex)
		{
			throw FocalPointException.createException(Messages.MSG_2325257);
		}
	}
	
	public SAPInstance getInstanceByID(String id)
	{
		return m_InstancesHolder.get(id);
	}
	
	/**
	 * Returns null for an unknown id, as getInstanceByID does.
	 */
	public String getDBServerByID(String id)
	{
		SAPInstance sap = m_InstancesHolder.get(id);
		
		if(sap !=null)
			return sap.getDBServer();
		return null;
	}

	public String getSIDByID(String id)
	{
		SAPInstance sap = m_InstancesHolder.get(id);
		
		if(sap !=null)
			return sap.getSID();
		return null;
	}
	
	private void performInfraDBConnection() throws Exception
	{
		Logger.finer("Trying to access Infra DB with the following params\n:\nid:GetInstancesDetails\ndescription:GetInstancesDetails\nquery file:in_sp_predefined_queries.xml", null);
		QueriesBuilder qb = new QueriesBuilder(Utils.PW_POOL, false);
		qb.addPreDefinedRequest("GetInstancesDetails", "GetInstancesDetails", null, null, "in_sp_predefined_queries.xml", null, null, null);
		Document doc;
		
		try
		{
			// A failed send is logged with its cause and reported as a FocalPointException with
			// MSG_2325257.
			doc = qb.sendRequestToFocal();
		}
		catch(Exception e)
		{
			Logger.severe(Messages.MSG_2325257, null, new Object[]{e});
			throw FocalPointException.createException(Messages.MSG_2325257);
		}
		
		Logger.finer("The returned result from the query is:\n",new Object[]{doc.getRootElement()} );
		Element root = doc.getRootElement();
		root = root.getChild(Utils.ROWSET);
		
		// Rows are stored only when the rowset reports affected rows and no errors; otherwise the
		// map stays empty and lookups return null without an exception.
		if(PWExecuter.hasAnyAffectedRows(root) && !PWExecuter.hasErrors(root))
		{
			 String sid, dbserver;
			 String instance_id;
			 
			 Iterator iter = root.getChildren().iterator();			
			 while(iter.hasNext())
			 {
				 Element elem = ((Element)iter.next());
				 instance_id = elem.getChildText("INSTANCE_ID");
				 sid = elem.getChildText("INSTANCE_NAME");
				 dbserver = elem.getChildText("SERVER_NAME");
				 m_InstancesHolder.put(instance_id, new SAPInstance(sid, dbserver));
			 }
		}
	}
}
