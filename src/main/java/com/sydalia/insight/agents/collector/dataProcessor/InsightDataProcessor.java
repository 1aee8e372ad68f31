/*
 * Moves collector records of one tech and instance from input to output. The constructor runs
 * init, which reads the summary flag and dictionary from the Insight configuration manager and
 * picks one of three output managers. addRecord passes each record through SLA and location
 * processing and, for OS_P, association matching, then into either the summary manager or straight
 * to the output manager. doTask and stop drain summed records into the output and flush, or only
 * flush when summary is off. getStatistics reports the counters and the contained managers.
 */
package com.sydalia.insight.agents.collector.dataProcessor;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.OutputManager.AbstractOutputManager;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.insight.agents.collector.Constants;
import com.sydalia.insight.agents.collector.configuration.InsightConfigurationManager;
import com.sydalia.insight.agents.collector.configuration.dictionary.LoadDictionary;
import com.sydalia.insight.agents.collector.configuration.dictionary.TableData;
import com.sydalia.insight.agents.collector.outputManager.InsightOutputManager;
import com.sydalia.insight.agents.collector.outputManager.InsightRemoteOutputManager;
import com.sydalia.insight.agents.collector.outputManager.InsightStsOutputManager;
import com.sydalia.insight.agents.collector.record.InsightCollectorRecord;
import com.sydalia.insight.agents.collector.summary.InsightFilteredSummaryManager;
import com.sydalia.insight.associateInstance.server.InsightAssociations;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collection;
import java.util.HashMap;

public class InsightDataProcessor {
    /**
     * init always creates this, even when summary is off; in that case only getStatistics uses it.
     */
    InsightFilteredSummaryManager summaryManager;
    /**
     * Shared by addRecord, doTask and stop. The non-summary paths lock on it, while the summary
     * paths call addRecords and flushAll without that lock.
     */
    AbstractOutputManager outputManager;
        
    private DataProcessorInfo dpInfo;
	private int inputRecordsCount;
	private boolean summaryEnabled;
	/**
	 * Makes init idempotent: a second call returns true without rebuilding the managers.
	 */
	private boolean alreadyInit = false;
	
	protected AppLogger logger;

	InsightDataProcessorCounters dpCounters;


	public InsightDataProcessor(DataProcessorInfo dpInfo)throws Exception {
		this.dpInfo = dpInfo;
		this.logger = dpInfo.logger;
        dpCounters = new InsightDataProcessorCounters();
        init();
	}
    
	public void addRecord(AbstractCollectorRecord record) {		    
        // Null records are logged and dropped without touching any counter.
        if (record == null){
            logger.fine("received null record");
            return;
        }

        // increase counter
        dpCounters.recordsReceived.inc();
              
        // SLA Manager processing:
        if (((InsightCollectorRecord)record).getTechDictEntry().hasSla()){
            // SLA and location failures are logged only; the record is still forwarded afterwards.
            try{
                ((InsightConfigurationManager)BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager()).getSlaManager().processOneRecord((InsightCollectorRecord)record);
            }
            catch(Exception e){
                logger.severe(e);
            }
        }
        
        // Location Manager processing:
        if (((InsightCollectorRecord)record).getTechDictEntry().hasLocation()){
            try{
                ((InsightConfigurationManager)BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager()).getLocationManager().processOneRecord((InsightCollectorRecord)record);
            }
            catch(Exception e){
                logger.severe(e);
            }
        }
        
		// For OS_P only, associations are fetched again for every record before that record is
		// matched against them.
		if(dpInfo.tech.compareTo("OS_P") == 0) {
			InsightAssociations.getAssocServerInstance().assocGetAssociations();
			InsightAssociations.getAssocServerInstance().assocMatchProcess((InsightCollectorRecord)record);
		}
		
		//add to Summary        
		if(summaryEnabled){
			// On the summary path, the forwarded counter counts records handed to the summary
			// manager, not records written to output.
			synchronized(summaryManager){
				summaryManager.addRecord(record);
				dpCounters.recordsforwarded.inc();
			}
			
		}
		//summary is not enabled
		else {
			// On the direct path, a failing addRecord is logged, and the forwarded counter is not
			// incremented because the increment follows the call.
			try {
				synchronized (outputManager) {
					outputManager.addRecord(record);
					dpCounters.recordsforwarded.inc();
				}
			} catch (Exception e) {
				logger.severe(e);
			}
		}
		// The record text is built only to feed the finest-level log line.
		StringBuilder str = new StringBuilder();
		
		record.getRecordStringForOutput(str);
		logger.finest("data prcessor got record:" + str.toString());
		
		
        // Counts every non-null record, including ones whose forwarding failed; init resets it to
        // 0.
        inputRecordsCount ++;
	}

	
	public int getInputRecordsCount(){
	    return inputRecordsCount;
	}
	 
	public void stop() throws Exception {
		logger.config("InsightDataProcessor instanceID " + Long.toString(dpInfo.instanceID) + " is stopping");
		
				// With summary on, getSummedRecordMap receives true here, where doTask passes
				// false. Each collection in the map goes to output, followed by flushAll; a null
				// map means nothing is flushed.
				if(summaryEnabled){
					HashMap<AbstractCollectorRecord, Collection<AbstractCollectorRecord>> map = null;
					
					//If summaryManager is online - get list of summerized records
					synchronized (summaryManager) {
						long currentI3Time = E2EUtils.getI3Time();
					
						//get HashMap with (summed record, Collection - all records)
						//get all CollectorRecord values from the summery					
						map = summaryManager.getSummedRecordMap(currentI3Time,true);
					}					
					
					if(map != null){
						
						//loop on each collection of aggregated collections
						for(Collection<AbstractCollectorRecord> serverlist :map.values()){
							
							//addRecords : add Collection of all records of specific key to outputManager
							outputManager.addRecords(serverlist);							
						}
						
						//flush the output
						outputManager.flushAll();
					}									
				}
				
				//summaryManager is offline
				else{
					// Without summary, stop only calls flushIfNeeded, the same as doTask.
					synchronized (outputManager){
						//flush the output
						outputManager.flushIfNeeded();
					}					
				}
		
		logger.fine("InsightDataProcessor of instance : " + Long.toString(dpInfo.instanceID) + " stopping");
	}

	protected void doTask() throws Exception {		
		
		if(summaryEnabled){
			// The time is read once and passed to the summary manager under its lock. The
			// resulting map is then sent to output outside that lock.
			long currentI3Time = E2EUtils.getI3Time();
								
			//get HashMap with (summed record, Collection - all records)
			HashMap<AbstractCollectorRecord,Collection<AbstractCollectorRecord>> map = null;
			//get all CollectorRecord values from the summery
			synchronized (summaryManager) {
				map = summaryManager.getSummedRecordMap(currentI3Time,false);
			}
			
			if(map != null){
				// lastSummedListSize is set to the number of collections, e.g. a map with 3 summed
				// keys gives 3. numberOfFlush counts only flushAll calls on this path;
				// flushIfNeeded calls are not counted.
				logger.fine("got " + Integer.toString(map.values().size()) + " record from summery");
				
				//statistics
				dpCounters.lastSummedListSize.setValue(map.values().size());
				
				//loop on each collection of aggregated collections
				for(Collection<AbstractCollectorRecord> serverlist :map.values()){
					
					//addRecords : add Collection of all records of specific key to outputManager
					outputManager.addRecords(serverlist);
					
				}
								
				//flush the output and increase statistics
				outputManager.flushAll();
				dpCounters.numberOfFlush.inc();
			}
		}
		//summary is not enabled
		else{
			synchronized (outputManager) {
				outputManager.flushIfNeeded();
			}
		}						
	}

	protected boolean init() throws Exception {
		if(alreadyInit){
			return true;
		}
		
		// The dictionary supplies the numeric tech code ID that is passed to the summary manager.
		LoadDictionary dict = ((InsightConfigurationManager)BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager()).getDictionary();
		
		// This flag decides the branch taken later in addRecord, doTask and stop.
		summaryEnabled = ((InsightConfigurationManager)BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager()).getCollectorConfig().getEnableSummery();
		
		// Insight Filtered Summary Manager
		summaryManager = new InsightFilteredSummaryManager(((InsightConfigurationManager)BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager()).instances().getByID(dpInfo.instanceID), summaryEnabled, dict.getNumTechCodeID(dpInfo.tech));
		
		//get the dictionary entry of the action table
        TableData techDictEntry = null;
        // The action table is looked up as tech plus "_ACTION", e.g. "OS_P" gives "OS_P_ACTION".
        // An InsightException is logged, and the entry stays null.
        try{
            techDictEntry = ((InsightConfigurationManager)BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager()).getDictionary().getSourceTableData(dpInfo.tech + "_ACTION");
        }
        catch(InsightException e){
            ((InsightConfigurationManager)BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager()).getLogger().severe(e);
        }

		// The output manager is chosen in this order: remote mode first regardless of prefix, then
		// prefix "OS", otherwise file output.
		if (BasicConfigurationManager.isRemoteMode())
        {
            // The group name is "data-" plus the lower-cased tech code, e.g. tech code "OS" gives
            // "data-os".
            outputManager = new InsightRemoteOutputManager(techDictEntry.getTableName(),
                                                           techDictEntry.getAllColumnsAsString(),
                                                           ((InsightConfigurationManager)BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager()).instances().getByID(dpInfo.instanceID), 
                                                           techDictEntry.getTechCode(),
                                                           // group name - "data-" + techCode in lower case
                                                           "data-" + techDictEntry.getTechCode().toLowerCase()); 
            // The remote and Sts output managers are run immediately; the file-based one is not
            // run here.
            outputManager.run();
        }
		else if(dpInfo.prefixFileName.equals("OS")) 
        {
		    try{
		        // The instance ID is narrowed from long to int for this manager.
		        outputManager = new InsightStsOutputManager(techDictEntry.getTableName(),
                                                            techDictEntry.getAllColumnsAsString(), 
                                                            (int)dpInfo.instanceID);
		        outputManager.run();
		    }
		    catch(PssInternalException e){
                ((InsightConfigurationManager)BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager()).getLogger().severe(e);
                // Rethrown after logging, so the constructor fails and no processor is built.
                throw e;
            }
			
		} 
        else 
        {
			// File output goes under Constants.OUTPUT_FILES_DIR, named from the prefix, the tech
			// and the instance's server name.
			outputManager = new InsightOutputManager(Constants.OUTPUT_FILES_DIR,
                    dpInfo.prefixFileName, 
                    dpInfo.tech, 
                    ((InsightConfigurationManager)BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager()).instances().getByID(dpInfo.instanceID).getServerName());
		}

		//clear counters
		inputRecordsCount=0;
		
		//mark that object is already initialized
		alreadyInit = true;
		
        logger.fine("initializing InsightDataProcessor instanceID=" + Long.toString(dpInfo.instanceID));
		// Always returns true; failures surface only as exceptions.
		return true;
	}
	
	public String getStatistics(){
		
		//get statistics from all the internal objects
		StringBuilder sblOut = new StringBuilder();
		sblOut.append("Insight Data Processor " + this.dpInfo.tech + " Statistics: " + E2EConstants.NEW_LINE_STR);
		sblOut.append("Tech=" + dpInfo.tech + ",Instance ID="+ this.dpInfo.instanceID + " has the following statistics:" + E2EConstants.NEW_LINE_STR);
		sblOut.append("Number of Recieved records:" + dpCounters.recordsReceived.value() + E2EConstants.NEW_LINE_STR);
		sblOut.append("Number of records forwarded:" + dpCounters.recordsforwarded.value() + E2EConstants.NEW_LINE_STR);
		sblOut.append("last Summed record size:" + dpCounters.lastSummedListSize.value() + E2EConstants.NEW_LINE_STR);
		sblOut.append("Number of flush all:" + dpCounters.numberOfFlush.value() + E2EConstants.NEW_LINE_STR);
		sblOut.append("-----------------------------------------" + E2EConstants.NEW_LINE_STR);

		
		sblOut.append("InsightOutputManager (contained in Insight Data Processor:" +(dpInfo.tech) + E2EConstants.NEW_LINE_STR);
		// Compares exact classes, so only a manager whose class is exactly InsightOutputManager
		// adds its buffer. Any other class, subclasses included, contributes only the header and
		// separator lines.
		if(outputManager.getClass() == InsightOutputManager.class)
			sblOut.append(((InsightOutputManager)outputManager).getStatisticBuffer());
		sblOut.append("-----------------------------------------" + E2EConstants.NEW_LINE_STR);
		
		sblOut.append("InsightFilteredSummaryManager (contained in Insight Data Processor:" + (dpInfo.tech) + E2EConstants.NEW_LINE_STR);
		// Summary statistics are appended even when summary is disabled.
		sblOut.append(summaryManager.getStatisticBuffer());

		return sblOut.toString();
	}
}
