package com.sydalia.tpm.findings.defs;

import com.sydalia.tpm.findings.FindingRawDataInterface;
import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.SingularFindingResult;
import com.sydalia.tpm.findings.counters.PercentageCounter;
import com.sydalia.tpm.findings.thresholds.ThreeColorThreshold;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * The slow external method transaction finding definition.
 */
public class SlowExternalMethodTransactionFindingDefinition extends AbstractFindingDefinition {

	//Query name for Slow External Method Finding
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

		if (rawDataMap != null) {
			List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);

			if (rawDataList != null) {
				FpLogger.getLogger().fine("Finding " + getName() + ": got list of raw data objects for evaluation of size " + rawDataList.size());

				int findingResultsCounter = 0;

				// Capacity is only a sizing hint; it does not limit how many names the set holds.
				Set<String> findingResultsMethodsSet = new HashSet<String>(getResultsPerFinding());

				// Go over all list elements and calculate the finding counter.
				// according to this counter, calculate the rank for each raw data element
				// which we will use as the results severity.
				for (FindingRawDataInterface row : rawDataList) {
					int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());

					// Rows carrying any other finding id are ignored without logging.
					if (findingID == 8) {
						// Read only for logging; the counter is built from the numerator and
						// denominator below.
						double invocationContributionPercent = Double.parseDouble(row.getFieldValue("PERCENTAGE").toString());

						double entryPointContribution = Double.parseDouble(row.getFieldValue("PERCENTAGE_NOMINATOR").toString());
						double instanceContribution = Double.parseDouble(row.getFieldValue("PERCENTAGE_DENOMINATOR").toString());

						PercentageCounter findingCounter = new PercentageCounter(entryPointContribution, instanceContribution, thresholds);

						int instancesCount = getInstancesCountFromRawData(row);

						FpLogger.getLogger().fine("Invocation Contribution Percent is " + invocationContributionPercent);

						int rank = thresholds.getSeverity(findingCounter);

						// -1 means no rank was assigned
						if (FindingsConsts.NO_SEVERITY != rank) {
							String methodHashCode = row.getFieldValue("CONTEXT_ID").toString();
							String methodName = row.getFieldValue("CONTEXT_NAME").toString();
							String methodType = row.getFieldValue("TXT_PARAM").toString();

							// Deduplicates by name only, so rows with the same name but a
							// different CONTEXT_ID or TXT_PARAM are dropped and do not count
							// toward the limit.
							if (!findingResultsMethodsSet.contains(methodName)) {
								SingularFindingResult findingResult = new SingularFindingResult(this);
								findingResult.setFindingCounter(findingCounter);
								findingResult.setFindingSeverity(rank);
								findingResult.setMethodHash(methodHashCode);
								findingResult.setMethodName(methodName);
								findingResult.setTxtParameter(methodType);
								findingResult.setInstancesCount(instancesCount);
								findingResultList.add(findingResult);

								findingResultsMethodsSet.add(methodName);

								FpLogger.getLogger().fine("Adding finding " + getName() + " for method " + methodName + " with rank " + rank);

								findingResultsCounter++;

								// Check if the number of results per finding was reached (if such a limit was defined)
								// and stop the evaluation at this point.
								if (hasTopNResultsLimitation() && (findingResultsCounter == getResultsPerFinding())) {
									break;
								}
							}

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
