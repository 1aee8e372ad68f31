package com.sydalia.alerts.settings.operators;

import com.sydalia.alerts.settings.proxy.ProxyDistributor;
import com.sydalia.alerts.settings.proxy.ProxyMessageFactory;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.infra.message.entities.JaxbAlertsTabRequest;
import com.sydalia.infra.message.entities.JaxbGetMetricActionsDetails;
import com.sydalia.infra.message.entities.JaxbGetMetricCompactDetails;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class copies metric settings, thresholds and actions from one source instance to a list of
 * target instances in the DB. It then builds one list of request documents per proxy, to be sent
 * by distributeToProxies.
 */
public class MetricsSettingsCopyOperator extends OperatorBasic
{
	public static final String TECHNOLOGY_ID    = "technology_id";
	public static final String SOURCE_INSTANCE_ID   = "source_instances_id";
	public static final String TARGET_INSTANCES_LIST = "target_instances_list";
	public static final String METRICS_LIST = "metrics_list";
	public static final String SCHEDULING_COPY = "scheduling_copy";
	public static final String THRESHOLDS_COPY  = "thresholds_copy";
	public static final String ACTIONS_COPY  = "actions_copy";
		
	private String technologyId;
	
	private Map<String, List<Document>> proxyMessagesMap; //Proxy id to list of xml properties
	private Map<String, List<String>> proxyInstancesMap; //Proxy id to list of instances
	private Map<String, List<String>> metricInstanceExistingSettings; // Mapping between indicator to instances on which the indicator has settings in the DB
	private Map<String, List<String>> sonMetricsList; //List of sons id to send to proxy
	
	private Map<String, JaxbGetMetricCompactDetails> sourceMetricsSettings; //Mapping between indicator id to settings
	private Map<String, List<JaxbGetMetricActionsDetails>> sourceMetricsActionSettings; //Mapping between indicator id to list of actions
	
	public MetricsSettingsCopyOperator(boolean shouldQueueMessage)
	{
		super(shouldQueueMessage);
	}
	
	@SuppressWarnings("unchecked")
	public void absorb() throws PssInternalException
	{
		// These maps are recreated on each absorb, so nothing from an earlier run is sent again.
		proxyMessagesMap = new HashMap<String, List<Document>>(); 
		proxyInstancesMap = new HashMap<String, List<String>>();
		
		technologyId = (String)getParameterByName(TECHNOLOGY_ID);
		String sourceInstanceId = (String)getParameterByName(SOURCE_INSTANCE_ID);
		
		List<String> metricsList = (List<String>)getParameterByName(METRICS_LIST);
		List<String> targetInstancesList= (List<String>)getParameterByName(TARGET_INSTANCES_LIST);
		Boolean copyScheduling = (Boolean)getParameterByName(SCHEDULING_COPY);
		Boolean copyThresholds = (Boolean)getParameterByName(THRESHOLDS_COPY);
		Boolean copyActions = (Boolean)getParameterByName(ACTIONS_COPY);
		
		
		Hashtable<String,String> queryParameters = new Hashtable<String, String>();
		// This table is shared by every query in this operator and is never reset. Each helper
		// puts all the keys its query needs, because older values stay behind. For example, after
		// the first insert INSTANCE_ID holds that target instance, not the source.
		queryParameters.put("INSTANCE_ID",sourceInstanceId);
		queryParameters.put("INDICATOR_ID_LIST", Utils.getStringFromList(metricsList, false));
		queryParameters.put("INSTANCE_ID_LIST", Utils.getStringFromList(targetInstancesList, false));
		
		//Get id-s of sons metrics
		sonMetricsList = buildSonMetricIds(Utils.getStringFromList(metricsList, false));
		//Combine son metrics' ids into metrics list
		Iterator<List<String>> sonsListIter = sonMetricsList.values().iterator();
		while(sonsListIter.hasNext())
		{
			List<String> sonsList = sonsListIter.next(); 
			// This extends the list taken from the parameters in place, so the main loop also
			// walks every son metric. A son listed under two parents is appended twice.
			metricsList.addAll(sonsList);
		}
		// This replaces the list put above so that the queries below also fetch source settings,
		// actions and existing target rows for the son metrics.
		queryParameters.put("INDICATOR_ID_LIST", Utils.getStringFromList(metricsList, false));
		
		// These three queries must run before the metric loop. The insert helpers overwrite
		// INSTANCE_ID with a target instance, and these queries read it as the source instance.
		buildInstanceMetricsSettingsStructure(queryParameters); //Get source metrics settings
		buildInstanceMetricsActionSettingsStructure(queryParameters); //Get source metrics actions settings
		buildExistingMetricInstanceSettings(queryParameters); //Get list of existing settings on target metrics in DB
		prepareProxyDistributionData(targetInstancesList); //Prepare proxy messages maps
		
		Iterator<String> metricsIter = metricsList.iterator();
		String metricId;
		JaxbGetMetricCompactDetails sourceMetricSettingsRow;
		String metricType;
		List<String> existingInstances;
		while(metricsIter.hasNext())
		{
			metricId = metricsIter.next();
			sourceMetricSettingsRow = sourceMetricsSettings.get(metricId);
			//If not containing settings for the required metric
			if(sourceMetricSettingsRow == null)
			{
				continue;
			}
			metricType = sourceMetricSettingsRow.getINDICATORTYPE();
			existingInstances = metricInstanceExistingSettings.get(metricId);
			// Targets that already have a row for this metric are updated in one query. The loop
			// below inserts rows only for the remaining targets.
			if(existingInstances != null && !existingInstances.isEmpty())
			{
				// The three copy flags are unboxed here and below, so each one must be present in
				// the parameters. A null flag throws NullPointerException. Metrics of type SON
				// never get their scheduling updated.
				if(copyScheduling && !metricType.equals("SON"))
				{
					updateMetricSchedulingSettings(existingInstances,queryParameters,sourceMetricSettingsRow);
				}
				if(copyThresholds)
				{
					updateMetricThresholdsSettings(existingInstances,queryParameters,sourceMetricSettingsRow);
				}
			}
			
			Iterator<String> targetInstancesIter = targetInstancesList.iterator();
			String targetInstance;
			while(targetInstancesIter.hasNext())
			{
				targetInstance = targetInstancesIter.next();
				// This skip relies on the row-level update above having already handled this
				// target.
				if(existingInstances != null && existingInstances.contains(targetInstance))
				{
					continue;
				}
				// When both flags are set, the combined insert is used even for SON metrics. The
				// SON exclusion applies only when scheduling is copied without thresholds.
				if(copyScheduling && copyThresholds)
				{
					insertMetricAllSettings(targetInstance,queryParameters,sourceMetricSettingsRow);
				}
				else if(copyScheduling && !metricType.equals("SON"))
				{
					insertMetricSchedulingSettings(targetInstance,queryParameters,sourceMetricSettingsRow);
				}
				else if(copyThresholds)
				{
					insertMetricThresholdsSettings(targetInstance, queryParameters,sourceMetricSettingsRow);
				}
			}
			
			// This runs for every metric that has a source row, whatever the flags, and appends
			// one message per proxy. The factory receives the flags and the son map.
			prepareProxySettingsMessages(sourceMetricSettingsRow, copyScheduling, copyThresholds); //Prepare proxy message to send according to built settings
			// Target actions are replaced, not merged: all of them are deleted for every target
			// before the source actions are inserted. If the source has no actions for this
			// metric, the target actions are left untouched.
			if(copyActions && sourceMetricsActionSettings.containsKey(metricId))
			{
				deleteMetricActions(targetInstancesList,metricId,queryParameters);
				List<JaxbGetMetricActionsDetails> actionsList = sourceMetricsActionSettings.get(metricId);
				targetInstancesIter = targetInstancesList.iterator();
				while(targetInstancesIter.hasNext())
				{
					targetInstance = targetInstancesIter.next();
					Iterator<JaxbGetMetricActionsDetails> actionsIter = actionsList.iterator();
					JaxbGetMetricActionsDetails action;
					while(actionsIter.hasNext())
					{
						action = actionsIter.next();
						insertMetricActions(targetInstance,metricId,queryParameters,action);
					}
				}
				prepareProxyActionsMessages(metricId,actionsList); //Prepare proxy messages to send according to built actions list
			}
		}
	}
	
	/**
	 * The map is rebuilt on each call and keyed by INDICATOR_ID. If the query returns two rows for
	 * the same indicator, the later row wins.
	 */
	protected void buildInstanceMetricsSettingsStructure(Hashtable<String,String> queryParameters) throws PssInternalException
	{
		sourceMetricsSettings = new HashMap<String, JaxbGetMetricCompactDetails>();
		I3DbQuery query = new I3DbQuery("GetAllInstanceMetricsSpecialSettings","in_alerts_settings.xml",queryParameters);
		while(query.skipToNextRow())
		{
			String indicatorId = query.getCurrentRowColumnValue("INDICATOR_ID");
			//Building settings row
			JaxbGetMetricCompactDetails metricRow = new JaxbGetMetricCompactDetails();
			metricRow.setINDICATORID(indicatorId);
			metricRow.setINDICATORTYPE(query.getCurrentRowColumnValue("INDICATOR_TYPE"));
			metricRow.setISENABLED(query.getCurrentRowColumnValue("IS_ENABLED"));
			metricRow.setDISPLAYTYPE(query.getCurrentRowColumnValue("DISPLAY_TYPE"));
			metricRow.setKEYMETRIC(query.getCurrentRowColumnValue("KEY_METRIC"));
			metricRow.setSAMPLINGRATE(query.getCurrentRowColumnValue("SAMPLING_RATE"));
			metricRow.setSAMPLINGPERIOD(query.getCurrentRowColumnValue("SAMPLING_PERIOD"));
			metricRow.setTIMINGBASE(query.getCurrentRowColumnValue("TIMING_BASE"));
			metricRow.setIGNOREPLANNEDDOWNTIME(query.getCurrentRowColumnValue("IGNORE_PLANNED_DOWNTIME"));
			metricRow.setWARNINGTHRESHOLD(query.getCurrentRowColumnValue("WARNING_THRESHOLD"));
			metricRow.setCRITICALTHRESHOLD(query.getCurrentRowColumnValue("CRITICAL_THRESHOLD"));
			metricRow.setMINVALUETOSAMPLE(query.getCurrentRowColumnValue("MIN_VALUE"));
			metricRow.setINCLUDELIST(query.getCurrentRowColumnValue("INCLUDE_LIST"));
			metricRow.setEXCLUDELIST(query.getCurrentRowColumnValue("EXCLUDE_LIST"));
			//Putting built settings row in map 
			sourceMetricsSettings.put(indicatorId, metricRow);
		}
	}
	
	/**
	 * Actions are grouped per indicator and keep the order in which the query returns them. That
	 * order is the order they are inserted for each target and passed to the proxy message.
	 */
	protected void buildInstanceMetricsActionSettingsStructure(Hashtable<String,String> queryParameters) throws PssInternalException
	{
		sourceMetricsActionSettings = new HashMap<String, List<JaxbGetMetricActionsDetails>>();
		I3DbQuery query = new I3DbQuery("GetAllInstanceMetricsSpecialActionsSettings","in_alerts_settings.xml",queryParameters);
		while(query.skipToNextRow())
		{
			//Retrieving indicator id
			String indicatorId = query.getCurrentRowColumnValue("INDICATOR_ID");
			//Building action row
			JaxbGetMetricActionsDetails actionRow = new JaxbGetMetricActionsDetails();
			actionRow.setACTIONTYPE(query.getCurrentRowColumnValue("ACTION_TYPE"));
			actionRow.setALERTSTATUS(query.getCurrentRowColumnValue("ALERT_STATUS"));
			actionRow.setLASTING(query.getCurrentRowColumnValue("LASTING"));
			actionRow.setPARAMETERS(query.getCurrentRowColumnValue("PARAMETERS"));
			actionRow.setTEXT(query.getCurrentRowColumnValue("TEXT"));
			//Get list of actions already existing for currently examined indicator. If doesn't exist- create it
			List<JaxbGetMetricActionsDetails> metricActions = sourceMetricsActionSettings.get(indicatorId);
			if(metricActions == null)
			{
				metricActions = new ArrayList<JaxbGetMetricActionsDetails>();
				sourceMetricsActionSettings.put(indicatorId, metricActions);
			}
			//Adding built action row to indicator's row
			metricActions.add(actionRow);
		}
	}
	
	/**
	 * This function retrieves from DB all existing settings of given instances for given metrics and adds them as entry to the map- when the indicator being the key and value is list of instances for which settings exist 
	 * @param queryParameters
	 * @throws PssInternalException
	 */
	private void buildExistingMetricInstanceSettings(Hashtable<String,String> queryParameters) throws PssInternalException
	{
		// This map drives update versus insert. An indicator with no entry means none of the
		// target instances has a settings row for it.
		metricInstanceExistingSettings = new HashMap<String, List<String>>();
		I3DbQuery query = new I3DbQuery("GetExistingInstanceMetricSettings","in_alerts_settings.xml",queryParameters);
		while(query.skipToNextRow())
		{
			String indicatorId = query.getCurrentRowColumnValue("INDICATOR_ID");
			String instanceId = query.getCurrentRowColumnValue("INSTANCE_ID");
			
			//Get list of instances for which settings exist for current indicator. If doesn't exist yet- create it
			List<String> indicatorInstances = metricInstanceExistingSettings.get(indicatorId);
			if(indicatorInstances == null)
			{
				indicatorInstances = new ArrayList<String>();
				metricInstanceExistingSettings.put(indicatorId, indicatorInstances);
			}
			//Add current instance id to list of instances 
			indicatorInstances.add(instanceId);
		}
	}
	
	/**
	 * This function updates the scheduling settings of the metric corresponding to the given settings row across given list of instances
	 * @param targetInstances
	 * @param queryParameters
	 * @param sourceMetricSettingsRow
	 * @throws PssInternalException
	 */
	private void updateMetricSchedulingSettings(List<String> targetInstances, Hashtable<String, String> queryParameters, JaxbGetMetricCompactDetails sourceMetricSettingsRow) throws PssInternalException
	{
		// The condition is built from the instances that already have a row for this metric, so
		// only those rows are touched.
		queryParameters.put("INSTANCE_ID_CONDITION_FOR_SETTINGS", "PUIS_INSTANCE_ID in ("+Utils.getStringFromList(targetInstances, false)+")");
		queryParameters.put("INDICATOR_ID", sourceMetricSettingsRow.getINDICATORID());
		queryParameters.put("SAMPLING_RATE", sourceMetricSettingsRow.getSAMPLINGRATE());
		queryParameters.put("SAMPLING_PERIOD", sourceMetricSettingsRow.getSAMPLINGPERIOD());
		queryParameters.put("TIMING_BASE", sourceMetricSettingsRow.getTIMINGBASE());
		queryParameters.put("IS_ENABLED", sourceMetricSettingsRow.getISENABLED());
		queryParameters.put("IGNORE_PLANNED_DOWNTIME", sourceMetricSettingsRow.getIGNOREPLANNEDDOWNTIME());
		queryParameters.put("DISPLAY_TYPE", sourceMetricSettingsRow.getDISPLAYTYPE());
		
		new I3DbQuery("UpdateMetricSchedulingSettings","in_alerts_settings.xml",queryParameters);
	}
	
	/**
	 * This function inserts scheduling settings row to DB for a given instance and given metric
	 * @param targetInstance
	 * @param queryParameters
	 * @param sourceMetricSettingsRow
	 * @throws PssInternalException
	 */
	private void insertMetricSchedulingSettings(String targetInstance, Hashtable<String, String> queryParameters, JaxbGetMetricCompactDetails sourceMetricSettingsRow) throws PssInternalException
	{
		queryParameters.put("INSTANCE_ID", targetInstance);
		queryParameters.put("INDICATOR_ID", sourceMetricSettingsRow.getINDICATORID());
		queryParameters.put("SAMPLING_RATE", sourceMetricSettingsRow.getSAMPLINGRATE());
		queryParameters.put("SAMPLING_PERIOD", sourceMetricSettingsRow.getSAMPLINGPERIOD());
		queryParameters.put("TIMING_BASE", sourceMetricSettingsRow.getTIMINGBASE());
		queryParameters.put("IS_ENABLED", sourceMetricSettingsRow.getISENABLED());
		queryParameters.put("IGNORE_PLANNED_DOWNTIME", sourceMetricSettingsRow.getIGNOREPLANNEDDOWNTIME());
		queryParameters.put("DISPLAY_TYPE", sourceMetricSettingsRow.getDISPLAYTYPE());
		
		new I3DbQuery("InsertMetricSchedulingSettings","in_alerts_settings.xml",queryParameters);
	}
	
	/**
	 * This function updates the thresholds settings of the metric corresponding to the given settings row across given list of instances
	 * @param targetInstances
	 * @param queryParameters
	 * @param sourceMetricSettingsRow
	 * @throws PssInternalException
	 */
	private void updateMetricThresholdsSettings(List<String> targetInstances, Hashtable<String,String> queryParameters, JaxbGetMetricCompactDetails sourceMetricSettingsRow) throws PssInternalException
	{
		queryParameters.put("INSTANCE_ID_CONDITION_FOR_SETTINGS", "PUIS_INSTANCE_ID in ("+Utils.getStringFromList(targetInstances, false)+")");
		queryParameters.put("INDICATOR_ID", sourceMetricSettingsRow.getINDICATORID());
		queryParameters.put("CRITICAL_THRESHOLD", sourceMetricSettingsRow.getCRITICALTHRESHOLD());
		queryParameters.put("WARNING_THRESHOLD", sourceMetricSettingsRow.getWARNINGTHRESHOLD());
		queryParameters.put("INCLUDE_LIST", sourceMetricSettingsRow.getINCLUDELIST());
		queryParameters.put("EXCLUDE_LIST", sourceMetricSettingsRow.getEXCLUDELIST());
		queryParameters.put("MIN_VALUE_TO_SAMPLE", sourceMetricSettingsRow.getMINVALUETOSAMPLE());
		
		new I3DbQuery("UpdateMetricThresholdsSettings","in_alerts_settings.xml",queryParameters);
	}
	
	/**
	 * This function inserts thresholds settings row to DB for a given instance and given metric
	 * @param targetInstance
	 * @param queryParameters
	 * @param sourceMetricSettingsRow
	 * @throws PssInternalException
	 */
	private void insertMetricThresholdsSettings(String targetInstance, Hashtable<String, String> queryParameters, JaxbGetMetricCompactDetails sourceMetricSettingsRow) throws PssInternalException
	{
		queryParameters.put("INSTANCE_ID", targetInstance);
		queryParameters.put("INDICATOR_ID", sourceMetricSettingsRow.getINDICATORID());
		queryParameters.put("CRITICAL_THRESHOLD", sourceMetricSettingsRow.getCRITICALTHRESHOLD());
		queryParameters.put("WARNING_THRESHOLD", sourceMetricSettingsRow.getWARNINGTHRESHOLD());
		queryParameters.put("INCLUDE_LIST", sourceMetricSettingsRow.getINCLUDELIST());
		queryParameters.put("EXCLUDE_LIST", sourceMetricSettingsRow.getEXCLUDELIST());
		queryParameters.put("MIN_VALUE_TO_SAMPLE", sourceMetricSettingsRow.getMINVALUETOSAMPLE());
		
		new I3DbQuery("InsertMetricThresholdsSettings","in_alerts_settings.xml",queryParameters);
	}
	
	/**
	 * This function inserts to DB both scheduling an thresholds settings of a given metric to a specific target instance
	 * @param targetInstance
	 * @param queryParameters
	 * @param sourceMetricSettingsRow
	 * @throws PssInternalException
	 */
	private void insertMetricAllSettings(String targetInstance, Hashtable<String, String> queryParameters, JaxbGetMetricCompactDetails sourceMetricSettingsRow) throws PssInternalException
	{
		//Scheduling settings
		queryParameters.put("INSTANCE_ID", targetInstance);
		queryParameters.put("INDICATOR_ID", sourceMetricSettingsRow.getINDICATORID());
		queryParameters.put("SAMPLING_RATE", sourceMetricSettingsRow.getSAMPLINGRATE());
		queryParameters.put("SAMPLING_PERIOD", sourceMetricSettingsRow.getSAMPLINGPERIOD());
		queryParameters.put("TIMING_BASE", sourceMetricSettingsRow.getTIMINGBASE());
		queryParameters.put("IS_ENABLED", sourceMetricSettingsRow.getISENABLED());
		queryParameters.put("IGNORE_PLANNED_DOWNTIME", sourceMetricSettingsRow.getIGNOREPLANNEDDOWNTIME());
		queryParameters.put("DISPLAY_TYPE", sourceMetricSettingsRow.getDISPLAYTYPE());
		//Thresholds settings
		queryParameters.put("CRITICAL_THRESHOLD", sourceMetricSettingsRow.getCRITICALTHRESHOLD());
		queryParameters.put("WARNING_THRESHOLD", sourceMetricSettingsRow.getWARNINGTHRESHOLD());
		queryParameters.put("INCLUDE_LIST", sourceMetricSettingsRow.getINCLUDELIST());
		queryParameters.put("EXCLUDE_LIST", sourceMetricSettingsRow.getEXCLUDELIST());
		queryParameters.put("MIN_VALUE_TO_SAMPLE", sourceMetricSettingsRow.getMINVALUETOSAMPLE());
		
		new I3DbQuery("InsertAllMetricSettings","in_alerts_settings.xml",queryParameters);
	}
	
	/**
	 * This function deletes from DB all instance-specific actions settings of a certain metric for a certain list of instances
	 * @param targetInstances
	 * @param metricId
	 * @param queryParameters
	 * @throws PssInternalException
	 */
	private void deleteMetricActions(List<String> targetInstances, String metricId, Hashtable<String,String> queryParameters) throws PssInternalException
	{
		// The delete covers all targets at once. It must run before the inserts below, or it would
		// remove the freshly copied actions.
		queryParameters.put("INSTANCE_ID_CONDITION_FOR_ACTIONS", "PUAS_INSTANCE_ID in ("+Utils.getStringFromList(targetInstances, false)+")");
		queryParameters.put("INDICATOR_ID", metricId);
		
		new I3DbQuery("DeleteMetricActionsByIndicatorIdandInstanceId","in_alerts_settings.xml",queryParameters);
	}
	
	/**
	 * This function inserts to DB new action row
	 * @param targetInstance
	 * @param metricId
	 * @param queryParameters
	 * @param action
	 * @throws PssInternalException
	 */
	private void insertMetricActions(String targetInstance, String metricId, Hashtable<String, String> queryParameters, JaxbGetMetricActionsDetails action) throws PssInternalException
	{
		queryParameters.put("INSTANCE_ID", targetInstance);
		queryParameters.put("INDICATOR_ID", metricId);
		queryParameters.put("ALERT_STATUS", action.getALERTSTATUS());
		queryParameters.put("LASTING_PERIOD",action.getLASTING());
		queryParameters.put("PARAMETERS", action.getPARAMETERS());
		queryParameters.put("TEXT", action.getTEXT());
		queryParameters.put("ACTION_TYPE", action.getACTIONTYPE());
		
		new I3DbQuery("InsertMetricAction","in_alerts_settings.xml",queryParameters);
	}
		
	private void prepareProxyDistributionData(List<String> targetInstancesList) throws PssInternalException
	{
		//Prepare proxy reload map data- find proxy for each instance in list and add to proxy message list 
		proxyInstancesMap.clear();
		// Every proxy gets an empty message list here. This lets the prepare methods append
		// without a null check and means distribution covers every proxy, even one that ends up
		// with no messages.
		proxyMessagesMap.clear();
		Iterator<String> mainInstancesIter = targetInstancesList.iterator();
		String mainInstanceId;
		String proxyId; 
		String proxyInstanceId;
				
		while(mainInstancesIter.hasNext())
		{
			mainInstanceId = mainInstancesIter.next();
						
			//Proxy distribution map 
			proxyId = ProxyDistributor.getProxyIdByInstanceId(mainInstanceId);
			// Proxies address instances by their own id, so the main instance id is translated
			// before it is grouped.
			proxyInstanceId = ProxyDistributor.getProxyInstanceIdByMainInstanceId(mainInstanceId);
			
			List<String> instances = proxyInstancesMap.get(proxyId);
			if(instances == null)
			{
				instances = new ArrayList<String>();
				proxyInstancesMap.put(proxyId, instances);
				
			}
			if(!proxyMessagesMap.containsKey(proxyId))
			{
				proxyMessagesMap.put(proxyId, new ArrayList<Document>());
			}
			instances.add(proxyInstanceId);
		}
	}
	
	private void prepareProxySettingsMessages(JaxbGetMetricCompactDetails sourceMetricSettingsRow, Boolean copyScheduling, Boolean copyThresholds) throws PssInternalException
	{
		JaxbAlertsTabRequest jaxbProxyMessage;
		//Iterate over all proxies and build settings messages according to settings built from sourceInstanceId
		Iterator<String> proxyIter = proxyInstancesMap.keySet().iterator();
		String proxyId;
		List<String> proxyInstances;
		while(proxyIter.hasNext())
		{
			proxyId = proxyIter.next();
			proxyInstances = proxyInstancesMap.get(proxyId);
			// A separate message is built for each proxy from the same source row. Only the
			// instance id set below differs between proxies.
			jaxbProxyMessage = ProxyMessageFactory.createCombinedSettingsProxyMessage(sourceMetricSettingsRow,
																					  technologyId,
																					  sonMetricsList,
																					  sourceMetricsSettings,
																					  copyScheduling,
																					  copyThresholds);
			// For technology "AM", every proxy's message carries the same fixed id instead of that
			// proxy's instance list.
			if(technologyId.equals("AM")){
				jaxbProxyMessage.setInstanceId("88");
			}
			else
			{
				jaxbProxyMessage.setInstanceId(Utils.getStringFromList(proxyInstances, false));
			}
			//Get list of proxy messages for built proxy; this list was pre-initialized in prepareProxyDistributionData
			List<Document> proxyMessages = proxyMessagesMap.get(proxyId);
			//Add message to list
			proxyMessages.add(ProxyMessageFactory.getProxyRequestDocument(jaxbProxyMessage));
		}
	}
	
	private void prepareProxyActionsMessages(String metricId, List<JaxbGetMetricActionsDetails> actionsList) throws PssInternalException
	{
		JaxbAlertsTabRequest jaxbProxyMessage;
		//Iterate over all proxies and build actions messages according to list of actions built from sourceInstanceId
		Iterator<String> proxyIter = proxyInstancesMap.keySet().iterator();
		String proxyId;
		List<String> proxyInstances;
		
		while(proxyIter.hasNext())
		{
			proxyId = proxyIter.next();
			
			proxyInstances = proxyInstancesMap.get(proxyId);
			// The actions message depends only on the metric and its actions. The per-proxy part
			// is the instance id set below.
			jaxbProxyMessage = ProxyMessageFactory.createActionsProxyMessage(metricId, technologyId , actionsList);
			if(technologyId.equals("AM")){
				jaxbProxyMessage.setInstanceId("88");
			}
			else{
				jaxbProxyMessage.setInstanceId(Utils.getStringFromList(proxyInstances, false));
			}
			//Get list of proxy messages for built proxy; this list was pre-initialized in prepareProxyDistributionData
			List <Document> proxyMessages = proxyMessagesMap.get(proxyId);
			//Add message to list
			proxyMessages.add(ProxyMessageFactory.getProxyRequestDocument(jaxbProxyMessage));
		}
	}
	
	protected void distributeToProxies() throws PssInternalException
	{		
			// This sends the lists built in absorb, so absorb must run first. Each proxy receives
			// its documents in the order they were appended: per metric, settings first, then
			// actions.
			ProxyDistributor.distributeToMultipleProxies(proxyMessagesMap, getShouldQueueMessage());
	}
	
	/**
	 * This operator sends through distributeToProxies, so it returns null instead of a single
	 * request.
	 */
	public Element getProxyRequest()  throws PssInternalException
	{
		//In multiple proxy mode there is no single proxy message to send- multiple messages to multiple proxies are distributed according to the instance ids to which these messages refer 
		return null;
	}
	
	
	/**
	 * The keys must match the constants read in absorb. The two lists are stored as given, and
	 * absorb appends son metric ids to metricsList. userId is not read by this class.
	 */
	static public Map<String,Object> buildParameters(int userId, String sourceInstanceId, String technologyId , Boolean copyScheduling, Boolean copyThresholds, Boolean copyActions, List<String> metricsList, List<String> instancesList)
	{
		Map<String,Object> parameters = new HashMap<String, Object>();
		
		parameters.put("userId", userId);
	    parameters.put(SOURCE_INSTANCE_ID,sourceInstanceId);
		parameters.put(TECHNOLOGY_ID,technologyId);
		parameters.put(METRICS_LIST, metricsList);
		parameters.put(TARGET_INSTANCES_LIST, instancesList);
		parameters.put(SCHEDULING_COPY, copyScheduling);
		parameters.put(THRESHOLDS_COPY, copyThresholds);
		parameters.put(ACTIONS_COPY, copyActions);
		
		return parameters;
	}
}
