/*
 * Ranks SLA breach rows from every query named by getQueriesNamesList, keeping only rows whose
 * FINDING_ID is 2. Each row feeds a DualCounter with the red-plus-yellow sum, the invocation sum
 * and the raw red and yellow counts, and a ThreeColorThreshold ranks it. Besides evaluation, the
 * class picks which short-description resource id to use. initShortDescriptions loads the ids from
 * XML, and setRealShortDescResId chooses among them per request and records whether all instances
 * were requested.
 */
package com.sydalia.tpm.findings.defs;

import com.sydalia.tpm.findings.FindingRawDataInterface;
import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.FindingsRequestParameters;
import com.sydalia.tpm.findings.SingularFindingResult;
import com.sydalia.tpm.findings.counters.DualCounter;
import com.sydalia.tpm.findings.thresholds.ThreeColorThreshold;
import com.sydalia.tpm.findings.utils.XMLUtil;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class FrequentSLABreachesFindingDefinition extends
		AbstractFindingDefinition {

	/**
	 * Starts true and is changed only by setRealShortDescResId. A request with product code "TP"
	 * leaves it as the previous call set it.
	 */
	private boolean isAllInstances = true;
	
	@Override
	public List<SingularFindingResult> evaluate(Map<String,List<FindingRawDataInterface>> rawDataMap)
	{
		List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
		
		if(null != rawDataMap)
		{
			List<String> queriesNamesList = getQueriesNamesList();
			// The label is what lets the top N check stop every query at once.
			queryLoop: for(String queryName : queriesNamesList)
			{
				// A configured query that is absent from the map gives null; it is logged and
				// skipped, not treated as an error.
				List<FindingRawDataInterface> rawDataList = rawDataMap.get(queryName);
				if(null != rawDataList)
				{
					FpLogger.getLogger().fine("Finding " + getName() + ": got list of raw data objects for evaluation of size " + rawDataList.size());
					
					for(FindingRawDataInterface row : rawDataList)
					{
						int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
						if(findingID == 2)
						{
							// The red and yellow sums are parsed as int, while the percentage
							// fields are parsed as double. A value such as "3.0" in a sum column
							// therefore throws NumberFormatException.
							int redSLA = Integer.parseInt(row.getFieldValue("SLA_RED_SUM").toString());
							int yellowSLA = Integer.parseInt(row.getFieldValue("SLA_YELLOW_SUM").toString());
							double redAndYellowSum = Double.parseDouble(row.getFieldValue("PERCENTAGE_NOMINATOR").toString());
							double invocationSum = Double.parseDouble(row.getFieldValue("PERCENTAGE_DENOMINATOR").toString());
							int instancesCount = getInstancesCountFromRawData(row);
							
							// Both the percentage parts and the separate red and yellow sums go
							// into the counter. For example, a row with 30 red-plus-yellow
							// breaches out of 120 invocations carries 30 and 120 alongside its red
							// and yellow counts.
							DualCounter findingCounter = new DualCounter(redAndYellowSum, invocationSum, thresholds, redSLA, yellowSLA);
							int rank = thresholds.getSeverity(findingCounter);
							
							FpLogger.getLogger().fine("Invocation Contribution Percent is " + redSLA);
							
							if(FindingsConsts.NO_SEVERITY != rank)
							{
								// CONTEXT_ID must be a whole number here, because Long.parseLong
								// turns it into the method id.
								long methodContextCode = Long.parseLong(row.getFieldValue("CONTEXT_ID").toString());
								String methodName = row.getFieldValue("CONTEXT_NAME").toString();
								
								SingularFindingResult findingResult = new SingularFindingResult(this);
								findingResult.setFindingCounter(findingCounter);
								findingResult.setFindingSeverity(rank);
								findingResult.setMethodId(methodContextCode);
								findingResult.setMethodName(methodName);
								findingResult.setInstancesCount(instancesCount);
								findingResultList.add(findingResult);
								
								FpLogger.getLogger().fine("Adding finding " + getName() + " for method " + methodName + " with rank " + rank);
								
								// Check if top N limit exceeded.
					    		if(hasTopNResultsLimitation())
					    		{
					    			// The limit compares the total list size, which spans all
					    			// queries, so the break leaves the loop over all queries.
					    			if(findingResultList.size() >= getResultsPerFinding())
					    			{
					    				break queryLoop;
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
					FpLogger.getLogger().fine("Finding " + getName() + ": received null result for query " + queryName);
				}
			}
		}
		else
		{
			FpLogger.getLogger().fine("Finding " + getName() + ": received null raw data map");
		}
		
		FpLogger.getLogger().fine("Finding " + getName() + ": returning results list of size " + findingResultList.size());
		return findingResultList;
	}
	
	@Override
	public void initThresholds(Element fndConfElement) throws Exception
	{
		thresholds = new ThreeColorThreshold();
		// Initialize thresholds.
		Element thresholdsElement = fndConfElement.getChild("thresholds");
		thresholds.initialize(thresholdsElement);
	}
	
	@Override
	protected void initShortDescriptions(Element fndConfElement) throws Exception
	{
		// Only the base id is mandatory, through XMLUtil.getStringWithException. The other five
		// use getChildText, which returns null when the child element is missing, so their getters
		// may return null.
		shortDescResId = XMLUtil.getStringWithException(fndConfElement, "short-description-resource-id");
		shortDescResIdAllInst = fndConfElement.getChildText("short-description-resource-id-all-instances");
		shortDescNearSLABreachResIdAllInst = fndConfElement.getChildText("short-description-resource-id-all-inst-near-sla-breach");
		shortDescNearSLABreachResId = fndConfElement.getChildText("short-description-resource-id-near-sla-breach");
		shortDescSLABreachResIdAllInst = fndConfElement.getChildText("short-description-resource-id-all-inst-sla-breach");
		shortDescSLABreachResId = fndConfElement.getChildText("short-description-resource-id-sla-breach");
	}
	
	@Override
	public void setRealShortDescResId(FindingsRequestParameters requestParams)
	{
		// The product code check comes first: for "TP" the base id is used whatever the instance
		// id is, and isAllInstances is left untouched.
		if (requestParams.getProductCode().equals("TP"))
		{
			realShortDescResId = shortDescResId;
		}
		else if (requestParams.getInstanceId()!=0)
		{
			// A nonzero instance id selects a single instance, so the base id is used.
			isAllInstances = false;
			realShortDescResId =  shortDescResId;
		}
		else
		{
			isAllInstances = true;
			// Falls back to the base id when the all-instances element was absent from the XML and
			// getChildText returned null.
			if (shortDescResIdAllInst!=null)
				realShortDescResId = shortDescResIdAllInst;
			else 
				realShortDescResId = shortDescResId;
		}
	}

	public boolean isAllInstancesDef() {
		return isAllInstances;
	}
	
	public String getShortDescNearSLABreachResIdAllInst()
	{
		return shortDescNearSLABreachResIdAllInst;
	}
	
	public String getShortDescNearSLABreachResId()
	{
		return shortDescNearSLABreachResId;
	}
	
	public String getShortDescSLABreachResIdAllInst()
	{
		return shortDescSLABreachResIdAllInst;
	}
	
	public String getShortDescSLABreachResId()
	{
		return shortDescSLABreachResId;
	}
	
	
}
