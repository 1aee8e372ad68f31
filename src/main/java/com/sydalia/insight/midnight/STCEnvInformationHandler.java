/*
 * Finds which STC environment an instance ID belongs to. Among the environments whose instance map
 * contains the ID, it counts apptiers with technology JE, WW or DN and picks the environment with
 * the highest count. It returns that environment with the instance's apptier as
 * "envId#_#apptierId".
 */
package com.sydalia.insight.midnight;

import com.sydalia.insight.stc.StcSingleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class STCEnvInformationHandler {
	
	public String getEnvIDAndApptierFromIID(String IID) throws Exception{
		List<String> envLst = StcSingleton.getStcEnvsList();
		HashMap<String,Integer> envInstancesCount = new HashMap<String,Integer>();
		String envId;
		//Get all env where the instanceID may be part of
		for (String e2eClient :envLst){
			Map<String, String> instancesMap = StcSingleton.getInstanceIdsAndTechnology(e2eClient);
			// An environment that contains the ID but has no JE, WW or DN apptiers never gets an
			// entry, so it cannot be chosen.
			if (instancesMap.containsKey(IID)){
				envId = e2eClient;
				Map<String, String> apptiersMap = StcSingleton.getApptiers(envId);
				
				for (String tier : apptiersMap.keySet()){
					String tech = apptiersMap.get(tier);
					if (tech!=null && (tech.equalsIgnoreCase("JE") || tech.equalsIgnoreCase("WW") || tech.equalsIgnoreCase("DN"))){
						Integer count = envInstancesCount.get(envId);
						if (count == null){
							envInstancesCount.put(envId, 1);
						} else{
							count+=1;   
							envInstancesCount.put(envId, count);
						}
					}
				}
			}
		}

		// Get env with the max number of JE/WW/DN apptiers among the envs containing the IID
		int max = -1;
		String maxEnvId = "";
		// Ties go to whichever environment the HashMap iterates first, which is unspecified; if no
		// environment qualifies, maxEnvId stays "" and is looked up as is.
		for (String envIDkey : envInstancesCount.keySet()){
			int value = envInstancesCount.get(envIDkey);
			if (value>max){
				max = value;
				maxEnvId = envIDkey;
			}

		}

		String apptierID = StcSingleton.getInstances(maxEnvId).get(IID);
		return maxEnvId +"#_#"+apptierID;
	}
	
}
