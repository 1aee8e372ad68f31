/*
 * Builds ordered bind variables for virtualization findings, with indices 1, 2, 3 and so on
 * assigned in add order. The single-threshold method binds a scope id, the start and end times and
 * a minimum value, using the application id when the instance id is 0. The map-based method binds
 * five values only for application-level requests and otherwise returns an empty list.
 */
package com.sydalia.tpm.findings.queries;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.tpm.findings.FindingsRequestParameters;
import com.sydalia.tpm.findings.ThresholdsInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VirtaulizationFindingsQuery extends AbstractFindingQuery {
    public VirtaulizationFindingsQuery() {
    }

    public VirtaulizationFindingsQuery(boolean isSpecificContextLevelSupported, boolean isAllInstancesLevelSupported) {
        super(isSpecificContextLevelSupported, isAllInstancesLevelSupported);
    }


    @Override
    public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams, ThresholdsInterface threshold) {
        List<BindVariable> bindVarsList = new ArrayList<>();
        boolean isAllInstancesView = (requestParams.getInstanceId() == 0);
        int bindVarCounter = 1;
        if(!isAllInstancesView) {//bind variables 1,2,3,4
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getInstanceId()), "NUMBER"));
        }else{//bind variables 1,2,3,4
            // In the all-instances view this class binds the application id, not the app-tier id.
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApplicationId()), "NUMBER"));
        }
        bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
        bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
        bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(threshold.getMinValue()), "NUMBER"));
        return bindVarsList;
    }

    /**
     * Both thresholds are looked up before the level check but read only inside it, so a missing
     * entry causes a NullPointerException only for application-level requests. Example:
     * application 5 yields "5" at index 1, the times at 2 and 3, the starved-VM minimum at 4 and
     * the swap-wait minimum at 5.
     */
    @Override
    public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams, Map<String, ThresholdsInterface> findingsThresholdsMap) {
        List<BindVariable> bindVarsList = new ArrayList<BindVariable>();
        ThresholdsInterface starvedVirtualMachinesThreshold = findingsThresholdsMap.get("Starved Virtual Machines");
        ThresholdsInterface highSwapwaitThreshold = findingsThresholdsMap.get("High VM Swap Wait");
        int bindVarCounter = 1;

        if(requestParams.isApplicationLevel()){//bind variables 1,2,3,4,5
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApplicationId()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(starvedVirtualMachinesThreshold.getMinValue()), "NUMBER"));
            bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(highSwapwaitThreshold.getMinValue()), "NUMBER"));
        }
        // Requests that are not application-level get an empty list, not null.
        return bindVarsList;
    }
}//end class
