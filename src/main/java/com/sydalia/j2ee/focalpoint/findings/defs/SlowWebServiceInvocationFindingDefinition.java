/*
 * Turns rows from the findings-request1 query into slow web service invocation findings. evaluate
 * keeps only rows whose FINDING_ID is 10. It wraps each row's PERCENTAGE value in a DoubleCounter
 * and ranks it against the ThreeColorThreshold that initThresholds builds. Each ranked row becomes
 * a SingularFindingResult, one per method name, taken in row order. The scan stops once the
 * optional top-N limit is reached.
 */
package com.sydalia.j2ee.focalpoint.findings.defs;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.FindingRawDataInterface;
import com.sydalia.j2ee.focalpoint.findings.SingularFindingResult;
import com.sydalia.j2ee.focalpoint.findings.counters.DoubleCounter;
import com.sydalia.j2ee.focalpoint.findings.thresholds.ThreeColorThreshold;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class SlowWebServiceInvocationFindingDefinition extends AbstractFindingDefinition
{
	/**
	 * Key in the raw data map whose row list is evaluated; rows stored under any other key are
	 * ignored.
	 */
	private static final String MAIN_QUERY = "findings-request1";

	/**
	 * Creates a fresh ThreeColorThreshold from the config's thresholds child, and evaluate ranks
	 * every counter against it. If that child is absent, JDOM's getChild returns null and
	 * initialize receives that null.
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

				int findingResultsCounter = 0;
				// Holds method names already reported, so the first ranked row for a name wins and
				// later rows with that name are dropped without counting toward the limit. The
				// constructor argument only sizes the set and does not cap it.
				Set<String> findingResultsMethodsSet = new HashSet<String>(getResultsPerFinding());

				for (Iterator iterator = rawDataList.iterator(); iterator.hasNext();)
				{
					FindingRawDataInterface row = (FindingRawDataInterface) iterator.next();

					// Fields are parsed without checks, so a null field value or non-numeric text
					// throws out of evaluate and no partial list is returned.
					int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
					if (findingID == 10)
					{
						double webServicesAvg = Double.parseDouble(row.getFieldValue("PERCENTAGE").toString());
						DoubleCounter findingCounter = new DoubleCounter(webServicesAvg);
						FpLogger.getLogger().fine("Web Service Invocation Average Service Time: " + webServicesAvg);
						int instancesCount = getInstancesCountFromRawData(row);

						// The code treats -1 as no rank, so such rows are logged and skipped.
						int rank = thresholds.getSeverity(findingCounter);
						if (-1 != rank)
						{
							String methodName = row.getFieldValue("CONTEXT_NAME").toString();
							long methodHashCode = Long.parseLong(row.getFieldValue("CONTEXT_ID").toString());

							if (!findingResultsMethodsSet.contains(methodName))
							{
								SingularFindingResult findingResult = new SingularFindingResult(this);

								findingResult.setFindingCounter(findingCounter);
								findingResult.setFindingSeverity(rank);
								findingResult.setMethodHash(methodHashCode);
								findingResult.setMethodName(methodName);
								findingResult.setInstancesCount(instancesCount);
								findingResultList.add(findingResult);

								findingResultsMethodsSet.add(methodName);
								FpLogger.getLogger().fine(
										"Added finding " + getName() + " for method " + methodName + " with rank "
												+ rank);

								findingResultsCounter++;
								// The counter grows only for new methods. With a limit of 2 and
								// ranked rows for A, A, B, C: A is added, the second A is skipped,
								// B brings the count to 2, and the loop breaks before C is read.
								if (hasTopNResultsLimitation() && findingResultsCounter == getResultsPerFinding())
								{
									break;
								}
							}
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
		// Never null: a null map or a missing query key both yield an empty list.
		return findingResultList;
	}
}
