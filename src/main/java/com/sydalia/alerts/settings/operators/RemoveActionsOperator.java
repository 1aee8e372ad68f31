/*
 * Removes alert actions for sets of metric and instance ids, first in the main database and then
 * on each proxy that holds the instances. The caller builds the parameter map with buildParameters
 * and passes it to the inherited operate. That calls absorb, which runs the delete query and
 * groups one request document per action under each proxy id in m_proxyMessages. operate then
 * calls the overridden distributeToProxies, which sends each proxy only its own documents.
 */
package com.sydalia.alerts.settings.operators;

import com.sydalia.alerts.settings.cli.actions.TechnologyMetricInstancesContainer;
import com.sydalia.alerts.settings.cli.parameters.AbstractListCliParameter;
import com.sydalia.alerts.settings.cli.parameters.ActionsParameter;
import com.sydalia.alerts.settings.proxy.ProxyDistributor;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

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

public class RemoveActionsOperator extends OperatorBasic
{
	/**
	 * Keys into the parameter map: buildParameters fills TECHNOLOGY_METRIC_INSTANCES and ACTIONS,
	 * and absorb reads them back.
	 */
	public static final String TECHNOLOGY_METRIC_INSTANCES = "TECHNOLOGY_METRIC_INSTANCES";
	public static final String ACTION_TYPES = "ACTION_TYPES";
	public static final String ACTIONS = "ACTIONS";
	/**
	 * Proxy id to the documents that proxy must receive. prepareMessagesToProxies fills it during
	 * absorb and distributeToProxies reads it afterwards. It is held on the instance, not in a
	 * ThreadLocal like the inherited parameters.
	 */
	private Map<String, List<Document>> m_proxyMessages = new HashMap<String, List<Document>>();

	public RemoveActionsOperator(boolean shouldQueueMessage)
	{
		super(shouldQueueMessage);
	}
	@Override
	public void absorb() throws PssInternalException
	{
		Map<String, TechnologyMetricInstancesContainer> technologyMetricInstances = (Map<String, TechnologyMetricInstancesContainer>) getParameterByName( TECHNOLOGY_METRIC_INSTANCES );
		List<String> actionsToRemove = (List<String>)getParameterByName( ACTIONS );

		// The database delete runs before any proxy message is built, so a failing query throws
		// before m_proxyMessages changes.
		deleteActionsInMain(technologyMetricInstances, actionsToRemove);
		prepareMessagesToProxies(technologyMetricInstances, actionsToRemove);
	}
	/**
	 * Collects the metric ids into a set, so a metric shared by several containers is passed to
	 * the query once.
	 */
	private static Set<String> getAllMetricIds(Map<String, TechnologyMetricInstancesContainer> technologyMetricInstances)
	{
		Set<String> rc = new HashSet<String>();
		for(TechnologyMetricInstancesContainer technologyMetricInstance : technologyMetricInstances.values())
		{
			rc.add(technologyMetricInstance.getMetricId());
		}
		return (rc);
	}
	private static Set<String> getAllInstanceIds(Map<String, TechnologyMetricInstancesContainer> technologyMetricInstances)
	{
		Set<String> rc = new HashSet<String>();
		for(TechnologyMetricInstancesContainer technologyMetricInstance : technologyMetricInstances.values())
		{
			rc.addAll(technologyMetricInstance.getInstances());
		}
		return (rc);
	}
	/**
	 * Each container's main instance ids are mapped to proxy instance ids and grouped by proxy. A
	 * proxy reached from several containers gets documents appended from each.
	 */
	private void prepareMessagesToProxies(Map<String, TechnologyMetricInstancesContainer> technologyMetricInstances, List<String> actionsToRemove)
			throws PssInternalException
	{
		for(TechnologyMetricInstancesContainer technologyMetricInstance : technologyMetricInstances.values())
		{
			Map<String, Set<String>> proxyInstances = getProxyInstanceIds(technologyMetricInstance.getInstances());
			for(Iterator<Map.Entry<String, Set<String>>> iterator = proxyInstances.entrySet().iterator(); iterator.hasNext();)
			{
				Map.Entry<String, Set<String>> proxyInstancesEntry = iterator.next();
				String proxyId = proxyInstancesEntry.getKey();
				List<Document> messages = m_proxyMessages.get(proxyId);
				if(messages == null)
				{
					messages = new ArrayList<Document>();
					m_proxyMessages.put(proxyId, messages);
				}
				messages.addAll(getMessages(technologyMetricInstance.getMetricId(), technologyMetricInstance.getTechnologyId(), actionsToRemove, proxyInstancesEntry.getValue()));
			}

		}
	}
	private List<Document> getMessages(String metricId, String technologyCode, List<String> actionsToRemove, Set<String> instances)
	{
		List<Document> rc = new ArrayList<Document>();
		List<String> actionsToIterate = actionsToRemove;
		// The instances are joined once here, and the same string goes into every document of this
		// call.
		String allInstancesStr = Utils.getStringFromList(instances, false);

		// Only a list holding exactly one entry equal to "all", in any case, expands to every
		// known action. For example, ["MAIL","SNMP"] with instances {a,b} yields two documents
		// that differ only in the action-type text.
		if(actionsToRemove.size() == 1 && actionsToRemove.get(0).equalsIgnoreCase("all"))
		{
			actionsToIterate = ActionsParameter.getAllActions();
		}
		for(String action : actionsToIterate)
		{
			Document doc = getMessage(action, metricId, technologyCode, allInstancesStr);
			rc.add(doc);
		}
		return (rc);
	}
	/**
	 * Builds the same root/user/request shape as prepareProxyRequestDocument, with one action type
	 * in the request's tab/table/rows.
	 */
	private Document getMessage(String action, String metricId, String technologyCode, String allInstancesStr)
	{
		Element rootElement = new Element("root");
		rootElement.setAttribute("name","GUI");

		Element userElement = new Element("user");
		userElement.setAttribute("id", getParameterByName( USER_ID ).toString());

		rootElement.addContent(userElement);

		Element requestElement = new Element("request");
		requestElement.setAttribute("id", "118");
		requestElement.setAttribute("key", "UPDATE_ACTIONS_TAB_TABLE");
		requestElement.setAttribute("technology_id", technologyCode);
		requestElement.setAttribute("instance_id", allInstancesStr);
		requestElement.setAttribute("indicator_id", metricId);

		Element tabElement = new Element("tab");
		tabElement.setAttribute("name", "actions");
		requestElement.addContent(tabElement);

		Element actionTypeElement = new Element("action-type");
		actionTypeElement.setText(action);

		Element tableElement = new Element("table");
		Element rowsElement = new Element("rows");
		rowsElement.addContent(actionTypeElement);

		tableElement.addContent(rowsElement);
		tabElement.addContent(tableElement);

		rootElement.addContent(requestElement);
		return (new Document(rootElement));
	}
	/**
	 * Instance ids and metric ids are flattened into two separate lists, so the query receives
	 * every instance with every metric rather than the pairs held by each container.
	 */
	protected static void deleteActionsInMain(Map<String, TechnologyMetricInstancesContainer> technologyMetricInstances, List<String> actionsToRemove) throws PssInternalException
	{
		Set<String> instanceIds = getAllInstanceIds(technologyMetricInstances);
		Set<String> metricIds = getAllMetricIds(technologyMetricInstances);

		Hashtable<String, String> queryParameters = new Hashtable<String, String>();
		queryParameters.put("INSTANCE_IDS", Utils.getStringFromList(escapeQuotes(instanceIds), true));
		queryParameters.put("INDICATOR_IDS", Utils.getStringFromList(escapeQuotes(metricIds), true));

		String actionTypesToRemove = Utils.getStringFromList(escapeQuotes(actionsToRemove), true);
		// When getAllIndication returns "1" for the quoted list, the fixed list of six quoted
		// action types replaces the given actions.
		String indAll = AbstractListCliParameter.getAllIndication(actionTypesToRemove);
		if (indAll.equals("1"))
		   { actionTypesToRemove = "'MOM','SNMP','MAIL','PF_PROGRAM','PP_PROGRAM','MSGBOX'"; }
		queryParameters.put("ACTION_TYPES", actionTypesToRemove);

		// the query performs the deletion in the main database
		new I3DbQuery("removeActions", "in_alerts_settings.xml", queryParameters);
	}
	/**
	 * Doubles each single quote, so O'Brien becomes O''Brien, before getStringFromList wraps the
	 * values in quotes for the query. Null stays null.
	 */
	private static List<String> escapeQuotes(Collection<String> values)
	{
		List<String> rc = new ArrayList<String>();
		for(String value : values)
		{
			rc.add(value == null ? null : value.replace("'", "''"));
		}
		return (rc);
	}
	/**
	 * Not used; the messages are sent per proxy by distributeToProxies.
	 * @return null
	 * @throws PssInternalException
	 */
	@Override
	public Element getProxyRequest() throws PssInternalException
	{
		return (null);
	}
	/**
	 * Replaces the inherited single-document broadcast, which would have called getProxyRequest
	 * and received null.
	 */
	@Override
	protected void distributeToProxies() throws PssInternalException
	{
		ProxyDistributor.distributeToMultipleProxies(m_proxyMessages, getShouldQueueMessage());
	}

	/**
	 * The int userId is boxed, so the inherited code can read it back with toString. Each action
	 * passes through EnhancedString.upper before it is stored, and getMessages still compares
	 * "all" without regard to case.
	 */
	public static Map<String, Object> buildParameters(int userId, Map<String, TechnologyMetricInstancesContainer> technologyMetricInstances, List<String> actionsToRemove)
	{
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put(USER_ID, userId);
		parameters.put(TECHNOLOGY_METRIC_INSTANCES, technologyMetricInstances);

		List<String> capitalActions = new ArrayList<String>();
		for(Iterator<String> iterator = actionsToRemove.iterator(); iterator.hasNext();)
		{
			capitalActions.add(EnhancedString.upper(iterator.next()));
		}

		parameters.put(ACTIONS, capitalActions);
		return (parameters);
	}
}
