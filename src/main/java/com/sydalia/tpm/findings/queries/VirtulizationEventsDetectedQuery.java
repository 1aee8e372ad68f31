package com.sydalia.tpm.findings.queries;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.tpm.findings.FindingsRequestParameters;
import com.sydalia.tpm.findings.ThresholdsInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description This class returns the bind variables specific for
 * VIRTUALIZATION Events Detected finding for different level of context
 */
public class VirtulizationEventsDetectedQuery extends AbstractFindingQuery {
    public VirtulizationEventsDetectedQuery() {
        super();
    }

    /**
     * @param isSpecificContextLevelSupported
     * @param isAllInstancesLevelSupported
     */
    public VirtulizationEventsDetectedQuery(
            boolean isSpecificContextLevelSupported,
            boolean isAllInstancesLevelSupported) {
        super(isSpecificContextLevelSupported, isAllInstancesLevelSupported);
    }

    /**
     * @description This method builds the bind variables for the finding
     * @param requestParams
     * @return List of bind variables
     */
    private List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams) {

        // Positions run 1 to 3 in a fixed order: application id, start time, end time. The query
        // text for this finding must use its placeholders in that same order, because the list is
        // matched by index, not by name.
        List<BindVariable> bindVarsList = new ArrayList<BindVariable>();

        // These two flags are read but never used, so the same three bind variables are sent for
        // every context level and view.
        boolean isAllInstancesView = requestParams.isAllInstancesView();
        boolean isRootLevelContext = requestParams.isRootLevelContext();

        int bindVarCounter = 1;
        // Application Id
        bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getApplicationId()), "NUMBER"));
        //Start Time
        bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
        //End Time
        bindVarsList.add(new BindVariable(bindVarCounter++, String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
        return bindVarsList;
    }
    /**
     * @description This method returns the query bind variables values
     * @param requestParams
     * @return List of bind variables
     */
    @Override
    public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams,
            ThresholdsInterface threshold){
        // The threshold argument is ignored, because this finding binds no threshold values.
        return getBindVariablesValues(requestParams);
    }
    /**
     * @description This method returns the query bind variables values
     * @param requestParams
     * @param findingsThresholdsMap
     * @return List of bind variables
     */
    @Override
    public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams,
            Map<String, ThresholdsInterface> findingsThresholdsMap){
        // The threshold map is ignored and never read, so a null or empty map is accepted here.
        return getBindVariablesValues(requestParams);
    }
}
