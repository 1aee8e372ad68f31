/*
 * Gathers VMware performance counters for every host known by I3 and each VM on those hosts, and
 * turns them into VirtStatistics records for 30-second slices. init caches the service port and
 * performance-manager reference from the connection manager's connection, so it must succeed
 * before getStatistics queries. getStatistics builds one PerfQuerySpec per entity, runs a single
 * queryPerf, then walks each entity's samples backwards from the newest to make one record per
 * slice. The inherited lastSampling field is rewritten by every record and is read back as the
 * start time of the next round of specs.
 */
package com.sydalia.insight.agents.collector.virtualization.vmware;

import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.insight.agents.collector.configuration.VCInsightInstanceInfo;
import com.sydalia.insight.agents.collector.virtualization.connection.ConnectionManager;
import com.sydalia.insight.agents.collector.virtualization.inventory.InventoryManager;
import com.sydalia.insight.agents.collector.virtualization.inventory.PhysicalMachine;
import com.sydalia.insight.agents.collector.virtualization.inventory.VirtualMachine;
import com.sydalia.insight.agents.collector.virtualization.statistics.PerformanceManagerInterface;
import com.sydalia.insight.agents.collector.virtualization.statistics.StatisticsCollector;
import com.sydalia.insight.agents.collector.virtualization.statistics.VirtStatistics;
import com.vmware.apputils.version.ExtendedAppUtil;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.PerfEntityMetric;
import com.vmware.vim25.PerfEntityMetricBase;
import com.vmware.vim25.PerfMetricId;
import com.vmware.vim25.PerfMetricIntSeries;
import com.vmware.vim25.PerfMetricSeries;
import com.vmware.vim25.PerfQuerySpec;
import com.vmware.vim25.VimPortType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VMWareStatisticsCollector extends StatisticsCollector
{
	ExtendedAppUtil		cb;
	VimPortType				service;
	ManagedObjectReference	pmRef;
	/**
	 * Sampling interval id placed in every query spec, taken from statisticsRetrievalInterval in
	 * the constructor.
	 */
	Integer	intervalId;

	public VMWareStatisticsCollector(VCInsightInstanceInfo instInfo, ConnectionManager cm, PerformanceManagerInterface perfManager, InventoryManager inventory) throws Exception
	{
		super(instInfo,cm, perfManager, inventory);
        intervalId = (int)instInfo.statisticsRetrievalInterval;
	}
	
	@Override
	protected boolean init() throws Exception 
	{
		// Once a successful run sets the flag, later calls return true without touching the
		// connection again.
		if(bAlreadyInit)
			return true;
		
		super.init();
		
		if(!cm.isConnected())
		{
			// Left false so the next call retries after the connection comes back.
			bAlreadyInit = false;
			logger.severe( "3010701", "3010701", new Object[]{InstanceID});
			return false; //no connection - can't do anything
		}
		
		//get the initial connect
		cb = (ExtendedAppUtil)cm.getConnection();
		// service and pmRef both come from the same connection and are used by every getStatistics
		// call.
		service = cb.getServiceConnection3().getService();
		pmRef = cb.getServiceConnection3().getServiceContent().getPerfManager();
		
		bAlreadyInit = true;
		return true;
	}
	
	@Override
	public void getStatistics(List<VirtStatistics> statistics) throws Exception
	{
		if(!cm.isConnected())
		{
			logger.severe( "3010701", "3010701", new Object[]{InstanceID});
			return; //no connection - can't do anything
		}

	/*======================================================================
	* Create perf specs for all perfManager relevant entities (Hosts, VMs)
	*======================================================================*/
		
		List<PerfQuerySpec> perfSpecs = new ArrayList<PerfQuerySpec>();
		
		preparePerfSpecForRetrieval(perfSpecs);
		
		// No hosts known by I3, or every MOR null, leaves the list empty, so nothing is queried.
		if(perfSpecs.size() == 0)
		{
			return; //TODO log contemplation
		}
		
		PerfEntityMetricBase[] resultEntities = service.queryPerf(pmRef, perfSpecs.toArray(new PerfQuerySpec[0]));

		if (resultEntities == null)
			return; //TODO log would be nice

		//get CPU count for all rel VMs
		((VMWareInventoryManager)inventory).updateCPUCount();
		
		
		Calendar startTimeSlice = new GregorianCalendar();
		// Record times start at the current 30-second slice boundary and step back 30 seconds per
		// record.
		startTimeSlice.setTimeInMillis(E2EUtils.getSliceStartTime(E2EUtils.getI3Time(),30000L));
		
		for(int entityIndex = 0; entityIndex < resultEntities.length; ++entityIndex)
		{
			PerfEntityMetric entity = (PerfEntityMetric)resultEntities[entityIndex];
		    
		    ManagedObjectReference mor = entity.getEntity();
			String type = mor.getType();
			
			String name = inventory.getNameByID(mor.get_value(), type);
		    
		    // Each record compares a sample with the one before it, so three samples give indexes
		    // 2 and 1, which is two records at slice start and slice start minus 30s. A single
		    // sample gives none.
		    int startSampleIndex = entity.getSampleInfo().length-1; //entities keep last 3 samplings
		    boolean firstTimeSlice = true;
		    Calendar currentTimeSliceStart = (Calendar)startTimeSlice.clone();
		    int cpuCount = ((VMWareInventoryManager)inventory).getCPUCount(mor);   
		   
		    while(startSampleIndex > 0)
		    {
		    	VirtStatistics vs = createRecordForTimeSlice(name, type, currentTimeSliceStart.getTimeInMillis(), entity, startSampleIndex, firstTimeSlice);
		    	vs.addStat(vs.getCPUCountColumn(), cpuCount);
		    	statistics.add(vs);
		    	--startSampleIndex;
		    	currentTimeSliceStart.add(Calendar.SECOND, -30); //minus 30 seconds back in time 
		    	// Flips on each record, so getTimeSliceValue swaps the order of the sample pair on
		    	// every other slice.
		    	firstTimeSlice = !firstTimeSlice;
		    }
		}
	}
	
	/**
	 * Hosts not known by I3 are skipped along with all their VMs; each kept host adds its own spec
	 * first, then one spec per VM.
	 */
	private void preparePerfSpecForRetrieval(List<PerfQuerySpec> specs) throws Exception
	{
       // loop trough all hosts  create perf specs for host
	   //	for each vm create perf spec 
		
	   //only for hosts known by I3
		
        for(PhysicalMachine host : inventory.getHosts())
        {
        	if(!host.knownByI3())
        			continue;
        			
        	addPerfSpec((VMWareObjectInterface)host,specs);
        	
        	Set<VirtualMachine> hostVMs = host.getVMs();
        	for(VirtualMachine vm:hostVMs)
        	{
        		addPerfSpec((VMWareObjectInterface)vm,specs);
        	}	
        }
	}
	
	private void addPerfSpec(VMWareObjectInterface vmwareObject,List<PerfQuerySpec> specs) throws Exception
	{
		ManagedObjectReference mor = vmwareObject.getMor();
		// An entity without a MOR gets no spec and so produces no statistics.
		if(mor == null)
			return; //TODO log
		
		PerfQuerySpec spec = new PerfQuerySpec();
  	    spec.setEntity(mor);
  	    spec.setMaxSample(new Integer(3));
  	    // At most three samples from lastSampling onward, which createRecordForTimeSlice moves
  	    // forward after each record.
  	    spec.setStartTime(lastSampling);
  	    spec.setMetricId(((VMWarePerformanceManager)perfManager).getPerfMetrics(mor.getType()));
  	    spec.setIntervalId(intervalId);
  	    specs.add(spec);
	}

	/**
	 * Sorting by counter then instance puts the series for one counter next to each other, and
	 * each run of equal counters becomes one stat. The first series of a run decides how the run
	 * is handled: with a non-empty instance the values are summed and i counts them, otherwise the
	 * first value is kept. Example: counter 6 with instances "0" and "1" and values 10 and 20
	 * gives 30 with i = 2, passed to normalizeCounter.
	 */
	private VirtStatistics createRecordForTimeSlice(String name, String type, long time, PerfEntityMetric entity, int startSampleIndex, boolean firstTimeSlice) throws Exception
	{
		VirtStatistics statRecord = VirtStatistics.createStatRecord(name, time, type, inventory, logger);
		
		PerfMetricSeries values[] = entity.getValue();
		
		Arrays.sort(values,new PerfMetricSeriesComparator());
		
		Iterator<PerfMetricSeries> valuesIter = Arrays.asList(values).iterator();
		
		// An entity with no series makes this next() throw NoSuchElementException.
		PerfMetricIntSeries series = (PerfMetricIntSeries)valuesIter.next();
		PerfMetricId currentMetric = series.getId();
		int currentCounter = currentMetric.getCounterId();
		int previousCounter = -1;
		int i = 1;
		double currentValue = getTimeSliceValue(currentCounter, type, series, startSampleIndex, firstTimeSlice);
		double previousValue = -1;
		
		// An empty instance sorts ahead of any named one, so an instance-less series leads its run
		// and turns summing off.
		boolean aggregateValues = !currentMetric.getInstance().isEmpty();
		
		boolean sameCounter = false; 
		
		while(valuesIter.hasNext())
		{
			previousCounter = currentCounter;
			previousValue = currentValue;
			
			series = (PerfMetricIntSeries)valuesIter.next();
			currentMetric = series.getId();
			currentCounter = currentMetric.getCounterId();
			
			currentValue = getTimeSliceValue(currentCounter, type, series, startSampleIndex, firstTimeSlice);
			
			sameCounter = previousCounter == currentCounter;
			
			if(sameCounter)
			{
				if(aggregateValues) //aggregate since it has correct instance
				{
					currentValue+= previousValue;
					++i;
				}
				else //discard since it has no instance
				{
					currentValue = previousValue;
				}
				
				// Nothing is written until the counter changes, so a run's total is finished
				// before it is stored.
				continue;
			}
				
			//counter / metric is changing - add stat for previous one
			statRecord.addStat(perfManager.getColumnById(previousCounter, type), perfManager.normalizeCounter(previousCounter, type, previousValue, i));
			
			aggregateValues = !currentMetric.getInstance().isEmpty(); //aggreagte only for ones which have instance - also depending on aggregation method
			// Count restarts for the new counter's run.
			i = 1;
		}
		
		//add the last one
		statRecord.addStat(perfManager.getColumnById(currentCounter, type), perfManager.normalizeCounter(currentCounter, type, currentValue, i));
		// Timestamp of the sample at this record's index. After getStatistics it holds the value
		// from the last record built.
		lastSampling = entity.getSampleInfo()[startSampleIndex].getTimestamp();
		
		return statRecord;
	}
	
	/**
	 * Passes the sample at the index and the one before it to normalizeTimeSlice, in reverse order
	 * on alternate slices. Example: values [a,b,c] at index 2 in the first slice give (c,b), then
	 * index 1 in the next slice gives (a,b).
	 */
	private double getTimeSliceValue(int id, String type, PerfMetricIntSeries series, int startSampleIndex, boolean firstTimeSlice)
	{
		if(firstTimeSlice)
			return perfManager.normalizeTimeSlice(id, type, series.getValue()[startSampleIndex], series.getValue()[startSampleIndex-1]);
		else
			return perfManager.normalizeTimeSlice(id, type, series.getValue()[startSampleIndex-1], series.getValue()[startSampleIndex]);
	}
	
	/**
	 * Orders series by counter id, then by instance string. Series of one counter stay adjacent,
	 * and an empty instance comes first.
	 */
	class PerfMetricSeriesComparator implements Comparator<PerfMetricSeries>
	{
        @Override
        public int compare(PerfMetricSeries metric1, PerfMetricSeries metric2) {
    		PerfMetricId metricId1 = ((PerfMetricIntSeries)metric1).getId();
    		PerfMetricId metricId2 = ((PerfMetricIntSeries)metric2).getId();
    		
    		int metric1CounterId = metricId1.getCounterId();
    		int metric2CounterId = metricId2.getCounterId();
    		
    		// comparisson of metrics
    		
            if (metric1CounterId > metric2CounterId) return 1;
            if (metric1CounterId < metric2CounterId) return -1;
            
            //comparisson of metric intances
            String metric1Instance = metricId1.getInstance();
            String metric2Instance = metricId2.getInstance();
            
            return metric1Instance.compareTo(metric2Instance);
        }
    }
}
