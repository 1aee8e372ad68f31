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

/**
 * The slow entry point finding definition.
 */
public class SlowEntryPointFindingDefinition extends AbstractFindingDefinition {

	//Query name for Slow Entry point Finding
	private static final String MAIN_QUERY = "findings-request1";

	/**
	 * Initialize thresholds for this finding, based on the configuration element configuration element
	 *
	 * @param fndConfElement configuration element
	 * @throws Exception if arises
	 */
	@Override
	public void initThresholds(Element fndConfElement) throws Exception {
		// Each call replaces any thresholds from an earlier call; nothing is merged.
		thresholds = new ThreeColorThreshold();

		Element thresholdsElement = fndConfElement.getChild("thresholds");
		thresholds.initialize(thresholdsElement);
	}

	/**
	 * Evaluate results, accord to thresholds.
	 *
	 * @param rawDataMap raw data map
	 * @return results list
	 */
	@Override
	public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap) {
		List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
		int resultsCounter = 0;

		if (rawDataMap != null) {
			List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);

			if (rawDataList != null) {
				FpLogger.getLogger().fine("Finding " + getName() + ": got list of raw data objects for evaluation of size " + rawDataList.size());

				// Go over all list elements and calculate the finding counter.
				// according to this counter, calculate the rank for each raw data element
				// which we will use as the results severity.
				for (FindingRawDataInterface row : rawDataList) {
					int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());

					// Rows carrying any other finding id are ignored and do not count toward the
					// limit.
					if (findingID == 16) {

						// Check if the number of results per finding was reached (if such a limit was defined)
						// and stop the evaluation at this point.
						if (hasTopNResultsLimitation() && (resultsCounter >= getResultsPerFinding())) {
							break;
						}

						// The PERCENTAGE column here carries the average service time, treated as
						// an absolute value.
						double entryPointServiceTimeAvg = Double.parseDouble(row.getFieldValue("PERCENTAGE").toString());

						int instancesCount = getInstancesCountFromRawData(row);

						AbsoluteCounter findingCounter = new AbsoluteCounter(entryPointServiceTimeAvg, thresholds);

						FpLogger.getLogger().fine("Entry Point Service Time is " + entryPointServiceTimeAvg);

						int rank = thresholds.getSeverity(findingCounter);

						// -1 means no rank was assigned
						if (FindingsConsts.NO_SEVERITY != rank) {
							// Unlike the other definitions, CONTEXT_ID is parsed as a long and
							// stored as a method id; a non-numeric id throws and aborts
							// evaluation.
							long methodContextCode = Long.parseLong(row.getFieldValue("CONTEXT_ID").toString());
							String methodName = row.getFieldValue("CONTEXT_NAME").toString();

							SingularFindingResult findingResult = new SingularFindingResult(this);
							findingResult.setFindingCounter(findingCounter);
							findingResult.setFindingSeverity(rank);
							findingResult.setMethodId(methodContextCode);
							findingResult.setMethodName(methodName);
							findingResult.setInstancesCount(instancesCount);
							findingResultList.add(findingResult);
							resultsCounter++;

							FpLogger.getLogger().fine("Adding finding " + getName() + " for method " + methodName);

						} else {
							FpLogger.getLogger().fine("No rank was assigned - skipping the raw data element.");
						}
					}
				}
			} else {
				FpLogger.getLogger().fine("Finding " + getName() + ": received null result for query " + MAIN_QUERY);
			}
		} else {
			FpLogger.getLogger().fine("Finding " + getName() + ": received null raw data map");
		}

		FpLogger.getLogger().fine("Finding " + getName() + ": returning results list of size " + findingResultList.size());
		return findingResultList;
	}

}
