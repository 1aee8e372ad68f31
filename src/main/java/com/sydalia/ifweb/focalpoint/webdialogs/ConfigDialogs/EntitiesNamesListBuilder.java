package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs;

import com.sydalia.ifweb.Shared.ConfigurationManager.ApptierEnvPair;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.shared.util.string.IgnroeCaseComparator;
import com.sydalia.shared.util.logger.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class is responsible for building a list of entities names.
 * The entities are of 2 types - an instance (applies when this instance is not a member of cluster),  and a cluster (applies if this instance belongs to a cluster)
 * 
 *
 */
public class EntitiesNamesListBuilder extends AbstractInfoBuilder {
	
	public EntitiesNamesListBuilder(Element requestElement, Logger logger) throws Exception {
		super(requestElement, logger);		
	}
	
	public Document handleEntitiesNamesRequest() {
		Document responseDoc = new Document();
		
		// Both values must be present; a missing "env" or "apptier" child gives null and
		// buildEntitiessMap throws NullPointerException.
		String selectedEnvName = this.requestElement.getChildText("env");
		String selectedApptierName = this.requestElement.getChildText("apptier");
		
		buildResponseFromMap(responseDoc, buildEntitiessMap(selectedEnvName, selectedApptierName));
		
		return responseDoc;
	}
	
	/**
	 * Fills up the response document with entities data.
	 * instancesMap - maps entities names to instance IDs.
	 * @param responseDoc
	 * @param instancesMap
	 */
	private void buildResponseFromMap(Document responseDoc, TreeMap<String, String> instancesMap) {
		// Rows are added in map order, which is case-insensitive by entity name.
		ConfigDialogUtils.initResponseDocument(requestElement, responseDoc);	
		Element rowsetElement = responseDoc.getRootElement().getChild("rowset");
		Iterator<Map.Entry<String, String>> instIter = instancesMap.entrySet().iterator();
		
		while (instIter.hasNext()) {
			Map.Entry<String, String> entry = instIter.next();
			Element rowElement = new Element("row");
			
			Element instNameColElement = new Element("CONFIG_ENTITY").setText(entry.getKey()); //Entity Name
			Element instIdColElement = new Element("INSTANCE_ID").setText(entry.getValue()); // Instance ID
			
			rowElement.addContent(instNameColElement);
			rowElement.addContent(instIdColElement);
			
			rowsetElement.addContent(rowElement);
		}
	}
	
	/**
	 * Builds a map of entities names to instance IDs, limited to instances matching the selected environment and apptier.
	 * @param selectedEnvName
	 * @param selectedApptierName
	 * @return
	 */
	private TreeMap<String, String> buildEntitiessMap(String selectedEnvName, String selectedApptierName) {
		// Keys compare ignoring case, so all instances of one cluster, or names differing only in
		// case, collapse into one row; the last instance put wins the INSTANCE_ID.
		TreeMap<String, String> entitiesMap = new TreeMap<String, String>(new IgnroeCaseComparator());		
		Iterator<WebInstanceInfo> instIter = this.webInstancesManager.getInstances().iterator();
		// "All" in any letter case means no filter on that field.
		boolean isEnvSelected = !selectedEnvName.equalsIgnoreCase("All");
		boolean isApptierSelected = !selectedApptierName.equalsIgnoreCase("All");
		
		while (instIter.hasNext()) {
			WebInstanceInfo instInfo = instIter.next();
			Iterator<ApptierEnvPair> appEnvIter = instInfo.getApptierEnvSet().iterator();
			
			//1. If the user has not selected any environment or apptier, do not do any filtering and add all instances from the list.
			//2. If the user has selected only apptier or only environment or both, make sure this instance SUPPORTS the selected item.
			if (!isEnvSelected && !isApptierSelected) {
				entitiesMap.put(getEntityName(instInfo), String.valueOf(instInfo.getInstanceID()));
			} else {
				while (appEnvIter.hasNext()) {
					ApptierEnvPair appEnvPair = appEnvIter.next();
					String instEnv = appEnvPair.getEnvName();
					String instApptier = appEnvPair.getApptierName();
					
					// Check that the instance supports selected environment and apptier
					if (    ((!isEnvSelected) || instEnv.equalsIgnoreCase(selectedEnvName)) && 
							((!isApptierSelected) || instApptier.equalsIgnoreCase(selectedApptierName))
					)  {
						entitiesMap.put(getEntityName(instInfo), String.valueOf(instInfo.getInstanceID()));
						// One matching pair is enough; stop scanning this instance's pairs.
						break;
					} 
				}//while (appEnvIter.hasNext()) 
			}
		} 
		
		return entitiesMap;
	}
		
	/**
	 * Returns cluster's name or if the instance does not belong to any cluster, returns the instance/server string
	 * @param instInfo
	 * @return
	 */
	protected String getEntityName(WebInstanceInfo instInfo) {
		// A non-null cluster name, even an empty one, is used as the entity name.
		if  (instInfo.getClusterName() != null) {
			return instInfo.getClusterName();
		} else {
			return ConfigDialogUtils.getInstanceServerStr(instInfo.getInstanceName(), instInfo.getServerName());
		}
	}

}
