package com.sydalia.db2.shared;

import com.sydalia.db.shared.PssPwRowsetProcessor;
import com.sydalia.db.shared.XMLUtils;
import com.sydalia.shared.dbms.utils.InstanceParamsManager;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Singleton cache of the PW Load 'filter' parameters of each instance, accessed in a synchronized manner.
 */
public final class PwLoadFilter {

	/**
	 * Maps each reported parameter key to the child element name read from a PW Load row; adding
	 * an entry here adds it to every instance map and to the N/A map.
	 */
	private static final HashMap<String, String> filterParametersDictionary; /* the dictionary of all filter parameter values for each instance as stored in PW (key=PSA parameter key, value=PW tag) */
	private static final HashMap<String, String> nullInstanceParametersMap; /* the parameters map of an instance for which PW can not be accessed or has no filter parameters */
	private static final HashMap<String, HashMap<String, String>> pwFilterHashMap; /*the map of the parameters of each instance from PW {key=PW instance id, value=the filter parameters of this instance}  */
	/**
	 * The timestamp is final but changed in place with setTime in getInstance.
	 */
	private static final Timestamp lastRefreshTime; /* the time of the last refresh of the Load filter parameters from PW Load process */
	/* the time interval between refreshes of the Load Filter parameters cached by FP (in minutes) */
	private static final int PW_FILTER_REFRESH_RATE = 15;	
	private static final String INSTANCE_ID = "INSTANCE_ID";
	
	private static PwLoadFilter pwLoadfilterSingleton = null;
	
	static {
		lastRefreshTime = new Timestamp(System.currentTimeMillis());
		pwFilterHashMap = new HashMap<String, HashMap<String, String>>();
		nullInstanceParametersMap = new HashMap<String, String>();
		filterParametersDictionary = new HashMap<String, String>(); /* initialize the dictionary mapping PSA parameters to PW Load query tags */
		
		filterParametersDictionary.put("pss_topn_udsa", "TOP-N-STATEMENTS");/* update the dictionary with the data for the pss_topn_udsa parameter*/
		filterParametersDictionary.put("pss_topn_udas", "TOP-N-PROGRAMS");/* update the dictionary with the data for the pss_topn_udas parameter */
		
		/* Build the map used for instances for which the Load query result cannot be used: all filter parameters with their values = N/A 	 */
		Iterator<String> filterParametersIterator = filterParametersDictionary.keySet().iterator();
		// Built after the dictionary is filled, so every known parameter is present with N/A.
		while (filterParametersIterator.hasNext()) {
			String filterParameterName = filterParametersIterator.next();
			nullInstanceParametersMap.put(filterParameterName, InspectTags.NA);
		}
	}
	
	/**
	 * Implements the singleton pattern for the PwLoadFilter class.
	 * The class instance is reloaded when it is accessed after PW_FILTER_REFRESH_RATE minutes
	 */
	public static synchronized PwLoadFilter getInstance() {
		Timestamp currentTime = new Timestamp(System.currentTimeMillis()); /* get current time */
		
		if (FpLoggers.mainLogFine) {
			FpLoggers.mainLogger.fine("PwLoadFilter refresh. Current Time: " + currentTime + "; Last Refresh Time: " + lastRefreshTime);
		}
		
		// After 15 minutes, i.e. 900 seconds, the cache is dropped and the next lines reload it
		// from PW in the same call.
		if ((currentTime.getTime() - lastRefreshTime.getTime())/1000 >= (PW_FILTER_REFRESH_RATE*60)) {/* if the refresh rate has elapsed */
			clearCache(); /* clear the static memory of the PwLoadFilters - will refresh from the DB */
		}
		
		// The refresh time moves only on reload, so a failed load still waits a full interval
		// before retrying.
		if (pwLoadfilterSingleton == null) {
			pwLoadfilterSingleton = new PwLoadFilter();
			lastRefreshTime.setTime(currentTime.getTime()); /* update the refresh time */
		}
		return pwLoadfilterSingleton;
	}
	
	/**
	 * Getter method for the parameters map of the instance given as an argument.
	 *  Instances without data in PW get the map with all values set to N/A.
	 */
	public final HashMap<String, String> getInstanceFilterParameters(String instanceId) {
		
		synchronized (PwLoadFilter.class) {
			if (pwFilterHashMap.containsKey(instanceId)) {
				return pwFilterHashMap.get(instanceId);
			}
			return nullInstanceParametersMap;
		}
	}

	/**
	 *  Constructs a new instance of PwLoadFilter from the PW Load process parameters.
	 *  A table with the parameters and their values is kept in memory, keyed by PW instance id.
	 */
	private PwLoadFilter() {
		
		// Any failure, including a parse failure after the clear, leaves some or all instances
		// answering with the N/A map until the next refresh.
		try {
	        Document doc = InstanceParamsManager.getProcessParameters(Constants.PW_DB2_LOAD_PROCESS_NUMBER);
	        
			pwFilterHashMap.clear();/* clear the hash map before refilling it from the PW query */
			loadPwFilter(doc);
			
		} catch (Exception e) { /* any error leaves the map unfilled */
						
			FpLoggers.mainLogger.warning(FpLoggers.FAIL_ACCESS_PW_MSG, null, null, e);
		}
	}
	
	/** 
	 * Fills the 'filter' parameters map from the PW query document 
	 */
	private static void loadPwFilter (Document doc)
	{
		String docStr = XMLUtils.getFormattedDocString(doc);
		if (FpLoggers.mainLogFine) FpLoggers.mainLogger.fine("PwLoadFilter Instances List = " + docStr);
		
		PssPwRowsetProcessor rowsetProc = new PssPwRowsetProcessor(doc);			
		Element rowsetElement = rowsetProc.getRowsetResult();
		
		Iterator rowsItr = rowsetElement.getChildren ("row").iterator();

		// A row without INSTANCE_ID is skipped and logged; a row missing a parameter still stores
		// the instance with N/A for that parameter. Duplicate instance ids keep the last row.
		while (rowsItr.hasNext()) { /* parse the rows from the rowset contents*/
			Element rowElement = (Element) rowsItr.next();
			String instanceId = rowElement.getChildText(INSTANCE_ID); /* get the instance id */			
			
			boolean allFilterParametersFound = true;
			String missingFilterParameters = "";
			
			if (instanceId != null) {			
				HashMap <String, String> currentInstanceFilterMap = new HashMap<String, String>();
				Iterator<String> filterParametersIterator = filterParametersDictionary.keySet().iterator();
				
				while (filterParametersIterator.hasNext()) { /* get all filter parameter descriptions as pairs: key=PSA parameter key; value=PW tag */
					
					String filterParameterName = filterParametersIterator.next();
					String parameterTagName = filterParametersDictionary.get(filterParameterName);
					String filterParameterValue = rowElement.getChildText(parameterTagName);
					
					if (filterParameterValue != null) {/* if the parameter can be found with its value - add it to the instance map */
						currentInstanceFilterMap.put(filterParameterName, filterParameterValue);						
					} else { /* add a N/A value for the parameter */	
						currentInstanceFilterMap.put(filterParameterName, InspectTags.NA);	
						allFilterParametersFound = false;
						// Collects missing tag names for one warning per row, e.g. "
						// <TOP-N-PROGRAMS>".
						missingFilterParameters += " <" + parameterTagName + ">"; /* add the filter parameter and inspect elements not found */
					}					
				}				
				pwFilterHashMap.put(instanceId, currentInstanceFilterMap); /* update the memory map */			
			} else { /* Invalid PW query result! Missing instance name in PW Load table */	
				allFilterParametersFound = false;
				missingFilterParameters = " <" + INSTANCE_ID + ">";
			}
			if (!allFilterParametersFound) {
				FpLoggers.mainLogger.warning(FpLoggers.FAIL_ACCESS_PW_MSG, null, null, new Object[] {"Invalid query result," + missingFilterParameters + " elements not found!"});
			}
		}
	}
	/**
	 * synchronized cleanup option 
	 */
	public static synchronized void clearCache() {
		// Clearing the singleton forces the next getInstance to build a new one and reload.
		pwLoadfilterSingleton = null;
		pwFilterHashMap.clear();
	}
}
