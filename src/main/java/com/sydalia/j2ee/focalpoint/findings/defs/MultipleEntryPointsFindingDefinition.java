/*
 * Reports that multiple entry points exist when the "findings-request1" result contains a
 * finding-id-20 row, producing at most one informative finding. initThresholds builds the
 * BooleanThreshold from the "thresholds" child that evaluate needs, so it must run first.
 */
package com.sydalia.j2ee.focalpoint.findings.defs;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.FindingRawDataInterface;
import com.sydalia.j2ee.focalpoint.findings.SingularFindingResult;
import com.sydalia.j2ee.focalpoint.findings.counters.BooleanCounter;
import com.sydalia.j2ee.focalpoint.findings.thresholds.BooleanThreshold;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class MultipleEntryPointsFindingDefinition extends AbstractInformativeFindingDefinition {

	private static final String MAIN_QUERY = "findings-request1";

	@Override
	public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap) {
		List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
		// A null map or a missing query result simply yields an empty list, without the logging
		// the other definitions do.
		if (rawDataMap != null) {
			List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);
			if (rawDataList != null) {
				FpLogger.getLogger().fine("Finding " + getName()
						+ ": got list of raw data objects for evaluation of size " + rawDataList.size());
				for (FindingRawDataInterface row : rawDataList) {
					int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
					if (findingID == 20) {

						// The row itself holds no flag; its presence is the evidence, so the
						// counter is always true and the severity is whatever the threshold gives
						// a true value.
						BooleanCounter findingCounter = new BooleanCounter(true);
						FpLogger.getLogger().fine("Multiple Entry Points Impact value = true");
						int severity = thresholds.getSeverity(findingCounter);

						String methodName = row.getFieldValue("CONTEXT_NAME").toString();
						SingularFindingResult findingResult = new SingularFindingResult(this);
						findingResult.setMethodName(methodName);
						findingResult.setFindingCounter(findingCounter);
						findingResult.setFindingSeverity(severity);
						findingResultList.add(findingResult);
						FpLogger.getLogger()
								.fine("Added finding " + getName() + " with severity " + severity);
						// Only the first id-20 row counts: its CONTEXT_NAME becomes the method
						// name, and later rows are never read.
						break;
					}
				}
			}
		}
		FpLogger.getLogger()
				.fine("Finding " + getName() + ": returning results list of size " + findingResultList.size());
		return findingResultList;
	}

	@Override
	public void initThresholds(Element fndConfElement) throws Exception {
		thresholds = new BooleanThreshold();
		Element thresholdsElement = fndConfElement.getChild("thresholds");
		thresholds.initialize(thresholdsElement);
	}

}
