/*
 * Turns rows of the "findings-request1" query result into SLA-breach findings, one per distinct
 * method, each ranked by a three-color threshold. initThresholds builds that threshold from the
 * "thresholds" child, and evaluate depends on it, so initThresholds must run before evaluate.
 * initShortDescriptions loads six resource ids from the same configuration element.
 * setRealShortDescResId then picks either the generic or the all-instances id, and records in
 * isAllInstances whether the request covered all instances, which isAllInstancesDef reports
 * afterwards.
 */
package com.sydalia.j2ee.focalpoint.findings.defs;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.FindingRawDataInterface;
import com.sydalia.j2ee.focalpoint.findings.FindingsConsts;
import com.sydalia.j2ee.focalpoint.findings.FindingsRequestParameters;
import com.sydalia.j2ee.focalpoint.findings.SingularFindingResult;
import com.sydalia.j2ee.focalpoint.findings.counters.DualDoubleCounter;
import com.sydalia.j2ee.focalpoint.findings.thresholds.ThreeColorThreshold;
import com.sydalia.j2ee.focalpoint.findings.utils.XMLUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class FrequentSLABreachesFindingDefinition extends AbstractFindingDefinition {

	private static final String MAIN_QUERY = "findings-request1";

	/**
	 * Starts true, so isAllInstancesDef reports true until setRealShortDescResId has been called
	 * with a request.
	 */
	private boolean isAllInstances = true;

	@Override
	public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap) {
		List<SingularFindingResult> findingResultList = new ArrayList<SingularFindingResult>();
		if (rawDataMap != null) {
			List<FindingRawDataInterface> rawDataList = rawDataMap.get(MAIN_QUERY);
			if (rawDataList != null) {
				FpLogger.getLogger().fine("Finding " + getName()
						+ ": got list of raw data objects for evaluation of size " + rawDataList.size());
				// Holds the CONTEXT_NAME of every method already reported, so a method that
				// appears in several rows yields only its first ranked row; the constructor
				// argument is only an initial capacity.
				Set<String> findingResultsMethodsSet = new HashSet<String>(getResultsPerFinding());
				for (FindingRawDataInterface row : rawDataList) {
					// Rows of other finding ids share this query result and are skipped; a
					// non-numeric value makes parseInt throw NumberFormatException, which ends
					// evaluate without a result list.
					int findingID = Integer.parseInt(row.getFieldValue("FINDING_ID").toString());
					if (findingID == 2) {

						double redPercent = Double.parseDouble(row.getFieldValue("RED_PERCENT").toString());
						double yellowPercent = Double.parseDouble(row.getFieldValue("YELLOW_PERCENT").toString());
						double redAndYellowSum = Double.parseDouble(row.getFieldValue("PERCENTAGE_NOMINATOR").toString());
						double invocationSum = Double.parseDouble(row.getFieldValue("PERCENTAGE_DENOMINATOR").toString());
						int instancesCount = getInstancesCountFromRawData(row);
						// The counter carries the red-plus-yellow sum, the invocation total, both
						// percentages and the threshold itself; the severity computed from it
						// decides whether the row is reported.
						DualDoubleCounter findingCounter = new DualDoubleCounter(redAndYellowSum, invocationSum,
								thresholds, redPercent, yellowPercent);
						int rank = thresholds.getSeverity(findingCounter);
						FpLogger.getLogger()
								.fine("Invocation Contribution Percent is " + redPercent);
						// A rank of -1 means the threshold gave this row no rank, so it is only
						// logged.
						if (-1 != rank) {
							long methodContextCode = Long.parseLong(row.getFieldValue("CONTEXT_ID").toString());
							String methodName = row.getFieldValue("CONTEXT_NAME").toString();

							if (!findingResultsMethodsSet.contains(methodName)) {
								SingularFindingResult findingResult = new SingularFindingResult(this);
								findingResult.setFindingCounter(findingCounter);
								findingResult.setFindingSeverity(rank);
								findingResult.setMethodId(methodContextCode);
								findingResult.setMethodName(methodName);
								findingResult.setInstancesCount(instancesCount);
								findingResultList.add(findingResult);
								findingResultsMethodsSet.add(methodName);
								FpLogger.getLogger().fine("Adding finding " + getName() + " for method " + methodName
										+ " with rank " + rank);
								// The limit is checked only right after a result is added, so the
								// loop stops as soon as the list holds getResultsPerFinding
								// entries; e.g. with a limit of 3, the third distinct ranked
								// method ends the scan and later rows are never parsed.
								if (hasTopNResultsLimitation()) {
									if (findingResultList.size() >= getResultsPerFinding()) {
										break;
									}
								}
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

	@Override
	public void initThresholds(Element fndConfElement) throws Exception {
		thresholds = new ThreeColorThreshold();
		Element thresholdsElement = fndConfElement.getChild("thresholds");
		thresholds.initialize(thresholdsElement);
	}

	@Override
	protected void initShortDescriptions(Element fndConfElement) throws Exception {
		shortDescResId = XMLUtil.getStringWithException(fndConfElement, "short-description-resource-id");
		// getChildText yields null when the child element is absent, so this id and the two
		// non-all-instances breach ids below may be null, unlike the three read through
		// XMLUtil.getStringWithException.
		shortDescResIdAllInst = fndConfElement.getChildText("short-description-resource-id-all-instances");
		shortDescNearSLABreachResIdAllInst = XMLUtil.getStringWithException(fndConfElement,
				"short-description-resource-id-all-inst-near-sla-breach");
		shortDescNearSLABreachResId = fndConfElement.getChildText("short-description-resource-id-near-sla-breach");
		shortDescSLABreachResIdAllInst = XMLUtil.getStringWithException(fndConfElement,
				"short-description-resource-id-all-inst-sla-breach");
		shortDescSLABreachResId = fndConfElement.getChildText("short-description-resource-id-sla-breach");
	}

	@Override
	public void setRealShortDescResId(FindingsRequestParameters requestParams) {
		// Also records the request scope for isAllInstancesDef; when all instances are requested
		// but no all-instances id was configured, the generic shortDescResId is used instead.
		isAllInstances = requestParams.getInstanceId() == FindingsConsts.ALL_INSTANCES_ID;
		if (isAllInstances && shortDescResIdAllInst != null) {
			realShortDescResId = shortDescResIdAllInst;
		} else {
			realShortDescResId = FrequentSLABreachesFindingDefinition.this.shortDescResId;
		}
	}

	public boolean isAllInstancesDef() {
		return isAllInstances;
	}

	public String getShortDescNearSLABreachResIdAllInst() {
		return shortDescNearSLABreachResIdAllInst;
	}

	/**
	 * Null when short-description-resource-id-near-sla-breach was not configured, since it is read
	 * with getChildText.
	 */
	public String getShortDescNearSLABreachResId() {
		return shortDescNearSLABreachResId;
	}

	public String getShortDescSLABreachResIdAllInst() {
		return shortDescSLABreachResIdAllInst;
	}

	/**
	 * Likewise null when short-description-resource-id-sla-breach is absent from the
	 * configuration.
	 */
	public String getShortDescSLABreachResId() {
		return shortDescSLABreachResId;
	}

}
