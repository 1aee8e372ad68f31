package com.sydalia.tpm.findings.defs;

import com.sydalia.tpm.findings.FindingDefinitionInterface;
import com.sydalia.tpm.findings.FindingQueriesFactory;
import com.sydalia.tpm.findings.FindingQueryInterface;
import com.sydalia.tpm.findings.FindingRawDataInterface;
import com.sydalia.tpm.findings.FindingResult;
import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.FindingsRequestParameters;
import com.sydalia.tpm.findings.SLAFindingResult;
import com.sydalia.tpm.findings.SingularFindingResult;
import com.sydalia.tpm.findings.ThresholdsInterface;
import com.sydalia.tpm.findings.comparators.SeverityAndGradeComparator;
import com.sydalia.tpm.findings.utils.XMLUtil;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Holds one finding's settings read from XML: its queries, thresholds, priorities, the levels it
 * supports and its description resource ids. Subclasses provide evaluate.
 */
public abstract class AbstractFindingDefinition implements FindingDefinitionInterface {
	protected String name;

	protected String productCode;
	
	/** should this finding be displayed in the dashboard workspace */
	protected boolean displayedInDashboard = true;
	
	/** should this finding be displayed in the activity workspace */
	protected boolean displayedInActivity = true;
	
	/** should this finding be displayed in the applications workspace */
	protected boolean displayedInApplications = false;
	
	/** should this finding be displayed in the transactions workspace */
	protected boolean displayedInTransactions = false;
	
	/** should this finding be displayed in the infrastructure workspace */
	protected boolean displayedInInfrastructure = false;
	
	protected int localPriority;
	protected int globalPriority;
	protected boolean shouldGroupResults = false;
	protected Map<String, FindingQueryInterface> findingQueriesMap = null;

	protected ThresholdsInterface thresholds;

	protected String shortDescResId;
	protected String shortDescResIdAllInst;
	protected String shortDescResIdAllInstContext;
	protected String shortDescResIdAllInstTransaction;
	protected String shortDescResIdNoContext;
	protected String shortDescResIdApplication;
	protected String shortDescResIdTransaction;
	protected String shortDescNearSLABreachResIdAllInst;
	protected String shortDescNearSLABreachResId;
	protected String shortDescSLABreachResIdAllInst;
	protected String shortDescSLABreachResId;
	protected String realShortDescResId;
	

	protected String nameLinkTargetResId;

	// Supported levels
	protected boolean isJvmLevelSupported = true;
	protected boolean isContextLevelSupported = true;
	protected boolean isRelevantForAllInstancesLevel = true;
	protected boolean isApplicationLevelAllowed = false;
	protected boolean isTransactionLevelAllowed = false;

	/** max number of results to display 
	 * (if no limit is set, this defaults to 99999, meaning show up to the
	 * number of rows returned by all the finding's query) */
	protected int resultsPerFinding = FindingsConsts.NO_LIMIT_ON_MAX_TO_DISPLAY_PER_FND;
	
	/** should this finding always be queried */
	protected boolean isAlwaysQueried = true;
	
	/** is the finding enabled or disabled */
	protected boolean isEnabled = true;

	/** Initializes the finding with xml information
	 *
	 * @param fndConfElement	the finding node from the finding definition xml file
	 */
	@Override
	public void init(Element fndConfElement) throws Exception {
		// The name and product code are required, and reading them throws if they are missing. The
		// other settings fall back to the field defaults.
		name = XMLUtil.getStringWithException(fndConfElement, "name");
		
		FpLogger.getLogger().fine("Building finding " + name);

		productCode = XMLUtil.getStringWithException(fndConfElement, "product-code");
		
		/* read the workspace info, if present */
		initWorkspaces(fndConfElement);
		
		/* read the priority info, if present */
		initPriorities(fndConfElement);

		// results are not grouped by default (grouping needs to be specified explicitly in XML)
		shouldGroupResults = XMLUtil.getBool(fndConfElement, "results-grouping", shouldGroupResults);

		// The level flags must be read before initQueriesMap, because each query is initialized
		// with these flags.
		isJvmLevelSupported = XMLUtil.getBool(fndConfElement, "jvm-level-allowed", isJvmLevelSupported);
    	isContextLevelSupported = XMLUtil.getBool(fndConfElement, "context-level-allowed", isContextLevelSupported);
    	isRelevantForAllInstancesLevel = XMLUtil.getBool(fndConfElement, "all-instances-supported", isRelevantForAllInstancesLevel);
    	isApplicationLevelAllowed = XMLUtil.getBool(fndConfElement, "application-level-allowed", isApplicationLevelAllowed);
    	isTransactionLevelAllowed = XMLUtil.getBool(fndConfElement, "transaction-level-allowed", isTransactionLevelAllowed);

    	resultsPerFinding = XMLUtil.getInt(fndConfElement, "topN-to-display", resultsPerFinding);

    	// If there is no thresholds element, the thresholds field stays null; clone then fails
    	// with a NullPointerException.
    	if(fndConfElement.getChild("thresholds")!=null)
    	{
			initThresholds(fndConfElement);
    	}

    	// If there is no queries element, the map stays null, and getQueries will then throw a
    	// NullPointerException.
    	initQueriesMap(fndConfElement);

    	Element displayElement = fndConfElement.getChild("display");
    	if (displayElement != null) {
    		initShortDescriptions(displayElement);
    		
    		// Whenever a display element is present, the link target id inside it is required.
    		nameLinkTargetResId = XMLUtil.getStringWithException(displayElement, "name-link-target-resource-id");
    	}
    	
    	isAlwaysQueried = XMLUtil.getBool(fndConfElement, "always-queried", isAlwaysQueried);    	
    	
    	isEnabled = XMLUtil.getBool(fndConfElement, "enabled", isEnabled);
	}

	/**
	 * Initializes the various finding workspaces.
	 */
	protected void initWorkspaces(Element fndConfElement) {
		// If there is no workspace element, the field defaults apply: dashboard and activity on,
		// the rest off.
		Element workspacesConfElement = fndConfElement.getChild("workspace");
		if(workspacesConfElement != null) {
			// By default, every finding is displayed in the activity and dashboard workspaces
			// (boolean is true if attribute absent)
			displayedInActivity = XMLUtil.getBool(workspacesConfElement,"activity",true);
			displayedInDashboard = XMLUtil.getBool(workspacesConfElement,"dashboard",true);
			
			// By default, findings are not displayed in other workspaces
			// (boolean is false if attribute absent)
			displayedInApplications = XMLUtil.getBool(workspacesConfElement,"applications",false);
			displayedInTransactions = XMLUtil.getBool(workspacesConfElement,"transactions",false);
			displayedInInfrastructure = XMLUtil.getBool(workspacesConfElement,"infrastructure",false);
		}
	}
	
	/**
	 * Initializes the findings priorities (local and global).
	 */
	protected void initPriorities(Element fndConfElement) throws Exception {
		// If there is no priority element, both priorities stay 0 instead of -1.
		Element priorityConfElement = fndConfElement.getChild("priority");
		if(priorityConfElement != null) {
			// If the local priority is missing in the finding definition, it is set to -1,
			// otherwise to the value declared in the finding definition file.
			localPriority = XMLUtil.getInt(priorityConfElement,"local",-1);
			// global is mandatory in finding definition
			globalPriority = XMLUtil.getIntWithException(priorityConfElement, "global");
		}
	}

	/**
	 * Initializes the list of queries of the finding.
	 */
	protected void initQueriesMap(Element fndConfElement) throws Exception {
		Element queriesElem = fndConfElement.getChild("queries");
		if (queriesElem != null) {
			findingQueriesMap = new HashMap<String, FindingQueryInterface>();

			List<Element> queriesElementsList = XMLUtil.getChildrenWithException(queriesElem, "query");
			for (Element queryElement : queriesElementsList) {
				// Queries are keyed by name, so a later query with a duplicate name replaces the
				// earlier one.
				FindingQueryInterface query = FindingQueriesFactory.getInstance().createFindingDefinition(queryElement);
				query.initialize(queryElement, allowedAtContextLevel(), isRelevantForAllInstancesLevel(), allowedAtApplicationLevel(), allowedAtTransactionContextLevel());
				findingQueriesMap.put(query.getQueryName(), query);
			}
		}
	}
	
	/**
	 * Initializes the finding's short description resource ids.
	 * @param fndConfElement
	 * @throws Exception
	 */
	protected void initShortDescriptions(Element fndConfElement) throws Exception {

    	// Only the base id is required. The variants may be null, and setRealShortDescResId then
    	// falls back to the base id.
    	shortDescResId = XMLUtil.getStringWithException(fndConfElement, "short-description-resource-id");
    	shortDescResIdAllInst = fndConfElement.getChildText("short-description-resource-id-all-instances");
    	shortDescResIdAllInstContext = fndConfElement.getChildText("short-description-resource-id-all-instances-context");
    	shortDescResIdNoContext = fndConfElement.getChildText("short-description-resource-id-no-context");
    	shortDescResIdApplication = fndConfElement.getChildText("short-description-resource-id-application");
    	shortDescResIdTransaction = fndConfElement.getChildText("short-description-resource-id-transaction");
    	shortDescResIdAllInstTransaction = fndConfElement.getChildText("short-description-resource-id-all-instances-transaction");
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingDefinitionInterface#getQueriesNamesList()
	 */
	@Override
	public List<String> getQueriesNamesList() {
		// A new list is built on each call, and it is empty when there are no queries. The order
		// follows the HashMap and is not defined.
		List<String> queriesNamesList = new ArrayList<String>();
		if(findingQueriesMap != null) {
			for(String queryName : findingQueriesMap.keySet())
			{
				queriesNamesList.add(queryName);
			}
		}
		return queriesNamesList;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingDefinitionInterface#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @param productCode the productCode to set
	 */
	public void setProductCode(String productCode) {
	    this.productCode = productCode;
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingDefinitionInterface#getProductCode()
	 */
	@Override
	public String getProductCode() {
		return productCode;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingDefinitionInterface#getThresholds()
	 */
	@Override
	public ThresholdsInterface getThresholds() {
		return thresholds;
	}

	/**
	 * @param thresholds the thresholds to set
	 */
	public void setThresholds(ThresholdsInterface thresholds) {
		this.thresholds = thresholds;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingDefinitionInterface#getShortDescResId()
	 */
	@Override
	public String getShortDescResId() {
		return shortDescResId;
	}

	/**
	 * @param shortDescResId the shortDescResId to set
	 */
	public void setShortDescResId(String shortDescResId) {
		this.shortDescResId = shortDescResId;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingDefinitionInterface#getShortDescResIdAllInst()
	 */
	@Override
	public String getShortDescResIdAllInst() {
		return shortDescResIdAllInst;
	}

	/**
	 * @param shortDescResIdAllInst the shortDescResIdAllInst to set
	 */
	public void setShortDescResIdAllInst(String shortDescResIdAllInst) {
		this.shortDescResIdAllInst = shortDescResIdAllInst;
	}
	
	@Override
	public String getRealShortDescResId() {
		return realShortDescResId;
	}

	@Override
	public void setRealShortDescResId(FindingsRequestParameters requestParams) {
		// Calling equals on the product code throws a NullPointerException if the product code is
		// null.
		if(requestParams.getProductCode().equals("TP")){
			// Application id 0 and transaction context id -1 mean that level is not selected. The
			// application level is checked first.
			boolean isApplicationLevel = (requestParams.getApplicationId() != FindingsConsts.NO_APPLICATION_ID);
			boolean isTransactionLevel = (requestParams.getTransactionContextId() != FindingsConsts.NO_TRANSACTION_CONTEXT_ID);
			if (isApplicationLevel && (shortDescResIdApplication != null)){
				
				realShortDescResId = shortDescResIdApplication;
			}
			else if (isTransactionLevel && (shortDescResIdTransaction != null)){
				
				realShortDescResId = shortDescResIdTransaction;
			}			
			else{
				realShortDescResId = shortDescResId;	
			}
		}
		else if(requestParams.getProductCode().equals("WW")){
			// Instance id 0 means the all-instances view. The branches are tried in order, the
			// first one with a non-null id wins, and the base id is the final fallback.
			boolean isAllInstancesView = (requestParams.getInstanceId() == 0L);
			boolean isContextAvailable = !requestParams.isRootLevelContext();
			boolean isTransactionLevel = requestParams.isTransactionLevel();
			boolean isNoContextNoTransaction = requestParams.isNoContextNoTransactionLevel();

			if (isAllInstancesView && isNoContextNoTransaction && (shortDescResIdAllInst != null)) {
				realShortDescResId = shortDescResIdAllInst;
			}
			else if (isAllInstancesView && isContextAvailable && (shortDescResIdAllInstContext != null)) {
				realShortDescResId = shortDescResIdAllInstContext;
			}
			else if (isAllInstancesView && isTransactionLevel && (shortDescResIdAllInstTransaction != null)) {
				realShortDescResId = shortDescResIdAllInstTransaction;
			}
			else if (!isAllInstancesView && isTransactionLevel && (shortDescResIdTransaction != null)) {
				realShortDescResId = shortDescResIdTransaction;
			}
			else if (!isAllInstancesView && isNoContextNoTransaction && (shortDescResIdNoContext != null)) {
				realShortDescResId = shortDescResIdNoContext;
			}
			else {
				realShortDescResId = shortDescResId;
			}
		}
		else {
			// For other products, context id -1 means no context is selected.
			boolean isAllInstancesView = (requestParams.getInstanceId() == 0L);
			boolean isContextAvailable = (requestParams.getContextId() != -1L);

			if (isAllInstancesView && !isContextAvailable && (shortDescResIdAllInst != null)) {
				realShortDescResId = shortDescResIdAllInst;
			}
			else if (isAllInstancesView && isContextAvailable && (shortDescResIdAllInstContext != null)) {
				realShortDescResId = shortDescResIdAllInstContext;
			}
			else if (!isAllInstancesView && !isContextAvailable && (shortDescResIdNoContext != null)) {
				realShortDescResId = shortDescResIdNoContext;
			}
			else {
				realShortDescResId = shortDescResId;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingDefinitionInterface#getNameLinkTargetResId()
	 */
	@Override
	public String getNameLinkTargetResId() {
		return nameLinkTargetResId;
	}

	/**
	 * @param nameLinkTargetResId the nameLinkTargetResId to set
	 */
	public void setNameLinkTargetResId(String nameLinkTargetResId) {
		this.nameLinkTargetResId = nameLinkTargetResId;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingDefinitionInterface#isRelevantForAllInstancesLevel()
	 */
	@Override
	public boolean isRelevantForAllInstancesLevel() {
		return isRelevantForAllInstancesLevel;
	}
	

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingDefinitionInterface#getGlobalPriority()
	 */
	@Override
	public int getGlobalPriority() {
		return globalPriority;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingDefinitionInterface#getLocalPriority()
	 */
	@Override
	public int getLocalPriority() {
		return localPriority;
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingDefinitionInterface#shouldGroupResults()
	 */
	@Override
	public boolean shouldGroupResults() {
		return shouldGroupResults;
	}

	/**
	 * @return the resultsPerFinding
	 */
	public int getResultsPerFinding() {
		return resultsPerFinding;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingDefinitionInterface#hasTopNResultsLimitation()
	 */
	@Override
	public boolean hasTopNResultsLimitation() {
		return (resultsPerFinding != FindingsConsts.NO_LIMIT_ON_MAX_TO_DISPLAY_PER_FND);
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingDefinitionInterface#allowedAtContextLevel()
	 */
	@Override
	public boolean allowedAtContextLevel() {
		return isContextLevelSupported;
	}
	

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingDefinitionInterface#allowedAtJvmLevel()
	 */
	@Override
	public boolean allowedAtJvmLevel() {
		return isJvmLevelSupported;
	}

    /* (non-Javadoc)
     * @see com.sydalia.tpm.findings.FindingDefinitionInterface#allowedAtApplicationLevel()
     */
    @Override
    public boolean allowedAtApplicationLevel() {
        return isApplicationLevelAllowed;
    }
    

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingDefinitionInterface#allowedAtTransactionContextLevel()
	 */
	@Override
	public boolean allowedAtTransactionContextLevel() {
		return isTransactionLevelAllowed;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingDefinitionInterface#getFindingResults(java.util.Map)
	 */
	@Override
	public List<FindingResult> getFindingResults(Map<String,List<FindingRawDataInterface>> findingRawDataMap) {
		// delegate evaluation to actual finding implementation
		List<SingularFindingResult> preliminaryFindingResultsList = evaluate(findingRawDataMap);
		// The list returned by evaluate is passed straight on; when grouping is on, it is sorted
		// in place.
		List<FindingResult> finalFindingResultsList = null;

		// group results if needed, otherwise turn each singular result into a final one
		if (shouldGroupResults) {
			finalFindingResultsList = groupFindingResults(preliminaryFindingResultsList);
		}
		else {
			finalFindingResultsList = turnSingularResultsInfoFinal(preliminaryFindingResultsList);
		}

		return finalFindingResultsList;
	}

	/**
	 * Each result becomes its own final result. SLA breach definitions get an SLAFindingResult.
	 */
	protected List<FindingResult> turnSingularResultsInfoFinal(List<SingularFindingResult> singularFindingResultsList) {
		List<FindingResult> finalFindingResultsList = new ArrayList<FindingResult>(singularFindingResultsList.size());

		for (SingularFindingResult singularFindingResult : singularFindingResultsList) {
			FindingResult finalResult = null;
			// The choice depends on the definition stored on each result, not on this object.
			if (singularFindingResult.getFindingDef() instanceof FrequentSLABreachesFindingDefinition) {
				finalResult = new SLAFindingResult(singularFindingResult);
			}
			else {
				finalResult = new FindingResult(singularFindingResult);
			}
			finalFindingResultsList.add(finalResult);
		}
		return finalFindingResultsList;
	}

	/** 
	 * Groups multiple same-type findings as one aggregative FindingResult object
	 * and returns a list containing this single 'mother' FindingResult.
	 */
	protected List<FindingResult> groupFindingResults(List<SingularFindingResult> singularFindingResultsList)
	{		
		// Null input and empty input both give a new empty list.
		if ((singularFindingResultsList == null) || (singularFindingResultsList.isEmpty())) {
			return new ArrayList<FindingResult>(0);
		}
		else {
			// sort result list according to criterias found in SeverityAndGradeComparator
			Collections.sort(singularFindingResultsList, new SeverityAndGradeComparator());

			// After sorting, the first entry leads the group and the whole list becomes its
			// children. The output always has exactly one element.
			SingularFindingResult mainSingularResult = singularFindingResultsList.get(0);
			FindingResult finalFindingResult;
			if (mainSingularResult.getFindingDef() instanceof FrequentSLABreachesFindingDefinition) {
				finalFindingResult = new SLAFindingResult(mainSingularResult, singularFindingResultsList);
			}
			else {
				finalFindingResult = new FindingResult(mainSingularResult, singularFindingResultsList);
			}

			List<FindingResult> finalList = new ArrayList<FindingResult>(1);
			finalList.add(finalFindingResult);
			return finalList;
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.FindingDefinitionInterface#isInfoFinding()
	 */
	@Override
	public boolean isInfoFinding() {
		return false;
	}

	/**
	 * Should this finding be displayed in the activity workspace.
	 *
	 * @return true if this finding should be displayed in the activity workspace
	 */
	public boolean isDisplayedInActivityWorkspace() {
		return displayedInActivity;
	}
	
	/**
	 * Should this finding be displayed in the dashboard workspace.
	 *
	 * @return true if this finding should be displayed in the dashboard workspace
	 */
	public boolean isDisplayedInDashboardWorkspace() {
		return displayedInDashboard;
	}

	
	/**
	 * Should this finding be displayed in applications workspace.
	 *
	 * @return true or false
	 */
	public boolean isDisplayedInApplicationsWorkspace() {
		return displayedInApplications;
	}
	
	
	/* Should this finding be displayed in transactions workspace */
    public boolean isDisplayedInTransactionsWorkspace() {
        return displayedInTransactions;
    }
    
    
    /* Should this finding be displayed in infrastructure workspace */
    public boolean isDisplayedInInfrastructureWorkspace() {
        return displayedInInfrastructure;
    }
	
	@Override
	public Collection<FindingQueryInterface> getQueries() {
		// This throws a NullPointerException if init found no queries element.
		return findingQueriesMap.values();
	}
	
	@Override
	public boolean isAlwaysQueried() {
		return isAlwaysQueried;
	}
	
	@Override
	public boolean isEnabled() {
		return isEnabled;
	}
	
	/**
	 * Returns 1 when INSTANCES_COUNT is null or empty. Any text that is not an integer throws
	 * NumberFormatException.
	 */
	protected int getInstancesCountFromRawData(FindingRawDataInterface row) {
		int instancesCount = FindingsConsts.DEFAULT_INSTANCES_COUNT;
		// get INSTANCES_COUNT raw data and set to count
		Object instancesCountObj = row.getFieldValue("INSTANCES_COUNT");
		if (instancesCountObj != null) {
			// The field is read a second time instead of reusing the object that was already
			// fetched.
			String instancesCountStr = row.getFieldValue("INSTANCES_COUNT").toString();
			if (!instancesCountStr.isEmpty()) {
				instancesCount = Integer.parseInt(instancesCountStr);
			}
		}
		
		return instancesCount;
	}

	@Override
	public FindingDefinitionInterface clone() throws CloneNotSupportedException {
		AbstractFindingDefinition cloned = (AbstractFindingDefinition)super.clone();
		// The map itself is copied, but the query objects are still shared with the original. Both
		// this line and the next throw if the field is null.
		cloned.findingQueriesMap = (Map)((HashMap)findingQueriesMap).clone();
		cloned.thresholds = this.thresholds.clone();
		return cloned;
	}
}
