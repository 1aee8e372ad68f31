/*
 * Builds bind variables for findings queries scoped by environment id. The single-threshold
 * variant always yields four values: environment id, start time, end time and the threshold
 * minimum. The map variant fetches two named thresholds and picks a layout from three level flags,
 * tested in the order application, transaction, context, so the first true flag wins. If no flag
 * is true it returns an empty list. Each layout repeats the environment and time values several
 * times.
 */
package com.sydalia.tpm.findings.queries;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.tpm.findings.FindingsRequestParameters;
import com.sydalia.tpm.findings.ThresholdsInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TPMUnitedFindingsQuery extends AbstractFindingQuery {

    public TPMUnitedFindingsQuery() {
        super();
    }

    public TPMUnitedFindingsQuery(boolean isSpecificContextLevelSupported, boolean isAllInstancesLevelSupported) {
        super(isSpecificContextLevelSupported, isAllInstancesLevelSupported);
    }

    /**
     * Reads no level flags, unlike the map variant, so it binds the same four positions at every
     * level.
     */
    @Override
    public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams,
                                                     ThresholdsInterface threshold) {
        List<BindVariable> bindVarsList = new ArrayList<BindVariable>();

        int bindVarCounter = 1;

        bindVarsList.add(new BindVariable(bindVarCounter++,
                String.valueOf(requestParams.getEnvId()), "NUMBER"));
        bindVarsList.add(new BindVariable(bindVarCounter++,
                String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
        bindVarsList.add(new BindVariable(bindVarCounter++,
                String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
        bindVarsList.add(new BindVariable(bindVarCounter++,
                String.valueOf(threshold.getMinValue()), "NUMBER"));

        return bindVarsList;
    }

    @Override
    public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams,
    		Map<String, ThresholdsInterface> findingsThresholdsMap) {
    	List<BindVariable> bindVarsList = new ArrayList<BindVariable>();
    	
    	// Both lookups run on every call. The SLA threshold is read only in the application
    	// branch, while the hotspot threshold is read in all three branches, so a missing key
    	// throws NullPointerException only in a branch that reads it.
    	ThresholdsInterface frequentSLAThreshold = findingsThresholdsMap.get("TPM Frequent SLA Breaches");
        ThresholdsInterface HotspotDetectedThreshold = findingsThresholdsMap.get("TPM Hotspot Detected");
    	
    	int bindVarCounter = 1;
    	
        // The flags are read once up front, and the order in which they are tested below decides
        // the layout when more than one is true.
        final boolean isApplicationLevel = requestParams.isApplicationLevel();
        final boolean isContextLevel = requestParams.isContextLevel();
        final boolean isTransactionContextLevel = requestParams.isTransactionLevel();

        // Application level binds eleven values: the triple environment id, start, end three times
        // at positions 1 to 9, then the SLA minimum at 10 and the hotspot minimum at 11.
        if(isApplicationLevel) {

        	bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEnvId()), "INTEGER"));
        	bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
            
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEnvId()), "INTEGER"));
        	bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
            
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEnvId()), "INTEGER"));
        	bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
        	bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(frequentSLAThreshold.getMinValue()), "NUMBER"));
        	bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(HotspotDetectedThreshold.getMinValue()), "NUMBER"));
        	
        }else if (isTransactionContextLevel){

        	// Transaction level binds ten values: environment, transaction context id, start, end
        	// at positions 1 to 4; then environment at 5, the transaction context id twice at 6
        	// and 7, start and end at 8 and 9, and the hotspot minimum at 10.
        	bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEnvId()), "INTEGER"));
        	bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getTransactionContextId()), "LONG"));
        	bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
            
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEnvId()), "INTEGER"));
        	bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getTransactionContextId()), "LONG"));
        	bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getTransactionContextId()), "LONG"));
        	bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(HotspotDetectedThreshold.getMinValue()), "NUMBER"));
        	
        }else if (isContextLevel){

        	// Context level has the same ten-value layout as the transaction level, with
        	// getContextId in place of getTransactionContextId. It is reached only when both the
        	// application and transaction flags are false.
        	bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEnvId()), "INTEGER"));
        	bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getContextId()), "LONG"));
        	bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
            
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEnvId()), "INTEGER"));
        	bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getContextId()), "LONG"));
        	bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getContextId()), "LONG"));
        	bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getStartTimeWithoutMilliseconds()), "VARCHAR"));
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(requestParams.getEndTimeWithoutMilliseconds()), "VARCHAR"));
            // No SLA threshold is bound at this level or at the transaction level; the hotspot
            // minimum always closes the list at position 10.
            bindVarsList.add(new BindVariable(bindVarCounter++,
                    String.valueOf(HotspotDetectedThreshold.getMinValue()), "NUMBER"));

        }    	
    	
    	// The list is empty when no level flag is set, since no branch adds anything.
    	return bindVarsList;
    }
}
