/*
 * Builds the list of app tiers a GUI request asks for, given an environment_id attribute. Two
 * sentinel environment ids, "0" and "-88", each yield one fixed row. Any other id is parsed as an
 * integer and its tiers are walked in sort order. A tier is kept when the user has partial
 * ADMINISTRATE_VIEW permission on it and, unless check_inform_combinations is "false", when
 * verifyMonitoredInstances finds one of its instances in the combination query. An optional "-77"
 * row is appended when checkIfEnvSMT holds, and an empty result gets a placeholder row.
 */
package com.sydalia.alerts.settings.handlers.common;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.message.entities.JaxbBasicApptierRow;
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

public class GetApptiersByEnvironmentHandler extends AlertsGUIRequestGetHandler {

	@Override
	public boolean userHasPermission() throws PssInternalException {
		// Returns true for every request; narrowing happens per tier in buildResponse through the
		// user's permissions.
		return true;
	}

	private boolean checkIfEnvSMT(String envId) throws PssInternalException {

		boolean isSMT = false;
		Hashtable<String,String> parameters = new Hashtable<String,String>();
		parameters.put("INEN_ID", envId);
		I3DbQuery checkEnvSMTQuery = new I3DbQuery("CheckSMTEnv","in_alerts_settings.xml",parameters);
		// Any returned row makes the result true and zero rows gives false; the loop reads every
		// row but inspects no column.
		while (checkEnvSMTQuery.skipToNextRow()) {
			isSMT = true;
		}
		return isSMT;
		
	}

	@Override
	public void buildResponse(JaxbRowset responseRowset) throws PssInternalException {

		JaxbBasicApptierRow row = null;
		List<JaxbRow> rows = responseRowset.getRow();

		// environment_id is compared with equals before anything else, so the request must carry
		// it; a non-sentinel value must also parse as an int below or NumberFormatException is
		// thrown.
		String environmentId = getRequestElement().getAttributeValue("environment_id");

		String checkInformCombinations = getRequestElement().getAttributeValue("check_inform_combinations");
		
		String includeApplicationLevelMetrics = getRequestElement().getAttributeValue("include_application_level_metrics");

		//no environment
		if (environmentId.equals("0")) {

			row = new JaxbBasicApptierRow();
			row.setAPPTIERID("0");
			row.setAPPTIERNAME("-No AppTiers-");
			row.setTECHNOLOGYID("NO");
			rows.add(row);			
		}
		else if (environmentId.equals("-88")){

			row = new JaxbBasicApptierRow();
			row.setAPPTIERID("-88");
			row.setAPPTIERNAME("Cross Apptier"); 
			row.setTECHNOLOGYID("AM");
			rows.add(row);
		}
		else {

			User user = User.loadById(getUserId());

			DbEnvironment environment = DbEnvironment.loadById(Integer.parseInt(environmentId), true);

			// Rows are added in the order of getTiersSortedByOrder, so the response keeps that
			// tier order.
			for (Iterator<DbAppTier> apptiersIter = environment.getTiersSortedByOrder().iterator(); apptiersIter.hasNext();) {

				DbAppTier apptier = apptiersIter.next();
				
				Resource<?> apptierResource = ResourcesFactory.produce("APPTIER", String.valueOf(apptier.getId()));
				
				if(user.hasPartialPermission(UserPermissionsManager.ADMINISTRATE_VIEW, apptierResource))
				{
					// "false" skips the combination check entirely; any other value, including
					// "true", requires at least one monitored instance. Because equals is called
					// on the attribute first, the attribute must be present once a tier passes the
					// permission check.
					if(checkInformCombinations.equals("false") || verifyMonitoredInstances(apptier))
					{
						row = new JaxbBasicApptierRow();

						row.setAPPTIERID(String.valueOf(apptier.getId()));
						row.setAPPTIERNAME(apptier.getName());

						String technologyCode = apptier.getTechnologyCode().getCode();

						//technology code SM is sent as ST
						if(technologyCode.equals("SM"))
							technologyCode = "ST";

						row.setTECHNOLOGYID(technologyCode);
						rows.add(row);
					}
				}
			}
			
			//add dummy application level apptier
			if(includeApplicationLevelMetrics != null && includeApplicationLevelMetrics.equals("true"))
			{		
				if(checkIfEnvSMT(environmentId)) {
					
					row = new JaxbBasicApptierRow();
					row.setAPPTIERID("-77");
					row.setAPPTIERNAME("application"); 
					row.setTECHNOLOGYID("SMT");
					rows.add(row);
				}
			}
		}

		//no apptier was found for user with permission
		if (rows.size() == 0) {

			row = new JaxbBasicApptierRow();
			row.setAPPTIERID("0");
			row.setAPPTIERNAME("-No Environments-");
			row.setTECHNOLOGYID("IN");
			rows.add(row);
		} 

	}

	/**
	 * Each call reruns the parameterless query and collects every INSTANCE_ID as a string, so
	 * checking N tiers runs it N times. Matching uses string equality with Integer.toString of the
	 * instance id, so id 42 matches "42" but not "042". The loop stops at the first match, and a
	 * tier with no instances returns false.
	 */
	private boolean verifyMonitoredInstances(DbAppTier apptier) throws PssInternalException {

		Hashtable<String,String> parameters = new Hashtable<String,String>();

		List<String> existingInstances = new ArrayList<String>();
		I3DbQuery checkCombinationQuery = new I3DbQuery("GetInstancesExistsInNodeCombinationTable","in_alerts_settings.xml",parameters);
		while (checkCombinationQuery.skipToNextRow()) 
		{
			existingInstances.add(checkCombinationQuery.getCurrentRowColumnValue("INSTANCE_ID"));
		}

		boolean rc = false;

		LinkedList<DbInstance> instances = ResourceTypeApptier.getInstance().getResourceById(apptier.getId()).getResourceInstances();		

		if(instances.size() > 0)
		{
			Iterator<DbInstance> iterator = instances.iterator();
			while (iterator.hasNext() && !rc)
			{
				DbInstance instance = iterator.next();

				if(existingInstances.contains(Integer.toString(instance.getId())))
					rc = true;
			}
		}
		return rc;
	}
}
