/*
 * Finds SQL statements whose average execution time ranks on a three-color threshold, using the
 * finding-id-11 rows of the "findings-request1" result. initThresholds builds the threshold from
 * the "thresholds" child and must run before evaluate. evaluate wraps each row's time in an
 * AbsoluteCounter and ranks it. It reports each distinct statement name once, up to the top-N
 * limit when one applies.
 */
package com.sydalia.j2ee.focalpoint.findings.defs;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.FindingRawDataInterface;
import com.sydalia.j2ee.focalpoint.findings.SingularFindingResult;
import com.sydalia.j2ee.focalpoint.findings.counters.AbsoluteCounter;
import com.sydalia.j2ee.focalpoint.findings.thresholds.ThreeColorThreshold;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class SlowDBExecutionFindingDefinition extends AbstractFindingDefinition {

	private static final String MAIN_QUERY = "findings-request1";

	@Override
	public void initThresholds(Element fndConfElement) throws Exception{
		thresholds = new ThreeColorThreshold();
		Element thresholdsElement = fndConfElement.getChild("thresholds");
		thresholds.initialize(thresholdsElement);
	}

	@Override
	public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap) {
		List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
		// Counts distinct reported statements; rows skipped as unranked or duplicate leave it
		// unchanged.
		int resultsCounter = 0;
		if (rawDataMap != null) {
			List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);
			if (rawDataList != null) {
				FpLogger.getLogger().fine("Finding " + getName()
						+ ": got list of raw data objects for evaluation of size " + rawDataList.size());
				// Holds names already reported, so repeated CONTEXT_NAME values yield only the
				// first ranked row; the argument is an initial capacity only.
				Set<String> findingResultsMethodsSet = new HashSet<String>(getResultsPerFinding());
				for (FindingRawDataInterface row : rawDataList) {
					int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
					if (findingID == 11) {
						// Checked before the row is parsed, so with a limit of 3 the loop ends at
						// the first id-11 row seen after the third distinct statement was added.
						if (hasTopNResultsLimitation()) {
							if (resultsCounter >= getResultsPerFinding()) {
								break;
							}
						}
						// In these rows the PERCENTAGE field carries the statement's average
						// service time, as the log line below states.
						double sqlAvgTime = Double.parseDouble(row.getFieldValue("PERCENTAGE").toString());
						AbsoluteCounter findingCounter = new AbsoluteCounter(sqlAvgTime, thresholds);
						FpLogger.getLogger().fine("Average service time for the SQL " + sqlAvgTime);
						int instancesCount = getInstancesCountFromRawData(row);
						int rank = thresholds.getSeverity(findingCounter);
						if (-1 != rank) {
							String methodName = row.getFieldValue("CONTEXT_NAME").toString();
							long methodHashCode = Long.parseLong(row.getFieldValue("CONTEXT_ID").toString());
							// A statement seen before is dropped with no log line and does not
							// count toward the limit.
							if (!findingResultsMethodsSet.contains(methodName)) {
								SingularFindingResult findingResult = new SingularFindingResult(this);
								findingResult.setFindingCounter(findingCounter);
								findingResult.setFindingSeverity(rank);
								findingResult.setMethodHash(methodHashCode);
								findingResult.setMethodName(methodName);
								findingResult.setInstancesCount(instancesCount);
								findingResultList.add(findingResult);
								findingResultsMethodsSet.add(methodName);
								resultsCounter++;
								FpLogger.getLogger().fine("Adding finding " + getName() + " for sql " + methodName
										+ " with rank " + rank);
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
		FpLogger.getLogger()
				.fine("Finding " + getName() + ": returning results list of size " + findingResultList.size());
		return findingResultList;
	}
}
