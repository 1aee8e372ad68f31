/*
 * Produces findings for slow web service invocations from the "findings-request1" row list,
 * keeping rows whose FINDING_ID is 10. Each row's PERCENTAGE field is wrapped in a DoubleCounter
 * and rated against the three-color threshold that initThresholds installs, so that call must come
 * first. Rated rows become results keyed by method name; a later row with the same name is
 * ignored. The inherited top-N setting stops the scan once enough distinct methods have been
 * reported.
 */
package com.sydalia.tpm.findings.defs;

import com.sydalia.tpm.findings.FindingRawDataInterface;
import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.SingularFindingResult;
import com.sydalia.tpm.findings.counters.DoubleCounter;
import com.sydalia.tpm.findings.thresholds.ThreeColorThreshold;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class SlowWebServiceInvocationFindingDefinition extends AbstractFindingDefinition {

    /**
     * Only this key of the raw data map is read.
     */
    private static final String MAIN_QUERY = "findings-request1";

    @Override
    public void initThresholds(Element fndConfElement) throws Exception {
        // The settings come from the configuration's "thresholds" child, and any exception from
        // initialize propagates to the caller.
        thresholds = new ThreeColorThreshold();
        Element thresholdsElement = fndConfElement.getChild("thresholds");
        thresholds.initialize(thresholdsElement);
    }
    
    @Override
    public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap) {
        List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
        
        if (rawDataMap != null) {
            List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);
            
            if (rawDataList != null) {
                FpLogger.getLogger().fine("Finding " + getName() + ": got list of raw data objects for evaluation of size " + rawDataList.size());
                
                // This counts the distinct methods added, and only this count is compared with the
                // limit.
                int findingResultsCounter = 0;
                // Sized to the result limit, this set holds the names already reported, so later
                // rows for the same method add nothing.
                Set<String> findingResultsMethodsSet = new HashSet<String>(getResultsPerFinding());
                for (FindingRawDataInterface row : rawDataList) {
                    int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
                    //have to verify that the finding ID from the RAW data is the same as the finding definition current ID
                    //because it may be a query that evaluates more then 1 finding
                    if (findingID != 10)
                        continue;
                    
                    // The PERCENTAGE column supplies the value rated here, which the log line
                    // reports as an average service time. No division or scaling is applied before
                    // rating.
                    double webServicesAvg = Double.parseDouble(row.getFieldValue("PERCENTAGE").toString());
                    DoubleCounter findingCounter = new DoubleCounter(webServicesAvg);
                    FpLogger.getLogger().fine("Web Service Invocation Average Service Time: " + webServicesAvg);
                    
                    // This is computed for every matching row, before it is known whether the row
                    // will be rated.
                    int instancesCount = getInstancesCountFromRawData(row);
                            
                    int rank = thresholds.getSeverity(findingCounter);
                    
                    //Means that we are in a 'none' threshold, no finding result should we created.
                    if (FindingsConsts.NO_SEVERITY != rank) {
                        String methodName = row.getFieldValue("CONTEXT_NAME").toString();
                        // The hash is kept as a string and is read even for duplicate rows that
                        // will then be dropped.
                        String methodHashCode = row.getFieldValue("CONTEXT_ID").toString();
                        if (!findingResultsMethodsSet.contains(methodName)) {
                            SingularFindingResult findingResult = new SingularFindingResult(this);
                            findingResult.setFindingCounter(findingCounter);
                            findingResult.setFindingSeverity(rank);
                            findingResult.setMethodHash(methodHashCode);
                            findingResult.setMethodName(methodName);
                            findingResult.setInstancesCount(instancesCount);

                            findingResultList.add(findingResult);
                            findingResultsMethodsSet.add(methodName);
                            FpLogger.getLogger().fine("Added finding " + getName() + " for method " + methodName + " with rank " + rank);
                            
                            findingResultsCounter++;
                            
                            //In case we have topn results limitation, and we reached the limit, break.
                            if (hasTopNResultsLimitation() && findingResultsCounter == getResultsPerFinding()) {
                                break;
                            }
                        }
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
