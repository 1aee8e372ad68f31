/*
 * Reports whether the "findings-checkLocksExistence" query found a lock, producing at most one
 * informative finding. initThresholds builds a BooleanThreshold from the "thresholds" child and
 * must run before evaluate. evaluate wraps each row's IS_LOCK_EXIST flag in a BooleanCounter for
 * that threshold to grade.
 */
package com.sydalia.j2ee.focalpoint.findings.defs;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.FindingRawDataInterface;
import com.sydalia.j2ee.focalpoint.findings.FindingsConsts;
import com.sydalia.j2ee.focalpoint.findings.SingularFindingResult;
import com.sydalia.j2ee.focalpoint.findings.counters.BooleanCounter;
import com.sydalia.j2ee.focalpoint.findings.thresholds.BooleanThreshold;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class LocksExistenceFindingDefinition extends AbstractInformativeFindingDefinition {

	/**
	 * Rows come from this dedicated query, so unlike the definitions that read
	 * "findings-request1", evaluate applies no FINDING_ID filter.
	 */
	private static final String MAIN_QUERY = "findings-checkLocksExistence";

	@Override
	public void initThresholds(Element fndConfElement) throws Exception {
		thresholds = new BooleanThreshold();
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
				// stop at the first row that gets a severity.
				for (FindingRawDataInterface row : rawDataList) {
					// Boolean.parseBoolean gives true only for the text "true" in any letter case,
					// so any other value, such as "1" or "yes", counts as no lock.
					boolean isLockExist = Boolean.parseBoolean(row.getFieldValue("IS_LOCK_EXIST").toString());
					BooleanCounter findingCounter = new BooleanCounter(isLockExist);
					FpLogger.getLogger().fine("isLockExist value = " + isLockExist);
					int severity = thresholds.getSeverity(findingCounter);
					// Computed before the severity check, so it is read even for rows that are
					// then skipped.
					int instancesCount = getInstancesCountFromRawData(row);
					if (FindingsConsts.NO_SEVERITY != severity) {
						// The name comes from METHOD_NAME rather than CONTEXT_NAME, and no method
						// id or hash is set on the result.
						String methodName = row.getFieldValue("METHOD_NAME").toString();
						SingularFindingResult findingResult = new SingularFindingResult(this);
						findingResult.setMethodName(methodName);
						findingResult.setFindingCounter(findingCounter);
						findingResult.setFindingSeverity(severity);
						findingResult.setInstancesCount(instancesCount);
						findingResultList.add(findingResult);
						FpLogger.getLogger().fine("Added finding " + getName() + " with severity " + severity);
						break;
					} else {
						FpLogger.getLogger().fine("No severity was assigned - skipping the raw data element.");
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
