/*
 * Builds an XML response listing the distinct environment names found in the env/apptier pairs of
 * all instances known to webInstancesManager, which is inherited from AbstractInfoBuilder.
 * handleEnvsRequest takes the set from buildEnvsSet, copies it into a list, sorts it and puts
 * "All" in front. ConfigDialogUtils then writes the list as a single ENV_NAME column.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs;

import com.sydalia.ifweb.Shared.ConfigurationManager.ApptierEnvPair;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.shared.util.string.IgnroeCaseComparator;
import com.sydalia.shared.util.logger.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class EnvironmentListBuilder extends AbstractInfoBuilder {

	
	
	public EnvironmentListBuilder(Element requestElement, Logger logger) throws Exception {
		super(requestElement, logger);
		
	}
	
	public Document handleEnvsRequest() {
		List<String> sortedEnvsList = new LinkedList<String>(buildEnvsSet()); // Create a list out of this set
		Document responseDoc = new Document();

		// Sorting happens before "All" is inserted, so the default item stays at index 0 wherever
		// it would otherwise sort.
		Collections.sort(sortedEnvsList, new IgnroeCaseComparator());
		sortedEnvsList.add(0, "All"); //Always add the default item
				
		ConfigDialogUtils.buildSingleColumnResposeFromList(sortedEnvsList, responseDoc, requestElement, "ENV_NAME");
		
		return responseDoc;
	}
	
	/**
	 * Returns a unique set of all environments which are used by all instances, regardless of their apptier
	 * @return
	 */
	private HashSet<String> buildEnvsSet() {
		// The HashSet removes only exact duplicates, so names that differ only in case, such as
		// "Prod" and "prod", both appear in the list.
		HashSet<String> envsSet = new HashSet<String>();
		Iterator<WebInstanceInfo> instIter = this.webInstancesManager.getInstances().iterator();
		
		while (instIter.hasNext()) {
			WebInstanceInfo instInfo = instIter.next();
			Iterator<ApptierEnvPair> appEnvIter = instInfo.getApptierEnvSet().iterator();
			
			while (appEnvIter.hasNext()) {
				ApptierEnvPair appEnvPair = appEnvIter.next();
				String env = appEnvPair.getEnvName();
				
				envsSet.add(env);
			}
		}
		
		return envsSet;		
	}
}
