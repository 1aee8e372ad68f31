package com.sydalia.pulse.pulsepoint.sampler.pdt;

import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.PsDateFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class represents a PDRetriever, a module that retrieves Planned DownTime data.
 * The PDRetriever module fetches the relevant plan data by querying the i3 installation DB
 * and also analyses the retrieved data.
 */
public class PDRetriever implements PDRetrieverServices  {


    /**
     * A Component reserved logger.
     */
    private static LogServices rlogger = LogWizard.getLogger(
			"com.sydalia.alerts.informpoint.sampler.pdt", 
			"PU", "PUPNT", true);
            
/***************************************************************************
 * Data Members
 **************************************************************************/
    
   
    /**
     * construct a new PDRetriever.
     */ 
    public PDRetriever()
    {
	    super();
		
		if (rlogger.finerActive())
		{
	    	rlogger.finer(
				"3522100: PDRetriever component of " +
				"PDT module created"); 	
		}  
	}
	    
	    
	/***************************************************************************
     * PDRetriever Implementation
     **************************************************************************/
    
    /**
      * Get the planned downtime periods of the given instances in the i3 system 
      * in the given period(periodStart till periodEnd).
      *
      * @param  periodStart - the start time of the requested planned slot.
      *         set to all planned downtime recods that overlap this period.
      * @param  periodEnd - the end time of the requested planned slot
      *         set to all planned downtime recods that overlap this period.
      * @param  instances - the ids of the instances to query
      * @return HashMap with instance ID as the key of the map, and value is
      *         arraylist of PDPeriod objects.
      */
    public HashMap<String, ArrayList<PDPeriod>> getDowntimePlan(
									long periodStart,
                                    long periodEnd,
									ArrayList<String> instances) throws PDQueryFailedException
    {
    	Element             rootElement;
    	Element             rowsetElement;
    	Element             rowElement;
    	Element             fieldElement;
		Document            xmlDoc;			
		HashMap<String, ArrayList<PDPeriod>> returnVal; // <String, ArrayList(PDPeriod>>
		ArrayList<PDPeriod> plannedDowntimePeriods;
		List<?>             fieldsList;
		List<?>             rowList;
		PDPeriod             pdPeriod;
        String              instanceId;
		String				prevInstanceId;	
		ArrayList<PDPeriod>	prevArray;
		Iterator<String>	it;
		String              stringInstancesList;
      
        returnVal = new HashMap<String, ArrayList<PDPeriod>>();

		// Returns before any DB query. An empty map means either no instances were requested or
		// none have periods.
		if (instances.isEmpty())  // note that we return an empty HASH table when the instances list is empty.
		{
			return returnVal;
		}
                                    
        //Prepare the instances list for the query                               
        stringInstancesList = new String("(");
        it = instances.iterator();
		while (it.hasNext())
		{
			instanceId=  it.next();
            // Every requested id gets an entry up front, so instances with no rows map to an empty
            // list rather than being absent.
            returnVal.put(instanceId, new ArrayList<PDPeriod>());
			// Ids are concatenated verbatim into a parenthesized, comma-separated list. For
			// example, [a, b] becomes "(a,b)".
			stringInstancesList += instanceId;
			if (it.hasNext())
			{
				stringInstancesList += ",";
			}
		}
        stringInstancesList += ")";
                
        //Prepare the parameters for the query                   
        Hashtable<String, String> parametersTable = new Hashtable<String, String>();
        
        parametersTable.put("START_TIME", PsDateFormat.formatGMTNoMilliseconds(periodStart));
        parametersTable.put("END_TIME", PsDateFormat.formatGMTNoMilliseconds(periodEnd));
        parametersTable.put("INSTANCES_LIST", stringInstancesList);

		xmlDoc= null;
		try 
		{
            // query the installation DB for planned downtime
			if (rlogger.finerActive())
			{
            	rlogger.finer( 	
					"3522101: PDT module is about to execute GetPlannedDowntime query "+
					"with parameters:\n"+
                	"\tSTART_TIME    :" + PsDateFormat.formatGMT(periodStart) + "\n" +
                	"\tEND_TIME      :" + PsDateFormat.formatGMT(periodEnd) + "\n" +
                	"\tINSTANCES_LIST:" + stringInstancesList);
            }
			 
			xmlDoc = Util.queryI3InstallationDB("GetPlannedDowntime", parametersTable);
			 
		    prevArray= null;
			// Sentinel id so the first row always performs a map lookup. Rows for the same
			// instance are expected consecutively, and consecutive rows reuse the previous list.
			prevInstanceId = "NO_PREV_INSTANCE_ID"; 
		}catch (Exception qe)
		{
            throw new PDQueryFailedException("GetPlannedDowntime query has failed");
        }

		// query failures and response parsing failures are reported separately
		try
		{
            rootElement         = xmlDoc.getRootElement();
            rowsetElement        = rootElement.getChild("rowset");
            rowList          = rowsetElement.getChildren("row");
			for (int rowCounter = 0; rowCounter < rowList.size(); rowCounter++)
			{
				rowElement = (Element) rowList.get(rowCounter);
				fieldsList = rowElement.getChildren();
				// values of the row's columns
				instanceId=null;
				String startTimeParam=null;
				String endTimeParam=null;
                
				for (int fieldCounter = 0; fieldCounter < fieldsList.size(); fieldCounter++)
				{
                       fieldElement = (Element) fieldsList.get(fieldCounter);
                       String fieldName = EnhancedString.upper(fieldElement.getName());

                       if (fieldName.equals("INSTANCE_ID"))
                       {
						   instanceId = fieldElement.getText();
 					   }
                       else if (fieldName.equals("START_TIME"))
					   {
                              startTimeParam=fieldElement.getText();
                       }
                       else if (fieldName.equals("END_TIME"))
					   {
                              endTimeParam=fieldElement.getText();
                       }
				}
                 
				// A row whose INSTANCE_ID was not requested, or is missing, yields a null list.
				// The add below then throws, and the whole call fails as a parse error.
				plannedDowntimePeriods = getPDPeriodsListByInstance(returnVal, prevInstanceId, prevArray,instanceId);
				prevArray=plannedDowntimePeriods;
				prevInstanceId=instanceId;
				// create a PDPeriod object with received data and add it to the plannedDowntimePeriods (of this instance)
				long startTimeLong =PsDateFormat.parseGMT(startTimeParam).getTime();
				long endTimeLong   =PsDateFormat.parseGMT(endTimeParam).getTime();
				pdPeriod = new 
							PDPeriod(startTimeLong,endTimeLong);
				plannedDowntimePeriods.add(pdPeriod);
   		    }
		}
		// catch parse exception here.
		catch (Exception pe){
			// Any malformed row discards all rows collected so far. There is no partial result.
			throw new PDQueryFailedException(
				"Failed to parse planned downtime response xml." +
				"" + pe.getMessage() );
		}
		

        if (rlogger.finerActive())
		{
            String loggerString = new String("Planned downtime periods received from GetPlannedDowntime query:\n");
			Set<String> keySet = returnVal.keySet();
			Iterator<String> iter = keySet.iterator();
			while(iter.hasNext())
			{
				String key = iter.next();
				ArrayList<?>  value = (ArrayList<?> )returnVal.get(key);
				loggerString += "instance: " + key + "\n";
				for (int i =0 ;i < 	value.size(); i++)
				{
					loggerString += "\t" + PsDateFormat.formatGMT(((PDPeriod)value.get(i)).getStartTime()) + " / " +  
									PsDateFormat.formatGMT(((PDPeriod)value.get(i)).getEndTime()) + "\n";
                }
			}
			rlogger.finer("3522102:" + loggerString);
		}
							   
		return	returnVal;  
    }
    

    
    /**
     * Get a list of instances that their planned downtime has been extended or shortened after
     * the given (fromTime) time.
     *
     * @param  periodStart - the start time of the window when DT slot occured.
     * @param  periodEnd - the end time of the window when DT slot occured
     * @param  fromTime - the last time we called getDowntimePlan bound to an instance
     *         will return only changes that has occured after this time.
     * @param  instances - the ids of the instances to query
     * @return a list of instance ids (as String objects) that their planed downtime
     *         has changed.
     */
    public ArrayList<String> getChangedInstances(
		long periodStart,
        long periodEnd,
        long fromTime,
        ArrayList<String> instances) throws PDQueryFailedException
    {
			Element             rootElement;
			Element             rowsetElement;
			Element             rowElement;
			Element             fieldElement;
			Document            xmlDoc;			
			ArrayList<String>   returnVal; 
			List<?>             fieldsList;
			List<?>             rowList;
			String              instanceId;
		
			returnVal = new ArrayList<String>();

			if (instances.isEmpty())  // an empty list is returned when the instances list is empty.
			{
				return returnVal;
			}
	
			                                    
            //Prepare the instances list for the query                               
            String stringInstancesList = new String("(");
			Iterator<String> it = instances.iterator();
			while (it.hasNext()) 
			{
				instanceId=  it.next();
				stringInstancesList += instanceId;
				if (it.hasNext())
				{
				stringInstancesList += ",";
				}
			}
			stringInstancesList += ")";
                
            //Prepare the parameters for the query                   
            Hashtable<String, String> parametersTable = new Hashtable<String, String>();
            
            parametersTable.put("START_TIME", PsDateFormat.formatGMTNoMilliseconds(periodStart));
            parametersTable.put("END_TIME", PsDateFormat.formatGMTNoMilliseconds(periodEnd));
            parametersTable.put("LAST_LOAD_TIME", PsDateFormat.formatGMTNoMilliseconds(fromTime));
            parametersTable.put("INSTANCES_LIST", stringInstancesList);

			xmlDoc= null;
			try {
	                // query the installation DB for changed instances
					if (rlogger.finerActive())
					{
                        rlogger.finer( 	
                            "3522103: PDT module is about to execute " +
                            "GetPlannedDowntimeChangedInstances query "+
                            "with parameters:\n"+
                            "\tSTART_TIME      :" + PsDateFormat.formatGMT(periodStart) + "\n" +
                            "\tEND_TIME      :" + PsDateFormat.formatGMT(periodEnd) + "\n" +
                            "\tLAST_LOAD_TIME:" + PsDateFormat.formatGMT(fromTime) + "\n"+
                            "\tINSTANCES_LIST:" + stringInstancesList);
                    }
					 
					xmlDoc = Util.queryI3InstallationDB("GetPlannedDowntimeChangedInstances", parametersTable);
            }
            catch (Exception qe)
			{
                throw new PDQueryFailedException(
					"GetPlannedDowntimeChangedInstances query has failed");
            }

			try {
                    rootElement         = xmlDoc.getRootElement();
                    rowsetElement        = rootElement.getChild("rowset");
                    rowList          = rowsetElement.getChildren("row");
					for (int rowCounter = 0; rowCounter < rowList.size(); rowCounter++)
					{
						rowElement = (Element) rowList.get(rowCounter);
						fieldsList = rowElement.getChildren();
                    
						// instance-id field
						instanceId=null;
                
						for (int fieldCounter = 0; fieldCounter < fieldsList.size(); fieldCounter++)
						{
                           fieldElement = (Element) fieldsList.get(fieldCounter);
                           String fieldName = EnhancedString.upper(fieldElement.getName());

                           if (fieldName.equals("INSTANCE_ID"))
                           {
                              instanceId = fieldElement.getText();
                           }
                        }
                 
                        // Ids are added in row order without deduplication, and a row lacking
                        // INSTANCE_ID adds null.
                        returnVal.add(instanceId);
                 
                    }
            }
			// catch parse exception here.
			catch (Exception pe){
				throw new PDQueryFailedException(
					"Failed to parse planned downtime changed instances " +
					"response xml." +
                    "" + pe.getMessage() );
            }
		
            if (rlogger.finerActive())
			{
                String loggerString = 
					new String("Changed instances list received from " +
                               "GetPlannedDowntimeChangedInstances query:\n");
				for(Iterator<String> iter =returnVal.iterator();iter.hasNext();){
					String id = iter.next();
                    loggerString += id + ",";
				}
				rlogger.finer("3522104:"+ loggerString);
			}
                                
			return	returnVal;  
    }
    
    
    /**
     * Get an existing PDPeriod List based on comparison between previous instanceId and new one
     * 
     * @param map existing HashMap that contain instanceId as key and planned downtime list as value
     * @param prevInstanceId Previous instance ID
     * @param prevArray Previous instance planned downtime list
     * @param instanceId New instance Id 
     * 
     * @return old PDPeriod list if no change in instanceId, otherwise - get the new
     * PDPeriod list from the HashMap 
     */
    private ArrayList<PDPeriod> getPDPeriodsListByInstance(
    		HashMap<String, ArrayList<PDPeriod>> map, 
    		String prevInstanceId, 
    		ArrayList<PDPeriod> prevArray,
    		String instanceId)
    {
    	ArrayList<PDPeriod> rc;
    	
        // Relies on prevInstanceId being non-null. Because the sentinel is used initially, a null
        // instanceId reaches map.get, which returns null.
        if(prevInstanceId.equals(instanceId)) {
        	rc = prevArray;
        } else {
            rc = map.get(instanceId);
        }
    	
    	return rc;
    }

}
