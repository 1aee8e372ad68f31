/*
 * Builds slow-transaction findings from the single "findings-request1" row list, keeping rows
 * whose FINDING_ID is 1. Each row yields two counters: a constrained one, built from a computed
 * percentage and the raw entry-point value, that is used only to pick the severity, and a plain
 * PercentageCounter that is stored on the result. Results are de-duplicated by method name and
 * capped by the inherited top-N setting. initThresholds must run before evaluate so the shared
 * thresholds field holds the constrained threshold type.
 */
package com.sydalia.tpm.findings.defs;

import com.sydalia.tpm.findings.FindingRawDataInterface;
import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.SingularFindingResult;
import com.sydalia.tpm.findings.counters.MinTimeConstraintedPercentageCounter;
import com.sydalia.tpm.findings.counters.PercentageCounter;
import com.sydalia.tpm.findings.thresholds.ThreeColorWithMinTimeConstraintThreshold;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class SlowTransactionFindingDefinition extends AbstractFindingDefinition {
        
    /**
     * Only this key of the raw data map is read; any other query lists in the map are ignored.
     */
    private static final String MAIN_QUERY = "findings-request1";
    
    @Override
    public void initThresholds(Element fndConfElement) throws Exception {
        thresholds = new ThreeColorWithMinTimeConstraintThreshold();
        Element thresholdsElement = fndConfElement.getChild("thresholds");
        thresholds.initialize(thresholdsElement);
    }

    @Override
    public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap) {
        List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
        // This counts added results across the whole call, since only one row list is processed.
        int resultsCounter = 0;
        
        if (rawDataMap != null) {
            List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);
            
            if (rawDataList != null) {
                FpLogger.getLogger().fine("Finding " + getName() + ": got list of raw data objects for evaluation of size " + rawDataList.size());
                // Holds the method names already reported, with the per-finding result limit as
                // its initial capacity. The first qualifying row for a name wins; later rows with
                // the same name are dropped and do not count toward the limit.
                Set<String> findingResultsMethodsSet = new HashSet<String>(getResultsPerFinding());
                for (FindingRawDataInterface row : rawDataList) {
                    int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
                    //have to verify that the finding ID from the RAW data is the same as the finding definition current ID
                    //because it may be a query that evaluates more then 1 finding
                    if (findingID != 1)
                        continue;
                    
                    // The limit is checked before any parsing, so once it is reached the loop ends
                    // without reading the remaining rows. For example, with a limit of 5, the
                    // sixth matching row finds resultsCounter at 5 and breaks.
                    if (hasTopNResultsLimitation() && resultsCounter >= getResultsPerFinding())
                        break;

                    // This value is only logged and takes no part in the rating.
                    double invocationContributionPercent = Double.parseDouble(row.getFieldValue("PERCENTAGE").toString());
                    double entryPointContribution = Double.parseDouble(row.getFieldValue("PERCENTAGE_NOMINATOR").toString());
                    double instanceContribution = Double.parseDouble(row.getFieldValue("PERCENTAGE_DENOMINATOR").toString());
                    
                    int instancesCount = getInstancesCountFromRawData(row);
                    
                    // This is the entry-point value as a percentage of the instance value; for
                    // example, 30 over 120 gives 25.0. Both operands are doubles, so a zero
                    // denominator yields infinity or NaN instead of an exception.
                    double contributionPct = ( entryPointContribution / instanceContribution ) * 100;
                    // The constrained counter receives both the computed percentage and the raw
                    // nominator, so the threshold can judge the share and the absolute value
                    // together.
                    MinTimeConstraintedPercentageCounter constraintedCounter = new MinTimeConstraintedPercentageCounter(contributionPct, entryPointContribution);
                    PercentageCounter nonConstraintedCounter = new PercentageCounter(entryPointContribution, instanceContribution, thresholds);
                    FpLogger.getLogger().fine("Invocation Contribution Percent is " + invocationContributionPercent);
                    
                    // The severity is decided by the constrained counter, while the result stores
                    // the unconstrained counter built above.
                    int severity = thresholds.getSeverity(constraintedCounter);
                                        
                    if (FindingsConsts.NO_SEVERITY != severity) {
                        // CONTEXT_ID is parsed as a long and stored as the method id; a
                        // non-numeric value throws and ends the evaluation.
                        long methodContextCode = Long.parseLong(row.getFieldValue("CONTEXT_ID").toString());
                        String methodName = row.getFieldValue("CONTEXT_NAME").toString();
                        
                        if (!findingResultsMethodsSet.contains(methodName)) {
                            SingularFindingResult findingResult = new SingularFindingResult(this);
                            findingResult.setFindingCounter(nonConstraintedCounter);
                            findingResult.setFindingSeverity(severity);
                            findingResult.setMethodId(methodContextCode);
                            findingResult.setMethodName(methodName);
                            findingResult.setInstancesCount(instancesCount);

                            findingResultList.add(findingResult);
                            findingResultsMethodsSet.add(methodName);
                            
                            // This is incremented only for newly added methods, so duplicate and
                            // unrated rows leave the limit untouched.
                            resultsCounter++;
                            
                            FpLogger.getLogger().fine("Adding finding " + getName() + " for method " + methodName + " with severity " + severity);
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
