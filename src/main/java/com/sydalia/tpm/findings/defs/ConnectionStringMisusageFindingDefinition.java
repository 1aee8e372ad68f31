/*
 * Turns rows of the "dn-findings-request1" query into severity-ranked findings. evaluate reads
 * each row's PERCENTAGE as a number, wraps it in an AbsoluteCounter bound to the thresholds, and
 * asks those thresholds for a severity. Rows that get a severity become a SingularFindingResult
 * named after CONTEXT_NAME. initThresholds must run before evaluate, because evaluate reads the
 * thresholds field that initThresholds assigns.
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

public class ConnectionStringMisusageFindingDefinition extends
		AbstractFindingDefinition {

	private static final String MAIN_QUERY = "dn-findings-request1";

	@SuppressWarnings("unchecked")
	@Override
	public List<SingularFindingResult> evaluate(
			Map<String, List<FindingRawDataInterface>> rawDataMap) {
		// This list is returned even when the map or the query result is null, so callers get an
		// empty list rather than null.
		List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();

		if (null != rawDataMap) {
			List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);
			if (null != rawDataList) {
				FpLogger.getLogger().fine(
						"Finding " + getName()
								+ ": got list of raw data objects for evaluation of size "
								+ rawDataList.size());

				for (FindingRawDataInterface row : rawDataList) {

					// PERCENTAGE is parsed with Double.parseDouble, so a non-numeric value throws
					// NumberFormatException and ends the whole evaluation, not just this row.
					double numOfConnectionStrings = Double.parseDouble(row
							.getFieldValue("PERCENTAGE").toString());
					int instancesCount = getInstancesCountFromRawData(row);
					
					AbsoluteCounter findingCounter = new AbsoluteCounter(
							numOfConnectionStrings, thresholds);

					FpLogger.getLogger().fine(
							"Number of Connection Strings: "
									+ (numOfConnectionStrings));

					// The counter carries the same thresholds, but the severity comes from
					// thresholds.getSeverity, and rows ranked NO_SEVERITY produce no result. Every
					// row of the query is considered, because no top N limit applies here.
					int rank = thresholds.getSeverity(findingCounter);
					if (FindingsConsts.NO_SEVERITY != rank) {
						// Extract relevant info from raw data and set finding
						// result.
						String nodeName = row.getFieldValue("CONTEXT_NAME")
								.toString();
						
						SingularFindingResult findingResult = new SingularFindingResult(
								this);
						findingResult.setFindingCounter(findingCounter);
						findingResult.setFindingSeverity(rank);
						findingResult.setMethodName(nodeName);
						findingResult.setInstancesCount(instancesCount);
						findingResultList.add(findingResult);

						FpLogger.getLogger()
								.fine("Adding finding " + getName()
										+ " for node " + nodeName
										+ " with rank " + rank);
					} else {
						FpLogger.getLogger().fine(
								"No rank was assigned - skipping the raw data element.");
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
		// A fresh ThreeColorThreshold replaces any earlier one and is configured from the
		// "thresholds" child of the finding's JDOM element.
		thresholds = new ThreeColorThreshold();
		// Initialize thresholds.
		Element thresholdsElement = fndConfElement.getChild("thresholds");
		thresholds.initialize(thresholdsElement);
	}
}
