package com.sydalia.alerts.settings.handlers;

import com.sydalia.alerts.settings.handlers.metrics.operations.AlertsInstanceForProxy;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.infra.sitemap.core.Application;
import com.sydalia.infra.sitemap.core.Applications;
import com.sydalia.infra.sitemap.core.Tier;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Base class for read-only handlers; handle only builds the response.
 */
public abstract class AlertsGUIRequestGetHandler extends AlertsGUIRequestBasicHandler {

	/**
	 * Each Get-Handler is "must" to define a method that builds the response. 
	 * No other action is params are allowed for GET- Handlers since they do not 
	 * manipulate data.
	 * @param response
	 * @throws PssInternalException
	 */
	public abstract void buildResponse(JaxbRowset response) throws PssInternalException;
	
	/**
	 * Handle the request by builds the response
	 */
	@Override
	public void handle(JaxbRowset responseRowset) throws PssInternalException{
		buildResponse(responseRowset);
	}
	
	/**
	 * returns a list of all the relevant instance objects
	 * the instances are taken from the sitemap across all environments.
	 * The only returned instances "belong" to the technology
	 * id given in the request element
	 * @param request request element
	 * @param instancesToExclude do not to include these instances in the list (cause they were already taken care of)
	 * @return
	 * @throws PssInternalException
	 */
	protected LinkedList<I3Instance> getInstances(Element request, List<String> instancesToExclude) throws PssInternalException{
		// The technology comes from the stored request element, not from the request parameter.
		String technologyId = getRequestElement().getAttributeValue("technology_id");
		Map<String,I3Instance> 			instancesMap= new HashMap<String,I3Instance>();
		LinkedList<I3Instance> 			instancesList= new LinkedList<I3Instance>();
		
		// Keying the map by instance id removes duplicates when the same instance appears under
		// several tiers or environments; the resulting order follows the HashMap, not the sitemap.
		Applications 					environments	= new Applications(getUserId(),UiLanguage.DEFAULT,true,false,"",true);
		Iterator<Application> 			environmentsIter 	= environments.getEnvironmentsList().iterator();
		Application 					environment			= null;
		Tier 							appTier				= null;
		I3Instance 						instance			= null;
		//this loop goes over ALL the app-tiers in ALL environments
		while(environmentsIter.hasNext()){
			environment = environmentsIter.next();
			for (Iterator<Tier> appTierIter = environment.getTiers().values().iterator() ; appTierIter.hasNext() ; ){
				appTier = appTierIter.next();
				if(appTier.getTechnologyCode().getCode().equals(technologyId)){
					//this loop is for each instance in the apptier
					for (Iterator<I3Instance> instancesIter = appTier.getInstances().values().iterator(); instancesIter.hasNext() ; ){
						instance = instancesIter.next();
						// The exclusion list is matched against the decimal string form of the
						// instance id.
						if(!instancesToExclude.contains(String.valueOf(instance.getId()))){
							instancesMap.put(String.valueOf(instance.getId()), instance);						
						}
					}
				}
				
			}
		}
		instancesList.addAll(instancesMap.values());
		return instancesList;
	}
	
	protected LinkedList<I3Instance> getInstancesWithMetrics(Element request, List<String> instancesToExclude) throws PssInternalException{
		List<?> metricRows = null;
		LinkedList<I3Instance> instances = getInstances(request,instancesToExclude);
		LinkedList<I3Instance> result = new LinkedList<I3Instance>();
		Element metricsElement	= request.getChild("metrics-table");
		// The request must contain a metrics-table element, or this throws NullPointerException; a
		// missing rows element yields an empty result instead.
		Element rowsElement=metricsElement.getChild("rows");
		if(rowsElement!=null){
			metricRows=rowsElement.getChildren();
		}
		if(metricRows!=null){
			for(I3Instance instance:instances){
				if(checkInstanceMetric(Integer.toString(instance.getId()), metricRows)){
					result.add(instance);
				}
			}
		}
		return result;
	}
	
	/**
	 * returns a list of all the proxy objects taken from the DB,
	 * or an empty list if the user lacks administrative execute permission
	 * for the "IN" technology
	 * @param request request element
	 * @param instancesToExclude do not to include these instances in the list (cause they were already taken care of)
	 * @return
	 * @throws PssInternalException
	 */
	protected LinkedList<AlertsInstanceForProxy> getProxyInstances(Element request, List<String> instancesToExclude) throws PssInternalException{
		Hashtable<String, String> 		parameters	= new Hashtable<String, String>();
		I3DbQuery 						proxiesQuery= new I3DbQuery("getProxiesList","in_alerts_settings.xml",parameters);
		LinkedList<AlertsInstanceForProxy> 	proxies		=  new LinkedList<AlertsInstanceForProxy>();
		// Without administrative execute permission on the IN technology, an empty list is
		// returned and the query result is not iterated.
		if(!AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyExecutePermission(getUserId(),"IN")) 
		{
			return proxies;
		}
		while(proxiesQuery.skipToNextRow()){
			String instanceId 					= proxiesQuery.getCurrentRowColumnValue("INSTANCE_ID");
			if(instancesToExclude.contains(instanceId)) continue;
			String instanceName 				= "Proxy " + proxiesQuery.getCurrentRowColumnValue("INSTANCE_NAME");
			String apptierId 					= "Not Relevant";
			String apptierName 					= "Not Relevant";
			String environmentId 				= "Not Relevant";
			String environmentName 				= "Not Relevant";
			proxies.add(new AlertsInstanceForProxy(instanceId, instanceName, apptierId, apptierName, environmentId, environmentName, instanceName));
		}
		return proxies;
	}
	
	protected LinkedList<AlertsInstanceForProxy> getProxyInstancesWithMetrics(Element request, List<String> instancesToExclude) throws PssInternalException{
		List<?> metricRows = null;
		LinkedList<AlertsInstanceForProxy> result = new LinkedList<AlertsInstanceForProxy>();
		LinkedList<AlertsInstanceForProxy> proxies = getProxyInstances(request,instancesToExclude);
		Element metricsElement	= request.getChild("metrics-table");
		Element rowsElement=metricsElement.getChild("rows");
		if(rowsElement!=null){
			metricRows=rowsElement.getChildren();
		}
		if(metricRows!=null){
			for(AlertsInstanceForProxy instance:proxies){
				String proxyId = instance.getJaxbRow().getINSTANCEID();
				// Proxy metrics are looked up under the fixed instance id "88", narrowed by the
				// proxy's INPX_ID, matching the "88" that AM requests are rewritten to.
				if(checkInstanceMetricForProxy("88", metricRows, proxyId)){
					result.add(instance);
				}
			}
		}
		return result;
	}
	
	private boolean checkInstanceMetricForProxy(String instance, List<?> metricRows,String proxyId) throws PssInternalException{
		boolean 			combinationExist		= false;
		if(metricRows==null || metricRows.size()==0)
		{
			return false;
		}
		String 				metricListStr			= getMetricListStr(metricRows);
		Hashtable<String, String> 	parameters	= new Hashtable<String, String>();
		parameters.put("INDICATORS_ID", metricListStr);
		parameters.put("INSTANCE_ID", instance);
		// The proxy id is concatenated directly into the query condition.
		parameters.put("PROXY_CONDITION", "TRANSLATE.INPX_ID = " + proxyId);
		parameters.put("METRICS_COUNT", Integer.toString(metricRows.size()));
		I3DbQuery checkCombinationQuery = new I3DbQuery("CheckInstanceInNodeCombinationTableForMetric","in_alerts_settings.xml", parameters);
		// The loop only tests whether any row exists; the row contents are ignored.
		while(checkCombinationQuery.skipToNextRow()){
			combinationExist = true;
		}
		return combinationExist;
	}
	
	private boolean checkInstanceMetric(String instance, List<?> metricRows) throws PssInternalException {
		boolean 			combinationExist		= false;
		if(metricRows==null || metricRows.size()==0)
		{
			return false;
		}
		String 				metricListStr			= getMetricListStr(metricRows);
		Hashtable<String, String> 	parameters	= new Hashtable<String, String>();
		parameters.put("INDICATORS_ID", metricListStr);
		parameters.put("INSTANCE_ID", instance);
		// "1=1" keeps the shared query valid by putting an always-true condition where the proxy
		// filter would otherwise go.
		parameters.put("PROXY_CONDITION", "1=1");
		parameters.put("METRICS_COUNT", Integer.toString(metricRows.size()));
		// METRICS_COUNT is passed alongside the id list so the query can compare how many of the
		// listed metrics match.
		I3DbQuery checkCombinationQuery = new I3DbQuery("CheckInstanceInNodeCombinationTableForMetric","in_alerts_settings.xml", parameters);
		while(checkCombinationQuery.skipToNextRow()){
			combinationExist = true;
		}
		return combinationExist;
	}
	
	protected boolean checkInstanceInNodesTable(String instanceId) throws PssInternalException{
		boolean 					existInCombinationTable	= false;
		Hashtable<String, String> 	parameters				= new Hashtable<String, String>();
		parameters.put("INSTANCE_ID", instanceId);
		I3DbQuery 					checkCombinationQuery 	= new I3DbQuery("CheckInstanceExistsInNodeCombinationTable","in_alerts_settings.xml", parameters);
		while(checkCombinationQuery.skipToNextRow()){
			existInCombinationTable = true;
		}
		return existInCombinationTable;
	}
	
	/**
	 * Builds a quoted, comma-separated list; for example, ids 5 and 7 become '5','7'.
	 */
	private String getMetricListStr(List<?> metricRows){
		StringBuffer 	metricsListStr		= new StringBuffer();
		Iterator<?>		metricRowsIterator	= metricRows.iterator();
		while(metricRowsIterator.hasNext()){
			Element metricRow		= (Element)metricRowsIterator.next();
			String 	indicatorId		= metricRow.getChildText("INDICATOR_ID");
			// escape quotes so the id stays inside its SQL literal
			String 	quotedId		= (indicatorId == null) ? null : indicatorId.replace("'", "''");
			metricsListStr.append("'"+ quotedId+ "',");
		}
		// Removes the trailing comma; the list must not be empty, since deleteCharAt(-1) would
		// throw, which callers prevent by checking the size first.
		metricsListStr.deleteCharAt(metricsListStr.length()-1);
		return metricsListStr.toString();
	}
}
