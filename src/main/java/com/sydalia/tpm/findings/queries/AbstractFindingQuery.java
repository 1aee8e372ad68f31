/*
 * Base for finding queries configured from XML. initialize reads the query name, the PDQ file name
 * and a mapping from table parameters to configured table names. getFinalTablesNames appends a
 * summary-level suffix to each configured table. getActualPredefinedQueryName appends view
 * suffixes chosen by product code and request flags, and addVariables fills the shared request
 * parameters. initialize must run before the others, since queryName and the table map stay null
 * until then.
 */
package com.sydalia.tpm.findings.queries;

import com.sydalia.tpm.findings.FindingQueryInterface;
import com.sydalia.tpm.findings.FindingsRequestParameters;
import com.sydalia.tpm.findings.utils.XMLUtil;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class AbstractFindingQuery implements FindingQueryInterface {

	/**
	 * The base name. Per-request suffixes are appended to it by getActualPredefinedQueryName.
	 */
	protected String queryName;
	protected String PDQ_file_name;
	/**
	 * Maps each table parameter name to its configured table name, without the summary-level
	 * ending.
	 */
	protected Map<String,String> dynamicTablesMap;
	protected ArrayList<String> bindVariablesList;
	/**
	 * Support flags default to true. They are set by the two-argument constructor and by the
	 * five-argument initialize, and getActualPredefinedQueryName does not read them.
	 */
	protected boolean hasSeparateQueryForSpecificContextLevel = true;
	protected boolean hasSeparateQueryForAllInstancesLevel = true;
	protected boolean hasSeparateQueryForTransactionContextLevel = true;
	protected boolean hasSeparateQueryForApplicationLevel = true;
	/**
	 * Suffixes appended to queryName in a fixed order per product code.
	 */
	protected static final String ALL_INSTANCES_ENDING = "-all-instances";
	protected static final String CONTEXT_ENDING = "-context";
	protected static final String  APPLICATION_ENDING = "-application";
	protected static final String  TRANSACTION_ENDING = "-transaction";

	/**
	 * Default ctor
	 */
	public AbstractFindingQuery() {
	}
	
	
	/**
	 * Ctor with support flags for the specific context and all instances query versions
	 * @param isSpecificContextLevelSupported
	 * @param isAllInstancesLevelSupported
	 */
	public AbstractFindingQuery(boolean isSpecificContextLevelSupported, boolean isAllInstancesLevelSupported) {
		// Only the two flags passed in change. The application and transaction flags stay true.
		queryName = null;
		dynamicTablesMap = null;
		bindVariablesList = null;
		PDQ_file_name = null;
		hasSeparateQueryForSpecificContextLevel = isSpecificContextLevelSupported;
		hasSeparateQueryForAllInstancesLevel = isAllInstancesLevelSupported;
	}


	/**
	 * A method for initializing the finding query
	 * @throws Exception 
	 */
	@Override
	public void initialize(Element queryElement) throws Exception {
		// Any exception from reading these elements propagates to the caller. The table map is
		// rebuilt on each call, so re-initializing drops the old entries.
		queryName = XMLUtil.getStringWithException(queryElement, "name");
		PDQ_file_name = XMLUtil.getStringWithException(queryElement, "PDQ_file_name");
		Element dynamicTablesElement = XMLUtil.getChildWithException(queryElement, "dynamic-tables");
		initDynamicTablesMap(dynamicTablesElement);
	}
	
	/**
	 * A method for initializing the finding query with support for flags for specific query version support 
	 * @throws Exception 
	 */
	@Override
	public void initialize(Element queryElement, boolean isSpecificContextLevelSupported, boolean isAllInstancesLevelSupported,boolean isApplicationLevelSupported, boolean isTransactionContextLevelSupported) throws Exception {
		
		// The configuration is read first, so if it throws, the flags keep their previous values.
		initialize(queryElement);
		hasSeparateQueryForSpecificContextLevel = isSpecificContextLevelSupported;
		hasSeparateQueryForAllInstancesLevel = isAllInstancesLevelSupported;
		hasSeparateQueryForApplicationLevel = isApplicationLevelSupported;
		hasSeparateQueryForTransactionContextLevel = isTransactionContextLevelSupported; 
	}

	
	/**
	 * A method for initializing the Tables Map of the query
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
	protected void initDynamicTablesMap(Element dynamicTablesElement) throws Exception {
		// A new map on each call. When two table elements share a parameter, the later one wins. A
		// missing parameter or value child comes back from JDOM's getChildText as null and is
		// stored as null.
		dynamicTablesMap = new HashMap<String, String>();
		List<Element> dynamicTablesElementsList = XMLUtil.getChildrenWithException(dynamicTablesElement,"table");
		Iterator<Element> dynamicTablesIterator =  dynamicTablesElementsList.iterator();
		while(dynamicTablesIterator.hasNext()) {
			Element tableElement = dynamicTablesIterator.next();
			String tableParamName = tableElement.getChildText("parameter");
			String tableValueName = tableElement.getChildText("value");
			dynamicTablesMap.put(tableParamName, tableValueName);
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingQueryInterface#getQueryName()
	 */
	@Override
	public String getQueryName() {
		return queryName;
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingQueryInterface#getPDQFileName()
	 */
	@Override
	public String getPDQFileName() {
		return PDQ_file_name;
	}
	
	/**
	 * Returns the configured name without any summary-level ending. Calling it before initialize
	 * throws NullPointerException, because the map is still null.
	 */
	public String getTablePhysicalName(String tableParameterName) {
		return dynamicTablesMap.get(tableParameterName);
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingQueryInterface#getFinalTablesNames(java.lang.String)
	 */
	@Override
	public Hashtable<String, String> getFinalTablesNames(String summaryLevel) {
		// Returns null rather than an empty table, so callers must handle null when nothing is
		// configured.
		if (dynamicTablesMap == null || dynamicTablesMap.isEmpty()) {
			FpLogger.getLogger().fine("-1", "No dynamic tables definitions found for query: "+queryName, null);
			return null;
		}
		
		Hashtable<String, String> resultQueryParametersTable = new Hashtable<String, String>(dynamicTablesMap.size());
		Iterator<String> dynamicTablesIterator = dynamicTablesMap.keySet().iterator();
		while (dynamicTablesIterator.hasNext()) {
			String tableParamName = dynamicTablesIterator.next();
			// For example, value "EVENTS_" with summary level "DAY" gives "EVENTS_DAY", and a null
			// summary level gives "EVENTS_null". A null parameter name would make Hashtable.put
			// throw NullPointerException.
			String tableNameWithoutSummaryLevelEnding = dynamicTablesMap.get(tableParamName);
			// The physical table name is the configured name with the summary level appended
			String fullTableName = tableNameWithoutSummaryLevelEnding + summaryLevel;
			resultQueryParametersTable.put(tableParamName, fullTableName);
		}
		return resultQueryParametersTable;
	}
	
	/**
	 * A method for adding all the needed variables to the request
	 * to be invoked in the derived classes.
	 * @param queryParams
	 * @param requestParams
	 */
	public void addVariables(Hashtable<String,String> queryParams, FindingsRequestParameters requestParams) {
		// Values are turned into strings by concatenation, so a null getter result becomes the
		// text "null". Keys already in queryParams are overwritten.
		queryParams.put("instance-id", ""+requestParams.getInstanceId());
		queryParams.put("start-time", ""+requestParams.getStartTime());
		queryParams.put("end-time", ""+requestParams.getEndTime());
		queryParams.put("context-id", ""+requestParams.getContextId());
		queryParams.put("apptier-id", ""+requestParams.getApptierId());
	}

	/**
	 * A method for creating the actual query name according to the parameters passed.
	 * This method is used to select the special instances query when needed.
	 */
	@Override
	public String getActualPredefinedQueryName(FindingsRequestParameters requestParams) {
		FpLogger.getLogger().fine("-1", "Original query is "+queryName, null);
		// Needs initialize first, since a null queryName makes the StringBuffer constructor throw
		// NullPointerException.
		StringBuffer actualQueryNameSbf = new StringBuffer(queryName);
		// For JE and DN, "-all-instances" comes before "-context". The context suffix is added
		// whenever the request is not at root-level context.
		if (requestParams.getProductCode().equals("JE") || requestParams.getProductCode().equals("DN")) {
			boolean useSeparateQueryForAllInstancesView = requestParams.isAllInstancesView();
			boolean useSeparateQueryForSpecificContextView = !requestParams.isRootLevelContext();
			FpLogger.getLogger().fine("-1", "All instances query usage for query "+queryName+" is "+useSeparateQueryForAllInstancesView, null);
			FpLogger.getLogger().fine("-1", "Specific context query usage for query "+queryName+" is "+useSeparateQueryForSpecificContextView, null);
			if (useSeparateQueryForAllInstancesView) {
				actualQueryNameSbf = actualQueryNameSbf.append(ALL_INSTANCES_ENDING);
			}
			if (useSeparateQueryForSpecificContextView) {
				actualQueryNameSbf = actualQueryNameSbf.append(CONTEXT_ENDING);
			}

		}
		
		// For WW the order is all-instances, transaction, context. For example, name "q" with all
		// three flags set gives "q-all-instances-transaction-context".
		if (requestParams.getProductCode().equals("WW") ) {
			boolean useSeparateQueryForAllInstancesView = requestParams.isAllInstancesView();
			boolean useSeparateQueryForTransactionContextView = requestParams.isTransactionLevel();
			boolean useSeparateQueryForSpecificContextView = !requestParams.isRootLevelContext();
			FpLogger.getLogger().fine("-1", "All instances query usage for query "+queryName+" is "+useSeparateQueryForAllInstancesView, null);
			FpLogger.getLogger().fine("-1", "Specific context query usage for query "+queryName+" is "+useSeparateQueryForSpecificContextView, null);
			if (useSeparateQueryForAllInstancesView) {
				actualQueryNameSbf = actualQueryNameSbf.append(ALL_INSTANCES_ENDING);
			} 
			if (useSeparateQueryForTransactionContextView) {
				actualQueryNameSbf = actualQueryNameSbf.append(TRANSACTION_ENDING);
			}
			if (useSeparateQueryForSpecificContextView) {
				actualQueryNameSbf = actualQueryNameSbf.append(CONTEXT_ENDING);
			}

		}
		
		// TP uses isContextLevel rather than the root-level test, and the order is application,
		// transaction, context. For example, "q" with the application and context flags set gives
		// "q-application-context".
		if (requestParams.getProductCode().equals("TP") ) {
			boolean useSeparateQueryForApplicationView = requestParams.isApplicationLevel();
			boolean useSeparateQueryForTransactionContextView = requestParams.isTransactionLevel();
			boolean useSeparateQueryForSpecificContextView = requestParams.isContextLevel();
			FpLogger.getLogger().fine("-1", "Application query usage for query "+queryName+" is "+useSeparateQueryForApplicationView, null);
			FpLogger.getLogger().fine("-1", "Specific context query usage for query "+queryName+" is "+useSeparateQueryForSpecificContextView, null);
			if (useSeparateQueryForApplicationView) {
				actualQueryNameSbf = actualQueryNameSbf.append(APPLICATION_ENDING);
			} 
			if (useSeparateQueryForTransactionContextView) {
				actualQueryNameSbf = actualQueryNameSbf.append(TRANSACTION_ENDING);
			}
			if (useSeparateQueryForSpecificContextView) {
				actualQueryNameSbf = actualQueryNameSbf.append(CONTEXT_ENDING);
			}

		}
		// Any product code other than these four returns queryName unchanged.
		FpLogger.getLogger().fine("-1", "Final actual query is "+actualQueryNameSbf, null);
		return actualQueryNameSbf.toString();
	}

}
