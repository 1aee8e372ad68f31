/*
 * Builds a finding definition from a JDOM configuration element and turns results computed by
 * subclasses into final findings. init reads these settings in order: the name, the workspace
 * flags, the priorities, the level flags, the top-N limit, the thresholds (through the subclass's
 * initThresholds), the query map and the display resource ids. Later steps read fields that
 * earlier ones set. At request time, setRealShortDescResId picks the description id for the
 * current view. getFindingResults runs the subclass's evaluate over raw data keyed by query name,
 * then either wraps each result or merges them into one group. Subclasses use
 * getInstancesCountFromRawData while evaluating rows.
 */
package com.sydalia.j2ee.focalpoint.findings.defs;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.FindingDefinitionInterface;
import com.sydalia.j2ee.focalpoint.findings.FindingQueriesFactory;
import com.sydalia.j2ee.focalpoint.findings.FindingQueryInterface;
import com.sydalia.j2ee.focalpoint.findings.FindingRawDataInterface;
import com.sydalia.j2ee.focalpoint.findings.FindingResult;
import com.sydalia.j2ee.focalpoint.findings.FindingsConsts;
import com.sydalia.j2ee.focalpoint.findings.FindingsRequestParameters;
import com.sydalia.j2ee.focalpoint.findings.SLAFindingResult;
import com.sydalia.j2ee.focalpoint.findings.SingularFindingResult;
import com.sydalia.j2ee.focalpoint.findings.ThresholdsInterface;
import com.sydalia.j2ee.focalpoint.findings.comparators.SeverityAndGradeComparator;
import com.sydalia.j2ee.focalpoint.findings.utils.XMLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Subclasses supply evaluate and initThresholds. The fields are filled by init, so init must run
 * before queries or results are requested.
 */
public abstract class AbstractFindingDefinition implements FindingDefinitionInterface {
	protected String name;
	protected boolean displayedInDashboard=true;
	protected boolean displayedInActivity=true;
	protected int localPriority;
	protected int globalPriority;
    protected boolean shouldGroupResults;
    /**
     * Keyed by each query's own name. It stays null until init runs, so getQueries needs init to
     * have been called first.
     */
    protected Map<String, FindingQueryInterface> findingQueriesMap=null;
	
	protected ThresholdsInterface thresholds;
	protected String shortDescResId;
	protected String shortDescResIdAllInst;
	protected String shortDescResIdAllInstContext;
	protected String shortDescResIdNoContext;
	protected String shortDescNearSLABreachResIdAllInst;
	protected String shortDescNearSLABreachResId;
	protected String shortDescSLABreachResIdAllInst;
	protected String shortDescSLABreachResId;
	/**
	 * Chosen per request by setRealShortDescResId from the short-description ids above, and null
	 * until that method is first called.
	 */
	protected String realShortDescResId;  
	protected String nameLinkTargetResId;
	
	protected boolean isJvmLevelSupported = true;
	protected boolean isContextLevelSupported = true;
	protected boolean isRelevantForAllInstancesLevel=true;
    protected int resultsPerFinding; // 99999 means all
    protected boolean isAlwaysQueried = true;
    protected boolean isEnabled = true;

	/**
	 * Order matters here. The level flags are read before initQueriesMap because each query is
	 * initialized with allowedAtContextLevel and isRelevantForAllInstancesLevel. The map is
	 * created just before it is filled.
	 */
	public void init(Element fndConfElement) throws Exception  {
		name = XMLUtil.getStringWithException(fndConfElement, "name");
		FpLogger.getLogger().fine("Building finding " + name);
		initWorkspaces(fndConfElement);
		initPriorities(fndConfElement);
        shouldGroupResults = XMLUtil.getBool(fndConfElement, "results-grouping", false);
        isJvmLevelSupported = XMLUtil.getBool(fndConfElement, "jvm-level-allowed", true);       
        isContextLevelSupported = XMLUtil.getBool(fndConfElement, "context-level-allowed", true);
		isRelevantForAllInstancesLevel = XMLUtil.getBool(fndConfElement, "all-instances-supported", true);

        // When topN-to-display is absent this falls back to the no-limit constant, which
        // hasTopNResultsLimitation reports as no limit.
        resultsPerFinding = XMLUtil .getInt(fndConfElement, "topN-to-display", FindingsConsts.NO_LIMIT_ON_MAX_TO_DISPLAY_PER_FND); 
		
		// Subclass hook that builds the thresholds which evaluate later uses to rate each row.
		initThresholds(fndConfElement);
		findingQueriesMap = new HashMap<String, FindingQueryInterface>();
		initQueriesMap(fndConfElement);

		// The short descriptions and the link target are read from the display child, not from the
		// finding element itself.
		Element displayElement = XMLUtil.getChildWithException(fndConfElement, "display"); 
		initShortDescriptions(displayElement);			
		nameLinkTargetResId = XMLUtil.getStringWithException(displayElement, "name-link-target-resource-id");
		isAlwaysQueried =  XMLUtil.getBool(fndConfElement, "always-queried", true);
		
		isEnabled =  XMLUtil.getBool(fndConfElement, "enabled", true);
	}
	
	/**
	 * A missing workspace child leaves both flags at their true defaults. Each flag also defaults
	 * to true when its own child is missing.
	 */
	protected void initWorkspaces(Element fndConfElement) {
		Element workspacesConfElement = fndConfElement.getChild("workspace");
		if( workspacesConfElement != null ) {
			displayedInActivity = XMLUtil.getBool(workspacesConfElement, "activity", true);
			displayedInDashboard = XMLUtil.getBool(workspacesConfElement, "dashboard", true);
		}
	}
	
	/**
	 * local falls back to PRIORITY_NA, while global has no default and must be present in the
	 * configuration.
	 */
	protected void initPriorities(Element fndConfElement) throws Exception {
		Element priorityConfElement = fndConfElement.getChild("priority");
		localPriority = XMLUtil.getInt(priorityConfElement, "local", FindingsConsts.PRIORITY_NA);
		globalPriority = XMLUtil.getIntWithException(priorityConfElement, "global"); 
	}
	
    /**
     * A query whose name repeats an earlier one replaces it in the map, so only the last query
     * with that name is kept.
     */
    protected void initQueriesMap(Element fndConfElement) throws Exception { 
		Element queriesElem = XMLUtil.getChildWithException(fndConfElement, "queries");
		List<Element> queriesElementsList = XMLUtil.getChildrenWithException(queriesElem, "query");
		for(Element queryElement : queriesElementsList) {
			FindingQueryInterface query = FindingQueriesFactory.getInstance().createFindingDefinition(queryElement);
			query.initialize(queryElement, allowedAtContextLevel(), isRelevantForAllInstancesLevel());
			findingQueriesMap.put(query.getQueryName(), query);
		}
	}

    /**
     * Receives the display element. Only short-description-resource-id is required. The three
     * variants use JDOM getChildText, which yields null when the child is absent, and
     * setRealShortDescResId then falls back to the required id.
     */
    protected void initShortDescriptions(Element fndConfElement) throws Exception { 
		shortDescResId = XMLUtil.getStringWithException(fndConfElement, "short-description-resource-id");
		shortDescResIdAllInst = fndConfElement.getChildText("short-description-resource-id-all-instances");
		shortDescResIdAllInstContext = fndConfElement.getChildText("short-description-resource-id-all-instances-context");
		shortDescResIdNoContext = fndConfElement.getChildText("short-description-resource-id-no-context");
	}

	/**
	 * Copies the key set into a new list whose order follows the HashMap and is not fixed. The
	 * list is empty when init has not built the map.
	 */
	public List<String> getQueriesNamesList() {
		List<String> queriesNamesList = new ArrayList<String>();
		if(findingQueriesMap!=null)
			for (String queryName : findingQueriesMap.keySet())
				queriesNamesList.add(queryName);
		return queriesNamesList;
	}

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public ThresholdsInterface getThresholds() { return thresholds; }

	public void setThresholds(ThresholdsInterface thresholds) { this.thresholds = thresholds; }

	public String getShortDescResId() { return shortDescResId; }

	public void setShortDescResId(String shortDescResId) { this.shortDescResId = shortDescResId; }

	public String getShortDescResIdAllInst() { return shortDescResIdAllInst; }

	public void setShortDescResIdAllInst(String shortDescResIdAllInst) { this.shortDescResIdAllInst = shortDescResIdAllInst; }

	public String getRealShortDescResId() { return realShortDescResId; }

	// picks the short description matching the view (all instances or not, with or without context)
	public void setRealShortDescResId(FindingsRequestParameters requestParams) {	
		// Example: an instance id equal to ALL_INSTANCES_ID with a context id equal to
		// NO_CONTEXT_ID picks shortDescResIdAllInst if it is configured. A single instance with a
		// context always gets shortDescResId, because no variant exists for that case.
		boolean isAllInstancesView=requestParams.getInstanceId()==FindingsConsts.ALL_INSTANCES_ID;
		boolean isContextAvailable=requestParams.getContextId()!=FindingsConsts.NO_CONTEXT_ID;;
		if( isAllInstancesView && !isContextAvailable && shortDescResIdAllInst!=null) {
			realShortDescResId=shortDescResIdAllInst;
		} else if( isAllInstancesView && isContextAvailable && shortDescResIdAllInstContext!=null) {
			realShortDescResId=shortDescResIdAllInstContext;
		} else if( !isAllInstancesView && !isContextAvailable && shortDescResIdNoContext!=null) {
			realShortDescResId=shortDescResIdNoContext;
		} 
		else
			realShortDescResId=shortDescResId;
	}

	public String getNameLinkTargetResId() { return nameLinkTargetResId; }

	public void setNameLinkTargetResId(String nameLinkTargetResId) { this.nameLinkTargetResId = nameLinkTargetResId;
	}

	public boolean isRelevantForAllInstancesLevel() { return isRelevantForAllInstancesLevel; }

	public int getGlobalPriority() { return globalPriority; }

	public int getLocalPriority() { return localPriority; }

	public boolean shouldGroupResults() { return shouldGroupResults; }

	public int getResultsPerFinding() { return resultsPerFinding; }

	public boolean hasTopNResultsLimitation() { return (resultsPerFinding!=FindingsConsts.NO_LIMIT_ON_MAX_TO_DISPLAY_PER_FND); }

	public boolean allowedAtContextLevel() { return isContextLevelSupported; }
	
	public boolean allowedAtJvmLevel() { return isJvmLevelSupported; }

	/**
	 * evaluate holds the subclass's per-row logic. Depending on results-grouping, its results are
	 * either merged into one grouped result or kept one per row.
	 */
	public List<FindingResult> getFindingResults(Map<String, List<FindingRawDataInterface>> findingRawDataMap) {		
		List<SingularFindingResult> preliminaryFindingResultsList = evaluate(findingRawDataMap); 
		List<FindingResult> finalFindingResultsList=null;		
		if( shouldGroupResults )
			finalFindingResultsList = groupFindingResults( preliminaryFindingResultsList ); 
		else
			finalFindingResultsList = turnSingularResultsInfoFinal( preliminaryFindingResultsList );		
		return finalFindingResultsList;
	}

	protected List<FindingResult> turnSingularResultsInfoFinal( List<SingularFindingResult> singularFindingResultsList ) {
		List<FindingResult> finalFindingResultsList = new ArrayList<FindingResult>( singularFindingResultsList.size() );
		for(SingularFindingResult singularFindingResult: singularFindingResultsList) {
			FindingResult finalResult=null;
			// A result whose definition is a FrequentSLABreachesFindingDefinition gets the SLA
			// wrapper. Every other result gets a plain FindingResult, and input order is kept.
			if(singularFindingResult.getFindingDef() instanceof FrequentSLABreachesFindingDefinition)
				finalResult = new SLAFindingResult(singularFindingResult);
			else
				finalResult = new FindingResult(singularFindingResult);
			finalFindingResultsList.add(finalResult);
		}
		return finalFindingResultsList;
	}
	
	/**
	 * Returns a list of at most one element: an empty list for null or empty input, otherwise one
	 * result that carries the whole list. The sort happens in place, so the caller's list is
	 * reordered.
	 */
	protected List<FindingResult> groupFindingResults ( List<SingularFindingResult> singularFindingResultsList ) {
		if(singularFindingResultsList==null || singularFindingResultsList.isEmpty())
			return new ArrayList<FindingResult>(0);

		// the first result after sorting by severity and grade becomes the main one of the group
		Collections.sort(singularFindingResultsList, new SeverityAndGradeComparator());
		SingularFindingResult mainSingularResult = singularFindingResultsList.get(0);
		FindingResult finalFindingResult = null; 	
		// The wrapper type is chosen by the definition of the top-ranked result alone.
		if(mainSingularResult.getFindingDef() instanceof FrequentSLABreachesFindingDefinition)
			finalFindingResult = new SLAFindingResult(mainSingularResult, singularFindingResultsList);
		else
			finalFindingResult = new FindingResult(mainSingularResult, singularFindingResultsList);
		List<FindingResult> finalList = new ArrayList<FindingResult>(1);
		finalList.add(finalFindingResult);
		return finalList;
	}

	public boolean isInfoFinding() { return false; }

	public boolean isDisplayedInActivityWorkspace() { return displayedInActivity; }

	public boolean isDisplayedInDashboardWorkspace() { return displayedInDashboard; }

    public Collection<FindingQueryInterface> getQueries() { return findingQueriesMap.values(); }

    public boolean isAlwaysQueried() { return isAlwaysQueried; }
    
    public boolean isEnabled() { return isEnabled; }

	/**
	 * Example: an INSTANCES_COUNT of "4" gives 4, and a missing or empty field gives 1. A
	 * non-numeric value makes Integer.parseInt throw NumberFormatException.
	 */
	protected int getInstancesCountFromRawData(FindingRawDataInterface row) {
		int instancesCount = 1;
        Object instancesCountObj=row.getFieldValue("INSTANCES_COUNT");
        if(instancesCountObj!=null) {
    		String instancesCountStr = row.getFieldValue("INSTANCES_COUNT").toString();
    		if(!instancesCountStr.isEmpty())
    			instancesCount = Integer.parseInt( instancesCountStr );
        }
		return instancesCount;
	}
}
