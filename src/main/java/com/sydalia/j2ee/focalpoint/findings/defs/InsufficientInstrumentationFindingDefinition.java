/*
 * Scans the "findings-request1" rows for an insufficient-instrumentation row (finding id 12) and
 * reports at most a single informative finding for it. initThresholds installs a
 * CustomInsufficientInstrumThreshold built from the "thresholds" child, and must run first.
 * evaluate then uses that threshold to grade a counter built from the row's work-time percentage
 * and total service time.
 */
package com.sydalia.j2ee.focalpoint.findings.defs;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.FindingRawDataInterface;
import com.sydalia.j2ee.focalpoint.findings.FindingsConsts;
import com.sydalia.j2ee.focalpoint.findings.SingularFindingResult;
import com.sydalia.j2ee.focalpoint.findings.counters.MinTimeConstraintedPercentageCounter;
import com.sydalia.j2ee.focalpoint.findings.thresholds.CustomInsufficientInstrumThreshold;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class InsufficientInstrumentationFindingDefinition extends AbstractInformativeFindingDefinition {

	private static final String MAIN_QUERY = "findings-request1";

	@Override
	public void initThresholds(Element fndConfElement) throws Exception {
		thresholds = new CustomInsufficientInstrumThreshold();
		Element thresholdsElement = fndConfElement.getChild("thresholds");
		thresholds.initialize(thresholdsElement);
	}

	@Override
	public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap) {
		List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
		if (rawDataMap != null) {
			List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);
			if (rawDataList != null) {
				FpLogger.getLogger().fine("Finding " + getName()
						+ ": got list of raw data objects for evaluation of size " + rawDataList.size());
				for (FindingRawDataInterface row : rawDataList) {
					int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
					// Rows of other finding ids in the shared query result are ignored.
					if (findingID == 12) {
						// PERCENTAGE holds the context's share of work time in percent and
						// PERCENTAGE_DENOMINATOR the total service time; the counter receives
						// both, and the threshold grades that counter.
						double workTimePct = Double.parseDouble(row.getFieldValue("PERCENTAGE").toString());
						double serviceTimeTotal = Double
								.parseDouble(row.getFieldValue("PERCENTAGE_DENOMINATOR").toString());
						MinTimeConstraintedPercentageCounter findingCounter = new MinTimeConstraintedPercentageCounter(
								workTimePct, serviceTimeTotal);
						FpLogger.getLogger().fine("Current context work time contribution is: " + workTimePct + "% ,"
								+ "total service time is: " + serviceTimeTotal);
						int severity = thresholds.getSeverity(findingCounter);
						// Read for every matching row, including rows that end up with no
						// severity.
						int instancesCount = getInstancesCountFromRawData(row);
						// FindingsConsts.NO_SEVERITY marks a row the threshold does not flag; such
						// a row is logged and the scan continues.
						if (FindingsConsts.NO_SEVERITY != severity) {
							long methodHashCode = Long.parseLong(row.getFieldValue("CONTEXT_ID").toString());
							String methodName = row.getFieldValue("CONTEXT_NAME").toString();
							SingularFindingResult findingResult = new SingularFindingResult(this);
							// CONTEXT_ID is stored as the method hash, not as a method id.
							findingResult.setMethodHash(methodHashCode);
							findingResult.setMethodName(methodName);
							findingResult.setFindingCounter(findingCounter);
							findingResult.setFindingSeverity(severity);
							findingResult.setInstancesCount(instancesCount);
							findingResultList.add(findingResult);
							FpLogger.getLogger()
									.fine("Added finding " + getName() + " with severity " + severity);
							// Only the first flagged row is reported; e.g. if the first two rows
							// both carry id 12 and both get a severity, only the first yields a
							// result.
							break;
						} else {
							FpLogger.getLogger().fine("No severity was assigned - skipping the raw data element.");
						}
					}
				}
			} else {
				FpLogger.getLogger().fine("Finding " + getName() + ": received null result for query " + MAIN_QUERY);
			}
		} else {
			FpLogger.getLogger().fine("Finding " + getName() + ": received null raw data map");
		}
		FpLogger.getLogger()
				.fine("Finding " + getName() + ": returning results list of size " + findingResultList.size());
		return findingResultList;
	}

}
