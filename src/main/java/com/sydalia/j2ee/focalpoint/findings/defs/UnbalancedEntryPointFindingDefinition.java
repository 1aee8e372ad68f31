/*
 * Flags unbalanced entry points using findings-request1 rows with FINDING_ID 30. For each row,
 * evaluate reads a precomputed balance from PERCENTAGE and the max and min average service times
 * from PERCENTAGE_NOMINATOR and PERCENTAGE_DENOMINATOR. It packs these with the thresholds into a
 * DivisionAbsoluteCounter and ranks it with the ThreeColorThreshold built by initThresholds.
 * Ranked rows become one SingularFindingResult per method name, first row first, and an optional
 * top-N limit stops the scan.
 */
package com.sydalia.j2ee.focalpoint.findings.defs;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.FindingRawDataInterface;
import com.sydalia.j2ee.focalpoint.findings.FindingsConsts;
import com.sydalia.j2ee.focalpoint.findings.SingularFindingResult;
import com.sydalia.j2ee.focalpoint.findings.counters.DivisionAbsoluteCounter;
import com.sydalia.j2ee.focalpoint.findings.thresholds.ThreeColorThreshold;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class UnbalancedEntryPointFindingDefinition extends AbstractFindingDefinition
{
	private static final String MAIN_QUERY = "findings-request1";

	@SuppressWarnings("unchecked")
	@Override
	public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap)
	{
		List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
		// Counts added results only, so duplicates and unranked rows never use up the limit.
		int resultsCounter = 0;

		if (rawDataMap != null)
		{
			List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);

			if (rawDataList != null)
			{
				FpLogger.getLogger().fine(
						"Finding " + getName() + ": got list of raw data objects for evaluation of size "
								+ rawDataList.size());

				// Method names already reported; the size argument only sizes the set, and
				// duplicates are filtered against it below.
				Set<String> findingResultsMethodsSet = new HashSet<String>(getResultsPerFinding());
				for (Iterator iterator = rawDataList.iterator(); iterator.hasNext();)
				{
					FindingRawDataInterface row = (FindingRawDataInterface) iterator.next();

					int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
					if (findingID != 30)
					{
						continue;
					}

					// Tested before any field parsing, so once the limit is met the next
					// FINDING_ID 30 row ends the loop.
					if (hasTopNResultsLimitation() && (resultsCounter >= getResultsPerFinding()))
					{
						break;
					}

					// All three values are parsed before ranking, so a null or non-numeric value
					// in any of them throws, even for a row that would not rank.
					double entryPointBalance = Double.parseDouble(row.getFieldValue("PERCENTAGE").toString());
					double maxAvgServiceTime = Double.parseDouble(row.getFieldValue("PERCENTAGE_NOMINATOR")
							.toString());
					double minAvgServiceTime = Double.parseDouble(row.getFieldValue("PERCENTAGE_DENOMINATOR")
							.toString());
					int instancesCount = getInstancesCountFromRawData(row);

					// The precomputed balance travels with its two parts. This code does no
					// division itself, so a zero minimum is not divided by here.
					DivisionAbsoluteCounter counter = new DivisionAbsoluteCounter(maxAvgServiceTime,
							minAvgServiceTime, entryPointBalance, thresholds);
					FpLogger.getLogger().fine(
							"Entry Point max(avg_service_time)/min(avg_service_time) is " + entryPointBalance);

					int severity = thresholds.getSeverity(counter);
					// Rows at NO_SEVERITY give no result and are only logged.
					if (FindingsConsts.NO_SEVERITY != severity)
					{
						long methodContextCode = Long.parseLong(row.getFieldValue("CONTEXT_ID").toString());
						String methodName = row.getFieldValue("CONTEXT_NAME").toString();

						// With ranked rows M, M, N: the first M is added, the second M is dropped
						// without touching resultsCounter, and N is added.
						if (!findingResultsMethodsSet.contains(methodName))
						{
							SingularFindingResult findingResult = new SingularFindingResult(this);

							findingResult.setFindingCounter(counter);
							findingResult.setFindingSeverity(severity);
							// CONTEXT_ID goes into the method id here; no method hash is set.
							findingResult.setMethodId(methodContextCode);
							findingResult.setMethodName(methodName);
							findingResult.setInstancesCount(instancesCount);

							findingResultList.add(findingResult);
							findingResultsMethodsSet.add(methodName);
							resultsCounter++;
							FpLogger.getLogger().fine(
									"Adding finding " + getName() + " for method " + methodName + " with severity " + severity);
						}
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

	/**
	 * Builds the ThreeColorThreshold that evaluate hands to each counter and ranks against, from
	 * the config's thresholds child; a missing child reaches initialize as null.
	 */
	@Override
	public void initThresholds(Element fndConfElement) throws Exception
	{
		thresholds = new ThreeColorThreshold();
		Element thresholdsElement = fndConfElement.getChild("thresholds");
		thresholds.initialize(thresholdsElement);
	}
}
