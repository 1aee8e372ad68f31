package com.sydalia.j2ee.focalpoint.findings;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Defines the common functionality of the findings definitions.
 * Responsible for the execution and handling of the results of the findings evaluation process.
 */
public interface FindingDefinitionInterface {

	/**
	 * Initializes the finding definition by the data in its XML representation.
	 */
	public void init(Element fndConfElement) throws Exception;

	/**
	 * Evaluates the raw data against the finding's thresholds.
	 * @param rawDataMap the raw data lists keyed by query name
	 * @return a SingularFindingResult for each finding instance that meets the finding's conditions
	 */
	public List<SingularFindingResult> evaluate(Map<String, List<FindingRawDataInterface>> rawDataMap);

	/**
	 * Evaluates the raw data and returns the final (possibly grouped) finding results.
	 */
	public List<FindingResult> getFindingResults(Map<String, List<FindingRawDataInterface>> rawDataMap);

	/**
	 * Initializes the thresholds of the finding definition from its XML representation.
	 */
	public void initThresholds(Element fndConfElement) throws Exception;

	/**
	 * @return The names of the queries this finding uses.
	 */
	public List<String> getQueriesNamesList();

	/**
	 * @return The queries this finding uses.
	 */
	public Collection<FindingQueryInterface> getQueries();

	public String getName();

	public int getLocalPriority();

	public int getGlobalPriority();

	public ThresholdsInterface getThresholds();

	/**
	 * Picks the short description resource id matching the request's view.
	 */
	public void setRealShortDescResId(FindingsRequestParameters requestParams);

	/**
	 * @return The short description resource id picked by setRealShortDescResId.
	 */
	public String getRealShortDescResId();

	/**
	 * @return The resource id of the finding's method name link target.
	 */
	public String getNameLinkTargetResId();

	public boolean allowedAtJvmLevel();

	public boolean allowedAtContextLevel();

	/**
	 * @return True if the finding is an informative finding (fixed grade, no severity).
	 */
	public boolean isInfoFinding();

	public boolean isDisplayedInActivityWorkspace();

	public boolean isDisplayedInDashboardWorkspace();

	/**
	 * @return True if the finding's queries run even when it is not displayed.
	 */
	public boolean isAlwaysQueried();

	public boolean isEnabled();

}
