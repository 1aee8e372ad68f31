/*
 * Grades memory usage per JVM from the finding-id-5 rows of the "findings-request1" result,
 * yielding one finding for each row the three-color threshold ranks. initThresholds builds that
 * threshold from the "thresholds" child and must run before evaluate. evaluate wraps each row's
 * numerator and denominator in a PercentageCounter and asks the threshold for a rank. For each
 * ranked row it records the JVM instance rather than a method.
 */
package com.sydalia.j2ee.focalpoint.findings.defs;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.FindingRawDataInterface;
import com.sydalia.j2ee.focalpoint.findings.SingularFindingResult;
import com.sydalia.j2ee.focalpoint.findings.counters.PercentageCounter;
import com.sydalia.j2ee.focalpoint.findings.thresholds.ThreeColorThreshold;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class MemoryUsageNearMaximumDefinition extends AbstractFindingDefinition {

	private static final String MAIN_QUERY = "findings-request1";

	@Override
	public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap) {
		List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
		// Counts only ranked results that were added, and drives the top-N limit.
		int resultsCounter = 0;
		if (rawDataMap != null) {
			List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);
			if (rawDataList != null) {
				FpLogger.getLogger().fine("Finding " + getName()
						+ ": got list of raw data objects for evaluation of size " + rawDataList.size());
				for (FindingRawDataInterface row : rawDataList) {
					int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
					if (findingID == 5) {
						// The limit is checked before a matching row is processed, so the loop
						// ends at the first id-5 row met after the limit is reached; e.g. with a
						// limit of 2, two ranked rows are added, and the next id-5 row breaks the
						// loop even if it would have ranked.
						if (hasTopNResultsLimitation()) {
							if (resultsCounter >= getResultsPerFinding()) {
								break;
							}
						}
						double gc_nominator = Double.parseDouble(row.getFieldValue("PERCENTAGE_NOMINATOR").toString());
						double gc_denominator = Double
								.parseDouble(row.getFieldValue("PERCENTAGE_DENOMINATOR").toString());
						PercentageCounter findingCounter = new PercentageCounter(gc_nominator, gc_denominator,
								thresholds);
						FpLogger.getLogger().fine("Memory usage nominator is " + gc_nominator + "denominator is "
								+ gc_denominator);
						int rank = thresholds.getSeverity(findingCounter);
						// A rank of -1 means the threshold gave no rank, so the row is only
						// logged.
						if (-1 != rank) {
							long instanceId = Long.parseLong(row.getFieldValue("CONTEXT_ID").toString());
							String jvmName = row.getFieldValue("CONTEXT_NAME").toString();
							SingularFindingResult findingResult = new SingularFindingResult(this);
							findingResult.setFindingCounter(findingCounter);
							findingResult.setFindingSeverity(rank);
							// No method is involved here: the method id is set to -1, the JVM
							// instance id from CONTEXT_ID goes into the method hash, and the JVM
							// name goes into the method name.
							findingResult.setMethodId(-1L);
							findingResult.setMethodHash(instanceId);
							findingResult.setMethodName(jvmName);
							// There is no duplicate check, so every ranked id-5 row is added even
							// if its JVM name repeats.
							findingResultList.add(findingResult);
							resultsCounter++;
							FpLogger.getLogger().fine(
									"Adding finding " + getName() + " for jvm " + jvmName + " with rank " + rank);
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
		FpLogger.getLogger()
				.fine("Finding " + getName() + ": returning results list of size " + findingResultList.size());
		return findingResultList;
	}

	@Override
	public void initThresholds(Element fndConfElement) throws Exception{
		thresholds = new ThreeColorThreshold();
		Element thresholdsElement = fndConfElement.getChild("thresholds");
		thresholds.initialize(thresholdsElement);
	}
}
