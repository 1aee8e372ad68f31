/*
 * Builds findings from the "findings-request1" rows with FINDING_ID 3, taking PERCENTAGE as the
 * value ranked by a ThreeColorThreshold. Each ranked row yields a result with CONTEXT_ID as the
 * method hash, CONTEXT_NAME as the name and a method id of -1. When a top N limit is configured,
 * only the first getResultsPerFinding() ranked rows in list order are kept, so the query's row
 * order decides which ones survive. initThresholds must run before evaluate.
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

public class ExcessiveCPUUsageFindingDefinition extends
		AbstractFindingDefinition {

	private static final String MAIN_QUERY = "findings-request1";

	@SuppressWarnings("unchecked")
	@Override
	public List<SingularFindingResult> evaluate(
			Map<String, List<FindingRawDataInterface>> rawDataMap) {
		List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
		// Counts only rows that produced a result, so unranked rows do not use up the top N
		// allowance.
		int resultsCounter = 0;

		if (null != rawDataMap) {
			List<FindingRawDataInterface> rawDataList = rawDataMap
					.get(MAIN_QUERY);
			if (null != rawDataList) {
				FpLogger.getLogger().fine(
						"Finding " + getName()
								+ ": got list of raw data objects for evaluation of size "
								+ rawDataList.size());

				for (FindingRawDataInterface row : rawDataList) {
					int findingID = Integer.parseInt(row.getFieldValue(
							"FINDING_ID").toString());
					if (findingID == 3) {
						// Check if top N limit exceeded.
						if (hasTopNResultsLimitation()) {
							// Checked before the next matching row is parsed. With a limit of 2,
							// the loop adds two results and breaks on the third matching row; a
							// limit of 0 breaks on the first matching row and returns an empty
							// list.
							if (resultsCounter >= getResultsPerFinding()) {
								break;
							}
						}

						final double cpuAvgPercent = Double.parseDouble(row
								.getFieldValue("PERCENTAGE").toString());
						AbsoluteCounter findingCounter = new AbsoluteCounter(
								cpuAvgPercent, thresholds);

						FpLogger.getLogger().fine(
								"Excessive CPU Usage is " + cpuAvgPercent);

						int rank = thresholds.getSeverity(findingCounter);
						if (FindingsConsts.NO_SEVERITY != rank) {
							final String instanceId = row.getFieldValue(
									"CONTEXT_ID").toString();
							final String jvmName = row.getFieldValue(
									"CONTEXT_NAME").toString();

							SingularFindingResult findingResult = new SingularFindingResult(
									this);
							findingResult.setFindingCounter(findingCounter);
							findingResult.setFindingSeverity(rank);
							// Other definitions parse CONTEXT_ID into the method id, but here it
							// stays a string in the hash. It is therefore never parsed as a
							// number, so a non-numeric id cannot throw.
							findingResult.setMethodId(-1);
							findingResult.setMethodHash(instanceId);
							findingResult.setMethodName(jvmName);
							findingResultList.add(findingResult);

							resultsCounter++;

							FpLogger.getLogger().fine(
									"Adding finding " + getName() + " for jvm "
											+ jvmName + " with rank " + rank);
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
								+ MAIN_QUERY);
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

	@Override
	public void initThresholds(Element fndConfElement) throws Exception {
		thresholds = new ThreeColorThreshold();
		// Initialize thresholds.
		Element thresholdsElement = fndConfElement.getChild("thresholds");
		thresholds.initialize(thresholdsElement);
	}
}
