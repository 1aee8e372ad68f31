/*
 * Rates CPU ready time for contexts taken from each configured query list, keeping rows whose
 * FINDING_ID is 1. The PERCENTAGE value is wrapped in an AbsoluteCounter and rated by the
 * three-color threshold that initThresholds sets up, which must happen before evaluate. Each rated
 * row becomes a result with a numeric context id and the fixed text parameter
 * "CPU_READY_SUM_PERCENT". Unlike the other definitions here, the instance count is a running
 * tally of matching rows rather than a value read from the row.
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

public class StarvedVirtualMachineFindingDefinition extends AbstractFindingDefinition {
    
    @Override
    public void initThresholds(Element fndConfElement) throws Exception {
        thresholds = new ThreeColorThreshold();
        Element thresholdsElement = fndConfElement.getChild("thresholds");
        thresholds.initialize(thresholdsElement);
    }
    
    @Override
    public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap) {
        List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();

        if (rawDataMap != null) {
            // Every configured query is processed in turn, each with its own counters.
            List<String> queriesNamesList = getQueriesNamesList();

            for (String queryName : queriesNamesList) {
                List<FindingRawDataInterface> rawDataList = rawDataMap.get(queryName);

                if (rawDataList != null) {
                    FpLogger.getLogger().fine("Finding " + getName() + ": got list of raw data objects for evaluation of size " + rawDataList.size());

                    // Both counters start at zero for each query list, so the top-N limit and the
                    // instance tally apply per query.
                    int findingResultsCounter = 0;
                    int instancesCount = 0;

                    for (FindingRawDataInterface row : rawDataList) {
                        int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
                        //have to verify that the finding ID from the RAW data is the same as the finding definition current ID
                        //because it may be a query that evaluates more then 1 finding
                        if (findingID != 1)
                            continue;
                        
                        double cpuReadyTimePercent = Double.parseDouble(row.getFieldValue("PERCENTAGE").toString());
                        FpLogger.getLogger().fine("Ready CPU Percent is " + cpuReadyTimePercent);
                        
                        // The tally is incremented for every matching row, rated or not, before
                        // the severity check. So the third matching row in a list gets an instance
                        // count of 3 even if the first two made no result.
                        instancesCount++;
                        
                        // The absolute counter takes the raw percentage and the thresholds
                        // directly, with no nominator and denominator split.
                        AbsoluteCounter findingCounter = new AbsoluteCounter(cpuReadyTimePercent, thresholds);
                        int rank = thresholds.getSeverity(findingCounter);

                        //Means that we are in a 'none' threshold, no finding result should we created.
                        if (FindingsConsts.NO_SEVERITY != rank) {
                            String methodName = row.getFieldValue("CONTEXT_NAME").toString();
                            // CONTEXT_ID is parsed as a long for the method id; a non-numeric
                            // value throws and stops the whole evaluation.
                            long methodHashCode = Long.parseLong(row.getFieldValue("CONTEXT_ID").toString());

                            SingularFindingResult findingResult = new SingularFindingResult(this);
                            findingResult.setFindingCounter(findingCounter);
                            findingResult.setFindingSeverity(rank);
                            findingResult.setMethodName(methodName);
                            findingResult.setMethodId(methodHashCode);
                            findingResult.setInstancesCount(instancesCount);
                            // Every result from this definition carries the same constant text
                            // parameter.
                            findingResult.setTxtParameter("CPU_READY_SUM_PERCENT");
                            
                            findingResultList.add(findingResult);

                            FpLogger.getLogger().fine("Adding finding " + getName() + " for application" + " with rank " + rank);
                            //In case we have topn results limitation, and we reached the limit, break.
                            findingResultsCounter++;
                            // Only rows that produced a result are counted. With a limit of 2, the
                            // loop for this query ends after the second result and the next query
                            // starts fresh.
                            if (hasTopNResultsLimitation() && findingResultsCounter == getResultsPerFinding()) {
                                break;
                            }
                            
                        } else {
                            FpLogger.getLogger().fine("No rank was assigned - skipping the raw data element.");
                        }
                    }

                } else {
                    FpLogger.getLogger().fine("Finding " + getName() + ": received null result for query " + queryName);
                }
            }
        } else {
            FpLogger.getLogger().fine("Finding " + getName() + ": received null raw data map");
        }

        FpLogger.getLogger().fine("Finding " + getName() + ": returning results list of size " + findingResultList.size());
        // The returned list is never null; it is empty when nothing qualified.
        return findingResultList;
    }
}
