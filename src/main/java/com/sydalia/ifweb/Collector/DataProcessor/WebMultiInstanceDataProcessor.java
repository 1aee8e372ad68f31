/*
 * Runs a group of per-instance WebInstanceDataProcessor objects, keyed by instance ID, on one
 * processing thread. Incoming records are routed by instance ID, and the per-instance processor is
 * created on first use when missing. Each doTask pass stamps every per-instance processor with the
 * same current time and runs its release, output and queue steps in a fixed order. Per-instance
 * processors are saved with Java serialization to one file per instance every serializeWaitPeriod
 * ms and read back by readObjects; both are skipped in remote mode. The map is locked while
 * records are added and while doTask, writeObjects and dumpStatistics copy it for iteration.
 */
package com.sydalia.ifweb.Collector.DataProcessor;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.Registry;
import com.sydalia.end2end.collector.DataProcessor.AbstractDataProcessor;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;
import com.sydalia.shared.util.time.I3Time;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebMultiInstanceDataProcessor extends AbstractDataProcessor {

	/**
	 * A null value marks an instance whose processor has not been created yet.
	 */
	protected HashMap <Long, WebInstanceDataProcessor > instDataProcessorsMap = new HashMap<Long, WebInstanceDataProcessor >();

	/**
	 * Created in init, so it stays null until the first init.
	 */
	WebMultiInstanceDataProcessorCounters counters = null;
	/**
	 * The interval between saves in ms. serializeTimeStamp holds the time of the last save.
	 */
	protected long serializeWaitPeriod;
	protected long serializeTimeStamp;
	/**
	 * Read from the collector registry, with 120000 ms as the default.
	 */
	private static final String WRITE_DP_PRD_REG_PATH = "processing\\write-dp-period-ms";


	public WebMultiInstanceDataProcessor( long nTimeToSleep){
		super(nTimeToSleep);
	}

	/**
	 * Each null entry gets a processor unless lazy initialization is on, and each existing entry
	 * reloads its configuration. A failure on one instance is logged and the loop continues.
	 */
	private void initInstances(boolean useLazyInitialization) throws Exception {

		WebInstanceDataProcessor tempDataProc = null;

		Iterator<Long> iter = instDataProcessorsMap.keySet().iterator();
		while (iter.hasNext()) {
			long instanceID = iter.next();
			tempDataProc = instDataProcessorsMap.get(instanceID);

			try{
				if (tempDataProc == null) {
					// Lazy Initialization - create an instance's data processor object only when the first record for that instance arrives
					if (useLazyInitialization == false ) {
						tempDataProc = new WebInstanceDataProcessor(instanceID);
						// Replacing the value of an existing key is not a structural change, so
						// the keySet iterator stays valid.
						instDataProcessorsMap.put(instanceID, tempDataProc);
					}
				}
				else{
					tempDataProc.refreshConf();
				}
			}
			catch(Exception ex)
			{
				logger.severe(ex);
			}
		}
	}

	/**
	 * Runs once until refreshConf clears bAlreadyInit. Records are refused while instances are set
	 * up.
	 */
	@Override
	public boolean init() throws Exception {
		if(bAlreadyInit)
		{
			return true;
		}
		
		// turn adding records off
		setAddRecordEnabled(false);

		WebConfigurationManager webConfMgr = (WebConfigurationManager)confManager.getSpecificConfManager();
		Registry reg = webConfMgr.getCollectorRegistry();
		String sLazyInitRegPath = "web-collector\\processing\\lazy-init";
		
		// Defaults to false, which creates every instance's processor now.
		boolean useLazyInitialization = reg.getBool(sLazyInitRegPath, false);
		
		// The logger must exist before initInstances, which logs failures.
		setLogger();
		initInstances(useLazyInitialization);
		//turn adding records on
		counters = new WebMultiInstanceDataProcessorCounters();
		setAddRecordEnabled(true);
		
		//get period to write dps
		serializeWaitPeriod = webConfMgr.getCollectorRegistry().
				getNumber(WRITE_DP_PRD_REG_PATH, 120000);
		// Starts the save interval at init, so the first save comes one period later.
		serializeTimeStamp = System.currentTimeMillis();
		bAlreadyInit = true;
		return bAlreadyInit;
	}

	/**
	 * Clearing the flag forces init to run again, refreshing every existing per-instance processor
	 * and resetting the counters and the save timer.
	 */
	@Override
	public void refreshConf() throws Exception {
		bAlreadyInit = false;
		init();
	}

	@Override
	public void setLogger() {
		if (logger == null) {
			logger = new AppLogger("dataprocessor");
		}
	}

	@Override
	protected void beforeLoop() throws Exception {}

	
	@Override
	protected void afterLoop() throws Exception {}
	
	@Override
	protected void doTask() {
		// One timestamp is shared by all per-instance processors in this pass.
		long currentTime = I3Time.getTime();
		// Avoiding concurrent modification of the data processors collection
		ArrayList<WebInstanceDataProcessor> dataProcessorsList;
		// Iterates over a copy so addRecord can insert new instances while this pass runs.
		synchronized (instDataProcessorsMap) {
			dataProcessorsList = new ArrayList<WebInstanceDataProcessor>(instDataProcessorsMap.values());
		}
		for (WebInstanceDataProcessor instDataProcessor : dataProcessorsList) {
			try {
				// Lazily created instances have no processor yet.
				if (instDataProcessor == null)
				{
					continue;
				}
				instDataProcessor.setCurrentI3Time(currentTime);
				instDataProcessor.releaseOldClientRecords();
				instDataProcessor.releaseOldNetworkRecords();
				instDataProcessor.outputTacRecords();
				instDataProcessor.doBasicProcessing();
				instDataProcessor.processSmartlinkQueue();
				instDataProcessor.processServerQueue();
			} catch (Exception ex) {
				logger.severe(ex);
			}
		}
		//Serialization
		if ((currentTime - serializeTimeStamp) >  serializeWaitPeriod)
		{		
			writeObjects();
			serializeTimeStamp = System.currentTimeMillis();

		}
	}


	@Override
	public boolean addRecord(AbstractCollectorRecord record)
	{
		// While disabled, the record is dropped, counted if the counters exist, and false is
		// returned.
		if(!isAddRecordEnabled())
		{
			if(logger != null){
				logger.fine("addRecordEnabled is false. skipping record");
			}
			
			if (counters != null) {
				counters.recordsSkippedWhenDisabled.inc();
			}
			return false;
		}
		if (logger.isDebugLevelFinest())
		{
			logger.finest(record.toString());
		}
		long recInstanceID = record.getInstanceId();
		WebInstanceDataProcessor tempDataProc;
		// Lookup and creation share one lock, so two records for the same new instance create only
		// one processor.
		synchronized (instDataProcessorsMap) {
		tempDataProc = instDataProcessorsMap.get(recInstanceID);
		// in case we not support this instance or new instance appear
		if (tempDataProc == null) {
			// A throwing constructor means the instance is unsupported or has no configuration.
			// The record is counted and rejected.
			try {
				tempDataProc = new WebInstanceDataProcessor(record.getInstanceId());
			} catch (Exception ex) {
				logger.finest(ex);
				
				counters.recordsSkippedWhenInstanceNotFound.inc();
				// not supported instance OR missing CFG
				// not to add the record
				return false;
			}
			

			instDataProcessorsMap.put(recInstanceID, tempDataProc);
		}
		}
		
		// Delivery happens outside the lock, so one slow instance does not block records for the
		// others.
		return tempDataProc.addRecord(record);
	}
	
	public HashMap <Long, WebInstanceDataProcessor >getInstDataProcessorsMap() {
		return instDataProcessorsMap;
	}
	/**
	 * Replaces the whole map, including null placeholders that init or addRecord fill in later.
	 */
	public void setInstDataProcessorsMap(HashMap <Long, WebInstanceDataProcessor > instDataProcessorsMap) {
		this.instDataProcessorsMap = instDataProcessorsMap;
	}
	@Override
	public void dumpStatistics() throws Exception {
		if(counters == null)
		{
			return;
		}
		
		// The thread name is part of the file name, so each processor thread writes its own
		// counters file.
		String countersLogFileName = Constants.getCountersDir() + "psww_dataproc_" + 
				Thread.currentThread().getName() + ".count";

		this.counters.dump(countersLogFileName);
		
		Collection<WebInstanceDataProcessor > coll;
		synchronized (instDataProcessorsMap) {
			coll = new ArrayList<WebInstanceDataProcessor >(instDataProcessorsMap.values());
		}
		for(Iterator<WebInstanceDataProcessor > iterator = coll.iterator(); iterator.hasNext();)
		{
			WebInstanceDataProcessor processor = iterator.next();
			if (processor != null) {
				processor.dumpStatistics();
			}
		}
	}
	@Override
	public String getDebugData()
	{
		return "instances: " + instDataProcessorsMap.keySet();
	}


	@Override
	public void runIVP( AbstractInstanceInfo instanceInfo, String agent,  
								ArrayList <IVPResult> ivpResult, boolean printInstInfo)
	{
		// Only instances in this processor's map are checked, and those without a processor are
		// skipped.
		WebInstanceDataProcessor dp = 
				instDataProcessorsMap.get(instanceInfo.getInstanceID());
		// Stays 0 if the context lookup fails.
		int collectorContext = 0;
		try
		{
			collectorContext  = BasicConfigurationManager.getConfManagerInstance().getCollectorContext();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if (dp != null){
			// In the FP collector context, instances that are not on the FP machine are skipped.
			if (collectorContext  == Constants.COLLECTOR_CONTEXT_FP 
					&& !dp.isInstanceOnFPMachine()){
				return;
			}
			dp.runIVP(ivpResult, printInstInfo);

		}
	}

	/**
	 * For each instance with a saved file, replaces the map entry with the deserialized processor
	 * and initializes it. Any failure logs a warning and deletes the file, so the instance starts
	 * without backup state.
	 */
	@Override
	public void readObjects() {		
		
		if(BasicConfigurationManager.isRemoteMode()){
			return;
		}
		
		Iterator<Map.Entry<Long, WebInstanceDataProcessor >> idpIter =
				instDataProcessorsMap.entrySet().iterator();
		WebInstanceDataProcessor idp = null;
		
		setLogger();
		
		while (idpIter.hasNext()) {
			Map.Entry<Long, WebInstanceDataProcessor > entry = idpIter.next();
			File serialFile = getSerialFileObj(entry.getKey());
			
			idp = entry.getValue();
			if (serialFile.exists()) {
				try {
					FileInputStream fis = new FileInputStream(serialFile);
					ObjectInputStream in = new ObjectInputStream(fis);
					
					//Read WebInstanceDataProcessor
					idp = (WebInstanceDataProcessor) in.readObject();
					
					// Overwriting an existing key leaves the entry iterator valid.
					this.instDataProcessorsMap.put(entry.getKey(), idp); 
					
					if (idp != null){						
						idp.init();
					}
					in.close();
					
					if (logger.isDebugLevelFine()) {
						logger.fine("Finish reading WebInstanceDataProcessor backup file " + serialFile.getName());
					}
				}catch (IOException e) {
					logger.warning("6551047", "Cannot read backup file '%s'. Backup information will be lost.", new Object[] {serialFile.getName()}, e);
					serialFile.delete();
					
					continue;
					
				} catch (ClassNotFoundException e) {
					logger.warning("6551047", "Cannot read backup file '%s'. Backup information will be lost.", new Object[] {serialFile.getName()}, e);
					serialFile.delete();
					
					continue;
				}
				catch(Exception e)
				{
					logger.warning("6551047", "Cannot read backup file '%s'. Backup information will be lost.", new Object[] {serialFile.getName()}, e);
					serialFile.delete();
					continue;
				}
			}
		}
	}
	
	
	@Override
	public void writeObjects() {
		
		if(BasicConfigurationManager.isRemoteMode()){
			return;
		}
		
		ArrayList<Map.Entry<Long, WebInstanceDataProcessor >> entries;
		// Takes a snapshot under the lock so the files are written without blocking addRecord.
		synchronized (instDataProcessorsMap) {
			entries = new ArrayList<Map.Entry<Long, WebInstanceDataProcessor >>(instDataProcessorsMap.entrySet());
		}
		Iterator<Map.Entry<Long, WebInstanceDataProcessor >> idpIter =
				entries.iterator();
		WebInstanceDataProcessor idp = null;
		setLogger();
		while (idpIter.hasNext()) {
			Map.Entry<Long, WebInstanceDataProcessor > entry = idpIter.next();
			idp = entry.getValue();

			if (idp != null){
				this.writeDataProcessor(entry.getKey(), idp);
			}
		}
	}
	
	/**
	 * Deletes any old file first. On an IO or runtime failure the partial file is deleted too, so
	 * readObjects later finds no file for that instance.
	 */
	private void writeDataProcessor(Long instanceID, WebInstanceDataProcessor idp) {
		File serialFile = getSerialFileObj(instanceID);
		if (serialFile.exists()) {
			serialFile.delete();
		}
		try {
			if (logger.isDebugLevelFine()) {
				logger.fine("Start writing WebInstanceDataProcessor backup file " + serialFile.getName());
			}
			FileOutputStream fos = new FileOutputStream(serialFile);
			try {
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(idp);
				out.close();
			} finally {
				fos.close();
			}
			
			if (logger.isDebugLevelFine()) {
				logger.fine("Finished writing WebInstanceDataProcessor backup file " + serialFile.getName());
			}
		}
		catch (IOException e)
		{
			logger.warning("6551048", "Cannot write backup file '%s'. The instance information will be lost.", new Object[] {serialFile.getName()}, e);
			if (serialFile.exists()){
				serialFile.delete();
			}
		}
		catch(RuntimeException e)
		{
			logger.warning("6551048", "Cannot write backup file '%s'. The instance information will be lost.", new Object[] {serialFile.getName()}, e);
			if (serialFile.exists()){
				serialFile.delete();
			}		
		}


	}
	private File getSerialFileObj(Long instanceID) {
		// For example, instance 42 maps to "42_DP_serialized.tran" in the serialized-file
		// directory.
		String serialFileName = instanceID.toString() + "_DP_serialized.tran";
		return new File(Constants.SERIALIZED_FILENAME_PATH + serialFileName);
	}
	
	public int getCollectorContext()
	{
		try
		{
			return BasicConfigurationManager.getConfManagerInstance().getCollectorContext();
		}
		catch(Exception ex)
		{
			// Returns 2 after logging when the context cannot be read.
			logger.severe(ex);
			return 2;
		}
	}
}
