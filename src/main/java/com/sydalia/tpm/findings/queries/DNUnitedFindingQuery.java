/*
 * Builds the ordered bind-variable list for a findings query from the request parameters and a
 * threshold minimum. Each entry carries a 1-based position from a running counter, the value
 * turned into a string with String.valueOf, and a type name. The single-threshold variant always
 * yields four values. The map variant looks up one named threshold and yields four or nine values,
 * depending on whether an instance is selected and whether the context is the root one. Both
 * variants treat an instance id of 0 as the all-instances view and bind the app tier id in its
 * place.
 */
package com.sydalia.tpm.findings.queries;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.tpm.findings.FindingsRequestParameters;
import com.sydalia.tpm.findings.ThresholdsInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DNUnitedFindingQuery extends AbstractFindingQuery {

    public DNUnitedFindingQuery() {
        super();
    }

    public DNUnitedFindingQuery(boolean isSpecificContextLevelSupported, boolean isAllInstancesLevelSupported) {
        super(isSpecificContextLevelSupported, isAllInstancesLevelSupported);
    }

    /**
     * Yields exactly four entries in the order entity id, start time, end time, threshold minimum,
     * with NUMBER as the type for the entity id and the threshold.
     */
    @Override
    public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams,
                                                     ThresholdsInterface threshold) {
        List<BindVariable> bindVarsList = new ArrayList<BindVariable>();

        // All-instances is derived from the instance id being 0 rather than from a request flag;
        // for example instanceId 0 with apptierId 7 makes the first value "7", while instanceId 12
        // makes it "12".
        final boolean isAllInstancesView  = requestParams.getInstanceId() == 0;
        // Post-incremented on each add, so positions run 1, 2, 3 in list order; reordering the
        // adds changes which position each value is bound to.
        int bindVarCounter = 1;
        if(!isAllInstancesView) {
            bindVarsList.add(new BindVariable(bindVarCounter++,
                                                String.valueOf(requestParams.getInstanceId()), "NUMBER"));
        } else {
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getApptierId()), "NUMBER"));
        }
        bindVarsList.add(new BindVariable(bindVarCounter++,
                String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
        bindVarsList.add(new BindVariable(bindVarCounter++,
                String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

        bindVarsList.add(new BindVariable(bindVarCounter++,
                String.valueOf(threshold.getMinValue()), "NUMBER"));

        return bindVarsList;
    }

    /**
     * Uses the same entity and time values as the other variant but types the entity INTEGER, and
     * in the non-root cases adds the context id typed LONG and repeats the whole block a second
     * time.
     */
    @Override
    public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams,
                                                    Map<String, ThresholdsInterface> findingsThresholdsMap) {
        List<BindVariable> bindVarsList = new ArrayList<BindVariable>();

        // A missing key makes get return null, and every branch then throws NullPointerException
        // when it reads getMinValue.
        ThresholdsInterface connectionStringMisusageThreshold = findingsThresholdsMap.get(
                "Connection String Misusage When Connecting To DB");

        final boolean isAllInstancesView  = requestParams.getInstanceId() == 0;
        final boolean isRootLevelContext  = requestParams.isRootLevelContext();
        int bindVarCounter = 1;

        // Specific instance at the root context gives instance id, start, end and threshold at
        // positions 1 to 4.
        if(!isAllInstancesView && isRootLevelContext) {
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getInstanceId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(connectionStringMisusageThreshold.getMinValue()), "NUMBER"));
        } else if(isAllInstancesView && isRootLevelContext) {
            // All instances at the root context has the same four-value shape, with the app tier
            // id in position 1.
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(connectionStringMisusageThreshold.getMinValue()), "NUMBER"));
        } else if(!isAllInstancesView && !isRootLevelContext) {
            // Specific instance below the root binds the block instance id, context id, start, end
            // at positions 1 to 4 and again at 5 to 8, and the threshold takes position 9.
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getInstanceId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getInstanceId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(connectionStringMisusageThreshold.getMinValue()), "NUMBER"));
        } else {
            // Reached only when the view covers all instances and the context is not the root;
            // mirrors the nine-value layout above, with the app tier id in place of the instance
            // id.
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(connectionStringMisusageThreshold.getMinValue()), "NUMBER"));
        }

        return bindVarsList;
    }
}
