/*
 * Scans the events-findings result for rows with FINDING_ID 1. Each such row's TXT_PARAM becomes a
 * BooleanCounter, which the BooleanThreshold built by initThresholds grades. The first row that
 * receives a severity becomes the only result, keyed by the VM context. No top-N limit applies,
 * and initThresholds must run before evaluate.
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

public class VirtulizationEventsDetectedFindingDefinition extends AbstractInformativeFindingDefinition {

	private static final String MAIN_QUERY = "events-findings";
	
	@Override
	public void initThresholds(Element fndConfElement) throws Exception {
		// Replaces the inherited thresholds field with a boolean threshold configured from the
		// thresholds child element.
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
				FpLogger.getLogger().fine("Finding "+getName()+": got list of raw data objects for evaluation of size "+rawDataList.size());
				for (FindingRawDataInterface row : rawDataList) {
					int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
					if (findingID != 1) {
						continue;
					}
					// parseBoolean yields true only for "true" in any letter case. Text such as
					// "yes" or "1" gives false rather than an error.
					boolean isEventExist = Boolean.parseBoolean(row.getFieldValue("TXT_PARAM").toString());
					BooleanCounter findingCounter = new BooleanCounter(isEventExist);
					FpLogger.getLogger().fine("isExceptionExist value = " + isEventExist);
					int severity = thresholds.getSeverity(findingCounter);
					// Read before the severity check, so a malformed instance count fails even on
					// rows that would be skipped.
					int instancesCount = getInstancesCountFromRawData(row);
					if (FindingsConsts.NO_SEVERITY != severity) {
						String vmName = row.getFieldValue("CONTEXT_NAME").toString();
						// The VM's context id and name go into the method id and name slots of the
						// result.
						long vmId = Long.parseLong(row.getFieldValue("CONTEXT_ID").toString());
						SingularFindingResult findingResult = new SingularFindingResult(this);
						findingResult.setMethodId(vmId);
						findingResult.setMethodName(vmName);
						findingResult.setFindingCounter(findingCounter);
						findingResult.setFindingSeverity(severity);
						findingResult.setInstancesCount(instancesCount);
						findingResultList.add(findingResult);
						FpLogger.getLogger().fine("Added finding "+getName() +" with severity "+severity);
						// Stops at the first graded row, so the returned list holds either zero or
						// one result.
						break;
					} else {
						FpLogger.getLogger().fine("No severity was assigned - skipping the raw data element.");
					}
				}
			} else {
				FpLogger.getLogger().fine("Finding "+getName()+": received null result for query "+MAIN_QUERY);
			}
		} else {
			FpLogger.getLogger().fine("Finding "+getName()+": received null raw data map");	
		}
		FpLogger.getLogger().fine("Finding "+getName()+": returning results list of size "+findingResultList.size());
		return findingResultList;

	}
	
}
