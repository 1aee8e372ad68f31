package com.sydalia.j2ee.focalpoint.findings;

import com.sydalia.shared.retriever.BindVariable;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Represents the predefined query related to a finding.
 */
public interface FindingQueryInterface {

	/**
	 * Initializes the query by the data in its XML representation.
	 */
	public void initialize(Element queryElement) throws Exception;

	/**
	 * Initializes the query by the data in its XML representation, with the levels its finding supports.
	 * @param isSpecificContextLevelSupported whether the finding is allowed at a specific context level
	 * @param isAllInstancesLevelSupported whether the finding is relevant for the all instances level
	 */
	public void initialize(Element queryElement, boolean isSpecificContextLevelSupported, boolean isAllInstancesLevelSupported) throws Exception;

	/**
	 * @return The bind variables values for the request, using the given finding thresholds.
	 */
	public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams, ThresholdsInterface threshold);

	/**
	 * @return The bind variables values for the request, using the thresholds of the finding keyed by its name.
	 */
	public List<BindVariable> getBindVariablesValues(FindingsRequestParameters requestParams, Map<String, ThresholdsInterface> findingsThresholdsMap);

	/**
	 * @return The dynamic tables parameters mapped to their final tables names for the given summary level.
	 */
	public Hashtable<String, String> getFinalTablesNames(String summaryLevel);

	/**
	 * @return The actual predefined query name based on the request parameters.
	 */
	public String getActualPredefinedQueryName(FindingsRequestParameters requestParams);

	/**
	 * @return The query's name.
	 */
	public String getQueryName();

}
