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
 * This class is responsible for building a list of instances.
 * 
 *
 */
public class InstanceNamesListBuilder extends AbstractInfoBuilder {

	public InstanceNamesListBuilder(Element requestElement, Logger logger) throws Exception {
		super(requestElement, logger);		
	}
	
	public Document handleInstanceNamesRequest() {
		Document responseDoc = new Document();
		
		// A missing "env" or "apptier" child gives null and buildInstancesMap throws
		// NullPointerException.
		String selectedEnvName = this.requestElement.getChildText("env");
		String selectedApptierName = this.requestElement.getChildText("apptier");
		
		buildResponseFromMap(responseDoc, buildInstancesMap(selectedEnvName, selectedApptierName));
		
		return responseDoc;
	}
	
	/**
	 * Fills up the response document with instances data.
	 * instancesMap - maps instances names to their IDs.
	 * @param responseDoc
	 * @param instancesMap
	 */
	private void buildResponseFromMap(Document responseDoc, TreeMap<String, String> instancesMap) {
		ConfigDialogUtils.initResponseDocument(requestElement, responseDoc);	
		Element rowsetElement = responseDoc.getRootElement().getChild("rowset");
		Iterator<Map.Entry<String, String>> instIter = instancesMap.entrySet().iterator();
		
		while (instIter.hasNext()) {
			Map.Entry<String, String> entry = instIter.next();
			Element rowElement = new Element("row");
			
			Element instNameColElement = new Element("INSTANCE_NAME").setText(entry.getKey()); // Instance name
			Element instIdColElement = new Element("INSTANCE_ID").setText(entry.getValue()); // Instance ID
			
			rowElement.addContent(instNameColElement);
			rowElement.addContent(instIdColElement);
			
			rowsetElement.addContent(rowElement);
		}
	}
	
	/**
	 * Builds a map of instances names to their IDs, limited to instances matching the selected environment and apptier.
	 * @param selectedEnvName
	 * @param selectedApptierName
	 * @return
	 */
	private TreeMap<String, String> buildInstancesMap(String selectedEnvName, String selectedApptierName) {
		// Keys compare ignoring case, so instances whose names differ only in case, or repeat on
		// several servers, share one row and the last ID put wins.
		TreeMap<String, String> instancesMap = new TreeMap<String, String>(new IgnroeCaseComparator());
		
		Iterator<WebInstanceInfo> instIter = this.webInstancesManager.getInstances().iterator();
		boolean isEnvSelected = !selectedEnvName.equalsIgnoreCase("All");
		boolean isApptierSelected = !selectedApptierName.equalsIgnoreCase("All");
		
		while (instIter.hasNext()) {
			WebInstanceInfo instInfo = instIter.next();
			Iterator<ApptierEnvPair> appEnvIter = instInfo.getApptierEnvSet().iterator();
			
			//1. If the user has not selected any environment or apptier, do not do any filtering and add all instances from the list.
			//2. If the user has selected only apptier or only environment or both, make sure this instance SUPPORTS the selected item.
			if (!isEnvSelected && !isApptierSelected) {
				instancesMap.put(instInfo.getInstanceName(), String.valueOf(instInfo.getInstanceID()));
			} else {
				while (appEnvIter.hasNext()) {
					ApptierEnvPair appEnvPair = appEnvIter.next();
					String instEnv = appEnvPair.getEnvName();
					String instApptier = appEnvPair.getApptierName();
					
					// Check that the instance supports selected environment and apptier
					if (    ((!isEnvSelected) || instEnv.equalsIgnoreCase(selectedEnvName)) && 
							((!isApptierSelected) || instApptier.equalsIgnoreCase(selectedApptierName))
					)  {
						instancesMap.put(instInfo.getInstanceName(), String.valueOf(instInfo.getInstanceID()));
						// One matching pair is enough for this instance.
						break;
					} 
				}//while (appEnvIter.hasNext()) 
			}
		} 
		
		return instancesMap;
	}
}
