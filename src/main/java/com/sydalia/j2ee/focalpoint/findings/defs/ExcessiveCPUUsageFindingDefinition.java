/*
 * Turns each findings-request1 row whose FINDING_ID is 3 into a per-JVM result, rated by a
 * ThreeColorThreshold on the row's PERCENTAGE value. Rows without a rank are skipped. When a top-N
 * limit is configured, the scan stops once that many results have been added. Each result
 * identifies a JVM through its context id and name rather than a method.
 */
package com.sydalia.j2ee.focalpoint.findings.defs;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.FindingRawDataInterface;
import com.sydalia.j2ee.focalpoint.findings.SingularFindingResult;
import com.sydalia.j2ee.focalpoint.findings.counters.AbsoluteCounter;
import com.sydalia.j2ee.focalpoint.findings.thresholds.ThreeColorThreshold;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class ExcessiveCPUUsageFindingDefinition extends AbstractFindingDefinition {

	private static final String MAIN_QUERY = "findings-request1";
	
	/**
	 * The suppression covers the raw Iterator and the cast applied to each element.
	 */
	@SuppressWarnings({"unchecked"})
	public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap) {
		List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
		int resultsCounter = 0;
		if (rawDataMap != null) {
			List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);  
			if (rawDataList != null) {
				FpLogger.getLogger().fine("Finding " + getName() + ": got list of raw data objects for evaluation of size " + rawDataList.size());
				Iterator rawDataIterator = rawDataList.iterator();
				while(rawDataIterator.hasNext()) {
					FindingRawDataInterface row = (FindingRawDataInterface)rawDataIterator.next();
					int findingID = Integer.parseInt( row.getFieldValue("FINDING_ID").toString() );
					if(findingID!=3) // this is the CPU usage finding id
						continue;
					// Only added results count toward the limit. With topN-to-display set to 2,
					// rows that get no rank are passed over, and the first matching row seen after
					// the second added result ends the scan.
					if(hasTopNResultsLimitation() && resultsCounter>=getResultsPerFinding())
						break;
					// each item represents a jvm's average excessive usage
					double cpuAvgPercent = Double.parseDouble( row.getFieldValue("PERCENTAGE").toString() );
					AbsoluteCounter findingCounter = new AbsoluteCounter(cpuAvgPercent, thresholds);
					FpLogger.getLogger().fine("Excessive CPU Usage is "+ cpuAvgPercent);
					int rank = thresholds.getSeverity(findingCounter);
					// -1 marks a row the threshold does not rank. Such a row adds nothing and does
					// not count toward the limit.
					if (-1 != rank) {
						long instanceId = Long.parseLong( row.getFieldValue("CONTEXT_ID").toString() );
						String jvmName = row.getFieldValue("CONTEXT_NAME").toString();
						SingularFindingResult findingResult = new SingularFindingResult(this);
						findingResult.setFindingCounter(findingCounter);
						findingResult.setFindingSeverity(rank);
						// The result is keyed by JVM: the method id is fixed at -1, the method
						// hash holds the CONTEXT_ID instance id and the method name holds the JVM
						// name.
						findingResult.setMethodId(-1L);
						findingResult.setMethodHash(instanceId);
						findingResult.setMethodName(jvmName);
						findingResultList.add(findingResult);
						resultsCounter++;
						FpLogger.getLogger().fine("Adding finding " + getName() + " for jvm " + jvmName + " with rank " + rank);
					}
					else 
						FpLogger.getLogger().fine("No rank was assigned - skipping the raw data element.");
				}
			}
			else
				FpLogger.getLogger().fine("Finding " + getName() + ": received null result for query " + MAIN_QUERY);
		}
		else
			FpLogger.getLogger().fine("Finding " + getName() + ": received null raw data map");
		FpLogger.getLogger().fine("Finding " + getName() + ": returning results list of size " + findingResultList.size());
		return findingResultList;
	}

	@Override
	public void initThresholds(Element fndConfElement) throws Exception {
		// Called from the base init before the queries are built. The threshold settings come from
		// the thresholds child of the finding element.
		thresholds = new ThreeColorThreshold();
		Element thresholdsElement = fndConfElement.getChild("thresholds");
		thresholds.initialize(thresholdsElement);
	}

}
