/*
 * Scans the rows of the findings-request1 query and keeps only those whose FINDING_ID is 14. Each
 * kept row's TXT_PARAM flag is rated with a BooleanThreshold loaded from the thresholds child. The
 * first row that gets a severity becomes the only result, with CONTEXT_NAME as its method name and
 * the row's instance count. Later rows are not examined.
 */
package com.sydalia.j2ee.focalpoint.findings.defs;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.FindingRawDataInterface;
import com.sydalia.j2ee.focalpoint.findings.FindingsConsts;
import com.sydalia.j2ee.focalpoint.findings.SingularFindingResult;
import com.sydalia.j2ee.focalpoint.findings.counters.BooleanCounter;
import com.sydalia.j2ee.focalpoint.findings.thresholds.BooleanThreshold;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class ExceptionsDetectedFindingDefinition extends AbstractInformativeFindingDefinition {
	
	private static final String MAIN_QUERY = "findings-request1";
		
	@Override
	public void initThresholds(Element fndConfElement) throws Exception {
		thresholds = new BooleanThreshold();
		Element thresholdsElement = fndConfElement.getChild("thresholds");
		thresholds.initialize(thresholdsElement);
	}
	
	public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap) {
		List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
		int instancesCount = 1;
		if (rawDataMap != null) {
			List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);  
			if (rawDataList != null) {
				FpLogger.getLogger().fine("Finding " + getName() + ": got list of raw data objects for evaluation of size " + rawDataList.size());
				Iterator rawDataIterator = rawDataList.iterator();
				while(rawDataIterator.hasNext()) {
					FindingRawDataInterface row = (FindingRawDataInterface)rawDataIterator.next();
					// Every row must carry a numeric FINDING_ID, because the value is parsed
					// before the filter is applied.
					int findingID = Integer.parseInt( row.getFieldValue("FINDING_ID").toString() );
					if(findingID!=14)
						continue;
					// Boolean.parseBoolean yields true only for the text true, in any letter case.
					// Any other text gives false.
					boolean isExceptionExist = Boolean.parseBoolean(row.getFieldValue("TXT_PARAM").toString());

					BooleanCounter findingCounter = new BooleanCounter(isExceptionExist);
					FpLogger.getLogger().fine("isExceptionExist value = " + isExceptionExist);
					// The threshold rates the boolean counter. NO_SEVERITY means this row yields
					// no result and the scan moves on.
					int severity = thresholds.getSeverity(findingCounter);
					instancesCount = getInstancesCountFromRawData(row);
					if (FindingsConsts.NO_SEVERITY != severity){
						String methodName = row.getFieldValue("CONTEXT_NAME").toString();

						SingularFindingResult findingResult = new SingularFindingResult(this);
						findingResult.setMethodName(methodName);
						findingResult.setFindingCounter(findingCounter);
						findingResult.setFindingSeverity(severity);
						findingResult.setInstancesCount(instancesCount);
						findingResultList.add(findingResult);
						FpLogger.getLogger().fine("Added finding " + getName() + " with severity " + severity);
						// Stops at the first rated row, so the returned list holds zero or one
						// result.
						break;
					}
					else 	
						FpLogger.getLogger().fine("No severity was assigned - skipping the raw data element.");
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
}
