package com.sydalia.oracle.shared;

import com.sydalia.db.shared.PssPwRowsetProcessor;
import com.sydalia.shared.dbms.utils.InstanceParamsManager;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class is responsible to get the Performance Warehouse Load Filter parameters from 
 * the process parameters and serve them to the interested consumers.
 * 
 * It is implemented as a singleton. But it flushes its cache every 15 min. in order to keep parameters up to date. 
 */
public final class PwLoadFilter
{
  
  //Stores the Performance Warehouse Load Filter parameter names as key and the filter parameter names
  //that are fetched from central database as value.
  private final static HashMap<String, String> filterParametersDictionary = new HashMap<String, String>();
    
  //A dummy filter parameters table that will be returned in case no parameters were loaded for an instance.
  private final static HashMap<String, String> nullInstanceParametersMap = new HashMap<String, String>();  
  
  // Maps the INSTANCE-ID with a filter parameter hash map.
  private final static HashMap<String, HashMap<String,String>> pwFilterHashMap = new HashMap<String, HashMap<String,String>>();

  /**
   * This Timestamp is final but is changed in place by setTime; the first expiry check counts from
   * class loading.
   */
  private static final Timestamp lastRefreshTime = new Timestamp(System.currentTimeMillis());
  // The amount of minutes that has to pass in order to refresh the table
  private final static int PW_FILTER_REFRESH_RATE = 15;
  
  private final static String INSTANCE_ID = "INSTANCE_ID";
  /**
   * Singleton instance of this class.
   */
  private static PwLoadFilter pwLoadfilterSingleton = null;  
  /**
   * Every instance map uses the same four keys; the null map sets each of them to "N/A" so callers
   * can read any key without a null check.
   */
  static
  {  
    filterParametersDictionary.put("pss_tables_filter", "OR-IN-TIME");
    filterParametersDictionary.put("pss_topn_orsa", "TOP-N-STATEMENTS");
    filterParametersDictionary.put("pss_topn_oras", "TOP-N-PROGRAMS");
    filterParametersDictionary.put("pss_topn_orso", "TOP-N-OBJECTS");    
    
    Iterator filterParametersIterator = filterParametersDictionary.keySet().iterator();
    String filterParameterName;
    
    while (filterParametersIterator.hasNext())
    {
      filterParameterName = (String)filterParametersIterator.next();
      nullInstanceParametersMap.put(filterParameterName, "N/A");
    }
  }
  
  /**
   * Returns the singleton instance of this class, after performing filter refresh if required.
   *  
   * @return Singleton of the PwLoadFilter object.
   */  
  public synchronized static PwLoadFilter getInstance() 
  {
    Timestamp currentTime = new Timestamp(System.currentTimeMillis());
    // Expiry is measured in whole seconds; 15 minutes equals 900 seconds, so an age of 899.9 s is
    // truncated to 899 and does not refresh yet.
    if (PssOracleFpLoggers.mainLogFine)
      PssOracleFpLoggers.mainLogger.fine("PwLoadFilter refresh. Current Time: " + currentTime + "; Last Refresh Time: " + lastRefreshTime);
    
    //Checks for cache expiration
    if (((currentTime.getTime() - lastRefreshTime.getTime())/1000) >= (PW_FILTER_REFRESH_RATE*60)) 
      clearCache();
    
    // The refresh time is reset only when a new singleton is built, so the next refresh comes 15
    // minutes after that rebuild.
    if (pwLoadfilterSingleton == null)
    {
      pwLoadfilterSingleton = new PwLoadFilter();
      lastRefreshTime.setTime(currentTime.getTime());
    }
    
    return pwLoadfilterSingleton;
  }

  /**
   * Returns the FilterParameters object that corresponds to the current instanceId. Searches the filter parameter's table
   * that corresponds to the instanceId. In case no table is found, a null table is returned.
   * @param instanceId Instance ID (must be also std user string.).
   * @return A table object containing filter parameters for this instance.
   */
  public final HashMap<String,String> getInstanceFilterParameters(String instanceId)
  {
    // Returns the shared live map and not a copy, so changes a caller makes show up for all
    // callers until the next refresh.
    synchronized (PwLoadFilter.class)
    {
      if (pwFilterHashMap.containsKey(instanceId))
      {
        return pwFilterHashMap.get(instanceId);
      }
      // An unknown instance gets the shared map of "N/A" values.
      return nullInstanceParametersMap;
    }
  }
  
  /**
   * Constructs the filter parameter tables for every instance. Its construction should be holded at the first call of this class.
   */
  private PwLoadFilter()
  {
    try
    {
      // The constructor fills static state, so building the singleton reloads the parameters for
      // every instance at once.
      Document doc = InstanceParamsManager.getProcessParameters(InspectConstants.PW_ORACLE_LOAD_PROCESS_NUMBER);

        // Clearing the hash map
        pwFilterHashMap.clear();
              
      loadPwFilter(doc);
    }
    catch (Exception e)
    {      
      // A load failure is only logged; the singleton still gets created, and lookups return "N/A"
      // values until the next refresh.
      PssOracleFpLoggers.mainLogger.warning("5000954", null, null, e);
    }
  }

  /**
   * This function iterates through the rowset and peaks the filter parameters.
   * Each instance has its own filter parameters map, keyed by its id.
   * If a map cannot be constructed, a warning message is sent to log file.
   * @param doc Document containing the Performance Warehouse load filter parameters for the available instances.
   */
  private static void loadPwFilter(Document doc)
  {
    
    // The document is formatted even when FINE logging is off; only the logging call itself is
    // guarded.
    String docStr = XmlUtilities.getFormattedDocString(doc);
    if (PssOracleFpLoggers.mainLogFine) PssOracleFpLoggers.mainLogger.fine("PwLoadFilter Instances List = " + docStr);
        
    PssPwRowsetProcessor rowsetProc = new PssPwRowsetProcessor(doc);
    // Get the result element.
    Element rowsetElement = rowsetProc.getRowsetResult();
    Element rowElement;
        
    Iterator rowsItr = rowsetElement.getChildren("row").iterator();
    while (rowsItr.hasNext()) 
    {
      rowElement = (Element) rowsItr.next();
      // The element name INSTANCE_ID is in upper case, unlike the lower-case filter tag names.
      String instanceId = rowElement.getChildText(INSTANCE_ID);
      boolean allFilterParametersFound = true;
      String missingFilterParameters = "";
      String parameterTagName, filterParameterValue;
      
      if (instanceId != null)
      {
        HashMap<String,String> currentInstanceFilterMap = new HashMap<String,String>();
        Iterator filterParametersIterator = filterParametersDictionary.keySet().iterator();
        String filterParameterName;
        //Reads each value that corresponds to the filter name
        while (filterParametersIterator.hasNext())
        {
          filterParameterName = (String)filterParametersIterator.next();
          parameterTagName = filterParametersDictionary.get(filterParameterName);
          filterParameterValue = rowElement.getChildText(parameterTagName);
          if (filterParameterValue != null)
          {
            currentInstanceFilterMap.put(filterParameterName, filterParameterValue);
          }
          else
          {
            // A missing tag is stored as "N/A" so the map always holds all four keys, and the row
            // is still kept.
            currentInstanceFilterMap.put(filterParameterName, "N/A");
            allFilterParametersFound = false;
            missingFilterParameters += " <" + parameterTagName + ">";
          }
        }
        //Put the filter parameter map for the current instance.
        pwFilterHashMap.put(instanceId, currentInstanceFilterMap);
      }
      else
      {
        allFilterParametersFound = false;
        // A row without an id cannot be stored under any key, so it is skipped and only reported
        // in the warning.
        missingFilterParameters = " <"+INSTANCE_ID+">";
      }
      
      // If not all the parameters were found, sends a warning message to the log file.
      if (!allFilterParametersFound)
        PssOracleFpLoggers.mainLogger.warning("5000954", null, null, 
                                              new Object[] { "Invalid query result,"+ missingFilterParameters +" elements not found!" });      
    }
  }
    
  /**
   * Used when refresh rate has come. Cleans up the filter parameter's tables.
   */
  public synchronized static void clearCache()
  {
    // Once both are cleared, the next getInstance call rebuilds the singleton and reloads the
    // parameters.
    PwLoadFilter.pwLoadfilterSingleton = null;
    pwFilterHashMap.clear();
  }
}
