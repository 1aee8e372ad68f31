/*
 * Routes collector records to data processors by mapping id and manages the threads those
 * processors run on. The first successful init builds the map through the subclass's
 * createDataProcessorsMapping and starts a thread for each processor that has none. It refreshes
 * processors that already own a thread, stops those no longer mapped, and then registers the
 * manager with the control manager. After that, addRecord looks up the processor for a record's
 * mapping id and times the hand-over. Several mapping ids can share one processor, so stop,
 * statistics, IVP and persistence work on the distinct processors rather than on the map entries.
 */
package com.sydalia.end2end.collector.DataProcessor;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractDataProcessorManager extends
        com.sydalia.end2end.collector.CollectorOneTimeTask {

    /**
     * Key is the mapping id. One processor may be the value for several keys, and the whole map is
     * replaced each time initiateThreadMap runs.
     */
    protected Map<Long, AbstractDataProcessor> dataProcessorsMap;

    /**
     * Static, so all manager instances share these counters, and every manager's init sets them
     * back to zero.
     */
    private static long totalAddRecordTime = 0;
    private static long totalAddRecordCount = 0;

    @SuppressWarnings("unused")
    private static double avgAddRecordTime = 0;
    protected boolean addRecordEnabled;
    protected long maxNumOfThreads;


    protected boolean firstInit = true;

    public abstract Map<Long, AbstractDataProcessor> createDataProcessorsMapping();

    public AbstractDataProcessorManager() throws Exception {
    }

    public void setLogger() {
        if (logger == null) {
            logger = new com.sydalia.end2end.shared.AppLogger(this.getClass());
        }

    }

    /**
     * Returns immediately after the first success because of bAlreadyInit, so registration with
     * the control manager happens at most once per manager.
     */
    public boolean init() throws Exception {
        if (bAlreadyInit)
            return true;

        if (confManager == null) {
            confManager = BasicConfigurationManager.getConfManagerInstance();
        }

        setLogger();

        // Threads are started here, before addRecordEnabled is set to true further down.
        initiateThreadMap();

        totalAddRecordTime = 0;
        totalAddRecordCount = 0;
        avgAddRecordTime = 0;

        CollectorRunTime.getControlManager().addControllable(this);
        addRecordEnabled = true;

        firstInit = false;
        bAlreadyInit = true;
        return bAlreadyInit;
    }

    /**
     * Drops the record when the manager-wide switch is off, when no map exists, or when no
     * processor matches the record's mapping id.
     */
    public void addRecord(AbstractCollectorRecord record) {

        if (!addRecordEnabled) {
            logger.finest("addRecordEnabled is false. skipping record");
            return;
        }

        long mappingID = record.getMappingId();
        AbstractDataProcessor dataProcessor;
        long addStartTime;
        // Counted before the null-map and unknown-id checks, so dropped records still raise the
        // count used for the average, while their time is never added.
        totalAddRecordCount++;

        if (dataProcessorsMap == null) {
            logger.severe("9550501", "Can not add record",
                    "dataProcessorsMap is NULL");
            return;
        }

        dataProcessor = dataProcessorsMap.get(mappingID);
        if (dataProcessor == null) {
            logger.warning("6530102",
                    "Can't get instance '%s' configuration.~%s", mappingID,
                    " The record will not be processed");
            return;
        }

        addStartTime = System.currentTimeMillis();
        // Per-processor switch. A disabled processor drops the record silently, but the near-zero
        // elapsed time is still added to the total.
        if (dataProcessor.isAddRecordEnabled() == true) {
            if (!dataProcessor.addRecord(record))
                logger.severe("6530036", "cannot add record to dataProcessor in thread",
                        dataProcessor.getOwnerThread());
        }
        totalAddRecordTime += System.currentTimeMillis() - addStartTime;
        // Recomputed only when the count is one short of a multiple of 2000. For example, after
        // the 1999th record, (1999+1)%2000 is 0, so the average becomes totalAddRecordTime/1999.
        if ((totalAddRecordCount + 1) % 2000 == 0) {
            avgAddRecordTime = (double) totalAddRecordTime
                    / (double) (totalAddRecordCount);
        }
    }

    private void initiateThreadMap() throws Exception {
        long oldCountInstances = 0;
        long newCountInstances = 0;
        boolean bInstancesCountChanged = false;
        AbstractDataProcessor dataProcessor;
        int newThreadNameInd = 0;
        String sDPName;

        // Snapshot of the current processors by thread, taken before the map is replaced.
        // Processors left out of the new mapping can then still be found and stopped at the end.
        Map<Thread, AbstractDataProcessor> prevDataProcessorsBythread = getDistinctDataProcessorsByThread();

        if (dataProcessorsMap != null) {
            oldCountInstances = dataProcessorsMap.keySet().size();
        }

        dataProcessorsMap = createDataProcessorsMapping();
        // A null mapping means there are no instances, so every previously running processor is
        // stopped.
        if (dataProcessorsMap == null) {
            logger.config("dataProcessorsMap is null. no instances found");
            stop(prevDataProcessorsBythread);
            return;
        }

        newCountInstances = dataProcessorsMap.keySet().size();

        // A change in the number of mapping ids only raises the refresh log from fine to config
        // level.
        if (newCountInstances != oldCountInstances)
            bInstancesCountChanged = true;

        for (Iterator<AbstractDataProcessor> i = getDistinctDataProcessors()
                .iterator(); i.hasNext();) {

            dataProcessor = i.next();
            Thread dataProcessorThread = dataProcessor.getOwnerThread();
            // A processor without a thread is new. Thread names are DP_1, DP_2 and so on, and the
            // counter restarts at 1 on every call, so names can repeat across refreshes.
            if (dataProcessorThread == null) {
                newThreadNameInd++;
                sDPName = String.valueOf(newThreadNameInd);

                dataProcessorThread = new Thread(dataProcessor);
                dataProcessorThread.setName("DP_" + sDPName);
                logger.config("running data processor thread '"
                        + dataProcessorThread.getName() + "' "
                        + dataProcessor.getDebugData());
                dataProcessor.setOwnerThread(dataProcessorThread);
                dataProcessorThread.start();
            } else {
                if (bInstancesCountChanged) // new instances need to be set on
                    // new/old
                    // threads
                    logger.config("refreshing data processor thread '"
                            + dataProcessorThread.getName() + "' "
                            + dataProcessor.getDebugData());
                else
                    logger.fine("refreshing data processor thread '"
                            + dataProcessorThread.getName() + "' "
                            + dataProcessor.getDebugData());

                // The existing processor reloads its configuration and is then removed from the
                // snapshot, so the final stop call leaves it running.
                dataProcessor.handleRefreshConf();

                // remove from the prevDataProcessorsByThread map all thread
                // that were refreshed (not stopped)
                if (prevDataProcessorsBythread.get(dataProcessorThread) != null)
                    prevDataProcessorsBythread.remove(dataProcessorThread);
            }
        }

        // stop all obsolete threads
        stop(prevDataProcessorsBythread);

        if (logger.isDebugLevelFine()) { // print current thread mapping
            printDataProcessorsMap();
        }
    }

    /**
     * Logs at fine level one line per mapping id with its processor's thread name, or "No thread
     * available" when the processor has no thread.
     */
    public void printDataProcessorsMap() {
        StringBuilder msg = new StringBuilder("Current thread mapping:"
                + com.sydalia.end2end.shared.E2EConstants.NEW_LINE_STR);
        if (dataProcessorsMap == null) {
            msg.append("Data processors map is null");
            return;
        }
        for (Map.Entry<Long, ? extends AbstractDataProcessor> e : dataProcessorsMap
                .entrySet()) {
            Long mappingID = e.getKey();
            AbstractDataProcessor dataProcessor = e.getValue();

            msg.append("mapping-id:");
            msg.append(mappingID.toString());
            msg.append(" Thread-name:");
            if (dataProcessor.getOwnerThread() == null) {
                msg.append("No thread available");
            } else {
                msg.append(dataProcessor.getOwnerThread().getName());
            }
            msg.append(com.sydalia.end2end.shared.E2EConstants.NEW_LINE_STR);
        }

        logger.fine(msg.toString());
    }

    public abstract long getMappingId(long InstanceID);

    /**
     * Manager-wide switch, checked in addRecord before any lookup; it is separate from each
     * processor's own switch.
     */
    public boolean isEnableAddRecord() {
        return this.addRecordEnabled;
    }

    public void setEnableAddRecord(boolean enableAddRecord) {
        this.addRecordEnabled = enableAddRecord;
    }

    /**
     * A new HashSet, so a processor shared by several mapping ids appears once. Returns null when
     * no map exists, which callers must check.
     */
    protected Collection<AbstractDataProcessor> getDistinctDataProcessors() {
        if (this.dataProcessorsMap == null)
            return null;
        return new HashSet<AbstractDataProcessor>(this.dataProcessorsMap
                .values());
    }

    /**
     * Keyed by each processor's owner thread. Returns null when no map exists, and stop(Map)
     * treats that as nothing to stop.
     */
    private Map<Thread, AbstractDataProcessor> getDistinctDataProcessorsByThread() {

        Collection<AbstractDataProcessor> dps;
        Map<Thread, AbstractDataProcessor> dpsMap = new HashMap<Thread, AbstractDataProcessor>();

        dps = getDistinctDataProcessors();
        if (dps == null)
            return null;

        for (AbstractDataProcessor dp : dps) {
            dpsMap.put(dp.getOwnerThread(), dp);
        }
        return dpsMap;
    }

    /**
     * For each distinct processor, in this order: save its objects with writeObjects, stop its
     * loop, then interrupt its owner thread.
     */
    public void stop() {
        Collection<AbstractDataProcessor> dps;
        dps = getDistinctDataProcessors();
        if (dps == null)
            return;

        for (AbstractDataProcessor dp : dps) {
            dp.writeObjects();
            dp.stop();
            dp.getOwnerThread().interrupt();
        }
    }

    /**
     * Applies the same write, stop and interrupt sequence to each entry. initiateThreadMap passes
     * the old snapshot after removing the processors it refreshed.
     */
    public void stop(Map<Thread, AbstractDataProcessor> prevDataProcessorsBythread) {
        if (prevDataProcessorsBythread == null)
            return;

        Iterator<Map.Entry<Thread, AbstractDataProcessor>> iter = prevDataProcessorsBythread
                .entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<Thread, AbstractDataProcessor> thisEntry = iter
                    .next();
            AbstractDataProcessor dp = thisEntry
                    .getValue();
            Thread t = thisEntry.getKey();

            dp.writeObjects();
            dp.stop();
            t.interrupt();
        }
    }

    /**
     * Each distinct processor dumps its statistics once, however many mapping ids point to it.
     */
    public void dumpStatistics() throws Exception {

        Iterator<? extends AbstractDataProcessor> iter;
        AbstractDataProcessor dp;

        if (dataProcessorsMap == null)
            return;

        iter = getDistinctDataProcessors().iterator();
        while (iter.hasNext()) {
            dp = iter.next();
            dp.dumpStatistics();
        }
    }

    /**
     * Passes the same arguments to every distinct processor, so all of them append to the one
     * ivpResult list.
     */
    public void runIVP(AbstractInstanceInfo instanceID, String agent,
                       ArrayList<IVPResult> ivpResult, boolean printInstInfo) {

        Iterator<? extends AbstractDataProcessor> iter;
        AbstractDataProcessor dp;

        if (dataProcessorsMap == null)
            return;

        iter = getDistinctDataProcessors().iterator();
        while (iter.hasNext()) {
            dp = iter.next();
            dp.runIVP(instanceID, agent, ivpResult, printInstInfo);
        }
    }

    /**
     * Restores state for each distinct processor; does nothing until a map exists.
     */
    public void readDataProcessorObjects() {
        if (dataProcessorsMap == null)
            return;
        for (AbstractDataProcessor dataProcessor : getDistinctDataProcessors()) {
            dataProcessor.readObjects();
        }

    }

    /**
     * Saves state for each distinct processor, the same step stop performs before ending a
     * processor.
     */
    public void writeDataProcessorObjects() {
        if (dataProcessorsMap == null)
            return;
        for (AbstractDataProcessor dataProcessor : getDistinctDataProcessors()) {
            dataProcessor.writeObjects();
        }

    }

    public com.sydalia.end2end.shared.AppLogger getLogger() {
        return this.logger;
    }
}
