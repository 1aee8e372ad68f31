/*
 * Builds time-in-lock findings from findings-request1 rows whose FINDING_ID is 7. evaluate turns
 * each row's PERCENTAGE into a DoubleCounter, ranks it with the ThreeColorThreshold set up by
 * initThresholds, and adds one SingularFindingResult for every ranked row. Every qualifying row is
 * considered. There is no top-N stop and no merging of rows that share a method name.
 */
package com.sydalia.j2ee.focalpoint.findings.defs;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.FindingRawDataInterface;
import com.sydalia.j2ee.focalpoint.findings.SingularFindingResult;
import com.sydalia.j2ee.focalpoint.findings.counters.DoubleCounter;
import com.sydalia.j2ee.focalpoint.findings.thresholds.ThreeColorThreshold;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class TimeInLockFindingDefinition extends AbstractFindingDefinition
{
	private static final String MAIN_QUERY = "findings-request1";

	/**
	 * Creates the ThreeColorThreshold that evaluate ranks against, from the config's thresholds
	 * child; a missing child reaches initialize as null.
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
		if (rawDataMap != null)
		{
			List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);
			if (rawDataList != null)
			{
				FpLogger.getLogger().fine(
						"Finding " + getName() + ": got list of raw data objects for evaluation of size "
								+ rawDataList.size());
				for (Iterator iterator = rawDataList.iterator(); iterator.hasNext();)
				{
					FindingRawDataInterface row = (FindingRawDataInterface) iterator.next();

					// FINDING_ID is parsed with no guard, so non-numeric text throws
					// NumberFormatException and ends the whole evaluation.
					int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
					if (findingID == 7)
					{
						String lockContributionPercentStr = row.getFieldValue("PERCENTAGE").toString();

						// Double.parseDouble rejects an empty string, so a row with an empty
						// PERCENTAGE is dropped here, silently and before any parsing or logging.
						if (lockContributionPercentStr.isEmpty())
						{
							continue;
						}

						double lockContributionPercent = Double.parseDouble(lockContributionPercentStr);

						DoubleCounter findingCounter = new DoubleCounter(lockContributionPercent);

						FpLogger.getLogger().fine("Lock Contribution Percent is " + lockContributionPercent);

						int instancesCount = getInstancesCountFromRawData(row);

						// A rank of -1 means no rank, and the row is logged and skipped.
						int rank = thresholds.getSeverity(findingCounter);
						if (-1 != rank)
						{
							String methodName = row.getFieldValue("CONTEXT_NAME").toString();

							// Only counter, severity, name and instance count are set, with no
							// method hash or id. Two rows with the same CONTEXT_NAME therefore
							// give two separate results.
							SingularFindingResult findingResult = new SingularFindingResult(this);

							findingResult.setFindingCounter(findingCounter);
							findingResult.setFindingSeverity(rank);
							findingResult.setMethodName(methodName);
							findingResult.setInstancesCount(instancesCount);
							findingResultList.add(findingResult);

							FpLogger.getLogger().fine(
									"Adding finding " + getName() + " for method " + methodName + " with rank " + rank);
						}
						else
						{
							FpLogger.getLogger().fine("No rank was assigned - skipping the raw data element.");
						}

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
		// Empty, never null, when the map or the query's rows are missing.
		return findingResultList;
	}
}
