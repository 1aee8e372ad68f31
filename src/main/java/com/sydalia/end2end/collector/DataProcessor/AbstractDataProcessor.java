/*
 * Base for data processors that run as looping tasks on threads the manager creates. Each
 * processor receives records through addRecord and remembers the thread that runs it. It has its
 * own switch for accepting records, which the manager checks before handing one over. Its
 * readObjects and writeObjects hooks let the manager restore and save its state.
 */
package com.sydalia.end2end.collector.DataProcessor;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;

public abstract class AbstractDataProcessor extends
        com.sydalia.end2end.collector.CollectorLoopTask {

    protected Thread ownerThread = null;
    /**
     * Checked by the manager's addRecord; while false, records routed to this processor are
     * dropped without any log message.
     */
    protected boolean addRecordEnabled = true;

    public AbstractDataProcessor(long defaultTimeToSleep) {
        super(defaultTimeToSleep);
    }

    public abstract boolean addRecord(AbstractCollectorRecord rec);

    public abstract String getDebugData();

    public void setOwnerThread(Thread thread) {
        ownerThread = thread;
    }

    public Thread getOwnerThread() {
        return ownerThread;
    }

    public boolean isAddRecordEnabled() {
        return addRecordEnabled;
    }

    public void setAddRecordEnabled(boolean addRecordEnabled) {
        this.addRecordEnabled = addRecordEnabled;
    }

    /**
     * Path of the counters file the processor's dumpStatistics writes; null for a processor that
     * keeps no such file.
     */
    public String getStatisticsFilePath() {
        return null;
    }

    public abstract void readObjects();

    public abstract void writeObjects();

}
