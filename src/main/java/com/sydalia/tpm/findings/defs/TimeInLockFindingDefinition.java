/*
 * Rates time spent in locks from the "findings-request1" row list, keeping rows whose FINDING_ID
 * is 7. Each row's PERCENTAGE text is parsed into a DoubleCounter and rated by the three-color
 * threshold that initThresholds installs, so that call must come before evaluate. Every rated row
 * becomes a result holding the method name and instance count. There is no de-duplication and no
 * top-N cap, so the output can hold one result per matching row.
 */
package com.sydalia.tpm.findings.defs;

import com.sydalia.tpm.findings.FindingRawDataInterface;
import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.SingularFindingResult;
import com.sydalia.tpm.findings.counters.DoubleCounter;
import com.sydalia.tpm.findings.thresholds.ThreeColorThreshold;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class TimeInLockFindingDefinition extends AbstractFindingDefinition {

    /**
     * This is the only key read from the raw data map.
     */
    private static final String MAIN_QUERY = "findings-request1";
    
    @Override
    public void initThresholds(Element fndConfElement) throws Exception {
        thresholds = new ThreeColorThreshold();
        Element thresholdsElement = fndConfElement.getChild("thresholds");
        // Any exception from initialize, including one caused by a missing "thresholds" child,
        // propagates to the caller.
        thresholds.initialize(thresholdsElement);
    }
    
    @Override
    public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap) {
        List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
        
        if (rawDataMap != null) {
            List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);

            if (rawDataList != null) {
                FpLogger.getLogger().fine("Finding " + getName() + ": got list of raw data objects for evaluation of size " + rawDataList.size());
                
                for (FindingRawDataInterface row : rawDataList) {
                    int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
                    //have to verify that the finding ID from the RAW data is the same as the finding definition current ID
                    //because it may be a query that evaluates more then 1 finding
                    if (findingID != 7)
                        continue;
                    
                    String lockContributionPercentStr = row.getFieldValue("PERCENTAGE").toString();
                    // Rows with an empty percentage are skipped before parsing, so a blank value
                    // neither throws nor produces a result. Any other non-numeric text still makes
                    // parseDouble throw and ends the evaluation.
                    if (lockContributionPercentStr.isEmpty())
                        continue;

                    double lockContributionPercent = Double.parseDouble(lockContributionPercentStr);
                    DoubleCounter findingCounter = new DoubleCounter(lockContributionPercent);
                    FpLogger.getLogger().fine("Lock Contribution Percent is " + lockContributionPercent);
                    
                    // This is computed before rating, so it runs even for rows that get no
                    // severity.
                    int instancesCount = getInstancesCountFromRawData(row);
                    int rank = thresholds.getSeverity(findingCounter);
                    
                    //Means that we are in a 'none' threshold, no finding result should we created.
                    if (FindingsConsts.NO_SEVERITY != rank) {
                        // Only the name is stored; this definition sets neither a method id nor a
                        // hash.
                        String methodName = row.getFieldValue("CONTEXT_NAME").toString();
                        
                        SingularFindingResult findingResult = new SingularFindingResult(this);
                        
                        findingResult.setFindingCounter(findingCounter);
                        findingResult.setFindingSeverity(rank);
                        findingResult.setMethodName(methodName);
                        findingResult.setInstancesCount(instancesCount);
                        
                        // Nothing here checks for repeats, so the same method name in several rows
                        // yields several results.
                        findingResultList.add(findingResult);
                        FpLogger.getLogger().fine("Adding finding " + getName() + " for method " + methodName + " with rank " + rank);
                        
                    } else {
                        FpLogger.getLogger().fine("No rank was assigned - skipping the raw data element.");
                    }
                }
            } else {
                FpLogger.getLogger().fine("Finding " + getName() + ": received null result for query " + MAIN_QUERY);
            }
        } else {
            FpLogger.getLogger().fine("Finding " + getName() + ": received null raw data map");
        }
        
        FpLogger.getLogger().fine("Finding " + getName() + ": returning results list of size " + findingResultList.size());
        // The returned list is never null, even when the map or the query list is missing.
        return findingResultList;
    }
}
