/*
 * Produces garbage-collection time findings per JVM from findings-request1 rows with FINDING_ID 4.
 * The PERCENTAGE_NOMINATOR and PERCENTAGE_DENOMINATOR of each row are handed together to a
 * PercentageCounter, which the ThreeColorThreshold from initThresholds ranks. Ranked rows become
 * results keyed by JVM instance rather than by method. With a top-N limit, the scan stops at the
 * first qualifying row after the limit is met.
 */
package com.sydalia.j2ee.focalpoint.findings.defs;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.FindingRawDataInterface;
import com.sydalia.j2ee.focalpoint.findings.SingularFindingResult;
import com.sydalia.j2ee.focalpoint.findings.counters.PercentageCounter;
import com.sydalia.j2ee.focalpoint.findings.thresholds.ThreeColorThreshold;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class TooMuchTimeGCFindingDefinition extends AbstractFindingDefinition
{
	private static final String MAIN_QUERY = "findings-request1";

	@SuppressWarnings("unchecked")
	@Override
	public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap)
	{
		List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
		int resultsCounter = 0;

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
					int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
					if (findingID != 4)
					{
						continue;
					}

					// Checked before parsing. With a limit of 3, the fourth qualifying row ends
					// the loop whether or not it would have ranked; rows that failed ranking
					// earlier do not count toward the 3.
					if (hasTopNResultsLimitation() && (resultsCounter >= getResultsPerFinding()))
					{
						break;
					}
					// Both parts are parsed separately and passed as they are, not as a
					// precomputed percentage. Neither is checked, so a null or non-numeric value
					// throws out of evaluate.
					double gc_nominator = Double.parseDouble(row.getFieldValue("PERCENTAGE_NOMINATOR").toString());
					double gc_denominator = Double.parseDouble(row.getFieldValue("PERCENTAGE_DENOMINATOR").toString());

					PercentageCounter findingCounter = new PercentageCounter(gc_nominator, gc_denominator, thresholds);
					FpLogger.getLogger().fine(
							"Garbage Collection nominator Pct is " + gc_nominator + "denominator is " + gc_denominator);

					int rank = thresholds.getSeverity(findingCounter);

					if (-1 != rank)
					{
						// CONTEXT_ID and CONTEXT_NAME are read only for ranked rows, so unranked
						// rows never need them.
						long instanceId = Long.parseLong(row.getFieldValue("CONTEXT_ID").toString());
						String jvmName = row.getFieldValue("CONTEXT_NAME").toString();

						SingularFindingResult findingResult = new SingularFindingResult(this);

						findingResult.setFindingCounter(findingCounter);
						findingResult.setFindingSeverity(rank);
						// Method id is set to -1, the JVM instance id fills the method hash, and
						// the JVM name serves as the method name. No instance count is set for
						// this finding.
						findingResult.setMethodId(-1);
						findingResult.setMethodHash(instanceId);
						findingResult.setMethodName(jvmName);

						findingResultList.add(findingResult);
						resultsCounter++;
						FpLogger.getLogger().fine(
								"Adding finding " + getName() + " for jvm " + jvmName + " with rank " + rank);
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
	 * Builds the ThreeColorThreshold that both PercentageCounter and the ranking in evaluate
	 * receive, from the config's thresholds child.
	 */
	@Override
	public void initThresholds(Element fndConfElement) throws Exception
	{
		thresholds = new ThreeColorThreshold();
		Element thresholdsElement = fndConfElement.getChild("thresholds");
		thresholds.initialize(thresholdsElement);
	}
}
