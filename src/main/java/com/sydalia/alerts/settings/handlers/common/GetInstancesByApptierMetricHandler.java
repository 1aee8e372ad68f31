/*
 * Lists the instances of an app tier that have a given metric, for the alert settings GUI.
 * apptier_id "0" gives a single placeholder, "-88" lists the proxies from getProxiesList that pass
 * checkInstanceMetricForProxy, and "-77" returns one row carrying the environment id. Any other id
 * walks the tier's instances, keeping those the user has complete ADMINISTRATE_VIEW permission on
 * and for which checkInstanceMetric finds a row. The two check methods run the same named query
 * and differ only in the instance id and proxy condition they pass. An empty result becomes an
 * "All instances" row with id "-99".
 */
package com.sydalia.alerts.settings.handlers.common;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.message.entities.JaxbBasicInstanceRow;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourcesFactory;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeApptier;
import com.sydalia.shared.util.roles.core.users.User;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GetInstancesByApptierMetricHandler extends AlertsGUIRequestGetHandler {
	
	@Override
	public boolean userHasPermission() throws PssInternalException {
		return true;
	}

	@Override
	public void buildResponse(JaxbRowset responseRowset) {
		
		JaxbBasicInstanceRow row = null;
		List<JaxbRow> rows = responseRowset.getRow();

		String appTierId = getRequestElement().getAttributeValue("apptier_id");
		String metricId = getRequestElement().getAttributeValue("metric_id");
		String environmentId = getRequestElement().getAttributeValue("environment_id");
 
		try 
		{
			// apptier_id must be present. metric_id is read by every branch except "0".
			if (appTierId.equals("0")) 
			{
				row = new JaxbBasicInstanceRow();
				row.setINSTANCEID("0");
				row.setINSTANCENAME("-No Instances-");
				rows.add(row);
			}
		
			else if (appTierId.equals("-88")){
			
				Hashtable<String,String> parameters = new Hashtable<String,String>();
				I3DbQuery proxiesQuery = new I3DbQuery("getProxiesList","in_alerts_settings.xml",parameters);
				while (proxiesQuery.skipToNextRow()) {
					
					String proxyId = proxiesQuery.getCurrentRowColumnValue("INSTANCE_ID");
					
					// Each proxy is checked with the fixed instance id "88" and its own proxy id.
					// Example: if getProxiesList returns proxies 5 (name A) and 7 (name B) and
					// only 5 has the metric, the response holds one row, id "5" and name "Node A".
					if(checkInstanceMetricForProxy("88", metricId, proxyId))
					{
						row = new JaxbBasicInstanceRow();
						row.setINSTANCEID(proxyId);
						row.setINSTANCENAME("Node " + proxiesQuery.getCurrentRowColumnValue("INSTANCE_NAME"));
						rows.add(row);
					}
				}
			}
			else{
		
				// A metric_id of "undefined" skips both remaining branches, so the fallback below
				// produces the "All instances" row.
				if(!metricId.equals("undefined"))
				{
					if (appTierId.equals("-77")) 
					{
						row = new JaxbBasicInstanceRow();
						// For "-77" no permission or metric check runs, and the request's
						// environment id is returned as the instance id.
						row.setINSTANCEID(environmentId);
						row.setINSTANCENAME("invisible");
						rows.add(row);
					}
					else
					{
						User user = User.loadById(getUserId());

						LinkedList<DbInstance> instances = ResourceTypeApptier.getInstance().getResourceById(appTierId).getResourceInstances();		

						Iterator<DbInstance> instancesIterator = instances.iterator();
						while (instancesIterator.hasNext()) 
						{
							DbInstance instance = instancesIterator.next();

							Resource<?> instanceResource = ResourcesFactory.produce("INSTANCE", String.valueOf(instance.getId()));
							// Requires complete rather than partial ADMINISTRATE_VIEW permission
							// on each instance.
							if(user.hasCompletePermission(UserPermissionsManager.ADMINISTRATE_VIEW, instanceResource))
							{
								if(checkInstanceMetric(Integer.toString(instance.getId()),metricId))
								{	
									row = new JaxbBasicInstanceRow();

									String instanceName = instance.getName();
									String instanceServerName = instance.getServer().getName();

									row.setINSTANCEID(String.valueOf(instance.getId()));
									// The display name is the instance name followed by its server
									// name in parentheses, e.g. "db1 (host1)".
									row.setINSTANCENAME(instanceName +  " (" + instanceServerName + ")");

									rows.add(row);
								}
							}
						}
					}
				}
			}

			//no instance was found for user with relevant metric
			if (rows.size() == 0) 
			{
				row = new JaxbBasicInstanceRow();
				row.setINSTANCEID("-99");
				row.setINSTANCENAME("All instances");
				rows.add(row);
			}
		} 
		catch (PssInternalException e) 
		{
			Utils.getLogger().severe(e);
			setResponseErrorCode(responseRowset, e.getErrorNumber());
		}
	}
	
	private boolean checkInstanceMetric(String instanceId, String metricId) throws PssInternalException {
		
		boolean combinationExist = false;
		Hashtable<String,String> parameters = new Hashtable<String,String>();

		parameters.put("INDICATORS_ID", metricId);
		parameters.put("INSTANCE_ID", instanceId);
		// "1=1" is a condition that always holds, so unlike checkInstanceMetricForProxy no proxy
		// restriction is added; METRICS_COUNT is fixed at 1 in both methods.
		parameters.put("PROXY_CONDITION", "1=1");
		parameters.put("METRICS_COUNT",Integer.toString(1));
		
		
		I3DbQuery checkCombinationQuery = new I3DbQuery("CheckInstanceInNodeCombinationTableForMetric","in_alerts_settings.xml",parameters);
		// Only whether any row comes back matters; the loop reads all rows without inspecting
		// columns.
		while (checkCombinationQuery.skipToNextRow()) {
			combinationExist = true;
		}
		return combinationExist;
	}
	
	private boolean checkInstanceMetricForProxy(String instanceId, String metricId, String proxyId) throws PssInternalException {
		
		boolean combinationExist = false;
		Hashtable<String,String> parameters = new Hashtable<String,String>();

		parameters.put("INDICATORS_ID", metricId);
		parameters.put("INSTANCE_ID", instanceId);
		parameters.put("PROXY_CONDITION", "TRANSLATE.INPX_ID = " + proxyId);
		parameters.put("METRICS_COUNT",Integer.toString(1));
	
		I3DbQuery checkCombinationQuery = new I3DbQuery("CheckInstanceInNodeCombinationTableForMetric","in_alerts_settings.xml",parameters);
		while (checkCombinationQuery.skipToNextRow()) {
			combinationExist = true;
		}
		return combinationExist;
	}
}
