package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Used in FWR2 flow.
 * The {@link #instances} Map contains Instance instances for each Instance id.
 * It is built by querying IS for the list of instances.
 */
public final class InstanceManager
{
	/**
	 * Keyed by Integer instance id; a later row with the same id replaces the earlier one.
	 */
	private Map instances;
	private static InstanceManager m_SingletonInstance = null;
	
	public static synchronized InstanceManager getInstance() throws InsightException
	{
        if (m_SingletonInstance == null)
        {
            m_SingletonInstance = new InstanceManager();
        }

        return m_SingletonInstance;
	}
	
	/**
	 * Replaces the singleton with a freshly queried one; callers holding the old reference keep
	 * seeing the old map.
	 */
	public static synchronized InstanceManager reloadInstance() throws InsightException
	{
		m_SingletonInstance = new InstanceManager();
		
		return m_SingletonInstance;
	}
	
	/**
	 * Any failure, including a non-zero query error code, surfaces as one InsightException with
	 * message 3010246.
	 */
	private InstanceManager() throws InsightException
	{
		instances = new HashMap();
		// Load the instance-data from IS
        try
        {
            Document instanceData = QueryUtil.execPredefinedQuery("FWR2-instances-list", 
                    "ps_is_predefined_queries.xml", "IS", null, true);
            loadInstanceData(instanceData);
        }
        catch(Exception ex)
        {
            // failed to query for instances data - rethrow exception
        	throw new InsightException(new PsiLogMsg("3010246"), ex);
        }
	}
	
	/**
	 * Fills the instances Map with the instance data fetched
	 * from the instances query result 
	 * @param instanceDoc holds the instances query result
	 */
	private void loadInstanceData(Document instanceDoc) throws InsightException
	{
		// A non-zero error code means the query result cannot be trusted, so nothing is loaded.
		if(QueryUtil.getQueryErrorCode(instanceDoc) != 0)
		{
			throw new InsightException(new PsiLogMsg("3010246"));
		}
		
		List instanceList = instanceDoc.getRootElement().getChild("rowset").getChildren("row");
		
        for(Iterator iter = instanceList.listIterator(); iter.hasNext();) 
        {
        	Element instanceElem = (Element)iter.next();
        	Instance instance = new Instance(instanceElem);
        	instances.put(new Integer(instance.id), instance);

        } //end for				
	}
	
	/**
	 * Returns null when the id was not in the query result.
	 */
	public Instance getInstanceData(int iid)
	{
		return (Instance) instances.get(new Integer(iid));
	}
	
	/**
	 * Name and server are matched case-insensitively; the first match in hash order wins, null if
	 * none.
	 */
	public Instance getInstanceData(String instanceName, String serverName)
	{
		for (Iterator iter = instances.values().iterator(); iter.hasNext(); )
		{
			Instance instance = (Instance) iter.next();
			if (instance.name.equalsIgnoreCase(instanceName) && instance.serverName.equalsIgnoreCase(serverName))
				return instance;
		}
		return null;
	}
	
	/**
	 * Tech codes are compared case-sensitively; an unknown code yields an empty list, never null.
	 */
	public List getTechInstances(String techCode)
	{
		List result = new ArrayList();
		for (Iterator iter = instances.values().iterator(); iter.hasNext(); )
		{
			Instance instance = (Instance) iter.next();
			if (instance.techCode.equals(techCode))
				result.add(instance);
		}
		return result;
	}
	
	
	/**
	 * it returns all the instance information that were found in the database.
	 * @return All the instances in the database.
	 */
	public Collection getAllInstances()
	{
		// This is a live view of the map, not a copy.
		return instances.values();
	}
}
