package com.sydalia.alerts.settings.operators;

import com.sydalia.alerts.settings.proxy.ProxyDistributor;
import com.sydalia.infra.message.entities.Root;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

public abstract class OperatorBasic implements OperatorInterface
{
	/**
	 * Per-thread parameter map, set by operate; getParameterByName before operate on the same
	 * thread fails because the map is null.
	 */
	private ThreadLocal<Map<String, Object>> parameters = new ThreadLocal<Map<String, Object>>();
	private ThreadLocal<Boolean> m_shouldQueueMessage = new ThreadLocal<Boolean>();

	protected OperatorBasic(boolean shouldQueueMessage)
	{
		// The flag lives in a ThreadLocal whose initial value is the constructor argument,
		// so every thread sees it.
		final Boolean initialShouldQueueMessage = shouldQueueMessage;
		m_shouldQueueMessage = new ThreadLocal<Boolean>()
		{
			@Override
			protected Boolean initialValue()
			{
				return initialShouldQueueMessage;
			}
		};
	}

	/**
	 * Returns an input parameter of the current operation.
	 * @param parameterName the parameter name
	 * @return the parameter value, or null if it is not set
	 */
	public Object getParameterByName(String parameterName)
	{
		return parameters.get().get(parameterName);
	}
   /**
    * The implementation represents the operator main method
    * @throws com.sydalia.shared.util.exception.PssInternalException
    *           Thrown in case of error.
    */
	abstract public void absorb() throws PssInternalException;

	/**
	 * Creates proxy request
	 */
	public abstract Element getProxyRequest() throws PssInternalException;

	/**
	 * Execute the operation.
	 *
	 * @throws com.sydalia.shared.util.exception.PssInternalException
	 *           Thrown in case of error.
	 */
	@Override
	public void operate(Map<String, Object> parametersReceived) throws PssInternalException
	{
		// Parameters must be bound before absorb and distributeToProxies, which read them through
		// getParameterByName.
		this.parameters.set(parametersReceived);
		// execute the operation
		absorb();
		// notify the proxy
		distributeToProxies();
	}
	protected void distributeToProxies() throws PssInternalException
	{
		Document document = prepareProxyRequestDocument();
		ProxyDistributor.distributeToAllProxies(document, getShouldQueueMessage());
	}

	/**
	 * Groups instance ids by their technology code, keeping input order and duplicates within each
	 * list; an empty list gives an empty map.
	 */
	public static Map<String, List<String>> getTechnologyInstances(List<String> allInstances) throws PssInternalException 
	{
		Map<String, List<String>> technologiesInstances = new HashMap<String, List<String>>();
		for(Iterator<String> iterator = allInstances.iterator(); iterator.hasNext();)
		{
			String instanceId = iterator.next();
			String technologyCode = ProxyDistributor.getTechnologyByInstanceId(instanceId);			
			
     		List<String> instancesByTechnology = technologiesInstances.get(technologyCode);			
			if(instancesByTechnology == null)
			{
				instancesByTechnology = new ArrayList<String>();
				technologiesInstances.put(technologyCode, instancesByTechnology);
			}
			instancesByTechnology.add(instanceId);			
		}
		return technologiesInstances;
	}


	/**
	 * Builds the document to be sent to the proxy: the user element followed by the proxy request.
	 * @return the request document
	 * @throws PssInternalException
	 */
	protected Document prepareProxyRequestDocument() throws PssInternalException
	{
		// prepare the request
		Element rootElement = new Element("root");
		rootElement.setAttribute("name","GUI");

		Element userElement = new Element("user");
		// USER_ID must be present; a missing user id fails here on toString.
		userElement.setAttribute("id",getParameterByName( USER_ID ).toString());

		Element requestElement = getProxyRequest();

		rootElement.addContent(userElement);
		rootElement.addContent(requestElement);
		return(new Document(rootElement));
	}
	
	/**
	 * Joins the values with commas, quoting each with single quotes when addComma is set: [a,b]
	 * gives a,b or 'a','b'. An empty list gives "" or '' so a query still has a value.
	 */
	public static String getStringFromList(List<String> list, boolean addComma)
	{
		String result = "";
		Iterator<String> iterator = list.iterator();
		String comma = "";
		if(addComma)
			comma = "'";
		while (iterator.hasNext())
		{
			String id = iterator.next();
			result = result + comma+id + comma + ",";
		}
		if(list.size() > 0)
		{
			// Drops the trailing comma left by the loop.
			result = result.substring(0, result.length() - 1);
		}
		else
			result = comma + comma; //empty string

		return result;
	}
	public Map<String, Object> getParameters()
	{
		return (parameters.get());		
	}

	public static Root createrequestRoot() throws PssInternalException
	{
		return new Root();
	}

	/**
	 * Groups the given main instance ids by proxy.
	 * @param instanceIds
	 * 		- main instance ids
	 * @return map of proxy id to the proxy instance ids
	 * @throws PssInternalException
	 */
	public static Map<String, Set<String>> getProxyInstanceIds(Collection<String> instanceIds) throws PssInternalException
	{
		Map<String, Set<String>> proxyInstanceIds = new HashMap<String, Set<String>>();

		Iterator<String> iterator = instanceIds.iterator();
		while( iterator.hasNext() )
		{
			String instanceId = iterator.next();
			String proxyId = ProxyDistributor.getProxyIdByInstanceId(instanceId);
			String proxyInstanceId = ProxyDistributor.getProxyInstanceIdByMainInstanceId(instanceId);

			Set<String> instanceIdsOfProxy = proxyInstanceIds.get(proxyId);
			if( instanceIdsOfProxy == null )
			{
				instanceIdsOfProxy = new HashSet<String>();
				proxyInstanceIds.put(proxyId, instanceIdsOfProxy);
			}

			instanceIdsOfProxy.add(proxyInstanceId);
		}

		return proxyInstanceIds;		
	}

	/**
	 * The argument goes into the query unchanged, so callers pass a ready list. Each row adds a
	 * son under its parent, and a parent with several sons gets one list holding them all.
	 */
	public static Map<String, List<String>> buildSonMetricIds(String indicatorIdsList) throws PssInternalException
	{
		Hashtable<String, String> queryParameters = new Hashtable<String, String>();
		queryParameters.put("INDICATOR_ID_LIST", indicatorIdsList);

		Map<String, List<String>> result = new HashMap<String, List<String>>();
		I3DbQuery query = new I3DbQuery("GetSonMetricsIdList", "in_alerts_settings.xml", queryParameters);

		while( query.skipToNextRow() )
		{
			String parentId = query.getCurrentRowColumnValue("PARENT_INDICATOR_ID");
			String sonId = query.getCurrentRowColumnValue("SON_INDICATOR_ID");

			List<String> sons = result.get(parentId);
			if( sons == null )
			{
				sons = new ArrayList<String>();
				result.put(parentId, sons);
			}
			sons.add(sonId);
		}

		return result;
	}

	/**
	 * Returns the flag given at construction, on any thread.
	 */
	protected boolean getShouldQueueMessage()
	{
		return(m_shouldQueueMessage.get());
	}
}
