/*
 * Turns rows of findings-request1 with FINDING_ID 30 into entry-point balance findings. Each row's
 * ratio and its max and min average service times go into a DivisionAbsoluteCounter. The
 * three-color thresholds built by initThresholds grade that counter. At most one result is kept
 * per method name, and the count is capped when a top-N limit is set. initThresholds must run
 * before evaluate.
 */
package com.sydalia.tpm.findings.defs;

import com.sydalia.tpm.findings.FindingRawDataInterface;
import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.SingularFindingResult;
import com.sydalia.tpm.findings.counters.DivisionAbsoluteCounter;
import com.sydalia.tpm.findings.thresholds.ThreeColorThreshold;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class UnbalancedEntryPointFindingDefinition extends AbstractFindingDefinition {
	
	private static final String MAIN_QUERY = "findings-request1";
	
	@Override
	public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap) {
		List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
		// Incremented only when a result is added, so duplicates and ungraded rows never consume
		// the top-N quota.
		int resultsCounter = 0;
		if (rawDataMap != null) {
			List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);
			if (rawDataList != null) {
				FpLogger.getLogger().fine("Finding "+getName()+": got list of raw data objects for evaluation of size "+rawDataList.size());
				// Holds the method names already reported, so the first graded row for a name in
				// list order wins and later rows for it are dropped.
				Set<String> findingResultsMethodsSet = new HashSet<String>(getResultsPerFinding());
				for (FindingRawDataInterface row : rawDataList) {
					int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
					if (findingID != 30) {
						continue;
					}
					if (hasTopNResultsLimitation()) {
						if (resultsCounter >= getResultsPerFinding()) {
							break;
						}
					}
					// The ratio is taken as the row gives it in PERCENTAGE and is not recomputed
					// from the two service times read below. The counter receives all three
					// values.
					double entryPointBalance = Double.parseDouble(row.getFieldValue("PERCENTAGE").toString());
					double maxAvgServiceTime = Double.parseDouble(row.getFieldValue("PERCENTAGE_NOMINATOR").toString());
					double minAvgServiceTime = Double.parseDouble(row.getFieldValue("PERCENTAGE_DENOMINATOR").toString());
					// The instance count is read for every matching row, before its severity is
					// known.
					int instancesCount = getInstancesCountFromRawData(row);
					DivisionAbsoluteCounter counter = new DivisionAbsoluteCounter(maxAvgServiceTime, minAvgServiceTime, entryPointBalance, thresholds);
					FpLogger.getLogger().fine("Entry Point max(avg_service_time)/min(avg_service_time) is "+entryPointBalance);
					int severity = thresholds.getSeverity(counter);
					if (FindingsConsts.NO_SEVERITY != severity) {
						// Unlike the GC finding, CONTEXT_ID must parse as a long here, or
						// NumberFormatException ends the evaluation.
						long methodContextCode = Long.parseLong(row.getFieldValue("CONTEXT_ID").toString());
						String methodName = row.getFieldValue("CONTEXT_NAME").toString();
						// A name enters the set only when a result is added. So if the first row
						// for a method gets no severity, a later graded row for the same method is
						// still reported.
						if (!findingResultsMethodsSet.contains(methodName)) {
							SingularFindingResult findingResult = new SingularFindingResult(this);
							findingResult.setFindingCounter(counter);
							findingResult.setFindingSeverity(severity);
							findingResult.setMethodId(methodContextCode);
							findingResult.setMethodName(methodName);
							findingResult.setInstancesCount(instancesCount);
							findingResultList.add(findingResult);
							findingResultsMethodsSet.add(methodName);
							resultsCounter++;
							FpLogger.getLogger().fine("Adding finding "+getName() +" for method "+methodName+" with severity "+severity);
						}
					} else {
					FpLogger.getLogger().fine("No rank was assigned - skipping the raw data element.");
				}
			}
		} else {
				FpLogger.getLogger().fine("Finding "+getName()+": received null result for query "+MAIN_QUERY);
			}
		} else {
			FpLogger.getLogger().fine("Finding "+getName()+": received null raw data map");	
		}
		FpLogger.getLogger().fine("Finding "+getName()+": returning results list of size "+findingResultList.size());
		return findingResultList;
	}

	@Override
	public void initThresholds(Element fndConfElement) throws Exception {
		thresholds = new ThreeColorThreshold();
		Element thresholdsElement = fndConfElement.getChild("thresholds");
		thresholds.initialize(thresholdsElement);
	}

}
