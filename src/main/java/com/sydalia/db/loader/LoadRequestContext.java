package com.sydalia.db.loader;

import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.PersistentJobGroup;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Loader context to be used in the loading process.
 * Context is used by queries to the central db
 * to determine files to whom the operation is relevant
 * and what type of info is required from the result set.

 */
public class LoadRequestContext implements Map
{
	/**
	 * Define the default encoding to be used in this loader. 
	 */
	private static final String DEFAULT_ENCODING = "Cp1252";

	/**
	 * Key-value pair representing request key and value pairs.
	 */
	private Map context = new HashMap();

	private String product = null;
	
	private String tech = null;
	
	private String server = null;
	
	private String instanceId = null;
	
	private String instanceName = null;

	private String storageUnitId = null;
	
	private String encoding = DEFAULT_ENCODING;
	
	private GlobalParams globalParams;
    private Integer		 m_processId = null;
    private Integer		 m_jobGroupId = null;
    private Timestamp	 m_jobGroupStart = null;


	public LoadRequestContext(String product, Document xmlDoc)
	{
		this.product = product;
		context.put("PRODUCT", product);
		Element root = xmlDoc.getRootElement();
		loadJobGroupData(root);
		loadWherePredicatesData(root);
	}
	
	private void loadWherePredicatesData(Element root) 
	{
		// The document must contain sql-query/where; a missing element causes a
		// NullPointerException while the object is being built.
		List wherePredicates = root.getChild("sql-query").getChild("where").getChildren("predicate");
		Iterator i = wherePredicates.iterator();
		while(i.hasNext())
		{
			Element predicate = (Element)i.next();
			String name = XMLUtils.getAttribute(predicate.getChild("first-arg").getChild("column"), "name", false, true);
			String value = XMLUtils.getChildText(predicate.getChild("second-arg"), "data", false, true);
			context.put(name,  value);
			if(name.equals("TECHNOLOGY"))
			{
				tech = value;
			}
			else if(name.equals("SERVER"))
			{
				// For product ST the SERVER predicate is stored in the map but never sets server,
				// so ST always falls through to the default params below.
				if(!product.equals("ST"))
				{
					server = value;	
				}
			}
			else if(name.equals("INSTANCE_ID"))
			{
				instanceId = value;
			}
			else if(name.equals("INSTANCE_NAME"))
			{
				instanceName = value;
			}
			else if(name.equals("UNIT_ID"))
			{
				storageUnitId = value;
			}
			
			// The subclass hook runs once per predicate, after the common names have been
			// recorded.
			handleProductSpecificPredicate(name, value);

			// Now check the specific situations
			if (server!=null)
			{
				// A instance/unit name is found too, so get params specific to the instance.
				// and instanceName is not null and its product is not "ST"
				if (instanceName!=null && !product.equals("ST"))
				{
					globalParams = GlobalParamsMgr.getParams(server, instanceName);
				} 
				else
				{
					// Only server is found, get params specific to the server.
					globalParams = GlobalParamsMgr.getParams(server);
				}
			} 
			else 
			{
				// If neither server or instance found, try to get default params for product.
				globalParams = GlobalParamsMgr.getParams();
			}
			
			// A storage unit id overrides the instance name; because this runs inside the loop, a
			// UNIT_ID seen earlier also overwrites a later INSTANCE_NAME.
			if(storageUnitId != null)
			{
				instanceName = storageUnitId;
			}
		}
	}
	
	private void loadJobGroupData(Element root) 
	{
		Element jobGroupData = root.getChild("sql-query").getChild("meta-data").getChild("job-group");
		String processId = jobGroupData.getChildText("process-id");
		if (processId!=null)
			m_processId = Integer.valueOf(processId);
		String jobGroupId = jobGroupData.getChildText("job-group-id");
		if (jobGroupId!=null) 
			m_jobGroupId = Integer.valueOf(jobGroupId);
		String jobGroupStart = jobGroupData.getChildText("job-group-start");
		if (jobGroupStart!=null) 
			m_jobGroupStart = Timestamp.valueOf(jobGroupStart);
	}
	
	/**
	 * Supply a hook mechanism for the inherited classes to read any product specific
	 * params. 
	 * 
	 * @param root
	 */
	protected void initProductSpecificParams(Element root)
	{
	}

	
	
	/**
	 * Product specific handling such as setting product specific parameters
	 * @param name	Of the predicate
	 * @param value	Of the predicate
	 */
	protected void handleProductSpecificPredicate(String name, String value)
	{
		
	}
	
	public String product()
	{
		return product;
	}
	
	public String tech()
	{
		return tech;
	}
	
	public String server()
	{
		return server;
	}
	
	public String instanceId()
	{
		return instanceId;
	}
	
	public String instanceName()
	{
		return instanceName;
	}
	
	public String encoding()
	{
		return encoding;
	}
	
	public void encoding(String encoding)
	{
		this.encoding = encoding;
		// The encoding is also placed in the map, so queries see it under the key ENCODING.
		context.put("ENCODING", encoding);
	}

	public GlobalParams globalParams()
	{
		return globalParams;
	}

        public Integer getProcessId()
        {
                return m_processId;
        }
        
        public Integer getJobGroupId()
        {
                return m_jobGroupId;
        }
        
        public Timestamp getjobGroupStart()
        {
                return m_jobGroupStart;
        }
        
        public JobGroup getJobGroup()
        {
                return new PersistentJobGroup(m_processId, m_jobGroupId, m_jobGroupStart);
        }
        
	
	/* (non-Javadoc)
	 * @see java.util.Map#size()
	 */
	public int size()
	{
		return context.size();
	}


	/* (non-Javadoc)
	 * @see java.util.Map#isEmpty()
	 */
	public boolean isEmpty()
	{
		return context.isEmpty();
	}


	/* (non-Javadoc)
	 * @see java.util.Map#containsKey(java.lang.Object)
	 */
	public boolean containsKey(Object key)
	{
		return context.containsKey(key);
	}


	/* (non-Javadoc)
	 * @see java.util.Map#containsValue(java.lang.Object)
	 */
	public boolean containsValue(Object value)
	{
		return context.containsValue(value);
	}


	/* (non-Javadoc)
	 * @see java.util.Map#get(java.lang.Object)
	 */
	public Object get(Object key)
	{
		return context.get(key);
	}


	/* (non-Javadoc)
	 * @see java.util.Map#remove(java.lang.Object)
	 */
	public Object remove(Object key)
	{
		return context.remove(key);
	}


	/* (non-Javadoc)
	 * @see java.util.Map#clear()
	 */
	public void clear()
	{
		context.clear();
	}


	/* (non-Javadoc)
	 * @see java.util.Map#keySet()
	 */
	public Set keySet()
	{
		return context.keySet();
	}


	/* (non-Javadoc)
	 * @see java.util.Map#values()
	 */
	public Collection values()
	{
		return context.values();
	}


	/* (non-Javadoc)
	 * @see java.util.Map#entrySet()
	 */
	public Set entrySet()
	{
		return context.entrySet();
	}


	/* (non-Javadoc)
	 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
	 */
	public Object put(Object key, Object value)
	{
		return context.put(key, value);
	}


	/* (non-Javadoc)
	 * @see java.util.Map#putAll(java.util.Map)
	 */
	public void putAll(Map params)
	{
		context.putAll(params);
	}
}
