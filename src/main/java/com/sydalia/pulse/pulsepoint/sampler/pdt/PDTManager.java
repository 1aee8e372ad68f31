/*
 * Tracks planned downtime plans per registered instance and answers whether a sampling period
 * falls inside one. The instance map, the sliding pdRange window, the load and check timestamps
 * and the current check interval form shared state, guarded by synchronizing every public method.
 * The private helpers assume the caller already holds that lock. Each isPlannedDowntime call first
 * rolls the window when it has expired; otherwise it may run the check-changes query. It then
 * reloads plans if this instance is flagged NEED_REFRESH, and finally asks the InstancePDT.
 * Refresh flags move between NO_REFRESH_NEED, NEED_REFRESH and NEED_REFRESH_STANDBY to control
 * which instances get queried.
 */
package com.sydalia.pulse.pulsepoint.sampler.pdt;

import com.sydalia.pulse.pulseInfra.ivp.IVPInfoMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPMessage;
import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.pulse.pulsepoint.sampler.IllegalInstanceOperationException;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;
import com.sydalia.shared.util.time.PsDateFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An implementation of the PDTServices interface.
 * See the description of the services in the interface.
 */
public class PDTManager implements PDTServices {

    // Description of planned downtime tracer object for IVP
    private static final String PDT_DESCRIPTION = "Planned Downtime Tracer (PDT) object.";

    private static LogServices rlogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.sampler.pdt"
            , "PU",
            "PUPNT",
            true);

    // Map containing instances' planned downtimes
    private Map<String, InstancePDT> instancesPlannedDowntimes;

    // Configurable Time Parameters:
    // History Time Period, Future Time Period,
    // Regular Check Changes Interval, In-failure Mode Check Changes Interval.
    // All times are in milliseconds
    private long historyTimePeriod = 60 * 1440 * 1000L; //1440 minutes in millis
    /**
     * Like historyTimePeriod above, these values are always overwritten from the PDTConfig in the
     * constructor.
     */
    private long futureTimePeriod = 60 * 720 * 1000L;
    private long regularCheckChangesInterval = 60 * 1440 * 1000L;
    private long inFailureCheckChangesInterval = 60 * 15 * 1000L;

    // Time between Check Changes query execution
    private long checkChangesInterval;
    // PDPeriod during which planned downtimes are judged
    private PDPeriod pdRange;
    // Last time when planned downtimes were loaded
    private long lastLoadTime = 0;
    // Last time when the Check Changes query was executed
    private long lastCheckTime = 0;
    // Set by external notification in order to ensure that changes
    // are checked at the next call to isPlannedDowntime().
    private boolean externalPDTUpdateNotification = false;

    // Component responsible for data retrieval
    PDRetrieverServices pdRetriever;


    // Constructors
    public PDTManager(PDTConfig config) {
        // A null retriever makes the other constructor create a default PDRetriever.
        this(config, null);
    }

    public PDTManager(PDTConfig config, PDRetrieverServices pdRetrieverParam) {
        historyTimePeriod = config.getHistoryTimePeriod();
        futureTimePeriod = config.getFutureTimePeriod();
        regularCheckChangesInterval = config.getRegularCheckChangesInterval();
        inFailureCheckChangesInterval = config.getInFailureCheckChangesInterval();

        // Starts on the regular interval; checkChanges switches to the in-failure interval after a
        // failed query and back after a successful one.
        checkChangesInterval = regularCheckChangesInterval;

        if (pdRetrieverParam == null) {
            pdRetriever = new PDRetriever();
        } else {
            pdRetriever = pdRetrieverParam;
        }

        instancesPlannedDowntimes = new HashMap<String, InstancePDT>();
        // An empty window ending at 0 makes the first isPlannedDowntime call, at any current time
        // of 0 or later, build a real window and flag every instance for refresh.
        pdRange = new PDPeriod(0, 0);

        if (rlogger.finerActive()) {
            rlogger.finer("3522001: PDT module was successfully initialized with following parameters:" +
                    "\nhistoryTimePeriod            :" + historyTimePeriod / (60 * 1000) +
                    "\nfutureTimePeriod             :" + futureTimePeriod / (60 * 1000) +
                    "\nregularCheckChangesInterval  :" + regularCheckChangesInterval / (60 * 1000) +
                    "\ninFailureCheckChangesInterval:" + inFailureCheckChangesInterval / (60 * 1000));
        }
    }

    /**
     * Implementation of the PDTServices.addInstance() method.
     */
    synchronized public void addInstance(String instanceId, String instanceName) {
        // A duplicate id is logged as severe and ignored, so the existing plan and refresh flag
        // are kept.
        InstancePDT instancePDT = instancesPlannedDowntimes.get(instanceId);
        if (instancePDT != null) {
            rlogger.log( LogServices.SEVERE, "3522002", new Object[] { instanceName, instanceId } );
            return;
        }
        instancePDT = new InstancePDT(instanceId);
        instancesPlannedDowntimes.put(instanceId, instancePDT);
        if (rlogger.finerActive()) {
            rlogger.finer("3522003: A new instance " + instanceName + " (" + instanceId + ") " +
                    "was added to the PDT instances list");
        }
    }

    /**
     * Implementation of the PDTServices.removeInstance() method.
     */
    synchronized public void removeInstance(String instanceId) {
        // Removing an unknown id only logs; no exception reaches the caller.
        InstancePDT removed = instancesPlannedDowntimes.remove(instanceId);
        if (removed == null) {
            rlogger.log( LogServices.SEVERE, "3522004", new Object[] { instanceId } );
            return;
        }
        if (rlogger.finerActive()) {
            rlogger.finer("3522005: Instance " + instanceId +" was removed from the PDT instances list.");
        }
    }

    /**
     * Implementation of the PDTServices.isPlannedDowntime() method.
     */
    synchronized public boolean isPlannedDowntime(String instanceId, long samplePeriodStart, long samplePeriodEnd)
            throws IllegalInstanceOperationException {
        InstancePDT instancePDT = instancesPlannedDowntimes.get(instanceId);
        if (instancePDT == null) {
            throw new IllegalInstanceOperationException("No instance with " + instanceId + " id exists");
        }

        // When the window rolls, every instance is already flagged NEED_REFRESH and the
        // notification is cleared, so the change query is skipped because the reload below covers
        // it.
        boolean needNewPDRange = checkPDRange();
        if (!needNewPDRange) {
            checkChanges();
        }

        // Only this instance's flag triggers the load, but loadPlannedDowntimes then fetches every
        // NEED_REFRESH instance in one query. Instances in standby after a failed load are not
        // reloaded here until checkChanges turns them back.
        int refreshFlag = instancePDT.getRefreshFlag();
        if (refreshFlag == InstancePDT.NEED_REFRESH)
            loadPlannedDowntimes();

        PDPeriod samplePeriod = new PDPeriod(samplePeriodStart, samplePeriodEnd);
        return instancePDT.isPlannedDowntime(samplePeriod);
    }

    /**
     * Implementation of the PDTServices.notifyPDTUpdate() method.
     */
    synchronized public void notifyPDTUpdate() {
        // Only sets the flag. The query runs lazily in the next isPlannedDowntime call, or is
        // dropped if that call rolls the window and reloads everything.
        externalPDTUpdateNotification = true;
        if (rlogger.finerActive()) {
            rlogger.finer("352006: External notification about planned downtime periods change\n" +
                    "has been received in PDT module");
        }
    }

    /**
     * Checks if the PDRange has to be moved forward.
     *
     * @return - true if PDRange was changed false-otherwise
     */
    private boolean checkPDRange() {
        // Example with the default settings: at time T the window becomes T-86,400,000 to
        // T+43,200,000 ms, so it rolls again 12 hours later.
        long nowTime = Util.getI3CommonTime();

        // Check if PDRange has to be changed
        if (nowTime >= pdRange.getEndTime()) {
            setRefreshNeed();
            long newPDRangeStart = nowTime - historyTimePeriod;
            long newPDRangeEnd   = nowTime + futureTimePeriod;

            if (rlogger.finerActive()) {
                rlogger.finer("3522007: PDRange of PDT module has changed." +
                        "\nOld PDRange was from:" + PsDateFormat.formatGMT(pdRange.getStartTime()) +
                        " to:" + PsDateFormat.formatGMT(pdRange.getEndTime()) +
                        "\nNew PDRange is from:" + PsDateFormat.formatGMT(newPDRangeStart) +
                        " to:" + PsDateFormat.formatGMT(newPDRangeEnd));
            }

            pdRange = new PDPeriod(newPDRangeStart, newPDRangeEnd);
            externalPDTUpdateNotification = false;
            return true;
        }
        return false;
    }

    /**
     * Checks if it is necessary to execute the Check Changes query.
     */
    private void checkChanges() {
        long nowTime = Util.getI3CommonTime();
        // With lastCheckTime still 0, timePassed equals the current time, so the first call after
        // construction without a window roll is always due.
        long timePassed = nowTime - lastCheckTime;

        if (timePassed >= checkChangesInterval || externalPDTUpdateNotification) {
            if (rlogger.finerActive()) {
                rlogger.finer("3522008: Planned downtime check changes time has come.");
            }
            externalPDTUpdateNotification = false;

            // Standby instances go back to NEED_REFRESH so the next load retries them. They are
            // not in instancesForCheck, which holds only NO_REFRESH_NEED ids.
            removeRefreshStandby();
            ArrayList<String> instancesForCheck = getInstancesByRefreshFlag(InstancePDT.NO_REFRESH_NEED);
            // Set before the query, so a failure still waits the in-failure interval before
            // retrying instead of querying on every call.
            lastCheckTime = nowTime;

            // With nothing to check, no query runs and checkChangesInterval keeps its current
            // value.
            if (instancesForCheck.isEmpty()) {
                return;
            }

            ArrayList<String> changedInstances;
            try {
                // Asks for ids whose plans in the window changed since lastLoadTime. A null result
                // would pass through setRefreshNeed(null) and flag every instance.
                changedInstances = pdRetriever.getChangedInstances(pdRange.getStartTime(), pdRange.getEndTime(), lastLoadTime, instancesForCheck);
                setRefreshNeed(changedInstances);

                checkChangesInterval = regularCheckChangesInterval;
                if (rlogger.finerActive()) {
                    rlogger.finer("352009: GetChangedInstances query succeeded." +
                            "\nNext query will be performed in " +
                            (regularCheckChangesInterval/(60*1000)) + " minutes");
                }
            } catch (PDQueryFailedException qe) {
                // With the defaults, retries move from every 1440 minutes to every 15 minutes
                // until a query succeeds.
                rlogger.log( LogServices.WARNING, "3522010", new Object[] {new Long(inFailureCheckChangesInterval/(60*1000))},qe);
                checkChangesInterval = inFailureCheckChangesInterval;
            }
        }
    }

    /**
     * Loads planned downtimes of the instances with RefreshNeed.
     */
    private void loadPlannedDowntimes() {
        ArrayList<String> instancesForLoad = getInstancesByRefreshFlag(InstancePDT.NEED_REFRESH);
        if (instancesForLoad.isEmpty()) {
            return;
        }

        // The previous load time is restored on failure, so later change queries still look back
        // to the last successful load.
        long tmpLastLoadTime = lastLoadTime;
        lastLoadTime = Util.getI3CommonTime();
        // A full load also counts as a change check, postponing the next check-changes query by a
        // whole interval.
        lastCheckTime = Util.getI3CommonTime();

        try {
            HashMap newPlannedDowntimes = pdRetriever.getDowntimePlan(
                    pdRange.getStartTime(), pdRange.getEndTime(), instancesForLoad);
            // Ids returned for unknown instances are logged and skipped. Requested instances
            // missing from the result keep NEED_REFRESH and trigger another load on their next
            // isPlannedDowntime call.
            Iterator it = newPlannedDowntimes.keySet().iterator();
            while (it.hasNext()) {
                String instanceId = (String)it.next();
                InstancePDT instancePDT = instancesPlannedDowntimes.get(instanceId);
                if (instancePDT == null) {
                    rlogger.log( LogServices.WARNING, "3522011", new Object[] { instanceId } );
                    continue;
                }
                ArrayList newPlannedDowntimesOfInstance = (ArrayList) newPlannedDowntimes.get(instanceId);
                instancePDT.setDowntimePlan(newPlannedDowntimesOfInstance);
                // The flag is cleared only after the new plan is installed, so an exception in
                // between leaves the instance due for reload.
                instancePDT.setRefreshFlag(InstancePDT.NO_REFRESH_NEED);
            }
        } catch (PDQueryFailedException qe) {
            rlogger.log( LogServices.CONFIG, "3522012", qe );
            // Standby stops every later isPlannedDowntime call from repeating the failing load.
            // Affected instances keep their old plan until the next due check-changes run.
            setRefreshStandby();
            lastLoadTime = tmpLastLoadTime;  //continue to check old plan
        }
    }

    /**
     * Sets the RefreshStandby to all instances with RefreshNeed.
     */
    private void setRefreshStandby() {
        // Only NEED_REFRESH instances change; NO_REFRESH_NEED ones keep their flag.
        Iterator it = instancesPlannedDowntimes.values().iterator();
        while (it.hasNext()) {
            InstancePDT instancePDT = (InstancePDT)it.next();
            if (instancePDT.getRefreshFlag() == InstancePDT.NEED_REFRESH) {
                instancePDT.setRefreshFlag(InstancePDT.NEED_REFRESH_STANDBY);
            }
        }
    }

    /**
     * Turns the RefreshStandby of all instances back into RefreshNeed.
     */
    private void removeRefreshStandby() {
        Iterator it = instancesPlannedDowntimes.values().iterator();
        while (it.hasNext()) {
            InstancePDT instancePDT = (InstancePDT)it.next();
            if (instancePDT.getRefreshFlag() == InstancePDT.NEED_REFRESH_STANDBY) {
                instancePDT.setRefreshFlag(InstancePDT.NEED_REFRESH);
            }
        }
    }

    /**
     * Sets the RefreshNeed to all instances contained in
     * instances parameter, or to all instances if it is null.
     *
     * @param instances ArrayList of instances' Ids
     */
    private void setRefreshNeed(ArrayList<String> instances) {
        // Null is the signal for all instances, used when the window rolls.
        if (instances == null) {
            Iterator it = instancesPlannedDowntimes.values().iterator();
            while (it.hasNext()) {
                InstancePDT instancePDT = (InstancePDT)it.next();
                instancePDT.setRefreshFlag(InstancePDT.NEED_REFRESH);
            }
        } else {
            Iterator it = instances.iterator();
            while (it.hasNext()) {
                String instanceId = (String)it.next();
                InstancePDT instancePDT = instancesPlannedDowntimes.get(instanceId);
                if (instancePDT != null) {
                    instancePDT.setRefreshFlag(InstancePDT.NEED_REFRESH);
                } else {
                    // Ids no longer in the map are logged and skipped; the remaining ids are still
                    // flagged.
                    rlogger.log( LogServices.SEVERE, "3522013", new Object[] { instanceId } );
                }
            }
        }
    }

    /**
     * Sets the RefreshNeed to all instances.
     */
    private void setRefreshNeed() {
        setRefreshNeed(null);
    }

    /**
     * Returns a list of instances having given refresh value.
     *
     * @return - ArrayList of instances' Ids
     */
    private ArrayList<String> getInstancesByRefreshFlag(int refreshValue) {
        // Ids come in HashMap iteration order, which is unspecified.
        ArrayList<String> returnVal = new ArrayList<String>();
        Iterator it = instancesPlannedDowntimes.keySet().iterator();
        while (it.hasNext()) {
            String instanceId = (String)it.next();
            InstancePDT instancePDT = instancesPlannedDowntimes.get(instanceId);
            if (instancePDT.getRefreshFlag() == refreshValue) {
                returnVal.add(instanceId);
            }
        }
        return returnVal;
    }


    /* IVPSupportable Services */

    public ArrayList<IVPMessage> generateIVPMessages() {
        ArrayList<IVPMessage> retVal = new ArrayList<IVPMessage>();
        // Produces a single informational message whose value is this object's toString() text.
        IVPMessage pdtMessage = new IVPInfoMessage(
                "com.sydalia.pulse.pulsepoint.sampler.pdt",
                "_none_",
                PDT_DESCRIPTION,
                "TO_STRING_OBJECT_TYPE",
                this.toString()
        );
        retVal.add(pdtMessage);
        return retVal;
    }
}
