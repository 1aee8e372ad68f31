/*
 * Builds the ordered bind-variable lists that a web findings query is run with, choosing which
 * request values go in and in what order from the request's instance scope and context level. The
 * single-threshold overload ignores its threshold and binds a scope id, the time window and, below
 * root context, a context id. The map overload picks one of six layouts, repeats an environment,
 * scope and time-window block two or three times, and ends with minimum values read from named
 * thresholds. Each call builds and returns a new list, and no state is kept between calls.
 */
package com.sydalia.tpm.findings.queries;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.tpm.findings.FindingsRequestParameters;
import com.sydalia.tpm.findings.ThresholdsInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class returns the bind variables specific for
 * WebUnitedFindings finding for different level of context
 */
public class WebUnitedFindingsQuery extends AbstractFindingQuery {
    /**
     * The threshold argument is never read. The result is three or four values numbered from 1.
     * For example, an all-instances request at root context yields apptier id, start, end at
     * positions 1 to 3, and a single-instance request below root context yields instance id,
     * start, end, context id at positions 1 to 4.
     */
    @Override
    public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams,
            ThresholdsInterface threshold) {
        List<BindVariable> bindVarsList = new ArrayList<BindVariable>();
        // Every add uses the counter and then increments it, so positions stay consecutive.
        // Adding, removing or moving a line shifts the position of every value after it.
        int bindVarCounter = 1;
        boolean isAllInstancesView = requestParams.isAllInstancesView();
        boolean isRootLevelContext = requestParams.isRootLevelContext();

        // App Tier ID/Instance Id
        if (isAllInstancesView) {
            // In the all-instances view the app tier id fills position 1, since no single instance
            // applies.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "NUMBER"));
        } else {
            // Otherwise the specific instance id takes the same first position, so the query sees
            // one scope id either way.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getInstanceId()), "NUMBER"));
        }
        // Start Time
        bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
        // End Time
        bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
        // Context Id
        if (!isRootLevelContext) {
            // The context id is bound only below root level, so a root-level request returns one
            // fewer value and has no position 4.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getContextId()), "NUMBER"));
        }
        return bindVarsList;
    }
    /**
     * @description This method returns the query bind variables values
     * @param requestParams
     * @param findingsThresholdsMap
     * @return List of bind variables
     */
    @Override
    public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams,
            Map<String, ThresholdsInterface> findingsThresholdsMap) {
        // Every branch below fills this list from position 1. The number of values depends on the
        // branch taken, from 11 up to 19.
        List<BindVariable> bindVarsList = new ArrayList<BindVariable>();

        // All three thresholds are looked up by exact key before any branch runs. Map.get returns
        // null for an absent key, and a branch that then calls getMinValue on it would throw a
        // NullPointerException.
        ThresholdsInterface FrequentSLAThreshold = findingsThresholdsMap.get("WEB Frequent SLA Breaches");
        ThresholdsInterface HotspotDetectedThreshold = findingsThresholdsMap.get("WEB Hotspot Detected");
        // This is the only threshold read in every branch.
        ThresholdsInterface WebSignificantBackend = findingsThresholdsMap.get("Significant Backend Activity");

        // Unlike the single-threshold overload, the all-instances test here comes from an instance
        // id of 0 and not from isAllInstancesView().
        boolean isAllInstancesView = (requestParams.getInstanceId() == 0);
        boolean isTransactionContextLevel = requestParams.isTransactionLevel();//If there is a transaction context
        boolean isNoContextNoTransaction = requestParams.isNoContextNoTransactionLevel();
        boolean isContextLevel = requestParams.isContextLevel();
        // Only one branch runs. They are checked in order, so a request flagged both no-context
        // and transaction takes a no-context branch.
        int bindVarCounter = 1;
        // Positions 1 to 12 are three identical blocks of env id, instance id, start, end, and
        // positions 13 to 15 are the three threshold minimums, 15 values in all.
        if ((!isAllInstancesView) && (isNoContextNoTransaction)) {//Single instance, no context and no transaction
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEnvId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getInstanceId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            // The block is repeated as-is, so each repetition needs the same four values in the
            // same order.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEnvId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getInstanceId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEnvId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getInstanceId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            // The threshold order here is Frequent SLA, then Hotspot, then Significant Backend.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(FrequentSLAThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(HotspotDetectedThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(WebSignificantBackend.getMinValue()), "NUMBER"));
        }
        else if ((isAllInstancesView) && (isNoContextNoTransaction)) {//All instances, no context and no transaction
            // This is the same 15-value layout as the single-instance case, with the app tier id
            // in place of the instance id in each block.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEnvId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEnvId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEnvId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(FrequentSLAThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(HotspotDetectedThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(WebSignificantBackend.getMinValue()), "NUMBER"));
        }
        else if ((!isAllInstancesView) && (isTransactionContextLevel)) {//Single instance, transaction context
            // Transaction layout for one instance has 19 values. Positions 1 to 5 are env,
            // transaction id, instance, start, end, and positions 6 to 11 form the second block.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEnvId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getTransactionContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getInstanceId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEnvId()), "INTEGER"));
            // The transaction id is bound twice in a row here, at positions 7 and 8, so this block
            // has six values, not five.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getTransactionContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getTransactionContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getInstanceId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            // The third block binds both the app tier id and the instance id, env 12, apptier 13,
            // instance 14, transaction 15, then start and end at 16 and 17.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEnvId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getInstanceId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getTransactionContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            // Transaction layouts leave out the Frequent SLA threshold and end with Hotspot at
            // position 18 and Significant Backend at position 19.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(HotspotDetectedThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(WebSignificantBackend.getMinValue()), "NUMBER"));
        }
        else if ((isAllInstancesView) && (isTransactionContextLevel)) {//All instances, transaction context
            // Transaction layout for all instances has 18 values. Only its second block repeats
            // the transaction id, and its third block has five values because there is no instance
            // id.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEnvId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getTransactionContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEnvId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "INTEGER"));
            // The transaction id fills positions 8 and 9 here, between the app tier id at 7 and
            // start time at 10.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getTransactionContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getTransactionContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEnvId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getTransactionContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            // The two threshold minimums take positions 17 and 18, in the same order as in the
            // single-instance transaction layout.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(HotspotDetectedThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(WebSignificantBackend.getMinValue()), "NUMBER"));
        }
        else if ((isAllInstancesView) && (isContextLevel)) {
            // Context layout for all instances has 11 values. There are two blocks of env,
            // apptier, context id, start, end at positions 1 to 5 and 6 to 10, then one threshold
            // at position 11.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEnvId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "INTEGER"));
            // The context id is tagged LONG here, while the single-threshold overload tags it
            // NUMBER.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEnvId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(WebSignificantBackend.getMinValue()), "NUMBER"));
        }
        else {//Single instance, context
            // Any request that matched no earlier branch lands here. That includes a
            // single-instance context request, and also an all-instances request with none of the
            // three level flags set, which then binds an instance id of 0.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEnvId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getInstanceId()), "INTEGER"));
            // Each of the two blocks has six values, env, apptier, instance, context id, start and
            // end, filling positions 1 to 12.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEnvId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getInstanceId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            // Position 13 carries the Significant Backend minimum, the only threshold used in
            // context-level layouts.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(WebSignificantBackend.getMinValue()), "NUMBER"));
        }
        // The list size equals the final counter minus 1, for example 13 in this branch.
        return bindVarsList;
    }
}
