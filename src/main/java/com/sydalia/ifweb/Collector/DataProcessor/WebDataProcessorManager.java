/*
 * Groups the configured instances into per-thread WebMultiInstanceDataProcessor objects and builds
 * the instance-ID-to-processor map that the base manager uses. createDataProcessorsMapping
 * rebuilds this map only when the instance ID list or the registry thread limit changes. It reuses
 * existing per-instance processors and multi-instance processors by position and stops the ones
 * left over. In remote mode it then adds one DotNetDataProcessor under a fixed key. Record adding
 * is turned off while the map is swapped, and on first init the saved processor objects are read
 * back before a shallow copy is returned. WriteDPsTimer is a periodic task that writes the
 * processor objects while holding the manager's lock.
 */
package com.sydalia.ifweb.Collector.DataProcessor;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.AbstractInstancesManager;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.Registry;
import com.sydalia.end2end.collector.CollectorTimerTask;
import com.sydalia.end2end.collector.DataProcessor.AbstractDataProcessor;
import com.sydalia.end2end.collector.DataProcessor.AbstractDataProcessorManager;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Collector.CollectorRecords.DotNetCollectorRecord;
import com.sydalia.ifweb.Collector.DataProcessor.dotnet.DotNetDataProcessor;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WebDataProcessorManager extends AbstractDataProcessorManager {

	// periodic thread which handles writing of DP
	private WriteDPsTimer writeTimer = null;

	public  WebDataProcessorManager()throws Exception {
	}

	@Override
	public boolean init() throws Exception {
		// Repeated calls return at once, so super.init() runs only once per manager.
		if(bAlreadyInit)
			return true;

		super.init();
		bAlreadyInit = true;
		return bAlreadyInit;
	}

	private long getTimeToSleep()
	{
		// The cast requires the specific configuration manager to be a WebConfigurationManager.
		// The value read here becomes the sleep time of each newly created multi-instance
		// processor, and it falls back to 3000 ms when the registry has no entry.
		WebConfigurationManager webConfManager = (WebConfigurationManager)confManager.getSpecificConfManager();
		Registry reg = webConfManager.getCollectorRegistry();
		String regPath = "web-collector\\processing\\sleep-between-checks-ms";
		return reg.getNumber(regPath, 3000);
		
	}
	
	/**
	 * Ceiling division that spreads instances over threads. For example, 10 instances on 4 threads
	 * gives 10/4=2, and since 2*4=8<10 the result is 3. If there are no more instances than
	 * threads, each thread gets 1. A zero thread count with more than zero instances throws
	 * ArithmeticException.
	 */
	private long getNumOfInstancesPerThread(long numOfInstancecs, long numOfThreads)
	{
		if (numOfInstancecs <= numOfThreads){
			return 1;
		}
		long result = numOfInstancecs/numOfThreads ;
		if(((result * numOfThreads) < numOfInstancecs)){
			result = result + 1;
		}
		return result;
	}

	/**
	 * Rebuilds dataProcessorsMap from the current instance list, keeping existing per-instance
	 * state where the instance still exists. It returns early when nothing relevant changed.
	 */
	public void initDataProcessorMapIfNeeded() {
		AbstractInstancesManager<AbstractInstanceInfo> instMgr = null;
		AbstractInstancesManager<AbstractInstanceInfo> oldInstMgr = null;
		
		if(firstInit)
		{
			// Logged only on the manager's first initialisation.
			logger.info("6530402","data processor map", "Data processor", "9.6.3.98 (05/13/2015)");	
		}
		
		instMgr = confManager.instances();
		// no instances to manage 
		List<Long> instList = instMgr.getInstancesIDs();
		// With an older configuration, the method returns only if both the old and the new lists
		// are null. A null new list with a non-null old one falls through so the running
		// processors get stopped below.
		if(oldConfManager != null)
		{
			oldInstMgr = oldConfManager.instances();
			List<Long> instListOld = oldInstMgr.getInstancesIDs();
			if((instList == null) && (instListOld == null))
			{	
				logger.config("no instances found");
				return;
			}
		}
		else
		{
			if((instList == null))
			{	
				logger.config("no instances found");
				return;	
			}
		}
		
		// All instances are gone, so every running processor is stopped and the map dropped.
		// createDataProcessorsMapping then returns null unless remote mode adds the .NET entry.
		if(instList == null)
		{
			Collection<AbstractDataProcessor> DPs = this.getDistinctDataProcessors();
			if(DPs != null)
			{
				Iterator<AbstractDataProcessor> DPIter = DPs.iterator();
				while(DPIter.hasNext())
				{
					AbstractDataProcessor dp = DPIter.next();
					dp.stop();
				}
			}
			dataProcessorsMap = null;
			return;
		}

		/* if the max num of threads or the instances changes create new map
		 */
		boolean maxNumOfThreadsChanged = updateMaxNumOfThreads();
		// updateMaxNumOfThreads is evaluated first and refreshes maxNumOfThreads as a side effect,
		// which the distribution below relies on.
		boolean instanceIDsChanged = !instMgr.isSameInstanceIDs(oldInstMgr);

		if(!maxNumOfThreadsChanged && !instanceIDsChanged)
		{
				return;
		}
			 
		HashMap<Long, AbstractDataProcessor> newDataProcessorMap 
				= new HashMap<Long, AbstractDataProcessor>();
		// filling the existing instances map for possible reuse
		HashMap<Long, WebInstanceDataProcessor> globalInstanceDataProcessorMap 
			= new HashMap<Long, WebInstanceDataProcessor>();;
		ArrayList<AbstractDataProcessor> multiInstanceDataProcessorList 
			= new ArrayList<AbstractDataProcessor>();
		// Pools the per-instance processors of every existing multi-instance processor so that an
		// instance which stays keeps its state, even if it moves to another thread.
		if((dataProcessorsMap != null) && !dataProcessorsMap.isEmpty())
		{
			multiInstanceDataProcessorList.addAll(this.getDistinctDataProcessors());
			Iterator<AbstractDataProcessor> midpIter = multiInstanceDataProcessorList.iterator();
			while(midpIter.hasNext())
			{
				WebMultiInstanceDataProcessor midp = (WebMultiInstanceDataProcessor)midpIter.next();
				globalInstanceDataProcessorMap.putAll(midp.getInstDataProcessorsMap());
			}
		}
		
		Long instID = null;
		long numOfInstancesPerThread = getNumOfInstancesPerThread(instList.size(), 
											maxNumOfThreads);
		ArrayList<HashMap<Long, WebInstanceDataProcessor>> instanceDataProcessorMaps 
			= new ArrayList<HashMap<Long, WebInstanceDataProcessor>>((int)maxNumOfThreads);
		Iterator<Long> instIter = instList.iterator();
		// Fills the maps in list order. With 5 instances and 4 threads, 2 go in each map, giving
		// maps of 2, 2 and 1. Fewer maps than threads can therefore be built.
		for(int threadIndex = 0; ((threadIndex < maxNumOfThreads)&&instIter.hasNext()); threadIndex++){
			HashMap<Long, WebInstanceDataProcessor> tmpMap = new HashMap<Long, WebInstanceDataProcessor>();
			instanceDataProcessorMaps.add(tmpMap);
			for(int i = 0; ((i < numOfInstancesPerThread)&&instIter.hasNext()); i++){
				instID = instIter.next();
				// New instances get a null value, which the multi-instance processor later fills
				// through lazy creation.
				tmpMap.put(instID, globalInstanceDataProcessorMap.get(instID));
			}
		}
		
		Iterator<HashMap<Long, WebInstanceDataProcessor>> IDPMapsIter 
			= instanceDataProcessorMaps.iterator();
		
		WebMultiInstanceDataProcessor multiDataProcessor = null;
		int index = 0;
		// Blocks record adding while processors are reassigned and the map is replaced.
		setEnableAddRecord(false);
		while (IDPMapsIter.hasNext()) {
			multiDataProcessor = null;
			HashMap<Long, WebInstanceDataProcessor> tmpMap = IDPMapsIter.next();
			// The processor at the same position is reused. Positions beyond the old list get a
			// new processor.
			if(index < multiInstanceDataProcessorList.size())
			{
				multiDataProcessor = (WebMultiInstanceDataProcessor)multiInstanceDataProcessorList.get(index);
			}			
			if(multiDataProcessor == null)
			{
				multiDataProcessor = new WebMultiInstanceDataProcessor(getTimeToSleep());
			}
			// Replaces the processor's whole per-instance map with this thread's share.
			multiDataProcessor.setInstDataProcessorsMap(tmpMap);
			
			Iterator<Map.Entry<Long, WebInstanceDataProcessor>> IDPIter
				= tmpMap.entrySet().iterator();
			while(IDPIter.hasNext())
			{
				newDataProcessorMap.put(IDPIter.next().getKey(), multiDataProcessor);
			}
			index++;
		}
		// stop all excess threads
		if(index < multiInstanceDataProcessorList.size())
		{
			for(;index < multiInstanceDataProcessorList.size(); index++)
			{
				multiDataProcessor = (WebMultiInstanceDataProcessor)multiInstanceDataProcessorList.get(index);
				multiDataProcessor.stop();
			}			
		}
		
		// Publishes the new map before record adding is turned back on.
		dataProcessorsMap = newDataProcessorMap;
		setEnableAddRecord(true);
	}

	/**
	 * In remote mode only, this adds the .NET processor under its fixed key once, and only if it
	 * reports instances. A failing constructor is logged and the map stays as it was. A null map
	 * is replaced by an empty one first.
	 */
	public void initDotNetDataProcessorMapIfNeeded() {
		if (BasicConfigurationManager.isRemoteMode()) {
			if(dataProcessorsMap == null){
				dataProcessorsMap = new HashMap<Long, AbstractDataProcessor>();
			}
			try {
				// fixed map key of the .NET data processor
				if(!dataProcessorsMap.containsKey(DotNetCollectorRecord.MAPPING_ID))
				{
					DotNetDataProcessor dndp = new DotNetDataProcessor();
					if(dndp.hasInstances()){
						dataProcessorsMap.put(DotNetCollectorRecord.MAPPING_ID, dndp);
					}
				}
			} catch (Exception ex) {
				logger.severe(ex);
			}
		}
	}

	/**
	 * Reads the thread limit, using a constant default, and returns true when it differs from the
	 * previous value.
	 */
	public boolean updateMaxNumOfThreads()
	{
		long oldNumOfThreads = maxNumOfThreads;
		String maxThreadsRegPath = "web-collector\\processing\\max-data-processor-threads";
		maxNumOfThreads = ((WebConfigurationManager)confManager.getSpecificConfManager())
			.getCollectorRegistry().getNumber(maxThreadsRegPath, Constants.DEFAULT_MAX_DP_THREADS);
		return maxNumOfThreads != oldNumOfThreads;
	}

	@Override
	protected void doTask() throws Exception {
	}
	@Override
	public long getMappingId(long instanceID)
	{
		// in WebDataProcessorManager mapping ID is just instnaceID
		return instanceID;
	}
	@Override
	public Map<Long, AbstractDataProcessor> createDataProcessorsMapping()
	{
		// The .NET entry is added after the rebuild because a rebuild replaces the map and drops
		// that entry. The next step then adds it back.
		initDataProcessorMapIfNeeded();
		initDotNetDataProcessorMapIfNeeded();
		if(dataProcessorsMap == null)
			return null;
		
		// Saved processor objects are restored only on the first mapping.
		if(firstInit)
		{
			readDataProcessorObjects();
		}
		//shallow copy
		return new HashMap<Long, AbstractDataProcessor>(dataProcessorsMap);
	}
	@Override
	public void setLogger() {
		// Creates the logger only once, so later calls keep the same instance.
		if (logger == null) {
			logger = new AppLogger("dataprocessor");
		}
	}
	
	@Override
	public void stop() {
		// The writer timer is stopped before the base class stops the processors.
		if (writeTimer != null) {
			writeTimer.stop();
		}
		
		super.stop();

	}

	/**
	 * Periodic task that writes the manager's data processor objects.
	 */
	private class WriteDPsTimer extends CollectorTimerTask {

		WebDataProcessorManager dataProcessorManager;
		public WriteDPsTimer(long delay, long period) {
			super(delay, period);
		}

		@Override
		protected void doTask() {
			// Locking on the manager keeps each write from overlapping other code that
			// synchronizes on the same manager.
			synchronized (dataProcessorManager) {
				dataProcessorManager.writeDataProcessorObjects();// write data processor objects ... => write to file system
			}

		}

		/**
		 * Runs once. It takes the configuration manager singleton and shares the enclosing
		 * manager's logger.
		 */
		@Override
		protected boolean init() throws Exception {
			//if already init is done - no need todo it again
			if(bAlreadyInit)
			{
				return true;
			}
			this.confManager = BasicConfigurationManager.getConfManagerInstance();
			this.setLogger();
			logger.fine("WriteDPsTimer init");
			bAlreadyInit = true;
			return bAlreadyInit;
		}
		

		@Override
		public void setLogger(){
			// Uses the outer manager's logger instead of creating its own.
			logger = WebDataProcessorManager.this.getLogger();
		}

		@Override
		protected String getThreadName() {
			return "Write Data Processors";
		}

	};

}
