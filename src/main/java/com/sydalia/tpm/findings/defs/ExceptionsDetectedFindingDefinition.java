/*
 * Reports at most one finding, taken from the "findings-request1" rows whose FINDING_ID is 14.
 * Each such row's TXT_PARAM is read as a boolean, wrapped in a BooleanCounter and ranked by the
 * BooleanThreshold set up in initThresholds. The first row that gets a severity is turned into a
 * result, and the scan stops there. initThresholds must run first so that thresholds is set.
 */
package com.sydalia.tpm.findings.defs;

import com.sydalia.tpm.findings.FindingRawDataInterface;
import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.SingularFindingResult;
import com.sydalia.tpm.findings.counters.BooleanCounter;
import com.sydalia.tpm.findings.thresholds.BooleanThreshold;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class ExceptionsDetectedFindingDefinition extends
		AbstractInformativeFindingDefinition {

	private static final String MAIN_QUERY = "findings-request1";

	@Override
	public void initThresholds(Element fndConfElement) throws Exception {
		// The boolean threshold type matches the BooleanCounter that evaluate builds from
		// TXT_PARAM.
		thresholds = new BooleanThreshold();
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
			List<FindingRawDataInterface> rawDataList = rawDataMap
					.get(MAIN_QUERY);
			if (null != rawDataList) {
				FpLogger.getLogger().fine(
						"Finding " + getName()
								+ ": got list of raw data objects for evaluation of size "
								+ rawDataList.size());

				// It is declared outside the loop but reassigned for every matching row before it
				// is used.
				int severity;

				for (FindingRawDataInterface row : rawDataList) {
					int findingID = Integer.parseInt(row.getFieldValue(
							"FINDING_ID").toString());
					// Rows with any other FINDING_ID are skipped without parsing their other
					// fields, so the query can carry rows meant for other findings.
					if (findingID == 14) {
						// Boolean.parseBoolean never throws: only "true", in any letter case,
						// gives true, so "yes", "1" or an empty string all count as false.
						boolean isExceptionExist = Boolean.parseBoolean(row
								.getFieldValue("TXT_PARAM").toString());
						BooleanCounter findingCounter = new BooleanCounter(
								isExceptionExist);
						FpLogger.getLogger().fine(
								"isExceptionExist value = " + isExceptionExist);
						severity = thresholds.getSeverity(findingCounter);

						int instancesCount = getInstancesCountFromRawData(row);
						if (FindingsConsts.NO_SEVERITY != severity) {
							String methodName = row
									.getFieldValue("CONTEXT_NAME").toString();

							SingularFindingResult findingResult = new SingularFindingResult(
									this);
							findingResult.setMethodName(methodName);
							findingResult.setFindingCounter(findingCounter);
							findingResult.setFindingSeverity(severity);
							findingResult.setInstancesCount(instancesCount);
							findingResultList.add(findingResult);

							FpLogger.getLogger().fine(
									"Added finding " + getName()
											+ " with severity " + severity);
							// Leaves the loop after the first ranked row, so the returned list
							// holds zero or one result. Later rows are not examined, even if they
							// would rank higher.
							break;
						} else {
							FpLogger.getLogger()
									.fine("No severity was assigned - skipping the raw data element.");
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
}
