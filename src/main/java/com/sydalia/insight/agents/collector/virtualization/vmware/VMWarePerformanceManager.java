package com.sydalia.insight.agents.collector.virtualization.vmware;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.configuration.VCInsightInstanceInfo;
import com.sydalia.insight.agents.collector.virtualization.connection.ConnectionManager;
import com.sydalia.insight.agents.collector.virtualization.statistics.PerfCounter;
import com.sydalia.insight.agents.collector.virtualization.statistics.PerformanceManagerInterface;
import com.vmware.apputils.version.ExtendedAppUtil;
import com.vmware.vim25.InvalidCollectorVersion;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PerfCounterInfo;
import com.vmware.vim25.PerfMetricId;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.VimPortType;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Collects performance information from VMWare
 */
public class VMWarePerformanceManager implements PerformanceManagerInterface {

	protected ConnectionManager cm;
    ExtendedAppUtil cb;
    VimPortType service;
    ManagedObjectReference pmRef;
    protected long InstanceID;
    protected AppLogger logger;
    protected boolean bAlreadyInit = false;
	
	/**
	 * Keyed by counter id. VM and host counters are kept apart, and the type string passed to the
	 * lookups picks the map.
	 */
	Map<Integer, PerfCounter> vmCounters;
	Map<Integer, PerfCounter> hostCounters;
	PerfMetricId[] vmMetrics;
	PerfMetricId[] hostMetrics;
	ManagedObjectReference propUpdateHandler;
	ManagedObjectReference propFilter;
    boolean hasCounters = false;

    /**
     * Constructor
     *
     * @param confInstance  Configuration of current agent instance
     * @param cm            Connection manager implementation
     * @param logger        Logging class
     */
    public VMWarePerformanceManager(VCInsightInstanceInfo confInstance, ConnectionManager cm, AppLogger logger) {
		this.cm = cm;
        this.InstanceID = confInstance.getInstanceID();
        this.logger = logger;
		vmCounters = new HashMap<>();
		hostCounters = new HashMap<>();
	}

    /**
     * Initialize performance manager
     * This method can be called at any point and can be called more then once with no adverse effect.
     *
     * @throws Exception if initialization fails
     *
     * @see com.sydalia.end2end.shared.AppLogger
     */
    @Override
    public void init() throws Exception {
        if(bAlreadyInit) return;
		cb = (ExtendedAppUtil) cm.getConnection();
        // Without a connection, bAlreadyInit stays false, so a later init call tries again.
        if(cb == null)
        {
            logger.severe("3010701", "3010701", new Object[]{Long.valueOf(InstanceID)});
            return;
        }
        service = cb.getServiceConnection3().getService();
		pmRef = cb.getServiceConnection3().getServiceContent().getPerfManager();
		// refreshCounters needs cb and pmRef, so they must be set before this call.
		refreshCounters();
		propUpdateHandler = cb.getServiceConnection3().getPropCol();
        bAlreadyInit = true;
	}

    /**
     * Refresh the used performance counters
     * The performance counters list is taken from the configuration.
     *
     * @throws Exception if retrieving counters from VMWare fails
     */
    private void refreshCounters() throws Exception {
        VCInsightInstanceInfo confInstance = (VCInsightInstanceInfo) BasicConfigurationManager.getConfManagerInstance().instances().getByID(InstanceID);

        // With nothing configured, vmMetrics and hostMetrics keep their previous values, which are
        // null the first time. hasCounters false is the signal callers should check.
        if(confInstance.vmPerfCountersToReport.isEmpty() && confInstance.hostPerfCountersToReport.isEmpty()) {
            hasCounters = false;
            logger.warning("3010703","No performance counters have been defined");
            return;
        }
        hasCounters = true;

        //get perf counters from vmware
        PerfCounterInfo[] perfCountersInfo = (PerfCounterInfo[])
				cb.getServiceUtil3().getDynamicProperty(pmRef, "perfCounter");

		Set<PerfMetricId> vmMetricsSet = new HashSet<PerfMetricId>();
		Set<PerfMetricId> hostMetricsSet = new HashSet<PerfMetricId>();
		//go over perf counters and take only these which exist in configuration
		for (int pcIndex = 0; pcIndex < perfCountersInfo.length; pcIndex++) {
			PerfCounterInfo pci = perfCountersInfo[pcIndex];
			int id = pci.getKey();
			// Example: group "cpu", name "usage", rollup "average" give "cpu.usage.average", the
			// key looked up in the configuration maps.
			String counterTitle = pci.getGroupInfo().getKey() + "." + pci.getNameInfo().getKey() + "." + pci.getRollupType();
            // valueOf throws if the unit key is not a PerfCounter.Unit constant, and that aborts
            // the whole refresh.
            PerfCounter.Unit unit = PerfCounter.Unit.valueOf(pci.getUnitInfo().getKey());
			// One counter can go into both the VM and the host sets when it is configured for
			// both.
			addCounter(PerfCounter.Type.VirtualMachine, counterTitle, id, unit, confInstance.vmPerfCountersToReport, vmCounters, vmMetricsSet);
			addCounter(PerfCounter.Type.HostSystem, counterTitle, id, unit, confInstance.hostPerfCountersToReport, hostCounters, hostMetricsSet);
		}
		// When nothing matched, the result is an empty array, not null.
		vmMetrics = vmMetricsSet.toArray(new PerfMetricId[0]);
        hostMetrics = hostMetricsSet.toArray(new PerfMetricId[0]);
	}

    /**
     * Clean perf counters
     */
    private void cleanCounters() {
		vmCounters = new HashMap<>();
        hostCounters = new HashMap<>();
		vmMetrics = null;
        hostMetrics = null;
        hasCounters = false;
    }

    /**
     * Refresh the performance counters
     *
     * @throws Exception in case of failure during refresh.
     */
    @Override
    public void refresh() throws Exception {
		// Clearing first means counters removed from the configuration drop out. If
		// refreshCounters then fails, the maps stay empty and the metric arrays stay null.
		cleanCounters();
		refreshCounters();
	}

    /**
     * Add the counter to a set
     *
     * @param type Perf counter type (VM or host system)
     * @param countername Perf counter name
     * @param id Perf counter id
     * @param unit Perf counter unit
     * @param confCounters Perf counters from configuration
     * @param counters Perf counter set to update
     * @param metricsSet Perf counter objects to update
     */
    private void addCounter(PerfCounter.Type type, String countername, int id, PerfCounter.Unit unit,
            Map<String, String> confCounters, Map<Integer, PerfCounter> counters, Set<PerfMetricId> metricsSet) {

        String counterColumn = confCounters.get(countername);
        if(counterColumn != null)
        {
			// A repeated id replaces the earlier entry.
			counters.put(new Integer(id), new PerfCounter(countername, type, id, counterColumn, unit));
            PerfMetricId metricId = new PerfMetricId();
            metricId.setCounterId(id);
            // "*" asks for all instances of the counter, not just the aggregate.
            metricId.setInstance("*");
            metricsSet.add(metricId);
        }
	}

    /**
     * Get column name by perf counter id
     *
     * @param id Perf counter id
     * @param type Perf counter Type
     * @return The column name of the counter in the configuration
     */
    @Override
    public String getColumnById(int id, String type) {
        try {
			// Any valid type other than VirtualMachine uses the host counters. An unknown type
			// name or counter id ends in the catch and returns null.
			if(PerfCounter.Type.valueOf(type).equals(PerfCounter.Type.VirtualMachine))
				return getColumnById(id, vmCounters);
			else
				return getColumnById(id, hostCounters);
        } catch (Exception ex) {
            //couldn't find due to wrong id or metric type
            return null;
        }
	}

    /**
     * Get column name by perf counter id
     *
     * @param id Perf counter id
     * @param counters A collection of performance counters
     * @return The column name of the counter in the configuration
     */
    private String getColumnById(int id, Map<Integer, PerfCounter> counters) {
		// Throws NullPointerException for an unknown id; the public overload turns that into null.
		return counters.get(new Integer(id)).getColumn();
	}

    /**
     * Get counter desription by perf counter id
     *
     * @param id Perf counter id
     * @param type Perf counter Type
     * @return The counter desription
     */
    @Override
    public String getNameById(int id, String type) {
        try {
			if(PerfCounter.Type.valueOf(type).equals(PerfCounter.Type.VirtualMachine))
				return getNameById(id, vmCounters);
			else
				return getNameById(id, hostCounters);
        } catch (Exception ex) {
            //couldn't find due to wrong id or metric type
            return null;
        }
	}

    /**
     * Get counter desription by perf counter id
     *
     * @param id Perf counter id
     * @param counters A collection of performance counters
     * @return The counter desription
     */
    private String getNameById(int id, Map<Integer, PerfCounter> counters) {
		return counters.get(new Integer(id)).getName();
	}

    /**
     * Normalize perf counter value
     *
     * @param id Perf counter id
     * @param type Perf counter Type
     * @param value The value of the counter
     * @param numOfAggregations The number of samples combined into this summation value
     * @return The normalized counter value
     */
    @Override
    public Double normalizeCounter(int id, String type, double value, int numOfAggregations) {
		// Unlike the lookups, this has no catch, so an unknown type name or counter id throws to
		// the caller.
		if(PerfCounter.Type.valueOf(type).equals(PerfCounter.Type.VirtualMachine))
			return normalizeCounter(id, value, vmCounters, numOfAggregations);
		else
			return normalizeCounter(id, value, hostCounters, numOfAggregations);
	}

    /**
     * Normalize perf counter value
     *
     * @param id Perf counter id
     * @param value The value of the counter
     * @param counters A collection of performance counters
     * @param numOfAggregations The number of samples combined into this summation value
     * @return The normalized counter value
     */
    private Double normalizeCounter(int id, double value, Map<Integer, PerfCounter> counters, int numOfAggregations) {
		PerfCounter.Unit unit = counters.get(new Integer(id)).getUnit();
		// Only percent values are divided by numOfAggregations. Example: 15000 summed over 3
		// samples gives 5000, then 50.0 percent. Zero aggregations gives Infinity or NaN.
		if(unit == PerfCounter.Unit.percent) 
            //vmware counts percentages as smallInteger between 0 - 10000, we normalize to 0 - 100%
            return (new Double(((value / numOfAggregations) / 100)));
        // Example: 2500 ms gives 2.5 seconds. For kiloBytes, 2048 gives 2.0 megabytes.
        if(unit == PerfCounter.Unit.millisecond)
            //counted as millisecond, we normalize to seconds
            return (new Double((value / 1000)));
        if(unit == PerfCounter.Unit.kiloBytes)
            //counted as kilo bytes, we normalize to megabytes
            return (new Double((value / 1024)));
        return value;
	}

    /**
     * Normalize a time sliced perf counter value
     *
     * @param id Perf counter id
     * @param type Perf counter Type
     * @param fullSampleValue Original perf counter value
     * @param partialSampleValue Perf counter value of the additional interval
     * @return The normalized counter value so it represents the actual load on the machine
     */
	@Override
	public double normalizeTimeSlice(int id, String type, double fullSampleValue, double partialSampleValue){
		if(PerfCounter.Type.valueOf(type).equals(PerfCounter.Type.VirtualMachine))
			return normalizeTimeSlice(id, fullSampleValue, partialSampleValue, vmCounters);
		else
			return normalizeTimeSlice(id, fullSampleValue, partialSampleValue, hostCounters);
	}

    /**
     * Normalize a time sliced perf counter value
     *
     * @param id Perf counter id
     * @param fullSampleValue Original perf counter value
     * @param partialSampleValue Perf counter value of the additional interval
     * @param counters A collection of performance counters
     * @return The normalized counter value so it represents the actual load on the machine
     */
    private double normalizeTimeSlice(int id, double fullSampleValue, double partialSampleValue,
            Map<Integer, PerfCounter> counters) {
		PerfCounter.Unit unit = counters.get(new Integer(id)).getUnit();
		// Time and MHz units add half the partial value: full 100 and partial 40 give 120. Other
		// units take a 2:1 weighted average: (200 + 40) / 3 = 80.
		if(unit == PerfCounter.Unit.millisecond
				|| unit == PerfCounter.Unit.second
				|| unit == PerfCounter.Unit.microsecond
				|| unit == PerfCounter.Unit.megaHertz)
			return fullSampleValue + (partialSampleValue / 2);
        else
			return ((fullSampleValue * 2) + partialSampleValue) / 3;
	}

    /**
     * Get all performance counters (native) which should be reported on
     *
     * @param type The EntityType for which we want to get the performance counters
     * @return The performance counters
     */
    public PerfMetricId[] getPerfMetrics(String type) {
        // Any type other than VirtualMachine gets hostMetrics. The result can be null before
        // counters are loaded.
        if(PerfCounter.Type.valueOf(type).equals(PerfCounter.Type.VirtualMachine))
            return vmMetrics;
		else
			return hostMetrics;
	}
	
    /**
     * Update a propertyFilter that is used to derive VMs or PMs thread count
     * Properties are retrieved for VirtualMachine:    summary.config.numCpu
     * and for HostSystem:                 hardware.cpuInfo.numCpuThreads
     *
     * @throws RuntimeFault    if the connection interrupted or the server was not able to handle the request
     * @throws RemoteException if the connection interrupted or the server was not able to handle the request
     */
    public void updatePropertiesFilter() throws RuntimeFault, RemoteException {
				//Set up properties to be retrieved
				String[][] typeInfo = new String[][] {
						new String[] {"VirtualMachine", "summary.config.numCpu"},
						new String[] {"HostSystem", "hardware.cpuInfo.numCpuThreads"},
				};

				// Needs init to have succeeded, since cb and service are used directly here.
				PropertySpec[] pSpecs = cb.getServiceUtil3().buildPropertySpecArray(typeInfo);
				//traverse normaly from root folder
				ObjectSpec[] oSpecs = new ObjectSpec[] { new ObjectSpec() };
				oSpecs[0].setObj(cb.getServiceConnection3().getRootFolder());
				// With skip true the root folder is not reported itself; only the objects reached
				// by the traversal are.
				oSpecs[0].setSkip(new Boolean(true));
				oSpecs[0].setSelectSet(cb.getServiceUtil3().buildFullTraversal());

				//create and activate property filter
				PropertyFilterSpec pSpec = new PropertyFilterSpec();
				pSpec.setPropSet(pSpecs);
				pSpec.setObjectSet(oSpecs);
				pSpec.setReportMissingObjectsInResults(Boolean.valueOf(true));

				// The old filter is destroyed before the new one is created, so only one filter
				// stays on the collector.
				if (propFilter != null) {
					//delete previous filter
					service.destroyPropertyFilter(propFilter);
				}
				propFilter = service.createFilter(propUpdateHandler, pSpec, false);
	}

    /**
     * Check for updates in PM or VM thread counts
     *
     * @param version Version identifier to filter by
     *
     * @return The updates made since the supplied version, or null on failure
     */
    @Override
    public Object checkForUpdates(String version) {
        // Every listed fault is logged and turned into null, so a caller cannot tell a failure
        // from a null result.
        try {
            return service.checkForUpdates(propUpdateHandler, version);
        } catch (InvalidCollectorVersion e) {
            logger.severe(e);
            return null;
        } catch (RuntimeFault e) {
            logger.severe(e);
            return null;
        } catch (RemoteException e) {
            logger.severe(e);
            return null;
        }
	}

    /**
     * False until a refresh finds configured counters, and false again after cleanCounters.
     */
    @Override
    public boolean hasPerfCounter() {
        return hasCounters;
    }
}
