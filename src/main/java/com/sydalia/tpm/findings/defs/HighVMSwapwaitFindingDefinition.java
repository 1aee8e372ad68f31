/*
 * Ranks CPU swap-wait percentages from every query named by getQueriesNamesList, keeping rows
 * whose FINDING_ID is 2. Each row's PERCENTAGE goes into an AbsoluteCounter ranked by a
 * ThreeColorThreshold. Ranked rows become results keyed by CONTEXT_ID and CONTEXT_NAME and tagged
 * with the text parameter "CPU_SWAPWAIT_SUM_PERCENT". The counters and the top N limit reset for
 * each query, so each query contributes its own quota. initThresholds must run before evaluate.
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

public class HighVMSwapwaitFindingDefinition extends AbstractFindingDefinition {

	@Override
	public void initThresholds(Element fndConfElement) throws Exception {
		thresholds = new ThreeColorThreshold();
		// Initialize thresholds.
		Element thresholdsElement = fndConfElement.getChild("thresholds");
		thresholds.initialize(thresholdsElement);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<SingularFindingResult> evaluate(
			Map<String, List<FindingRawDataInterface>> rawDataMap) {
		List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();

		if (null != rawDataMap) {
			List<String> queriesNamesList = getQueriesNamesList();
			for (String queryName : queriesNamesList) {
				List<FindingRawDataInterface> rawDataList = rawDataMap
						.get(queryName);
				if (null != rawDataList) {
					FpLogger.getLogger().fine(
							"Finding " + getName()
									+ ": got list of raw data objects for evaluation of size "
									+ rawDataList.size());

					// Both counters are per query, so a limit of 5 with two queries can return up
					// to 10 results.
					int findingResultsCounter = 0;
					int instancesCount = 0;
					
					for (FindingRawDataInterface row : rawDataList) {
						final int findingID = Integer.parseInt(row.getFieldValue(
								"FINDING_ID").toString());
						if (findingID == 2) {
							final double swapWaitTimePercent = Double
									.parseDouble(row.getFieldValue("PERCENTAGE")
											.toString());
							FpLogger.getLogger().fine(
									"CPU Swapwait Percent is "
											+ swapWaitTimePercent);
							// Counts every matching row seen so far in this query, ranked or not,
							// so the value stored on a result is its position among the matching
							// rows. For example, if the first two matching rows are unranked and
							// the third is ranked, that result gets 3.
							instancesCount++;
							
							AbsoluteCounter findingCounter = new AbsoluteCounter(
									swapWaitTimePercent, thresholds);
							int rank = thresholds.getSeverity(findingCounter);

							if (FindingsConsts.NO_SEVERITY != rank) {
								final String methodName = row.getFieldValue(
										"CONTEXT_NAME").toString();
								// CONTEXT_ID is parsed with Long.parseLong and stored as the
								// method id, so it must be a whole number.
								final long methodHashCode = Long
										.parseLong(row.getFieldValue("CONTEXT_ID")
												.toString());

								SingularFindingResult findingResult = new SingularFindingResult(
										this);
								findingResult.setFindingCounter(findingCounter);
								findingResult.setFindingSeverity(rank);
								findingResult.setMethodName(methodName);
								findingResult.setMethodId(methodHashCode);
								findingResult.setInstancesCount(instancesCount);
								findingResult.setTxtParameter("CPU_SWAPWAIT_SUM_PERCENT");
								findingResultList.add(findingResult);

								FpLogger.getLogger().fine(
										"Adding finding " + getName()
										+ " for application" + " with rank "
										+ rank);
								

								findingResultsCounter++;
								
								// Check if top N limit exceeded.
								if (hasTopNResultsLimitation()) {
									// Checked right after each added result with an equality test,
									// so the loop stops as soon as this query's results reach the
									// limit. The break leaves only the row loop, and the next
									// query still runs.
									if (findingResultsCounter == getResultsPerFinding()) {
										break;
									}
								}
							} else {
								FpLogger.getLogger()
										.fine("No rank was assigned - skipping the raw data element.");
							}
						}
					}
				} else {
					FpLogger.getLogger().fine(
							"Finding " + getName()
									+ ": received null result for query "
									+ queryName);
				}
			}
		} else {
			FpLogger.getLogger().fine(
					"Finding " + getName() + ": received null raw data map");
		}

		FpLogger.getLogger().fine(
				"Finding " + getName()
						+ ": returning results list of size "
						+ findingResultList.size());
		return findingResultList;
	}
}
