/*
 * Looks up the monitored instances for an alarm and reads their polling intervals. getInstances
 * picks a predefined query name from the technology, the product code and the SDK flag. It binds
 * the alarm id and the technology code, runs the query in the focal point, and checks the returned
 * XML for errors at every level. The interval methods then scan the rows of that document's rowset
 * by column name.
 */
package com.sydalia.pw.scheduler;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class SchedulerInstancesManager {

	public static Document getInstances(String technology, String productCode, int alarmId) throws PssInternalException {
		return getInstances(technology, productCode, alarmId, false);
	}


	public static Document getInstances(String technology, String productCode, int alarmId, boolean isSdk) throws PssInternalException {
		QueriesBuilder qb = new QueriesBuilder("pw", true);
		List<BindVariable> vars = new ArrayList<BindVariable>();
		vars.add(new BindVariable(1, String.valueOf(alarmId), "string"));
		// The code TC is sent as TAC; every other technology code is bound unchanged.
		vars.add(new BindVariable(2, technology.equals("TC") ? "TAC" : technology, "string"));
		String queryName = getInstancesRequest(technology, productCode, alarmId, isSdk);
		qb.addPreDefinedRequest("5", queryName, "ps_pw_predefined_queries.xml", null, null, vars);
		Document doc = qb.runRequestInFocal();
		XmlAnswer.checkNoErrorAllLevels(doc.getRootElement());
		return doc;
	}

	public static String getInstancesRequest(String technology, String productCode, int alarmId) throws PssInternalException {
		return getInstancesRequest(technology, productCode, alarmId, false);
	}

	/**
	 * The SDK flag takes precedence over the technology, and comparisons ignore case. JE uses the
	 * IS query only when the product code is IS; for example ("je","is") gives
	 * instance_products_is but ("JE","XX") falls through to instance_products. productCode is read
	 * only for JE.
	 */
	public static String getInstancesRequest(String technology, String productCode, int alarmId, boolean isSdk) throws PssInternalException {
		
		if (isSdk) {
			return "instance_products_is";
		} else if (technology.equalsIgnoreCase("PW")) {
			return "instance_products_all";
		} else if (technology.equalsIgnoreCase("WW")) {
			return "instance_products_web";
		} else if (technology.equalsIgnoreCase("MQ") ||
				technology.equalsIgnoreCase("TU") ||
				(technology.equalsIgnoreCase("JE") && productCode.equalsIgnoreCase("IS")) ||
				technology.equalsIgnoreCase("OA") ||
				technology.equalsIgnoreCase("OS") ||
				technology.equalsIgnoreCase("VC")) {
			return "instance_products_is";
		} else if (technology.equalsIgnoreCase("OT")) {
			return "instance_products_is_ot";
		} else if (technology.equalsIgnoreCase("TC")) {
			return "instance_products_tac";
		} else if(technology.equalsIgnoreCase("ST")){
			return "get_storage_installations";
		} else {
			return "instance_products";
		}
	}
	
	/**
	 * The first row whose INSTANCE_ID equals instance decides the result. If ENABLED is T (any
	 * case), the parsed INTERVAL is returned; otherwise -1. If no row matches, the result is 1.
	 * Example rows (3,T,15), (5,F,10): instance 3 gives 15, 5 gives -1, 7 gives 1. A non-numeric
	 * INSTANCE_ID throws NumberFormatException.
	 */
	public static int getInstanceInterval(Document doc, int instance) {
		
		String currInstance = null;
		String enable = null;
		String interval = null;
		List<Element> rows = null;		
		Element rowsets = doc.getRootElement();
		Element rowset = rowsets.getChild("rowset");
		rows = XmlUtility.getChildren(rowset, "row");

		for(int i=0; i < rows.size();i++) {	
			Element row = rows.get(i);
			currInstance = row.getChildText("INSTANCE_ID");

			if (Integer.valueOf(currInstance).intValue() != instance) {
				continue;
			}
			
			enable = row.getChildText("ENABLED");
			interval = row.getChildText("INTERVAL");
			if (enable.equalsIgnoreCase("T")) {
				return Integer.valueOf(interval).intValue();
			} else {
				return -1;
			}		
		}
		return 1;
	}
	
	/**
	 * Returns the smallest INTERVAL across the rows, starting from 999, but returns -1 as soon as
	 * any row has ENABLED F. Example: (T,30),(T,10) gives 10; (T,30),(F,10) gives -1; no rows
	 * gives 999.
	 */
	public static int getInstanceIntervalForSQLServer(Document doc, int instance) {
		
		String enable = null;
		String interval = null;
		List<Element> rows = null;		
		Element rowsets = doc.getRootElement();
		Element rowset = rowsets.getChild("rowset");
		int tempInterval=999;
		rows = XmlUtility.getChildren(rowset, "row");

		for(int i=0; i < rows.size();i++) {	
			Element row = rows.get(i);

			enable = row.getChildText("ENABLED");
			interval = row.getChildText("INTERVAL");
			if (tempInterval > Integer.valueOf(interval).intValue()){
				tempInterval=Integer.valueOf(interval).intValue();
			}
			if (enable.equalsIgnoreCase("F")) {
				return -1;
			} 
		}
		return tempInterval;
	}
	
	
		

}
