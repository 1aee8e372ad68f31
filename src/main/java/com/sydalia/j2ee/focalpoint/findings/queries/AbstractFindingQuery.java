package com.sydalia.j2ee.focalpoint.findings.queries;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.FindingQueryInterface;
import com.sydalia.j2ee.focalpoint.findings.FindingsRequestParameters;
import com.sydalia.j2ee.focalpoint.findings.utils.XMLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Base for finding queries: holds the query name and the dynamic table parameter map read from the
 * query's XML definition, and builds the predefined query name from the request's view.
 */
public abstract class AbstractFindingQuery implements FindingQueryInterface {
	protected String queryName;
	// Holds for each dynamic table it's parameter name and CURRENT table name
	protected Map<String, String> dynamicTablesMap;
	protected ArrayList<String> bindVariablesList;

	protected boolean hasSeparateQueryForSpecificContextLevel = true;
	protected boolean hasSeparateQueryForAllInstancesLevel = true;

	protected static final String ALL_INSTANCES_ENDING = "-all-instances";
    protected static final String CONTEXT_ENDING = "-context";

	public AbstractFindingQuery() {
		queryName = null;
		dynamicTablesMap = null;
		bindVariablesList = null;
	}

	/**
	 * this() runs first so the three fields start as null before the level flags are set.
	 */
	public AbstractFindingQuery(boolean isSpecificContextLevelSupported, boolean isAllInstancesLevelSupported) {
		this();
		hasSeparateQueryForSpecificContextLevel = isSpecificContextLevelSupported;
		hasSeparateQueryForAllInstancesLevel = isAllInstancesLevelSupported;
	}

// Initialized according to the query's XML definition
	@Override
	public void initialize(Element queryElement) throws Exception {
		queryName = XMLUtil.getStringWithException(queryElement, "name");
		Element dynamicTablesElement = XMLUtil.getChildWithException(queryElement, "dynamic-tables");
		initDynamicTablesMap(dynamicTablesElement);
	}

	@Override
	public void initialize(Element queryElement, boolean isSpecificContextLevelSupported, boolean isAllInstancesLevelSupported) throws Exception {
		// The XML is read first; the flags passed here replace whatever the constructor set.
		initialize(queryElement);
		hasSeparateQueryForSpecificContextLevel = isSpecificContextLevelSupported;
		hasSeparateQueryForAllInstancesLevel = isAllInstancesLevelSupported;
	}

	/*
	 * Iterates over the dynamic tables parameters, find the CURRENT table's
	 * name and updates the dynamic table map
	 */
	protected void initDynamicTablesMap(Element dynamicTablesElement)
			throws Exception {
		// A new map is built on every call, so re-initializing drops earlier tables. If two tables
		// share a parameter name, the later one wins.
		dynamicTablesMap = new HashMap<String, String>();
		List<Element> dynamicTablesElementsList = XMLUtil.getChildrenWithException(dynamicTablesElement, "table");
		Iterator<Element> dynamicTablesIterator = dynamicTablesElementsList
				.iterator();
		while (dynamicTablesIterator.hasNext()) {
			Element tableElement = dynamicTablesIterator.next();
			// JDOM getChildText gives null when the child is absent, so a missing parameter or
			// value is stored as a null key or value.
			String tableParamName = tableElement.getChildText("parameter");
			String tableValueName = tableElement.getChildText("value");
			dynamicTablesMap.put(tableParamName, tableValueName);
		}
	}

	@Override
	public String getQueryName() {
		return queryName;
	}

	/*
	 * Returns table physical name for given table parameter
	 */
	public String getTablePhysicalName(String tableParameterName) {
		// Gives null for a parameter name that isn't in the map. The map exists only after
		// initialize has run.
		return dynamicTablesMap.get(tableParameterName);
	}

	/*
	 * Appends the summary level to each table name, for example table 'e-p'
	 * and summary level '-method' give 'e-p-method', so a table could be
	 * really retrieved from database
	 */
	@Override
	public Hashtable<String, String> getFinalTablesNames(String summaryLevel) {
		// Callers get null, not an empty table, when no dynamic tables are defined.
		if (dynamicTablesMap != null && !dynamicTablesMap.isEmpty()) {
			Hashtable<String, String> resultQueryParametersTable = new Hashtable<String, String>(
					dynamicTablesMap.size());
			Iterator<String> dynamicTablesIterator = dynamicTablesMap.keySet().iterator();
			while (dynamicTablesIterator.hasNext()) {
				String tableParamName = dynamicTablesIterator.next();
				String tableNameWithoutSummaryLevelEnding = dynamicTablesMap
						.get(tableParamName);
				// A null stored value still yields a string here, e.g. null plus "-method" gives
				// "null-method".
				String fullTableName = tableNameWithoutSummaryLevelEnding
						+ summaryLevel;
				resultQueryParametersTable.put(tableParamName,
						fullTableName);
			}
			return resultQueryParametersTable;
		} else {
			FpLogger.getLogger().fine("-1",
					"No dynamic tables definitions found for query: " + queryName, null);
			return null;
		}
	}

	public void addVariables(Hashtable<String, String> queryParams, FindingsRequestParameters requestParams) {
		// Concatenating with "" turns every value into text, including a null value, which becomes
		// "null".
		queryParams.put("instance-id", "" + requestParams.getInstanceId());
		queryParams.put("start-time", "" + requestParams.getStartTime());
		queryParams.put("end-time", "" + requestParams.getEndTime());
		queryParams.put("context-id", "" + requestParams.getContextId());
		queryParams.put("apptier-id", "" + requestParams.getApptierId());
	}

// Returns the final query that should executed against the DB.
// The query full name has next format:
// queryName[-all-instances][-context]
	@Override
	public String getActualPredefinedQueryName(FindingsRequestParameters requestParams) {
		FpLogger.getLogger().fine("-1", "Original query is " + queryName, null);
		String baseName;
		baseName = queryName;
		StringBuffer actualQueryNameSbf = new StringBuffer(baseName);

		// The flags come from the request and the query's supported levels. For query "q" in
		// all-instances view at a non-root
		// context the name is "q-all-instances-context". The suffix order is fixed and must match
		// the predefined query names.
		boolean useSeparateQueryForAllInstancesView = hasSeparateQueryForAllInstancesLevel && requestParams.isAllInstancesView();
		boolean useSeparateQueryForSpecificContextView = hasSeparateQueryForSpecificContextLevel && !requestParams.isRootLevelContext();

		FpLogger.getLogger().fine("-1", "All instances query usage for query "
		 + queryName + " is "
				 + useSeparateQueryForAllInstancesView, null);

		FpLogger.getLogger().fine("-1",
				"Specific context query usage for query " + queryName + " is "
						+ useSeparateQueryForSpecificContextView, null);

		if (useSeparateQueryForAllInstancesView) {
			actualQueryNameSbf = actualQueryNameSbf.append(ALL_INSTANCES_ENDING);
		}

		if (useSeparateQueryForSpecificContextView) {
			actualQueryNameSbf = actualQueryNameSbf.append(CONTEXT_ENDING);
		}

		FpLogger.getLogger().fine("-1", "Final actual query is " + actualQueryNameSbf, null);
		return actualQueryNameSbf.toString();
	}

}
