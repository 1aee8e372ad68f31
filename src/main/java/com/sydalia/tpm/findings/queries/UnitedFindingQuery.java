/*
 * Builds the ordered lists of bind variables for a findings query, turning the request scope, the
 * time window and threshold values into strings tagged with a type name. An instance id of 0
 * selects the all-instances view, which binds the app-tier id where the instance id would go. The
 * single-threshold method yields four values in both views. The map-based method looks up its
 * thresholds by finding name and chooses one of four layouts from the all-instances flag and the
 * root-level-context flag, yielding 22, 23, 24 or 29 values. Indices come only from the order of
 * the add calls, so reordering lines shifts every later index.
 */
package com.sydalia.tpm.findings.queries;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.tpm.findings.FindingsRequestParameters;
import com.sydalia.tpm.findings.ThresholdsInterface;
import com.sydalia.tpm.findings.thresholds.CustomInsufficientInstrumThreshold;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields of its own; all per-call state lives in locals of the two builder methods.
 */
public class UnitedFindingQuery extends AbstractFindingQuery {
    /**
     * Leaves both support flags to whatever the parent's no-arg constructor sets.
     */
    public UnitedFindingQuery() {
    }

    /**
     * Passes both support flags straight to the parent constructor unchanged.
     */
    public UnitedFindingQuery(boolean isSpecificContextLevelSupported, boolean isAllInstancesLevelSupported) {
        super(isSpecificContextLevelSupported, isAllInstancesLevelSupported);
    }


    /**
     * Layout is index 1 for the scope id, 2 and 3 for the start and end times, and 4 for the
     * threshold's minimum value. Example: instance 7 gives (1, "7", NUMBER), then the two times,
     * then the minimum at index 4.
     */
    @Override
    public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams, ThresholdsInterface threshold) {
        List<BindVariable> bindVarsList = new ArrayList<BindVariable>();
        // Zero is the only value that means all instances; any other id, including a negative one,
        // is treated as a single instance.
        boolean isAllInstancesView = (requestParams.getInstanceId() == 0);
        // The counter is post-incremented on each add, so entries get consecutive indices starting
        // at 1 with no gaps.
        int bindVarCounter = 1;

        if(!isAllInstancesView) {//bind variables 1,2,3,4
            // Instance ids are typed NUMBER here, while the map-based method types them INTEGER.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getInstanceId()), "NUMBER"));
        }else{//bind variables 1,2,3,4
            // Example: instance id 0 with app-tier id 12 binds "12" at index 1, so the query is
            // scoped by tier rather than by instance.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "NUMBER"));
        }
        // Times are bound as strings typed VARCHAR in both views, so only index 1 differs between
        // them.
        bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
        bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
        // getMinValue is read with no null check, so a null threshold ends in a
        // NullPointerException.
        bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(threshold.getMinValue()), "NUMBER"));

        return bindVarsList;
    }

    /**
     * Each threshold is fetched by its exact finding-name key, and a key that is absent or spelled
     * differently makes get return null. Each branch reads only some of these locals, so a missing
     * entry fails with a NullPointerException only when the chosen layout reads it.
     */
    @Override
    public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams, Map<String, ThresholdsInterface> findingsThresholdsMap) {
        List<BindVariable> bindVarsList = new ArrayList<BindVariable>();
        ThresholdsInterface heavyEntryPointThreshold = findingsThresholdsMap.get("Heavy Entry Point");
        ThresholdsInterface frequentSLAThreshold = findingsThresholdsMap.get("Frequent SLA Breaches");
        ThresholdsInterface excessiveCPUThreshold = findingsThresholdsMap.get("Excessive CPU Usage");
        ThresholdsInterface tooMuchCGThreshold = findingsThresholdsMap.get("Excessive Garbage Collection Time");
        ThresholdsInterface memoryNearMaxThreshold = findingsThresholdsMap.get("Memory Usage Near Maximum");
        ThresholdsInterface significJDBCThreshold = findingsThresholdsMap.get("Significant JDBC activity");
        ThresholdsInterface tooMuchTimeLockThreshold = findingsThresholdsMap.get("Excessive Lock Time");
        ThresholdsInterface slowWebServiceThreshold = findingsThresholdsMap.get("Slow Web Service Invocation");
        ThresholdsInterface slowDBRequestThreshold = findingsThresholdsMap.get("Slow DB Request Execution");
        ThresholdsInterface significExternalContribThreshold = findingsThresholdsMap.get("Heavy Exit Point");
        ThresholdsInterface significContribMethodThreshold = findingsThresholdsMap.get("Heavy Method Contribution");
        ThresholdsInterface significExtActThreshold = findingsThresholdsMap.get("Significant External Activity");
        ThresholdsInterface unbalancedEntryPointThreshold = findingsThresholdsMap.get("Unbalanced Activity");
        ThresholdsInterface highExcepRateThreshold = findingsThresholdsMap.get("High Exceptions Rate");
        ThresholdsInterface slowEntryPointThreshold = findingsThresholdsMap.get("Slow Entry Point");
        // The cast runs on every call, whatever layout follows. A null entry casts without error,
        // but an entry of any other class throws ClassCastException even for the root-level
        // layouts that never read it.
        CustomInsufficientInstrumThreshold insufficientInstrThreshold =
                (CustomInsufficientInstrumThreshold) findingsThresholdsMap.get("Tuning Opportunities Detected");
        // Together, the two flags select one of four mutually exclusive layouts; the final else is
        // the all-instances, non-root case.
        boolean isAllInstancesView = (requestParams.getInstanceId() == 0);
        boolean isRootLevelContext = requestParams.isRootLevelContext();
        int bindVarCounter = 1;

        // Instance, root layout: the instance id and the start and end times repeat as three
        // groups at indices 1-3, 4-6 and 7-9. Then 13 minimum values fill indices 10-22, from
        // heavy entry point at 10 to slow entry point at 22. Slow web service, unbalanced activity
        // and the tuning threshold are not bound here.
        if(!isAllInstancesView && isRootLevelContext) {//bind variables 1,2,3,....,22
            // Scope ids in this method are typed INTEGER.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getInstanceId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getInstanceId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getInstanceId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            // String.valueOf turns the minimum into text, so even values typed NUMBER reach the
            // binder as strings.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(heavyEntryPointThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(frequentSLAThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(excessiveCPUThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(tooMuchCGThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(memoryNearMaxThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(significJDBCThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(tooMuchTimeLockThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(significExternalContribThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(significContribMethodThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(slowDBRequestThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(significExtActThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(highExcepRateThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(slowEntryPointThreshold.getMinValue()), "NUMBER"));
        }else if(isAllInstancesView && isRootLevelContext){//bind variables 1,2,3,....,23
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(heavyEntryPointThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(frequentSLAThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(excessiveCPUThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(tooMuchCGThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(memoryNearMaxThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(significJDBCThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(tooMuchTimeLockThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(significExternalContribThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(significContribMethodThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(slowDBRequestThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(significExtActThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(unbalancedEntryPointThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(highExcepRateThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(slowEntryPointThreshold.getMinValue()), "NUMBER"));
        }else if(!isAllInstancesView && !isRootLevelContext){//bind variables 1,2,3,....,24
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getInstanceId()), "INTEGER"));
            // The context id is typed LONG, unlike the INTEGER scope ids around it.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getInstanceId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getInstanceId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            // Context layouts bind a different threshold set than root layouts. Heavy entry point,
            // SLA breaches, CPU, GC, memory and slow entry point are absent, while slow web
            // service and the tuning threshold appear.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(significJDBCThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(tooMuchTimeLockThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(significExternalContribThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(significContribMethodThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(slowWebServiceThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(slowDBRequestThreshold.getMinValue()), "NUMBER"));
            // The tuning threshold supplies two values from its own getters rather than
            // getMinValue, which is why its map entry is cast.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(insufficientInstrThreshold.getWorkTimeContributionPctThreshold()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(insufficientInstrThreshold.getServiceTimeTotalThreshold()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(significExtActThreshold.getMinValue()), "NUMBER"));
            // The time range is bound a fourth time here, at 22 and 23, between external activity
            // (21) and high exceptions rate (24). Moving it would shift that last index.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(highExcepRateThreshold.getMinValue()), "NUMBER"));
        }else{//bind variables 1,2,3,....,29
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            // This fourth group is what makes the layout four indices longer than the instance
            // context one before the thresholds begin.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApptierId()), "INTEGER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getContextId()), "LONG"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));

            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(significJDBCThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(tooMuchTimeLockThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(significExternalContribThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(significContribMethodThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(slowWebServiceThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(slowDBRequestThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(insufficientInstrThreshold.getWorkTimeContributionPctThreshold()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(insufficientInstrThreshold.getServiceTimeTotalThreshold()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(significExtActThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
            // Unbalanced activity is bound only in the two all-instances layouts.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(unbalancedEntryPointThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(highExcepRateThreshold.getMinValue()), "NUMBER"));
        }

        // Each call returns a newly created list, so callers never share one between calls.
        return bindVarsList;
    }//end getBindVariablesValues

}//end class
