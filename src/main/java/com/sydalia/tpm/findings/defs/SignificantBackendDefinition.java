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

/**
 * The significant backend finding definition.
 */
public class SignificantBackendDefinition extends AbstractInformativeFindingDefinition {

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

		// A missing thresholds child gives null here, and what initialize does with null decides
		// whether that fails.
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

		// A null map yields an empty list rather than an exception.
		if (rawDataMap != null) {
			List<String> queriesNamesList = getQueriesNamesList();

			// Every configured query is scanned, but the result counter is reset per query, so a
			// limit applies to each query list separately.
			for (String queryName : queriesNamesList) {

				List<FindingRawDataInterface> rawDataList = rawDataMap.get(queryName);

				if (rawDataList != null) {
					FpLogger.getLogger().fine("Finding " + getName() + ": got list of raw data objects for evaluation of size " + rawDataList.size());

					int findingResultsCounter = 0;

					// Go over all list elements and calculate the finding counter.
					// according to this counter, calculate the rank for each raw data element
					// which we will use as the results severity.
					for (FindingRawDataInterface row : rawDataList) {
						// A missing FINDING_ID field or non-numeric text throws and aborts the
						// whole evaluation, not just this row.
						int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());

						// Rows carrying any other finding id are ignored without logging.
						if (findingID == 43) {
							double invocationContributionPercent = Double.parseDouble(row.getFieldValue("PERCENTAGE").toString());

							double entryPointContribution = Double.parseDouble(row.getFieldValue("PERCENTAGE_NOMINATOR").toString());
							double instanceContribution = Double.parseDouble(row.getFieldValue("PERCENTAGE_DENOMINATOR").toString());

							PercentageCounter findingCounter = new PercentageCounter(entryPointContribution, instanceContribution, thresholds);

							FpLogger.getLogger().fine("Invocation Contribution Percent is " + invocationContributionPercent);

							// The rank only gates whether a result is kept; it is not stored on
							// the result.
							int rank = thresholds.getSeverity(findingCounter);

							// -1 means no rank was assigned
							if (FindingsConsts.NO_SEVERITY != rank) {
								String methodHashCode = row.getFieldValue("CONTEXT_ID").toString();
								String methodName = row.getFieldValue("CONTEXT_NAME").toString();

								SingularFindingResult findingResult = new SingularFindingResult(this);
								findingResult.setFindingCounter(findingCounter);
								// Informative findings get a fixed severity rather than the computed rank.
								findingResult.setFindingSeverity(FindingsConsts.BLUE_SEVERITY);
								findingResult.setMethodHash(methodHashCode);
								findingResult.setMethodName(methodName);
								findingResultList.add(findingResult);

								FpLogger.getLogger().fine("Adding finding " + getName() + " for method " + methodName + " with rank " + rank);

								findingResultsCounter++;

								// Check if the number of results per finding was reached (if such a limit was defined)
								// and stop the evaluation at this point.
								if (hasTopNResultsLimitation() && (findingResultsCounter == getResultsPerFinding())) {
									break;
								}

							} else {
								FpLogger.getLogger().fine("No rank was assigned - skipping the raw data element.");
							}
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
		return findingResultList;
	}

}
