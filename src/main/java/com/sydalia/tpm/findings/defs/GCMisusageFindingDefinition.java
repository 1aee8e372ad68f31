/*
 * Ranks rows of the "findings-gcMisusage" query by their GC_INVOCS_COUNT through a
 * ThreeColorThreshold, without filtering on FINDING_ID. Each ranked row becomes a result named by
 * CONTEXT_NAME and identified by the METHOD_HASH string, with the row's instance count attached. A
 * configured top N limit keeps only the first getResultsPerFinding() ranked rows in list order.
 * initThresholds must run before evaluate so that thresholds is set.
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

public class GCMisusageFindingDefinition extends AbstractFindingDefinition {

	private static final String MAIN_QUERY = "findings-gcMisusage";

	@SuppressWarnings("unchecked")
	@Override
	public List<SingularFindingResult> evaluate(
			Map<String, List<FindingRawDataInterface>> rawDataMap) {
		List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
		// Incremented only when a result is added, so rows below every threshold do not count
		// toward the limit.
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
					// Check if top N limit exceeded.
					if (hasTopNResultsLimitation()) {
						// The check runs at the top of each iteration, before any parsing. With a
						// limit of 3, the first row reached after three results ends the loop
						// without being read, so a malformed row past the limit cannot throw.
						if (resultsCounter >= getResultsPerFinding()) {
							break;
						}
					}
					// The count is parsed as a double, so both "12" and "12.0" are accepted. A
					// non-numeric value throws and aborts the whole evaluation.
					final double numOfGCcalles = Double.parseDouble(row
							.getFieldValue("GC_INVOCS_COUNT").toString());
					final AbsoluteCounter findingCounter = new AbsoluteCounter(
							numOfGCcalles, thresholds);

					final int instancesCount = getInstancesCountFromRawData(row);
					FpLogger.getLogger().fine(
							"Number of explicit GC calles is " + numOfGCcalles);

					int rank = thresholds.getSeverity(findingCounter);
					if (FindingsConsts.NO_SEVERITY != rank) {
						// Extract relevant info from raw data and set finding
						// result.
						String nodeName = row.getFieldValue("CONTEXT_NAME")
								.toString();
						// METHOD_HASH is kept as a string, and no method id is set on this result.
						String nodeHash = row.getFieldValue("METHOD_HASH")
								.toString();
						SingularFindingResult findingResult = new SingularFindingResult(
								this);
						findingResult.setFindingCounter(findingCounter);
						findingResult.setFindingSeverity(rank);
						findingResult.setMethodName(nodeName);
						findingResult.setMethodHash(nodeHash);
						findingResult.setInstancesCount(instancesCount);
						findingResultList.add(findingResult);

						resultsCounter++;

						FpLogger.getLogger().fine(
								"Adding finding " + getName()
										+ " for selected node " + nodeName
										+ " with rank " + rank);
					} else {
						FpLogger.getLogger()
								.fine("No rank was assigned - skipping the raw data element.");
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
