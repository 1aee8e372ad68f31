/*
 * Lists the instances of an app tier for the alert settings GUI. apptier_id "0" returns a
 * placeholder, and "-88" turns getProxiesList rows into "Node ..." rows when
 * checkInstanceInNodesTable("88") holds. Any other id walks the tier's instances and keeps those
 * the user has complete ADMINISTRATE_VIEW permission on whose id appears in the combination
 * query's INSTANCE_ID list. An empty result gets the same "0" placeholder, and a
 * PssInternalException is logged and reported as a response error code rather than propagated.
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

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GetInstancesByApptierNodesHandler extends AlertsGUIRequestGetHandler {

	@Override
	public boolean userHasPermission() throws PssInternalException {
		return true;
	}

	@Override
	public void buildResponse(JaxbRowset responseRowset) throws PssInternalException {

		JaxbBasicInstanceRow row = null;
		List<JaxbRow> rows = responseRowset.getRow();

		// apptier_id must be present, since it is compared with equals before any branch runs.
		String appTierId = getRequestElement().getAttributeValue("apptier_id");

		try 
		{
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
					if(checkInstanceInNodesTable("88"))
					{
						row = new JaxbBasicInstanceRow();
						// The row id and name come from the current proxy row, with "Node "
						// prefixed to the name.
						row.setINSTANCEID(proxiesQuery.getCurrentRowColumnValue("INSTANCE_ID"));
						row.setINSTANCENAME("Node " + proxiesQuery.getCurrentRowColumnValue("INSTANCE_NAME"));
						rows.add(row);
					}
				}
			}
			else{

				User user = User.loadById(getUserId());

				// The tier's instances and the combination list are each loaded once per request,
				// before the loop, so the query runs once however many instances the tier has.
				LinkedList<DbInstance> instances = ResourceTypeApptier.getInstance().getResourceById(appTierId).getResourceInstances();		

				Hashtable<String,String> parameters = new Hashtable<String,String>();
				List<String> existingInstances = new ArrayList<String>();
				I3DbQuery checkCombinationQuery = new I3DbQuery("GetInstancesExistsInNodeCombinationTable","in_alerts_settings.xml",parameters);
				while (checkCombinationQuery.skipToNextRow()) 
				{
					existingInstances.add(checkCombinationQuery.getCurrentRowColumnValue("INSTANCE_ID"));
				}

				Iterator<DbInstance> instancesIterator = instances.iterator();
				while (instancesIterator.hasNext()) {
					DbInstance instance = instancesIterator.next();				
					Resource<?> instanceResource = ResourcesFactory.produce("INSTANCE", String.valueOf(instance.getId()));
					if(user.hasCompletePermission(UserPermissionsManager.ADMINISTRATE_VIEW, instanceResource))
					{
						// Membership uses string equality with Integer.toString of the instance
						// id, so id 42 matches "42" only.
						if(existingInstances.contains(Integer.toString(instance.getId())))
							if(existingInstances.contains(Integer.toString(instance.getId())))
							{
								row = new JaxbBasicInstanceRow();

								String instanceName = instance.getName();
								String instanceServerName = instance.getServer().getName();

								row.setINSTANCEID(String.valueOf(instance.getId()));
								row.setINSTANCENAME(instanceName +  " (" + instanceServerName + ")");
								rows.add(row);
							}
					}
				}			
			}

			//no instance was found for user
			if (rows.size() == 0) 
			{
				row = new JaxbBasicInstanceRow();
				row.setINSTANCEID("0");
				row.setINSTANCENAME("-No Instances-");
				rows.add(row);
			}
		} 
		catch (PssInternalException e) {
			Utils.getLogger().severe(e);
			setResponseErrorCode(responseRowset, e.getErrorNumber());
		}
	}
}
