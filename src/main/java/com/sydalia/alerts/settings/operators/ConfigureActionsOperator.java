/*
 * Replaces alert actions. absorb first deletes the existing actions for the supplied
 * technology/metric/instances map, then inserts one database row per action and instance. It then
 * groups the actions by metric and technology into proxy request documents. Those documents are
 * collected per proxy in m_proxyMessages, which distributeToProxies hands to ProxyDistributor, so
 * absorb must run before distribution. All input arrives as named parameters: the action row list,
 * the technology map and the ACTIONS list.
 */
package com.sydalia.alerts.settings.operators;

import com.sydalia.alerts.settings.cli.actions.TechnologyMetricInstancesContainer;
import com.sydalia.alerts.settings.proxy.ProxyDistributor;
import com.sydalia.alerts.settings.proxy.ProxyMessageFactory;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.infra.message.entities.JaxbAlertsTabRequest;
import com.sydalia.infra.message.entities.JaxbGetMetricActionsDetails;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

public class ConfigureActionsOperator extends OperatorBasic {
	
	/**
	 * Maps each proxy key to the documents queued for that proxy. prepareMessageToProxies appends
	 * to it and distributeToProxies reads it. Nothing in this class clears it, so entries
	 * accumulate across absorb calls.
	 */
	private Map<String, List<Document>> m_proxyMessages = new HashMap<String, List<Document>> ();
	
	/**
	 * These are the parameter names under which the caller supplies the list of bound action rows
	 * and the technology-metric-instances map.
	 */
	public static final  String INSTANCE_METRIC_ACTIONS_MAP = "INSTANCE_METRIC_ACTIONS_MAP"; 
	public static final  String TECHNOLOGY_METRIC_INSTANCES_MAP = "TECHNOLOGY_METRIC_INSTANCES_MAP"; 
	
	public ConfigureActionsOperator (boolean shouldQueueMessage) {
		super (shouldQueueMessage);
	}
	
	@Override
	public void absorb() throws PssInternalException {
		// Removal runs first so that rows inserted by this call are not deleted by the same call.
		removeExistingActions();
		insertNewActions();
	}
	
	private void insertNewActions() throws PssInternalException {
		Map<String, ActionsProxyMessageContainer> actions = new HashMap<String, ConfigureActionsOperator.ActionsProxyMessageContainer> ();
		@SuppressWarnings("unchecked")
		List<ActionRowContainer> allActionRows = (List<ActionRowContainer>)getParameterByName(INSTANCE_METRIC_ACTIONS_MAP);
		
		// Rows with the same metric and technology share one container. For example, three rows
		// for metric M1 on technology T1 give one container holding three action details. That
		// container keeps the instance set of the first such row, while each row is still inserted
		// in the database for its own instances.
		for (Iterator<ActionRowContainer> iterator = allActionRows.iterator(); iterator.hasNext();) {
			ActionRowContainer actionRowContainer = iterator.next();
			
			insertActionsInMain(actionRowContainer);
			
			JaxbGetMetricActionsDetails action = getJaxbRowByActionRowContainer(actionRowContainer);
			
			//check if there is already a proxy message container for this metric-technology combination
			ActionsProxyMessageContainer actionsContainer = actions.get(getActionsProxyMessageKey(actionRowContainer.getMetricId(), actionRowContainer.getTechnologyId()));
			if (actionsContainer == null) {
				actionsContainer = new ActionsProxyMessageContainer(actionRowContainer.getMetricId(), actionRowContainer.getTechnologyId(), actionRowContainer.getInstances(), new ArrayList<JaxbGetMetricActionsDetails>());
			}
			
			List<JaxbGetMetricActionsDetails> jaxbActionsDetailsList = actionsContainer.getActions();
			jaxbActionsDetailsList.add(action);
			// Putting the container back only matters for a newly created one, since an existing
			// container's list was already changed in place.
			actions.put(getActionsProxyMessageKey(actionRowContainer.getMetricId(), actionRowContainer.getTechnologyId()), actionsContainer);
		}
		
		prepareMessageToProxies(actions);
	}
	
	/**
	 * Inserts one InsertMetricAction row per instance of the given row. A single Parameters object
	 * is reused, and only INSTANCE_ID is overwritten on each pass. An empty instance set inserts
	 * nothing, and a null set throws NullPointerException.
	 */
	private void insertActionsInMain(ActionRowContainer actionRowContainer) throws PssInternalException {
		Parameters allFields = new Parameters();
		
		allFields.setParameter("INDICATOR_ID", actionRowContainer.getMetricId());
		allFields.setParameter("ACTION_TYPE", actionRowContainer.getActionType());
		allFields.setParameter("ALERT_STATUS", actionRowContainer.getAlertStatus());
		allFields.setParameter("LASTING_PERIOD", actionRowContainer.getLastingPeriod());
		allFields.setParameter("PARAMETERS", actionRowContainer.getParameters());
		// quotes are stored as the actions tab stores them, so the text stays inside its SQL literal
		String text = actionRowContainer.getText();
		allFields.setParameter("TEXT", text == null ? null : text.replace("'", "&#146;"));
		
		for (String instanceId : actionRowContainer.getInstances ()){
			allFields.setParameter("INSTANCE_ID", instanceId);
			new I3DbQuery("InsertMetricAction", "in_alerts_settings.xml", allFields);
		}
	}
	
	/**
	 * For each metric-technology container, getProxyInstanceIds splits the instance set by proxy.
	 * Each proxy gets one request document carrying all of the container's actions, with that
	 * proxy's instances joined into one string. The document is appended to any documents already
	 * queued for that proxy.
	 */
	private void prepareMessageToProxies(Map<String, ActionsProxyMessageContainer> actions) throws PssInternalException {
		Set<Entry<String, ActionsProxyMessageContainer>> actionContainers = actions.entrySet();
				
		for (Iterator<Entry<String, ActionsProxyMessageContainer>> iterator = actionContainers.iterator(); iterator.hasNext();) {
			ActionsProxyMessageContainer actionContainer = iterator.next().getValue();
			
			Map<String,Set<String>> proxiesInstanceIds = getProxyInstanceIds(actionContainer.getInstances());
			Set<Entry<String, Set<String>>> proxyInstanceIdEntries = proxiesInstanceIds.entrySet();
			
			for (Iterator<Entry<String, Set<String>>> proxiesIterator = proxyInstanceIdEntries.iterator(); proxiesIterator.hasNext();) {
				List<Document> technologyMetricMessages = new ArrayList<Document>();
				
				Entry<String, Set<String>> proxyInstanceIds = proxiesIterator.next();
				
				JaxbAlertsTabRequest tabRequest = ProxyMessageFactory.createActionsProxyMessage(actionContainer.getMetricId(), actionContainer.getTechnologyId(), actionContainer.getActions());
				
				tabRequest.setInstanceId(Utils.getStringFromList(proxyInstanceIds.getValue(), false));
				technologyMetricMessages.add(ProxyMessageFactory.getProxyRequestDocument(tabRequest));
				
				List<Document> proxyMessages = m_proxyMessages.get(proxyInstanceIds.getKey());
				if (proxyMessages == null) {
					proxyMessages = new ArrayList<Document>();
				} 
				proxyMessages.addAll(technologyMetricMessages);
				m_proxyMessages.put(proxyInstanceIds.getKey(), proxyMessages);
			}
		}
	}
	
	/**
	 * Copies only the action fields; the metric, technology and instances travel separately in
	 * ActionsProxyMessageContainer.
	 */
	private static JaxbGetMetricActionsDetails getJaxbRowByActionRowContainer (ActionRowContainer actionRowContainer) {
		JaxbGetMetricActionsDetails action = new JaxbGetMetricActionsDetails();
		
		action.setACTIONTYPE(actionRowContainer.getActionType());
		action.setALERTSTATUS(actionRowContainer.getAlertStatus());
		action.setLASTING(actionRowContainer.getLastingPeriod());
		action.setPARAMETERS(actionRowContainer.getParameters());
		action.setTEXT(actionRowContainer.getText());
		
		return action;
	}
	
	/**
	 * Deletion is delegated to RemoveActionsOperator.deleteActionsInMain, using the technology map
	 * and the ACTIONS list from the parameters.
	 */
	private void removeExistingActions() throws PssInternalException {
		@SuppressWarnings("unchecked")
		Map<String, TechnologyMetricInstancesContainer> technologyMetricInstances = (Map<String, TechnologyMetricInstancesContainer>)getParameterByName(TECHNOLOGY_METRIC_INSTANCES_MAP);
		@SuppressWarnings("unchecked")
		List<String> actionsToRemove = (List<String>)getParameterByName("ACTIONS");
		RemoveActionsOperator.deleteActionsInMain(technologyMetricInstances, actionsToRemove);
	}

	@Override
	public Element getProxyRequest() throws PssInternalException {
		// Returns null, because this operator builds its proxy traffic in m_proxyMessages and
		// sends it through distributeToProxies.
		return null;
	}

	/**
	 * Joins the two ids with an underscore, so metric "12" and technology "7" give the key "12_7".
	 */
	protected static String getActionsProxyMessageKey (String metricId, String technologyId) {
		return metricId + "_" + technologyId;
	}
	
	/**
	 * Groups the action details for one metric-technology pair with the instance set used to route
	 * them to proxies. insertNewActions adds to its actions list in place.
	 */
	private class ActionsProxyMessageContainer {
		private String m_metricId;
		private String m_technologyId;
		private Set<String> m_instances;
		private List<JaxbGetMetricActionsDetails> m_actions;
		
		protected ActionsProxyMessageContainer (String metricId, String technologyId, Set<String> instances, List<JaxbGetMetricActionsDetails> actions) {
			m_metricId = metricId;
			m_technologyId = technologyId;
			m_actions = actions;
			m_instances = instances;
		}

		public String getMetricId() {
			return m_metricId;
		}

		public String getTechnologyId() {
			return m_technologyId;
		}

		public List<JaxbGetMetricActionsDetails> getActions() {
			return m_actions;
		}

		public Set<String> getInstances() {
			return m_instances;
		}
	}
	
	@Override
	protected void distributeToProxies () throws PssInternalException {
		// Sends every proxy's document list in one call, using the queue flag passed to the
		// constructor.
		ProxyDistributor.distributeToMultipleProxies(m_proxyMessages, getShouldQueueMessage());
	}
}
