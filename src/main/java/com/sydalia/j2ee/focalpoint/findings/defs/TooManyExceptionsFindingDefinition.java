/*
 * Reports exception-rate findings from findings-request1 rows with FINDING_ID 15. Each row's
 * PERCENTAGE is wrapped in an AbsoluteCounter that also holds the thresholds, then ranked. A
 * ranked row becomes a SingularFindingResult, labeled as covering all instances when it has no
 * CONTEXT_NAME. When a top-N limit is set, resultsCounter caps the output, but the loop keeps
 * reading rows after the cap instead of stopping.
 */
package com.sydalia.j2ee.focalpoint.findings.defs;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.FindingRawDataInterface;
import com.sydalia.j2ee.focalpoint.findings.SingularFindingResult;
import com.sydalia.j2ee.focalpoint.findings.counters.AbsoluteCounter;
import com.sydalia.j2ee.focalpoint.findings.thresholds.ThreeColorThreshold;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class TooManyExceptionsFindingDefinition extends AbstractFindingDefinition
{
	private static final String MAIN_QUERY = "findings-request1";

	/**
	 * Builds the ThreeColorThreshold that both the counters and the ranking in evaluate use, from
	 * the config's thresholds child.
	 */
	@Override
	public void initThresholds(Element fndConfElement) throws Exception
	{
		thresholds = new ThreeColorThreshold();
		Element thresholdsElement = fndConfElement.getChild("thresholds");
		thresholds.initialize(thresholdsElement);
	}

	@Override
	public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap)
	{
		List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
		// Counts only results actually added; rows that are unranked, empty or skipped leave it
		// unchanged.
		int resultsCounter = 0;

		if (rawDataMap != null)
		{
			List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);
			if (rawDataList != null)
			{
				FpLogger.getLogger().fine(
						"Finding " + getName() + ": got list of raw data objects for evaluation of size "
								+ rawDataList.size());

				for (FindingRawDataInterface row : rawDataList)
				{
					int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
					if (findingID != 15)
					{
						continue;
					}

					// Checked before the value is parsed, so once the cap is met each later
					// FINDING_ID 15 row only logs and is skipped. With a limit of 2 and three
					// ranked rows, the first two are added and the third lands here.
					if (hasTopNResultsLimitation() && (resultsCounter >= getResultsPerFinding()))
					{
						FpLogger.getLogger().fine(
								"Top " + resultsCounter + " results for finding " + getName() + " added.");
						continue;
					}

					String exceptionsRateStr = row.getFieldValue("PERCENTAGE").toString();

					// An empty rate is skipped because Double.parseDouble would throw
					// NumberFormatException on it.
					if (exceptionsRateStr.isEmpty())
					{
						continue;
					}

					double exceptionRate = Double.parseDouble(exceptionsRateStr);

					// The counter is given the thresholds as well as the rate, and the same
					// thresholds object then ranks it.
					AbsoluteCounter findingCounter = new AbsoluteCounter(exceptionRate, thresholds);

					int instancesCount = getInstancesCountFromRawData(row);

					FpLogger.getLogger().fine("Exception rate per second is " + exceptionRate);

					int rank = thresholds.getSeverity(findingCounter);
					if (-1 != rank)
					{
						// Default label for rows whose CONTEXT_NAME is null. Unlike the other
						// fields read here, a null name is tolerated.
						String methodName = "All J2EE Instances";
						Object methodNameObj = row.getFieldValue("CONTEXT_NAME");
						if (methodNameObj != null)
						{
							methodName = methodNameObj.toString();
						}
						SingularFindingResult findingResult = new SingularFindingResult(this);

						findingResult.setFindingCounter(findingCounter);
						findingResult.setFindingSeverity(rank);
						findingResult.setMethodName(methodName);
						findingResult.setInstancesCount(instancesCount);
						findingResultList.add(findingResult);
						// Incremented only here, after a result is added, so the cap counts
						// reported contexts and not scanned rows.
						resultsCounter++;

						FpLogger.getLogger().fine(
								"Adding finding " + getName() + " for context " + methodName + " with rank " + rank);
					}
					else
					{
						FpLogger.getLogger().fine("No rank was assigned - skipping the raw data element.");
					}

				}
			}
			else
			{
				FpLogger.getLogger().fine(
						"Finding " + getName() + ": received null result for query " + MAIN_QUERY);
			}
		}
		else
		{
			FpLogger.getLogger().fine("Finding " + getName() + ": received null raw data map");
		}

		FpLogger.getLogger().fine(
				"Finding " + getName() + ": returning results list of size " + findingResultList.size());
		return findingResultList;
	}
}
