/*
 * Turns raw query rows into slow-method findings. evaluate walks the row list of every configured
 * query, keeps rows whose FINDING_ID is 9, and rates each one from its PERCENTAGE_NOMINATOR and
 * PERCENTAGE_DENOMINATOR fields against a three-color threshold. initThresholds must run first,
 * because evaluate reads the inherited thresholds field that it fills. Each row that gets a
 * severity becomes a SingularFindingResult carrying the counter, severity, method hash, method
 * name, instance count and, when non-empty, the TXT_PARAM text. A null map or a missing query list
 * is logged and skipped, so the caller gets an empty list rather than null.
 */
package com.sydalia.tpm.findings.defs;

import com.sydalia.tpm.findings.FindingRawDataInterface;
import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.SingularFindingResult;
import com.sydalia.tpm.findings.counters.PercentageCounter;
import com.sydalia.tpm.findings.thresholds.ThreeColorThreshold;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class SlowMethodTransactionFindingDefinition extends AbstractFindingDefinition {
    
    @Override
    public void initThresholds(Element fndConfElement) throws Exception {
        // Each call replaces any earlier threshold object. Its settings come from the "thresholds"
        // child of the configuration element; if that child is absent, JDOM's getChild returns
        // null and that null is passed to initialize. Any exception from initialize reaches the
        // caller.
        thresholds = new ThreeColorThreshold();
        Element thresholdsElement = fndConfElement.getChild("thresholds");
        thresholds.initialize(thresholdsElement);
    }

    @Override
    public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap) {
        List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
        
        if (rawDataMap != null) {
            // Each configured query name is looked up in the map, so one call can gather results
            // from several row lists.
            List<String> queriesNamesList = getQueriesNamesList();
            
            for (String queryName : queriesNamesList) {
                // A query that has no list in the map is logged and skipped, and the remaining
                // queries still run.
                List<FindingRawDataInterface> rawDataList =rawDataMap.get(queryName);

                if (rawDataList != null) {
                    FpLogger.getLogger().fine("Finding " + getName() + ": got list of raw data objects for evaluation of size " + rawDataList.size());
                    // The counter is reset for each query, so the top-N limit caps results per
                    // query list rather than per call. For example, a limit of 3 across two
                    // queries can return up to 6 results.
                    int findingResultsCounter = 0;
                    for (FindingRawDataInterface row : rawDataList) {
                        // A value that is not an integer makes parseInt throw
                        // NumberFormatException, which ends the whole evaluation, not just this
                        // row.
                        int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
                        //have to verify that the finding ID from the RAW data is the same as the finding definition current ID
                        //because it may be a query that evaluates more then 1 finding
                        if (findingID != 9)
                            continue;

                        // This percentage is only logged. The severity comes from the nominator
                        // and denominator read below.
                        double invocationContributionPercent = Double.parseDouble(row.getFieldValue("PERCENTAGE").toString());

                        double entryPointContribution = Double.parseDouble(row.getFieldValue("PERCENTAGE_NOMINATOR").toString());
                        double instanceContribution = Double.parseDouble(row.getFieldValue("PERCENTAGE_DENOMINATOR").toString());
                        
                        // The counter takes the nominator as the part and the denominator as the
                        // whole, along with the thresholds it will be rated against.
                        PercentageCounter findingCounter = new PercentageCounter(entryPointContribution, instanceContribution, thresholds);
                        FpLogger.getLogger().fine("Invocation Contribution Percent is " + invocationContributionPercent);
                        
                        int rank = thresholds.getSeverity(findingCounter);

                        // This is read before the severity check, so it runs for every matching
                        // row even when no result is made.
                        int instancesCount = getInstancesCountFromRawData(row);
                        
                        //Means that we are in a 'none' threshold, no finding result should we created.
                        if (FindingsConsts.NO_SEVERITY != rank) {
                            // The context ID is kept as a string hash here; some other definitions
                            // parse it into a numeric method id.
                            String methodHashCode = row.getFieldValue("CONTEXT_ID").toString();
                            String methodName = row.getFieldValue("CONTEXT_NAME").toString();

                            String activityType = row.getFieldValue("TXT_PARAM").toString();
                            
                            SingularFindingResult findingResult = new SingularFindingResult(this);
                            findingResult.setFindingCounter(findingCounter);
                            findingResult.setFindingSeverity(rank);
                            findingResult.setMethodHash(methodHashCode);
                            findingResult.setMethodName(methodName);
                            findingResult.setInstancesCount(instancesCount);

                            // An empty TXT_PARAM leaves the result's text parameter unset.
                            if (!activityType.equals("") && activityType != null) {
                                findingResult.setTxtParameter(activityType);
                            }
                            
                            findingResultList.add(findingResult);
                            FpLogger.getLogger().fine("Adding finding " + getName() + " for method " + methodName + " with rank " + rank);
                            
                            //In case we have topn results limitation, and we reached the limit, break.
                            findingResultsCounter++;
                            // Only rows that produced a result are counted, so unrated rows never
                            // use up the limit. With a limit of 2, the loop for this query stops
                            // right after the second result is added.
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
        // The returned list is never null; it is empty when the map, every query list or every row
        // was skipped.
        return findingResultList;
    }
}
