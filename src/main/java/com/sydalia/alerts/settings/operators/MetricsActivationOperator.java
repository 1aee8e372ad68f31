/*
 * Applies a request that turns metrics on or off per instance: it stores each state in the
 * database and prepares request documents for the proxies. absorb reads the request map under
 * INSTANCE_METRIC_ACTIVATION and finds which requested instance/metric pairs already have rows. It
 * updates those rows and inserts rows for the remaining pairs. Before any pair is dropped from the
 * request, prepareProxySettingsMessages groups the whole request by proxy and metric into
 * documents held in proxyMessagesMap, which distributeToProxies hands to ProxyDistributor.
 * buildParameters produces a map under the same key that absorb reads.
 */
package com.sydalia.alerts.settings.operators;

import com.sydalia.alerts.settings.cli.actions.InstanceMetricsActivationContainer;
import com.sydalia.alerts.settings.proxy.ProxyDistributor;
import com.sydalia.alerts.settings.proxy.ProxyMessageFactory;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.infra.message.entities.JaxbAlertsTabRequest;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class MetricsActivationOperator extends OperatorBasic{

	/**
	 * Proxy id mapped to the request documents for that proxy. It is assigned only in absorb, and
	 * each call replaces it, so it holds the messages of the most recent absorb only.
	 */
	private Map<String, List<Document>> proxyMessagesMap;

	public MetricsActivationOperator(boolean shouldQueueMessage) {
		super(shouldQueueMessage);
	}
	
	@Override
	public void absorb() throws PssInternalException {
		// A fresh map per call keeps messages from an earlier absorb from being sent again.
		this.proxyMessagesMap = new HashMap<String, List<Document>>();
		
		// The map is keyed by each container's getKey value; the helpers below look up and remove
		// entries by that key.
		Map<String, InstanceMetricsActivationContainer> instanceMetricActivationMap = 
				(Map<String, InstanceMetricsActivationContainer>)getParameterByName("INSTANCE_METRIC_ACTIVATION");
		
		// Queried before anything is written, so the list reflects the rows as they were before
		// this request.
		List<InstanceMetricsActivationContainer> existingInstancesMetrics = getExistingInstancesMetrics(instanceMetricActivationMap);
		
		// Runs on the full request, before existing pairs are removed at the step below, so
		// proxies get messages both for pairs that are updated and for pairs that are inserted.
		prepareProxySettingsMessages(instanceMetricActivationMap);
	
		// Must run before the removal step, because it reads the request entries that removal
		// deletes.
		setEnableDisableForExistingMetrics(instanceMetricActivationMap, existingInstancesMetrics);
		
		updateExistingInstancesMetrics(existingInstancesMetrics);
		
		// After this only pairs without a row remain, so the insert step does not add a second row
		// for an existing pair.
		removeExistingInstanceMetricFromRequest(instanceMetricActivationMap, existingInstancesMetrics);
		
		insertMetricsActivation(instanceMetricActivationMap);
	}
	
	private void removeExistingInstanceMetricFromRequest(
			Map<String, InstanceMetricsActivationContainer> instanceMetricActivationMap,
			List<InstanceMetricsActivationContainer> existingInstancesMetrics) {
		for (InstanceMetricsActivationContainer instanceMetric : existingInstancesMetrics){
			// This changes the caller's parameter map in place.
			instanceMetricActivationMap.remove(instanceMetric.getKey());
		}
	}

	private void setEnableDisableForExistingMetrics(
			Map<String, InstanceMetricsActivationContainer> instanceMetricActivationMap,
			List<InstanceMetricsActivationContainer> existingInstanceMetrics) {
		for (InstanceMetricsActivationContainer existingInstanceMetric : existingInstanceMetrics){
			// Never null: the existing list only holds pairs whose key was found in this map.
			InstanceMetricsActivationContainer requestInstanceMetric = instanceMetricActivationMap.get(existingInstanceMetric.getKey());
			// The stored flag is replaced with the requested one, so the update step writes the
			// requested state, not the old one.
			existingInstanceMetric.setEnabled(requestInstanceMetric.getEnabled());
		}
	}

	/**
	 * One update per entry: sets 'Y' on the enabled entries and 'N' on the disabled
	 * ones.
	 */
	private void updateExistingInstancesMetrics(List<InstanceMetricsActivationContainer> updateInstancesMetrics) throws PssInternalException {
		for (InstanceMetricsActivationContainer instanceMetric : updateInstancesMetrics){
			//update only this instance and metric pair
			List<String> instanceIds = Collections.singletonList(instanceMetric.getInstanceId());
			List<String> metricIds = Collections.singletonList(instanceMetric.getMetricId());
			// Any flag other than 'Y' is written as "N".
			modifyMetricsActivation(instanceIds, metricIds, instanceMetric.getEnabled() == 'Y' ? "Y" : "N");
		}
	}

	private List<InstanceMetricsActivationContainer> getExistingInstancesMetrics(Map<String, InstanceMetricsActivationContainer> instanceMetricActivationMap) 
			throws PssInternalException {
		List<InstanceMetricsActivationContainer> rc = new ArrayList<InstanceMetricsActivationContainer>();
		
		Hashtable<String, String> queryParameters = new Hashtable<String, String>();
		// Instance ids and metric ids are passed to the query as two separate lists, not as pairs.
		List<String> allInstances = InstanceMetricsActivationContainer.getAllInstanceIds(instanceMetricActivationMap.values()); 
		List<String> allMetrics = InstanceMetricsActivationContainer.getAllMetricsIds(instanceMetricActivationMap.values());
		
		queryParameters.put("INSTANCE_IDS", Utils.getStringFromList(allInstances, true));
		queryParameters.put("INDICATOR_IDS", Utils.getStringFromList(allMetrics, true));
		
		// With the request {(i1,m1),(i2,m2)} the lists are i1,i2 and m1,m2, so a row (i1,m2) can
		// come back; the key check below drops it.
		I3DbQuery existingInstancesMetricsQuery = new I3DbQuery("getExistingInstanceMetricsDefined", "in_alerts_settings.xml", queryParameters);
		while (existingInstancesMetricsQuery.skipToNextRow()){
			String metricId = existingInstancesMetricsQuery.getCurrentRowColumnValue("INDICATOR_ID");
			String instanceId = existingInstancesMetricsQuery.getCurrentRowColumnValue("INSTANCE_ID");
			String isEnabled = existingInstancesMetricsQuery.getCurrentRowColumnValue("IS_ENABLED");
			// Only the first character of IS_ENABLED is kept as the flag.
			InstanceMetricsActivationContainer instanceMetric = new InstanceMetricsActivationContainer(instanceId, metricId, isEnabled.charAt(0), true);
			// Only pairs that were actually requested are kept.
			if (instanceMetricActivationMap.containsKey(instanceMetric.getKey())){
				rc.add(instanceMetric);
			}
		}
		
		return rc;
	}

	protected static String getIdsListStringFromList(List<String> list) {
		return Utils.getStringFromList(list, false);
	}

	/**
	 * Called with single-element lists, one pair at a time. DISPLAY_TYPE is derived from the same
	 * flag so both columns stay consistent.
	 */
	private void modifyMetricsActivation(List<String> instanceIds,
			List<String> metricIds, String enabled) throws PssInternalException {
		
		String instanceIdsToModifyStr = Utils.getStringFromList(instanceIds, true);
		String metricIdsToModifyStr = Utils.getStringFromList(metricIds, true);
		
		Hashtable<String, String> queryParameters = new Hashtable<String, String>();	
		queryParameters.put("INSTANCE_IDS", instanceIdsToModifyStr);
		queryParameters.put("INDICATOR_IDS", metricIdsToModifyStr);
		queryParameters.put("IS_ENABLED", enabled);
		queryParameters.put("DISPLAY_TYPE", getDisplayType(enabled.charAt(0)));
		
		// The query object is created only for its effect; its result is not read.
		new I3DbQuery("ModifyMetricActivation", "in_alerts_settings.xml", queryParameters);
	}

	private void insertMetricsActivation(
			Map<String, InstanceMetricsActivationContainer> instanceMetricActivationMap) 
			throws PssInternalException {
		
		// One insert per pair left in the map after existing pairs were removed.
		for (InstanceMetricsActivationContainer instanceMetric : instanceMetricActivationMap.values()){
			Hashtable<String, String> queryParameters = new Hashtable<String, String>();

			queryParameters.put("INDICATOR_ID", instanceMetric.getMetricId());
			queryParameters.put("INSTANCE_ID", instanceMetric.getInstanceId());
			// The flag character is stored as given, for example 'Y' becomes "Y".
			queryParameters.put("IS_ENABLED", String.valueOf(instanceMetric.getEnabled()));
			queryParameters.put("DISPLAY_TYPE", getDisplayType(instanceMetric.getEnabled()));
			
			new I3DbQuery("InsertMetricActivation", "in_alerts_settings.xml", queryParameters);
		}
	}

	/**
	 * 'Y' maps to "1"; every other character, such as 'N', maps to "0".
	 */
	private static String getDisplayType(char enabled){
		String rc = "0";
		if (enabled == 'Y'){
			rc = "1";
		}
		return rc;
	}
	
	@Override
	public Element getProxyRequest() throws PssInternalException {
		// The element is the same on every call and does not depend on the request.
		Element requestElement = new Element("request");
		requestElement.setAttribute("id", "2052");
		requestElement.setAttribute("key", "UPDATE_METRICS_AVAILABILITY");
		return requestElement;
	}
	
	/**
	 * The map key matches the one absorb reads; userId is stored unchanged.
	 */
	public static Map<String, Object> buildParameters(int userId, Map<String, InstanceMetricsActivationContainer> instancesMetrics){
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("userId", userId);
		parameters.put("INSTANCE_METRIC_ACTIVATION", instancesMetrics);
		
		return parameters;
	}
	
	/**
	 * Splits the request into enabled and disabled groups, builds one message per proxy and metric
	 * for each group, and appends each message as a Document to proxyMessagesMap.
	 */
	private void prepareProxySettingsMessages(Map<String, InstanceMetricsActivationContainer> metricInstanceActivity) throws PssInternalException {
		//keys - indicator id's, value - a list of instanceId's to be enabled/disabled
		Map<String, List<String>> enabledMetrics = new HashMap<String, List<String>>();
		Map<String, List<String>> disabledMetrics = new HashMap<String, List<String>>();
			
		//go through the requested values and get a list of instanceId's for every indicatorId, for enabled and disabled metrics.
		Iterator<InstanceMetricsActivationContainer> entriesIter = metricInstanceActivity.values().iterator();
		while (entriesIter.hasNext()) {
			InstanceMetricsActivationContainer entry = entriesIter.next();
			String instanceId = entry.getInstanceId();
			String metricId = entry.getMetricId();
			String active = String.valueOf(entry.getEnabled());
			// Only 'Y' counts as enabled; any other flag goes to the disabled group.
			if (active.equals("Y")) {//get all enabled infos
				List<String> instances = enabledMetrics.get(metricId);
				if (instances == null) {
					instances = new ArrayList<String>();
					enabledMetrics.put(metricId, instances);
				}
				instances.add(instanceId);//add instance id whether it was created now or had its instance before
			} else {//get all disabled infos
				List<String> instances = disabledMetrics.get(metricId);
				if (instances == null) {
					instances = new ArrayList<String>();
					disabledMetrics.put(metricId, instances);
				}
				instances.add(instanceId);//add instance id whether it was created now or had its instance before
			}
		}
		
		//begin build proxy massages requests to be sent to proxies
		
		// a map which key is a proxy id and the value is a map which key is metric id and the value is a proxy message
		Map<String, Map<String,JaxbAlertsTabRequest>> proxyEnabledMessagesMap = buildProxyMessagesFromInstancesList(enabledMetrics, "Y");
		Map<String, Map<String,JaxbAlertsTabRequest>> proxyDisabledMessagesMap = buildProxyMessagesFromInstancesList(disabledMetrics, "N");
		
		// Enabled messages are appended before disabled ones, so each proxy's list starts with its
		// enabled messages.
		Iterator<String> proxiesIter = proxyEnabledMessagesMap.keySet().iterator();
		while (proxiesIter.hasNext()){
			String proxyId = proxiesIter.next();
			Map<String,JaxbAlertsTabRequest> metricMessagesMap = proxyEnabledMessagesMap.get(proxyId);
			Iterator<JaxbAlertsTabRequest> messagesIter = metricMessagesMap.values().iterator();
			while (messagesIter.hasNext()){
				// A proxy's list is created on first use and shared by both loops, so it collects
				// messages from both groups.
				List<Document> proxyMessages = this.proxyMessagesMap.get(proxyId);
				if (proxyMessages == null){
					proxyMessages = new ArrayList<Document>();
					this.proxyMessagesMap.put(proxyId, proxyMessages);
				}
				// Each JAXB request is turned into a Document here, because proxyMessagesMap
				// stores documents.
				proxyMessages.add(ProxyMessageFactory.getProxyRequestDocument(messagesIter.next()));
			}
		}
		proxiesIter = proxyDisabledMessagesMap.keySet().iterator();
		while (proxiesIter.hasNext()){
			String proxyId = proxiesIter.next();
			Map<String,JaxbAlertsTabRequest> metricMessagesMap = proxyDisabledMessagesMap.get(proxyId);
			Iterator<JaxbAlertsTabRequest> messagesIter = metricMessagesMap.values().iterator();
			while (messagesIter.hasNext()){
				List<Document> proxyMessages = this.proxyMessagesMap.get(proxyId);
				if (proxyMessages == null){
					proxyMessages = new ArrayList<Document>();
					this.proxyMessagesMap.put(proxyId, proxyMessages);
				}
				Document requestDoc = ProxyMessageFactory.getProxyRequestDocument(messagesIter.next());
				proxyMessages.add(requestDoc);
			}
		}
	}

	/**
	 * build proxy messages to be sent to proxies according to metrics and related instances
	 * @param metricsInstances Map<String, List<String>>, key = metric id, value = list of instances
	 * @param active "Y" or "N" string, "Y" for enabled metrics, "N" for disabled metrics
	 * @return a map which its key is a proxy id, and its value is a map which key is a metric id and value is the proxy message for that metric
	 * @throws PssInternalException
	 */
	private Map<String, Map<String,JaxbAlertsTabRequest>> buildProxyMessagesFromInstancesList(Map<String, List<String>> metricsInstances,String active)
			throws PssInternalException {
		
		// Instances of the same metric that map to the same proxy share one message, and each
		// proxy gets its own message for that metric.
		Map<String, Map<String,JaxbAlertsTabRequest>> proxyMessagesMapResult = new HashMap<String, Map<String,JaxbAlertsTabRequest>>();
	
		//get all the messages for the given metrics, according to instances
		Iterator<String> enabledMetricsIter = metricsInstances.keySet().iterator();
		while (enabledMetricsIter.hasNext()){
			String metricId = enabledMetricsIter.next();
			List<String> instancesList = metricsInstances.get(metricId);
			Iterator<String> instancesIter = instancesList.iterator();
			while (instancesIter.hasNext()){
				String instanceId = instancesIter.next();
				// Technology and proxy are resolved per instance, so instances of one metric can
				// be spread over several proxies.
				String technologyId = ProxyDistributor.getTechnologyByInstanceId(instanceId);
				String proxyId = ProxyDistributor.getProxyIdByInstanceId(instanceId);
				
				Map<String, JaxbAlertsTabRequest> proxyMessages = proxyMessagesMapResult.get(proxyId);
				if (proxyMessages == null){
					proxyMessages = new HashMap<String, JaxbAlertsTabRequest>();
					proxyMessagesMapResult.put(proxyId, proxyMessages);
				}
				
				JaxbAlertsTabRequest metricMessage = proxyMessages.get(metricId);
				if (metricMessage == null) {
					// The message takes the group's "Y" or "N" flag only when it is first created
					// for this proxy and metric.
					metricMessage = ProxyMessageFactory.createActivitySettingsProxyMessage(metricId, active);
					proxyMessages.put(metricId, metricMessage);
				}
				// The instance list as it was before this instance is added.
				String instancesIdListString = metricMessage.getInstanceId();
				if (!instancesIdListString.equals("")) {
					metricMessage.setInstanceId(instancesIdListString + ",");
				}
				// Overwritten for every instance, so the message keeps the technology of the last
				// instance processed for this proxy and metric.
				metricMessage.setTechnologyId(technologyId);
				// For AM technology the whole instance list is replaced by "**".
				if(technologyId.equals("AM")){//use ** for AM technology
					metricMessage.setInstanceId("**");
				}else{//otherwise, add proxy instance id
					// Appends a comma and the proxy-side instance id to the previous list, for
					// example "A" and proxy instance "B" give "A,B".
					metricMessage.setInstanceId(instancesIdListString + "," + ProxyDistributor.getProxyInstanceIdByMainInstanceId(instanceId));
				}
			}
		}
		
		return proxyMessagesMapResult;
	}

	/**
	 * distribute the prepared messages to their proxies
	 * @throws PssInternalException
	 */
	@Override
	protected void distributeToProxies() throws PssInternalException {
		// Sends every document prepared by the last absorb call and passes on the queueing flag
		// given to the constructor. absorb must have run first, since it is the only place the map
		// is assigned.
		ProxyDistributor.distributeToMultipleProxies(this.proxyMessagesMap, getShouldQueueMessage());
	}
		
}
