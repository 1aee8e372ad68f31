/*
 * Lists the environments a user may see for alert settings. Every environment is loaded and kept
 * when the user has partial ADMINISTRATE_VIEW permission on it and either
 * verifyEnvironmentHasMonitoredInstances finds a tier instance in the combination query or
 * check_inform_combinations is "false". A fixed "-88" row is then appended for users with
 * administrative view permission on technology "IN", unless get_i3_fictive_environment holds
 * something other than "true". An empty list gets a "0" placeholder row.
 */
package com.sydalia.alerts.settings.handlers.common;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbEnvironments;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.message.entities.JaxbBasicEnvironmentRow;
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

public class GetEnvironmentsHandler extends AlertsGUIRequestGetHandler {

	@Override
	public boolean userHasPermission() throws PssInternalException {
		return true;
	}

	@Override
	public void buildResponse(JaxbRowset responseRowset) throws PssInternalException{

		List<JaxbRow> rows = responseRowset.getRow();
		JaxbBasicEnvironmentRow row;

		String checkInformCombinations = getRequestElement().getAttributeValue("check_inform_combinations");

		User user = User.loadById(getUserId());

		Iterator<DbEnvironment> environmentIter = DbEnvironments.loadAll().iterator();
		while (environmentIter.hasNext()) {
			DbEnvironment environment = environmentIter.next();

			Resource<?> envResource = ResourcesFactory.produce("ENVIRONMENT", String.valueOf(environment.getId()));
			if(user.hasPartialPermission(UserPermissionsManager.ADMINISTRATE_VIEW, envResource))
			{
				// The verification runs first, so the combination query and the tier walk happen
				// for each permitted environment even when the flag is "false". The flag is only
				// read when verification fails, and only then must the attribute be present.
				if(verifyEnvironmentHasMonitoredInstances(environment) || checkInformCombinations.equals("false"))
				{
					row = new JaxbBasicEnvironmentRow();
					row.setENVID(String.valueOf(environment.getId()));
					row.setENVNAME(environment.getName());
					rows.add(row);
				}
			}
		}

		//we should enable the option to see the metrics under fictive environment
		//only for users with technology IN-AdminPoint admin permission. 

		String getI3FictiveEnvironment = getRequestElement().getAttributeValue("get_i3_fictive_environment");

		// A missing attribute counts as "true", so a request without it still gets the "-88" row
		// when the permission check passes.
		if(getI3FictiveEnvironment == null || getI3FictiveEnvironment.equals("true"))
		{
			if (AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyViewPermission(getUserId(), "IN")) 
			{
				row = new JaxbBasicEnvironmentRow();
				row.setENVID("-88");
				row.setENVNAME("Precise AdminPoint");
				rows.add(row);
			}
		}

		// Empty here only when no environment passed both checks and the "-88" row was not added.
		if (rows.size() == 0) {

			row = new JaxbBasicEnvironmentRow();
			row.setENVID("0");
			row.setENVNAME("-No Environments-");
			rows.add(row);
		}

	}


	/**
	 * The whole INSTANCE_ID list is reloaded on every call. Tiers are then walked in order until
	 * one instance id, compared as a string via Integer.toString, is found in that list.
	 */
	private boolean verifyEnvironmentHasMonitoredInstances(DbEnvironment environment) throws PssInternalException 
	{
		Hashtable<String,String> parameters = new Hashtable<String,String>();

		List<String> existingInstances = new ArrayList<String>();
		I3DbQuery checkCombinationQuery = new I3DbQuery("GetInstancesExistsInNodeCombinationTable","in_alerts_settings.xml",parameters);
		while (checkCombinationQuery.skipToNextRow()) 
		{
			existingInstances.add(checkCombinationQuery.getCurrentRowColumnValue("INSTANCE_ID"));
		}

		boolean rc = false;

		DbAppTiers apptiers =  environment.getTiersSortedByOrder();

		Iterator<DbAppTier> apptiersIter = apptiers.iterator();

		while (apptiersIter.hasNext() && !rc) {

			DbAppTier apptier = apptiersIter.next();

			LinkedList<DbInstance> instances = ResourceTypeApptier.getInstance().getResourceById(apptier.getId()).getResourceInstances();		

			Iterator<DbInstance> instancesIterator = instances.iterator();
			while (instancesIterator.hasNext())
			{
				DbInstance instance = instancesIterator.next();

				if(existingInstances.contains(Integer.toString(instance.getId())))
				{
					rc = true;
					// break ends only the instance loop; the rc test in the outer loop condition
					// then stops the tier walk.
					break;
				}
			}
		}

		return rc;
	}

}
