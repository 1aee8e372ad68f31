/*
 * Rates exception rates from the "findings-request1" row list, keeping rows whose FINDING_ID is
 * 15. The PERCENTAGE text is parsed into an AbsoluteCounter and rated by the three-color threshold
 * that initThresholds installs, so that call has to come first. Rated rows become results named
 * after their CONTEXT_NAME, or after a fixed label when that field is null. One counter spanning
 * the call enforces the inherited top-N limit. Once the limit is reached, the loop keeps running
 * but only logs the matching rows it skips.
 */
package com.sydalia.tpm.findings.defs;

import com.sydalia.tpm.findings.FindingRawDataInterface;
import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.SingularFindingResult;
import com.sydalia.tpm.findings.counters.AbsoluteCounter;
import com.sydalia.tpm.findings.thresholds.ThreeColorThreshold;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class TooManyExceptionsFindingDefinition extends AbstractFindingDefinition {

    /**
     * Only this key of the raw data map is read.
     */
    private static final String MAIN_QUERY = "findings-request1";
    
    @Override
    public void initThresholds(Element fndConfElement) throws Exception {
        thresholds = new ThreeColorThreshold();
        Element thresholdsElement = fndConfElement.getChild("thresholds");
        thresholds.initialize(thresholdsElement);
    }
    
    @Override
    public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap) {
        List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
        // This counts results added across the whole call and is compared with the limit before
        // each matching row is parsed.
        int resultsCounter = 0;
        
        if (rawDataMap != null) {
            List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);

            if (rawDataList != null) {
                FpLogger.getLogger().fine("Finding " + getName() + ": got list of raw data objects for evaluation of size " + rawDataList.size());
                
                for (FindingRawDataInterface row : rawDataList) {
                    int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
                    //have to verify that the finding ID from the RAW data is the same as the finding definition current ID
                    //because it may be a query that evaluates more then 1 finding
                    if (findingID != 15){
                        continue;
                    }
                    
                    // This uses continue, not break, so every later matching row is still visited
                    // and logged but none is added. For example, with a limit of 2 and five
                    // matching rows that would all be rated, two results are made and three skip
                    // messages follow.
                    if (hasTopNResultsLimitation() && resultsCounter >= getResultsPerFinding()) {
                        FpLogger.getLogger().fine("Top " + resultsCounter + " results for finding " + getName() + " added.");
                        continue;
                    }
                    
                    String exceptionsRateStr = row.getFieldValue("PERCENTAGE").toString();                    
                    // Blank rates are skipped without a result and without counting toward the
                    // limit. Other non-numeric text makes parseDouble throw and ends the
                    // evaluation.
                    if (exceptionsRateStr.isEmpty()) {
                        continue;
                    }

                    double exceptionRate = Double.parseDouble( exceptionsRateStr );
                    // The rate is rated as read, against the same thresholds that the counter
                    // receives.
                    AbsoluteCounter findingCounter = new AbsoluteCounter(exceptionRate, thresholds);
                    int instancesCount = getInstancesCountFromRawData(row);
                    FpLogger.getLogger().fine("Exception rate per second is " + exceptionRate);

                    int rank = thresholds.getSeverity(findingCounter);
                    
                    //Means that we are in a 'none' threshold, no finding result should we created.
                    if (FindingsConsts.NO_SEVERITY != rank) {
                        // This label is the fallback when CONTEXT_NAME is null. Here the field is
                        // checked for null before toString is called.
                        String methodName = "All J2EE Instances";
                        
                        Object methodNameObj = row.getFieldValue("CONTEXT_NAME");
                        if (methodNameObj != null){
                            methodName = methodNameObj.toString();
                        }
                        
                        SingularFindingResult findingResult = new SingularFindingResult(this);
                        findingResult.setFindingCounter(findingCounter);
                        findingResult.setFindingSeverity(rank);
                        findingResult.setMethodName(methodName);
                        findingResult.setInstancesCount(instancesCount);
                        
                        findingResultList.add(findingResult); 
                        // Only added results advance the counter, so unrated rows never use up the
                        // limit.
                        resultsCounter++;
                        
                        FpLogger.getLogger().fine("Adding finding " + getName() + " for context " + methodName + " with rank " + rank);
                        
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
        // The returned list is never null; it is empty when the map or the query list is missing.
        return findingResultList;
    }
}
