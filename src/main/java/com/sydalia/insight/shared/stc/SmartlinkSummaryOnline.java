/*
 * Summarizes web and DN/JE activity records in memory for one time slice, keyed by combined
 * coloring, and writes the filtered result when the slice is finished. Each addRecord overload
 * merges a record into an Action in the actions map, or into a per-30-second bucket in
 * prevTimeSliceWCActions for completed client records when loadCompleteToPrevSlice is set.
 * Counters are updated through updateActionCounters and then by the web-specific SLA, stale, error
 * and duration fields. The expected order is initSlice, setTopNParameters, any number of addRecord
 * calls, then FinishTS. FinishTS filters the current actions, registers the earlier-bucket actions
 * with the normalization manager, then saves both.
 */
package com.sydalia.insight.shared.stc;

import com.sydalia.insight.shared.Base64;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Provide summarization functionality for <code>SummaryWebRecord's</code>.
 * Added records are summarized in memory.
 */
public class SmartlinkSummaryOnline extends SmartlinkSummary {

    /**
     * Top-N entries collected by addTopnList; replaced with an empty list by initSlice.
     */
    Collection topNList = new LinkedList();

    /**
     * Set by addTopnList and cleared by initSlice.
     */
    public boolean isGotTopN = false;

    boolean tsRelativeTime = true;

    /**
     * Per-slice statistics reported by getCountersData and reset to zero by initSlice.
     */
    long statNumAddRecords = 0;

    long statNumSavedRecords = 0;

    long statNumTopN = 0;

    long statNumAddedTopN = 0;

    int exVsAvgTimeWeight; // sort by exclusive versus aved duration

                            // weight.

    int SLAweight;

    int TopRootActions; // Number of activities considered in the

                            // high level root.

    int TopNonRootActions; // Number of activities considered in

                            // each dynamic root under the high level

                            // root.

    double FilterActivePercent;

    /**
     * Assigned only by the constructor that takes a SmartLinkTopNNormalizationInterface; otherwise
     * it stays null.
     */
    SmartLinkTopNNormalizationInterface topNNormalizationManager = null;

    /**
     * Keyed by the Long start of a 30-second slot; each value maps a full coloring to its Action.
     */
    HashMap prevTimeSliceWCActions; // holds prev time slice WC actions for which at least part execution was contained in this slice.

    public SmartlinkSummaryOnline(String techId, String instanceId, long ts,
            String path, SmartlinkLoggerInterface logger, int aCss) {
        this(techId, instanceId, ts, path, true, logger, aCss); // relative time by default.
    }

    /**
     * Constructor for <code>SmartlinkSummaryOnline</code>.
     * <p>
     * Creates a new summary for an instanceId and timeSlice.
     * 
     * @param techId
     * @param instanceId
     * @param ts
     * @param path
     *            The directory path in which the STC summarized files will be
     *            stored.
     */
    public SmartlinkSummaryOnline(String techId, String instanceId, long ts,
            String path, boolean tsRelativeTime, SmartlinkLoggerInterface logger, int aCss) {
        // aCss is passed to the superclass as its decimal string, for example 30 becomes "30".
        super(techId, instanceId, ts, path, logger, Integer.toString(aCss));
        this.tsRelativeTime = tsRelativeTime;
        // The debug flag is read from the marker file once, after the superclass has been
        // initialized.
        StcDebugMode = CheckStcDebug();

    }

    /**
     * Builds a summary with no slice start; relative time is the default here too.
     */
    public SmartlinkSummaryOnline(String techId, String instanceId, String path,
            SmartlinkLoggerInterface logger, int aCss) {
        this(techId, instanceId, path, true, logger, aCss); // relative time by default.
    }

    /**
     * Delegates first and then stores the normalization manager, which FinishTS needs whenever
     * earlier-slot client actions exist.
     */
    public SmartlinkSummaryOnline(String techId, String instanceId, String path,
                                 SmartlinkLoggerInterface logger, SmartLinkTopNNormalizationInterface topNNormalizationManager, int aCss) {
        this(techId, instanceId, path, true, logger, aCss);
        this.topNNormalizationManager = topNNormalizationManager;
    }

    public SmartlinkSummaryOnline(String techId, String instanceId, String path, boolean tsRelativeTime,
            SmartlinkLoggerInterface logger, int aCss) {
        super(techId, instanceId, path, logger, Integer.toString(aCss));
        this.tsRelativeTime = tsRelativeTime;
        StcDebugMode = CheckStcDebug();
    }

    /**
     * Merges one web record into the Action for its coloring, so repeated colorings build up
     * counters instead of creating new entries.
     */
    public void addRecord(SmartlinkSummaryWebRecord record) {
        if (!isSummaryActivated) {
            return;
        }

        statNumAddRecords++;

        // Both colorings go through RemoveSeqFromColor before being joined, and the joined string
        // is the map key.
        String incomingFullColoring = RemoveSeqFromColor(record
                .getIncomingColoring());
        String currentFullActivityAddition = RemoveSeqFromColor(record
                .getCurrentActivityAddition());
        String fullColoring = incomingFullColoring + currentFullActivityAddition;

        // store the data in relative time to start time slice.
        double startValue = record.getStartTimeSec() - ts;
        // The original start is also made relative to ts. A negative value means the execution
        // began before this slice.
        double origStartValue = record.getOrigStartTimeSec() - ts;
        double endValue = record.getEndTimeSec() - ts;

        // Rejects a record that ends before it starts or before the slice starts. For example,
        // with ts=1000, start 990 and end 995 give -10 and -5, so the record is logged and
        // dropped.
        if ((endValue < startValue) || (endValue < 0)) {
            SmartlinkLogger.logSevere("3010498",
                            "DSA data problem",
                            new String[] {
                                    "End Value: " + endValue
                                            + ", Start Value: " + startValue
                                            + ", FullColor Value: "
                                            + fullColoring });
            return;
        }

        Action action;
        Long timeSliceValue = new Long(ts);;
        HashMap currentActionsMap = this.actions;
        // Only completed client-type records are redirected, and only when loadCompleteToPrevSlice
        // is set. prevTimeSliceWCActions must already exist, and initSlice is what creates it.
        if(loadCompleteToPrevSlice && !record.isActive() && record.getStcType().equals(SmartlinkSummaryWebRecord.STC_WEB_TYPE_CLIENT)) {
            // completed WC activity is kept under the time slice in which it started.
            long recordStartTime = (long) record.getStartTimeSec();
            // Rounds the absolute start down to its 30-second slot: 1202117425 % 30 = 25, so the
            // slot key is 1202117400.
            timeSliceValue = new Long(recordStartTime - (recordStartTime % 30L));
            if (!prevTimeSliceWCActions.containsKey(timeSliceValue)){
                HashMap tsActions = new HashMap();
                prevTimeSliceWCActions.put(timeSliceValue, tsActions);
            }
            currentActionsMap = (HashMap) prevTimeSliceWCActions.get(timeSliceValue);
        }

        // The first record seen for a coloring supplies the descriptive fields (type, user, URL,
        // title, location). Later records with the same coloring only change counters.
        if(!currentActionsMap.containsKey(fullColoring)){
            action = new Action();
            // Stores 0 when the slot is the current slice and the absolute slot start otherwise.
            action.timeSlice = (timeSliceValue.longValue() == ts) ?  0 : timeSliceValue.longValue(); // 0 for the current timeSlice
            action.incomingFullColor = incomingFullColoring;
            action.currentFullColor = currentFullActivityAddition;
            action.webType = record.getStcType();
            action.UserText = record.getAppUserName();
            action.UrlText = record.getUrlText();
            action.UserText = record.getAppUserName();
            action.titleText = record.getTitle();
            long locationId = record.getLocationId();
            // A location id of 0 becomes an empty string; any other id is stored Base64-encoded.
            action.locationIdentifierId = (locationId == 0) ? "" : Base64.encodeLong(locationId);
            // Readable URL, user and location text is kept only in debug mode.
            if(this.IsStcDebug()) {
                action.debugInfo = (record.getUrlText() != null ? record.getUrlText() : "");
                action.userIdentifierDebugInfo = (record.getAppUserName() != null ? record.getAppUserName() : "");
                String location = record.getLocationText();
                action.locationIdentifierName = (location == null)? "": location ;
            }
            action.InvokedActions = new HashMap();
            currentActionsMap.put(fullColoring, action);
        }

        action = (Action) currentActionsMap.get(fullColoring);
        // Overwritten by every record, so it reflects the most recent record for this coloring.
        action.bReportedAsActive = record.isActive();

        boolean calcCompleteExecutions = (! action.bReportedAsActive);

        // For an active execution the end is moved to the slice size, so its duration runs to the
        // end of the slice.
        if(action.bReportedAsActive) {
            endValue = this.timeSliceSizeSec;
        }
        else {
            // A completed end past the slice size is only logged; the record is still counted with
            // that end.
            if(endValue > this.timeSliceSizeSec) {
                SmartlinkLogger.logSevere("3010498",
                        "DSA data problem", new String[]{
                                "End Value: " + endValue
                        + ", is greater than slice size. Current Activity value:"
                        + action.currentFullColor});
            }
        }

        updateActionCounters(action, startValue, origStartValue, endValue, calcCompleteExecutions);

        // For completed executions, the sla array is indexed by getStcSla. Its codes run from 0
        // (red) to 3 (none), and only client records add network time.
        if(! action.bReportedAsActive) {
            action.hasRealCompleteExecutions = true;
            if (record.getStcType().equals(SmartlinkSummaryWebRecord.STC_WEB_TYPE_CLIENT)) {
                action.sla[record.getStcSla()] += 1;
                action.networkTime += (record.getNetworkPeriodSec());
            } else {
                action.sla[record.getStcSla()] += 1;
            }

            // Counts completed executions that started before this slice.
            if (origStartValue < 0) {  // activity starts in past intervals
                action.activeExecutionsOfCompletedTrans++;
            }
            if (record.isNRActivity()) { // complete execution of stale activity
                action.staleExecutionsOfCompletedTrans++;
            }

            if (record.isError()) {
                action.webErrors++;
            }
        }
        else {
            action.activeSla[record.getStcSla()] += 1;
            // Takes the elapsed time up to the clamped end, never below 0. With start 10 and slice
            // size S, the value is S-10.
            double durationUntilNow = Math.max(endValue - startValue, 0D);
            if (record.isNRActivity()) { // active execution of stale activity
                action.staleDuration += durationUntilNow;
                action.staleExecutions++;
            }

            // Only codes 0 (red) and 1 (yellow) pass the test below 2.
            if (record.getStcSla() < 2) { // only red and yellow SLA executions count for the average graph
                action.activeExecutionsForAvgGraph++;
                action.activeDurationForAvgGraph += durationUntilNow;
            }
        }
        if(startValue < 0) {
            // The sum is truncated to long after each addition. A sum of 3 plus a start of -2.7
            // gives (long)5.7 = 5.
            action.negativeDeltaSum = (long)(action.negativeDeltaSum + (startValue * -1.0));
        }
        // Client records that began before the slice also add that pre-slice portion to
        // allDuration.
        if(record.getStcType().equals(SmartlinkSummaryWebRecord.STC_WEB_TYPE_CLIENT) && (startValue < 0)){
            action.allDuration += (startValue * -1.0);
        }
    }

    /**
     * Merges a DN/JE record and its invoked activities into this.actions. Its times are used as
     * given, with no shift by ts.
     */
    public void addRecord(SmartlinkSummaryDNJERecord record) {
        if (!isSummaryActivated) {
            return;
        }

        statNumAddRecords++;

        String incomingColoring = RemoveSeqFromColor(record
                .StcGetIncomingColoring());
        String currentActivityAddition = RemoveSeqFromColor(record
                .StcGetCurrentActivityAddition());
        String fullColor = incomingColoring + currentActivityAddition;

        double startValue = record.StcGetStartTime();
        double endValue = record.StcGetEndTime();

        // Only an inverted interval is rejected; negative times are accepted here.
        if (endValue < startValue) {
            SmartlinkLogger
                    .logSevere("3010498",
                            "DSA data problem",
                            new String[] {
                                    "End Value: " + endValue
                                            + ", Start Value: " + startValue
                                            + ", FullColor Value: "
                                            + fullColor });
            return;
        }

        Action action;

        if(!this.actions.containsKey(fullColor)){
            action = new Action();

            action.incomingFullColor = incomingColoring;
            action.currentFullColor = currentActivityAddition;
            action.urlId = record.StcGetUrlId();
            action.webType = null;
            action.invocationSpecificParameters = record
                    .StcGetInvocationSpecificParameters();

            action.InvokedActions = new HashMap();

            if(this.IsStcDebug()) {
                action.debugInfo = record.StcGetUrlText();
            }

            action.InvokedActions = new HashMap();
            this.actions.put(fullColor, action);
        }

        action = (Action) this.actions.get(fullColor);
        // DN/JE executions are always treated as complete, and the start also serves as the
        // original start.
        updateActionCounters(action, startValue, startValue, endValue, true);

        Object[] smartlinkSummaryDNJEInvokedRecords = record
                .StcGetInvokedActivities();

        // Each invoked activity is keyed by its own normalized coloring inside the parent action,
        // so the same callee under two parents is kept separately.
        for (int i = 0; i < smartlinkSummaryDNJEInvokedRecords.length; i++) {
            SmartlinkSummaryDNJEInvokedRecord smartlinkSummaryDNJEInvokedRecord = (SmartlinkSummaryDNJEInvokedRecord) smartlinkSummaryDNJEInvokedRecords[i];
            String invokedFullColor = RemoveSeqFromColor(smartlinkSummaryDNJEInvokedRecord
                    .StcGetCurrentActivityAddition());

            if (!action.InvokedActions.containsKey(invokedFullColor)){                
                InvokedAction invokedAction = new InvokedAction();
                invokedAction.invokedactivityAddition = invokedFullColor;
                invokedAction.invokedTechId = smartlinkSummaryDNJEInvokedRecord
                        .StcGetTechId();
                invokedAction.invokedSpecificParameters = smartlinkSummaryDNJEInvokedRecord
                        .StcGetSpecificParameters();
                
                if(this.IsStcDebug()) {
                    invokedAction.debugInfo = smartlinkSummaryDNJEInvokedRecord
                            .StcGetActivityText();
                }    
                action.InvokedActions.put(invokedFullColor, invokedAction);
            }

            InvokedAction invokedAction = (InvokedAction) action.InvokedActions
                    .get(invokedFullColor);

            double invokedStartValue = smartlinkSummaryDNJEInvokedRecord
                    .StcGetStartTime();
            double invokedEndValue = smartlinkSummaryDNJEInvokedRecord
                    .StcGetEndTime();

            // Invoked timings are added to the InvokedAction entry, not to the parent action's
            // counters.
            updateActionCounters(invokedAction, invokedStartValue, invokedStartValue, invokedEndValue, true);
        }
    }

    /**
     * Passes every Action from every earlier-slot bucket to the normalization manager with the
     * current ts, then calls finish once. It does nothing when no buckets exist.
     */
    private void addPreviousSliceCompletedWCTextToDictionary() {
        if (prevTimeSliceWCActions != null && prevTimeSliceWCActions.size() > 0) {
            for (Iterator iter = prevTimeSliceWCActions.values().iterator(); iter.hasNext();) {
                HashMap currActions = (HashMap) iter.next();
                if (currActions != null && currActions.size() > 0) {
                    for (Iterator iterator = currActions.values().iterator(); iterator.hasNext();) {
                        Action action = (Action) iterator.next();
                        topNNormalizationManager.addRecord(action, this.ts);
                    }
                }
            }
            topNNormalizationManager.finish();
        }
    }


    /**
     * Closes the slice: the current actions are filtered into top-N form and earlier-slot client
     * actions are registered for normalization. Both sets are then saved, and a save failure is
     * logged rather than rethrown.
     */
    public void FinishTS() {
        if (!isSummaryActivated) {
            return;
        }

        HashMap filtered = new HashMap();

        logMessageCurrentTime("FinishTS: start finishing time slice.");
        boolean bIsSTS = true;
        if (bIsSTS) {
            // The weights and limits come from setTopNParameters. If that was never called, all of
            // them are 0.
            filtered = SmartlinkStsFilteringUtil.FilterStsTopN(this.topNNormalizationManager, this.actions, exVsAvgTimeWeight, SLAweight,
                    TopRootActions, TopNonRootActions, ts, FilterActivePercent);
            addPreviousSliceCompletedWCTextToDictionary();
        } else {
            if (isGotTopN)
                FilterTopN(topNList);
            Filter(filterThreshold);
        }

        // save the analysis output
        if (bIsSTS) {
            try {
                // The unfiltered earlier-slot buckets are saved alongside the filtered current
                // actions.
                this.saveSummaryToSts(filtered, prevTimeSliceWCActions);            
            } catch (PssInternalException e) {
                SmartlinkLogger.logSevere("3010502", "Couldn't load summarized data",
                        new String[] { this.instanceId }, e);
            }
        } else {
            statNumSavedRecords = SaveSummary(summaryFileName, null);
        }

        // Records the size of the accumulated top-N list for getCountersData.
        statNumTopN = topNList.size();
        logMessageCurrentTime("FinishTS: end finishing time slice.");
    }

    /**
     * Appends rather than replaces, so several calls within a slice add up. statNumAddedTopN
     * counts every entry added.
     */
    public void addTopnList(Collection topNList) {
        this.topNList.addAll(topNList);
        this.isGotTopN = true;
        this.statNumAddedTopN += topNList.size();
    }

    /**
     * Checks for a marker file on a path relative to the working directory. For instance 1044 and
     * tech WW the path is products/insight/tacdebug/1044_WW_tac_debug_on.
     */
    boolean CheckStcDebug() {
        File file;
        String fileName;

        fileName = "products/insight/tacdebug/" + instanceId + "_" + techId
                + "_" + "tac_debug_on";

        file = new File(fileName);

        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the counters as newline-separated name:value pairs, together with the superclass's
     * last exception.
     */
    public String getCountersData() {
        String str = new String();
        str = "statNumAddRecords:" + statNumAddRecords
                + "\n,statNumSavedRecords:" + statNumSavedRecords
                + "\nstatNumTopN:" + statNumTopN + "\nstatNumAddedTopN:"
                + statNumAddedTopN + "\nstatLastException:" + statLastException;
        return str;
    }

    /**
     * Initialize summary for a new time slice.
     * <p>
     *
     * @param ts
     * @param aCss - initialize css.
     */
    public void initSlice(long ts, boolean bHandleSummaryFile, int aCss) {
        // The superclass resets first; after that, the per-slice state here is cleared.
        super.initSlice(ts, bHandleSummaryFile, Integer.toString(aCss));
        topNList = new LinkedList();
        isGotTopN = false;

        statNumAddRecords = 0;
        statNumSavedRecords = 0;
        statNumTopN = 0;
        statNumAddedTopN = 0;
        // Earlier-slot buckets from the previous slice are discarded at this point.
        prevTimeSliceWCActions = new HashMap(); // new hash map for previous time slices consumed by current one.
    }

    /**
     * Stores the weights and limits that FinishTS passes to FilterStsTopN.
     */
    public void setTopNParameters(int exVsAvgTimeWeight, int SLAweight,
            int TopRootActions, int TopNonRootActions,
            double FilterActivePercent) {
        this.exVsAvgTimeWeight = exVsAvgTimeWeight;
        this.SLAweight = SLAweight;
        this.TopRootActions = TopRootActions;
        this.TopNonRootActions = TopNonRootActions;
        this.FilterActivePercent = FilterActivePercent;
    }
}
