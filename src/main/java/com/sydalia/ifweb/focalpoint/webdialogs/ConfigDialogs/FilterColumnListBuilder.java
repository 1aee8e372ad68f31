/*
 * Answers a filter request by listing the distinct values of the column named in the request's
 * "column-name" child. The list is sorted case-insensitively and "All" is put first.
 * handleFilterColumnRequest passes an empty list to initFilterValues, which picks a fill method by
 * column name. Each fill method walks the instances from webInstancesManager and appends values
 * not already present. The requested column name is also used as the response's column name, and
 * an unrecognised name yields a list holding only "All".
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs;

import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.shared.util.string.IgnroeCaseComparator;
import com.sydalia.shared.util.logger.Logger;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class is responsible for building a specified column list of values.
 * 
 *
 */
public class FilterColumnListBuilder extends AbstractInfoBuilder {

	public FilterColumnListBuilder(Element requestElement, Logger logger) throws Exception {
		super(requestElement, logger);		
	}
	
	public Document handleFilterColumnRequest() {
		Document responseDoc = new Document();
		
		String columnName = this.requestElement.getChildText("column-name");
		LinkedList<String> valuesList = new LinkedList<String>();
				
		// The list is filled and sorted before "All" is added with addFirst, so the default item
		// always stays on top.
		initFilterValues(valuesList, columnName);
		Collections.sort(valuesList, new IgnroeCaseComparator());
		valuesList.addFirst("All");
		ConfigDialogUtils.buildSingleColumnResposeFromList(valuesList, responseDoc, this.requestElement, columnName);
			
		return responseDoc;
	}
	
	/**
	 * Initializes the list of filter values depending on the column name  
	 * @param valuesList The list of values to initialize 
	 */
	protected void initFilterValues(List<String> valuesList, String columnName) {
		// Column names are matched ignoring case. CONFIG_ENTITY returns early, and the two checks
		// below are separate ifs, but their names differ, so at most one of them runs.
		if (columnName.equalsIgnoreCase("CONFIG_ENTITY")) {
			initEntitiesFilterValues(valuesList);
			
			return;
		}
		
		if (columnName.equalsIgnoreCase("APPTIER_ENV_NAME")) {
			initAppEnvFilterValues(valuesList);
		}
		
		if (columnName.equalsIgnoreCase("SERVER_MACHINE_NAME")) {
			initServerFilterValues(valuesList);
		}
		
	}
	
	protected void initServerFilterValues(List<String> valuesList) {		
		Iterator<WebInstanceInfo> instIter = this.webInstancesManager.getInstances().iterator();
		
		while (instIter.hasNext()) {
			WebInstanceInfo instInfo = instIter.next();
			
			// List.contains is a linear and case-sensitive scan, so deduplication costs quadratic
			// time in the number of instances and keeps case variants as separate values.
			if (!valuesList.contains(instInfo.getServerName())) {
				valuesList.add(instInfo.getServerName());
			}
		}
	}
	
	protected void initInstanceFilterValues(List<String> valuesList) {		
		Iterator<WebInstanceInfo> instIter = this.webInstancesManager.getInstances().iterator();
		
		while (instIter.hasNext()) {
			WebInstanceInfo instInfo = instIter.next();
			
			if (!valuesList.contains(instInfo.getInstanceName())) {
				valuesList.add(instInfo.getInstanceName());
			}
		}
	}
	
	protected void initEntitiesFilterValues(List<String> valuesList) {		
		Iterator<WebInstanceInfo> instIter = this.webInstancesManager.getInstances().iterator();
		
		while (instIter.hasNext()) {
			WebInstanceInfo instInfo = instIter.next();
			// A clustered instance contributes its cluster name, so all members of a cluster
			// collapse into one value. An unclustered instance contributes the combined
			// instance/server string instead.
			String entityName = instInfo.getClusterName();
			
			if (entityName == null) {
				entityName = ConfigDialogUtils.getInstanceServerStr(instInfo.getInstanceName(), instInfo.getServerName());
			}
			
			
			if (!valuesList.contains(entityName)) {
				valuesList.add(entityName);
			}
		}
	}
	
	protected void initAppEnvFilterValues(List<String> valuesList) {
		Iterator<WebInstanceInfo> instIter = this.webInstancesManager.getInstances().iterator();
		
		while (instIter.hasNext()) {
			WebInstanceInfo instInfo = instIter.next();						
			// Each instance contributes its whole env/apptier set as one joined string, not
			// separate pairs. Two instances with identical sets therefore yield a single entry.
			String apptierEnvStr = ConfigDialogUtils.getApptierEnvString(instInfo.getApptierEnvSet());
			
			if (!valuesList.contains(apptierEnvStr)) {
				valuesList.add(apptierEnvStr);
			}
		}
	}
	
}
