/*
 * Turns rows of the findings-request1 result into garbage-collection findings, one per JVM
 * context. Each row tagged with FINDING_ID 4 yields a PercentageCounter built from its nominator
 * and denominator. The ThreeColorThreshold that initThresholds builds grades that counter, and
 * only graded rows become results. initThresholds must run before evaluate, because evaluate reads
 * the thresholds it sets.
 */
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

public class TooMuchTimeGCFindingDefinition extends AbstractFindingDefinition {
	
	private static final String MAIN_QUERY = "findings-request1";
	
	@Override
	public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap) {
		List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
		// Counts only results actually added, so rows with another id or with no severity never
		// use up the top-N quota.
		int resultsCounter = 0;
		if (rawDataMap != null) {
			List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);
			if (rawDataList != null) {
				FpLogger.getLogger().fine("Finding "+getName()+": got list of raw data objects for evaluation of size "+rawDataList.size());
				for (FindingRawDataInterface row : rawDataList) {
					// A non-numeric FINDING_ID throws NumberFormatException out of evaluate, so
					// the caller gets no partial list.
					int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
					if (findingID != 4) {
						continue;
					}
					// Rows are taken in list order. With a limit of 3, the loop stops at the first
					// matching row after three results are kept, even if later rows would rate
					// higher.
					if (hasTopNResultsLimitation()) {
						if (resultsCounter >= getResultsPerFinding()) {
							break;
						}
					}
					double gc_nominator = Double.parseDouble(row.getFieldValue("PERCENTAGE_NOMINATOR").toString());
					double gc_denominator = Double.parseDouble(row.getFieldValue("PERCENTAGE_DENOMINATOR").toString());
					PercentageCounter findingCounter = new PercentageCounter(gc_nominator, gc_denominator, thresholds);
					FpLogger.getLogger().fine("Garbage Collection nominator Pct is "+gc_nominator + "denominator is " + gc_denominator);
					// Only a severity other than NO_SEVERITY produces a result.
					int rank = thresholds.getSeverity(findingCounter);
					if (FindingsConsts.NO_SEVERITY != rank) {
						String instanceId = row.getFieldValue("CONTEXT_ID").toString();
						String jvmName = row.getFieldValue("CONTEXT_NAME").toString();
						SingularFindingResult findingResult = new SingularFindingResult(this);
						findingResult.setFindingCounter(findingCounter);
						findingResult.setFindingSeverity(rank);
						// No method applies here, so the id is fixed at -1. The JVM's CONTEXT_ID
						// string fills the method hash slot, and CONTEXT_NAME fills the name.
						findingResult.setMethodId(-1L);
						findingResult.setMethodHash(instanceId);
						findingResult.setMethodName(jvmName);
						findingResultList.add(findingResult);
						resultsCounter++;
						FpLogger.getLogger().fine("Adding finding "+getName() +" for jvm "+jvmName+" with rank "+rank);
					} else {
						FpLogger.getLogger().fine("No rank was assigned - skipping the raw data element.");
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

	@Override
	public void initThresholds(Element fndConfElement) throws Exception {
		// Each call replaces the inherited thresholds field. The thresholds child is passed to
		// initialize as is, and JDOM's getChild gives null when that child is absent.
		thresholds = new ThreeColorThreshold();
		Element thresholdsElement = fndConfElement.getChild("thresholds");
		thresholds.initialize(thresholdsElement);
	}

}
