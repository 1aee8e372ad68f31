package com.sydalia.j2ee.focalpoint.findings;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.comparators.FindingResultsFinalDisplayComparator;
import com.sydalia.j2ee.focalpoint.findings.comparators.GlobalPriorityComparator;
import com.sydalia.j2ee.focalpoint.findings.comparators.LocalPriorityComparator;
import com.sydalia.j2ee.focalpoint.utils.RequestParser;
import com.sydalia.j2ee.focalpoint.utils.ResponseErrorDetails;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Engine for running findings evaluations. 
 */

public class FindingsEngine{
	
	private FindingsConfiguration conf = null;
	
	/**
	 * Set only by checkForQueriesErrors, when a failed query reports a timeout or a user cancel.
	 * It is never reset, so once set it stays set for every later calculate call on this engine
	 * instance.
	 */
	private String m_errorCode = null;
		
	/**
	 * C'tor
	 * Gets the findings configuration instance.
	 */
	public FindingsEngine(){
		this.conf = FindingsConfiguration.getInstance();
	}
	
	/**
	 * The main findings method, calculates all the different findings. 
	 * 
	 * Retrieves all the findings definitions from the configuration, sorted by their priority order from the
	 * most to the least important finding.
	 * Goes over the ordered - by - priority findings definitions, and builds all the need queries to retrieve the 
	 * raw data to calculate all of them.
	 * After building the queries, runs them in a single request.
	 * The queries results are retrieved and parsed into internal raw data interfaces that are later used by the
	 * different findings definitions implementations. The queries results are returned in a map, where the query
	 * name is the key, pointing to the findings queries results list.
	 * Goes over the queries results, and for each relevant finding definition passes the relevant raw data list from
	 * the queries results map.
	 * Retrieves from the finding definitions their calculated findings results.
	 * Merges all the retrieved findings results, sorts them according to their local priority, filters out low
	 * priority findings results.
	 * Builds the final findings results list from all the calculated (after local filtering) findings results.
	 * Returns all the findings combined in a findings response data object.
	 * @param requestParams
	 * @return findings response object with all the calculated findings.
	 * @throws Exception 
	 */ 
	public FindingsResponseData calculate(FindingsRequestParameters requestParams) throws Exception{
		FindingsResponseData response = new FindingsResponseData();
		Map<String, List<FindingResult>> allFindingsResultsMap = new HashMap<String, List<FindingResult>>();
		// Definitions are picked here with the query filter, so always-queried ones are included
		// even if disabled; the display filter is applied again per definition in the loop below.
		List<FindingDefinitionInterface> findingsList = this.getFindingsDefinitionsOrderedByPriority( requestParams );
		
		Map<String, ThresholdsInterface> findingsThresholdsMap = this.getAllFindingsThresholdsMap( findingsList );
		FpLogger.getLogger().fine( "FindingsEngine started. " + findingsList.size() + " findings definitions were " +
				"found for evaluation." );
		long runStartTime = I3Time.getTime();
		long duration = 0;
		Map<String, List<FindingRawDataInterface>> rawDataMap = this.getAllFindingsRawDataMap(findingsList, requestParams, findingsThresholdsMap);
		// A null raw data map with an error code means queries timed out or were cancelled; the
		// caller gets that code and a null results list instead of an exception.
		if(rawDataMap == null && m_errorCode != null)
			return new FindingsResponseData( m_errorCode, null);
		long currentTime = I3Time.getTime();
		duration = currentTime - runStartTime;
		FpLogger.getLogger().fine( "Data retrieval for all the findings took " + duration + " milliseconds" );
		
		List<FindingResult> infoOnlyFindingResultsList = new ArrayList<FindingResult>();		
		for(FindingDefinitionInterface currentFindingDef : findingsList){
			if( !this.shouldFindingAppear(currentFindingDef, requestParams) )
				continue;
			String currentFindingName = currentFindingDef.getName();
			currentFindingDef.setRealShortDescResId( requestParams );
			FpLogger.getLogger().fine( "Started finding " + currentFindingName + " calculation." );
			Map<String, List<FindingRawDataInterface>> currentFindingRawDataMap = this.getFindingRawDataMap(requestParams, currentFindingDef, rawDataMap);
			List<FindingResult> findingResultsList = currentFindingDef.getFindingResults(currentFindingRawDataMap);
			FpLogger.getLogger().fine( "Evaluated " + currentFindingName );
			allFindingsResultsMap = this.mergeFindingResults(allFindingsResultsMap, 
													   findingResultsList,
													   infoOnlyFindingResultsList);
		}
		
		// Must run after all merges so info results are kept out of the sort and the display trim,
		// and are appended after the trimmed list.
		this.splitInformativeFindings(allFindingsResultsMap, infoOnlyFindingResultsList);
		
		List<FindingResult> findingsResultsList = this.buildFinalFindingsResultsList( allFindingsResultsMap );
		
		FpLogger.getLogger().fine( "FindingsEngine finished findings evaluation." );
		
		Collections.sort(findingsResultsList, new FindingResultsFinalDisplayComparator() );
		FpLogger.getLogger().fine( "FindingsEngine finished final sort of the findings results." );

		//trim the findings list to up to the maximal number of findings to display
		findingsResultsList = this.trimFindingsResultsListDownToMaxDisplaySetting(findingsResultsList);

		//add back the informative findings
		findingsResultsList.addAll( infoOnlyFindingResultsList );
		FpLogger.getLogger().fine( "FindingsEngine added the info findings results (if any)" );
		
		response.setFindingsResultList( findingsResultsList );
		FpLogger.getLogger().fine( "FindingsEngine finished: returning response" );
		currentTime = I3Time.getTime();
		duration = currentTime - runStartTime;
		FpLogger.getLogger().fine( "Findings processing took " + duration + " milliseconds" );	
		return response;
	}
	
	/**
	 * Moves the informative findings results out of the results map into the info-only list,
	 * dropping map entries that are left empty.
	 */
	protected void splitInformativeFindings(Map<String, List<FindingResult>> allFindingsResultsMap,
											List<FindingResult> infoOnlyFindingResultsList){
		
		Iterator<List<FindingResult>> findingsIter = allFindingsResultsMap.values().iterator();
		List<FindingResult> singleResultsList;
		Iterator<FindingResult> singleResultsIter;
		FindingResult singleResult;
		while( findingsIter.hasNext() ){
			singleResultsList = findingsIter.next();
			singleResultsIter = singleResultsList.iterator();
			while( singleResultsIter.hasNext() ){
				singleResult = singleResultsIter.next();
				if( singleResult.getFindingDef().isInfoFinding() ){
					singleResultsIter.remove();
					infoOnlyFindingResultsList.add(singleResult);
				}
			}
			if(singleResultsList.size() == 0)
				findingsIter.remove();
		}
	}
	
	/**
	 * Builds the final list of all the findings results by combining the results lists of all the methods
	 * in the given map.
	 * @param findingsMap
	 * @return
	 */
	private List<FindingResult> buildFinalFindingsResultsList(Map<String, List<FindingResult>> findingsMap){
		List<FindingResult> findingsResultsList = new ArrayList<FindingResult>();
		for(List<FindingResult> currentResultsList : findingsMap.values()){
			findingsResultsList.addAll( currentResultsList );
		}
		return findingsResultsList;
	}
	
	/**
	 * Merges the current finding results into the method-to-findings results mapping, where each method can
	 * point to different types of findings results. The results of each method are sorted by their local priority
	 * and, when a non grouped result is added, low local priority results are filtered out.
	 * @param findingsResultsMap
	 * @param currentFindingResultsList
	 * @param infoOnlyFindingResultsList
	 */
	private Map<String, List<FindingResult>> mergeFindingResults(Map<String, List<FindingResult>> findingsResultsMap,
												List<FindingResult> currentFindingResultsList,
												List<FindingResult> infoOnlyFindingResultsList){
		if(currentFindingResultsList == null)
			return findingsResultsMap;
		
		for(FindingResult findingResult : currentFindingResultsList){
			
			String methodName = findingResult.getMethodName();
			if( findingsResultsMap.containsKey(methodName) ){
				List<FindingResult> methodFindingResultsList = findingsResultsMap.get( methodName );
				methodFindingResultsList.add(findingResult);
				// The list is re-sorted on every add so that index 0 is the top local priority
				// result, which the filter below relies on.
				Collections.sort(methodFindingResultsList, new LocalPriorityComparator() );
				// grouped results don't trigger the low local priority filter
				if( !findingResult.isGroupedResult() ){
					methodFindingResultsList = 
						this.filterOutLowLocalPriorityFindingsResultsForContext(methodFindingResultsList);
					findingsResultsMap.put(methodName, methodFindingResultsList);
				}
			
			}else{
				List<FindingResult> findingsResultsList = new ArrayList<FindingResult>();
				findingsResultsList.add(findingResult);
				findingsResultsMap.put(findingResult.getMethodName(), findingsResultsList);
			}
		}
		
		return findingsResultsMap;
	}
	
	/**
	 * Filters out the non grouped findings results whose local priority is lower than the first (top) result.
	 * @param findingsResults - the sorted findings results of a single method
	 */
	private List<FindingResult> filterOutLowLocalPriorityFindingsResultsForContext(List<FindingResult> findingsResults){
		
		List<FindingResult> resultList = new ArrayList<FindingResult>();
		// Returns a new empty list for null or empty input, never null.
		if(findingsResults == null || findingsResults.isEmpty())
			return resultList;
		
		FindingResult theFirstFindingResult = findingsResults.get(0);
		int maxLocalPriority = theFirstFindingResult.getLocalPriority();
		for(FindingResult findingResult : findingsResults){
			if(findingResult.isGroupedResult()){
				resultList.add(findingResult);
				continue;
			}
			
			if( findingResult.getLocalPriority() <= maxLocalPriority )
				resultList.add(findingResult);
			
		}
		
		return resultList;
	}
	
	
	/**
	 * Returns only the findings that should run queries, the result list sorted by priority - based on
	 * the global priority comparator.
	 */
	private List<FindingDefinitionInterface> getFindingsDefinitionsOrderedByPriority(FindingsRequestParameters requestParams){
				
		List<FindingDefinitionInterface> findingsDefsList = conf.getFindingDefsList();
		List<FindingDefinitionInterface> resultFindingDefsList = new ArrayList<FindingDefinitionInterface>();
		
		for(FindingDefinitionInterface findingDef : findingsDefsList){
			if( this.shouldFindingQueryRun(findingDef, requestParams))
				resultFindingDefsList.add(findingDef);
		}
		
		Collections.sort( resultFindingDefsList, new GlobalPriorityComparator() );
		return resultFindingDefsList;
	}
	
	/**
	 * Checks if this findings definition should run queries to get their data.
	 */
	private boolean shouldFindingQueryRun( FindingDefinitionInterface findingDef, FindingsRequestParameters requestParams ){		
		return this.shouldAddFindingDefinition(findingDef, requestParams, true);
	}
	
	/**
	 * Checks if this findings definition should be evaluated and appear in the results.
	 */
	private boolean shouldFindingAppear( FindingDefinitionInterface findingDef, FindingsRequestParameters requestParams ){		
		return this.shouldAddFindingDefinition(findingDef, requestParams, false);
	}
	
	/**
	 * Add findings definition according to the scope of the required request and the findings definition specific
	 * configuration.
	 * This is the findings definition context/jvm/workspace filter. 
	 */
	private boolean shouldAddFindingDefinition( FindingDefinitionInterface findingDef, 
												FindingsRequestParameters requestParams, boolean checkForQuery ){
		
		// Always-queried definitions get their queries run even when disabled or out of scope, so
		// other findings can use the shared results; they skip this shortcut when checking for
		// display.
		if (checkForQuery && findingDef.isAlwaysQueried()) {
			return true;
		}

		if( !findingDef.isEnabled() )
			return false;
		// Context id -1 marks the root (JVM) level; any other context id is tested against the
		// context level flag.
		if( requestParams.isRootLevelContext() && !findingDef.allowedAtJvmLevel() ){
			FpLogger.getLogger().fine( "Filtering out non-JVM level finding " + findingDef.getName() );
			return false;
		}
		if( !requestParams.isRootLevelContext() && !findingDef.allowedAtContextLevel() ){
			FpLogger.getLogger().fine( "Filtering out non-context level finding " + findingDef.getName() );
			return false;
		}
		return this.shouldAddFindingDefByWorkspace(findingDef, requestParams.getWorkspace());
	}
	
	private boolean shouldAddFindingDefByWorkspace( FindingDefinitionInterface findingDef, String workspace ){
		
		// Only the "activity" and "dashboard" workspaces can pass; any other value, including
		// null, filters the definition out.
		if(   ("activity".equals(workspace) && 
			   findingDef.isDisplayedInActivityWorkspace()) ||
			  ("dashboard".equals(workspace) && 
			   findingDef.isDisplayedInDashboardWorkspace())	)		
			return true;
		
		FpLogger.getLogger().fine( "Filtering out finding " + findingDef.getName() + ": cannot be displayed in " + workspace + " workspace" );
		return false;
	}
	
	/**
	 * Builds the per finding map holding only the query results that finding names. A null or
	 * empty names list logs a warning and gives an empty map. A missing query result is logged and
	 * left out, not replaced with an empty list.
	 */
	protected Map<String, List<FindingRawDataInterface>> getFindingRawDataMap(FindingsRequestParameters requestParams,
																			  FindingDefinitionInterface findingDef,
																			  Map<String, List<FindingRawDataInterface>> allFindingsRawDataMap ) throws Exception{
		Map<String, List<FindingRawDataInterface>> findingRawDataMap = new HashMap<String, List<FindingRawDataInterface>>();
		List<String> queriesNamesList = findingDef.getQueriesNamesList();
		if(queriesNamesList == null){
			FpLogger.getLogger().warning("7020007", "Queries names list is null for finding " + findingDef.getName(), new String[]{findingDef.getName()});
			return findingRawDataMap;
		} else if(queriesNamesList.size() == 0) {
			FpLogger.getLogger().warning("7020008", "Queries names list is empty for finding " + findingDef.getName(), new String[]{findingDef.getName()});
			return findingRawDataMap;
		}
				
		for(String queryName : queriesNamesList){
			List<FindingRawDataInterface> rawDataList = allFindingsRawDataMap.get( queryName );
			if( rawDataList != null ){
				findingRawDataMap.put(queryName, rawDataList);
			}else{
				FpLogger.getLogger().warning("7020014", "Findings query results were not found for finding " + 
						findingDef.getName() + ", query " + queryName, new String[]{findingDef.getName(), queryName});
			}
		}
		return findingRawDataMap;
	}
	
	private List<FindingResult> trimFindingsResultsListDownToMaxDisplaySetting(
			List<FindingResult> findingsResultsList){
	
		int maxNonInfoFindingsForDisplay = conf.getMaxFindingsToDisplay();
		int findingsResultsListOriginalSize = findingsResultsList.size();
		// Assumes a non negative maximum; subList would throw on a negative one. subList returns a
		// view of the sorted list, and the info results added later are appended through it.
		if( findingsResultsListOriginalSize > maxNonInfoFindingsForDisplay ){
			findingsResultsList = findingsResultsList.subList(0, maxNonInfoFindingsForDisplay);
			FpLogger.getLogger().fine( "FindingsEngine trimmed the non-info findings results down to maximal number for display" );
		}else{
			FpLogger.getLogger().fine( "FindingsEngine did not trim the non-info findings results down to maximal number for display, " +
					"it's original size is " + findingsResultsListOriginalSize );
		}
		
		return findingsResultsList;
	}
	
	private Map<String, List<FindingRawDataInterface>> getAllFindingsRawDataMap(List<FindingDefinitionInterface> findingsList, 
																				FindingsRequestParameters requestParams,
																				Map<String, ThresholdsInterface> findingsThresholdsMap) throws PssInternalException{
		String summaryLevel = requestParams.getSummaryLevel();
		List<String> aggregatedQueriesList = new ArrayList<String>();
		// processing
		QueriesBuilder queryBuilder = new QueriesBuilder("pw", false);
		// meta data for all queries
        MetaDataBuilder metaDataBuilder = new MetaDataBuilder();
        // A user timeout of -1 means none was given, so the configured timeout in seconds is used.
        // That long is turned into an int by going through a string, which throws
        // NumberFormatException if it is beyond the int range.
        if (requestParams.getUserTimeout()!= -1)
        	metaDataBuilder.setTimeout(requestParams.getUserTimeout());
        else
        	metaDataBuilder.setTimeout( Integer.parseInt( Long.toString(conf.getTimeoutSec()) ));
 
		for(FindingDefinitionInterface findingDef : findingsList){
			Collection<FindingQueryInterface> findingQueries = findingDef.getQueries();
			//building each finding's queries and their meta data
			for(FindingQueryInterface query : findingQueries){
				String queryName = query.getQueryName();
				// Several definitions may share a query name; only the first one adds it, so each
				// query runs once and its results are shared by name.
				if(aggregatedQueriesList.contains( queryName ))
					continue;
				aggregatedQueriesList.add( queryName );
				// query actual name
				String actualQueryName = query.getActualPredefinedQueryName(requestParams);
				// query tables params
				Hashtable<String, String> queryTableNamesParameters = query.getFinalTablesNames(summaryLevel);
				// bind variables 
				List<BindVariable> bindVarsList = query.getBindVariablesValues(requestParams, findingsThresholdsMap);
				FpLogger.getLogger().fine( "Adding query to the PW request: " + queryName );
				// adding the prepared query to the rest of the queries
				queryBuilder.addPreDefinedRequest(queryName, actualQueryName, "in_je_predefined_queries.xml", metaDataBuilder, queryTableNamesParameters, bindVarsList);
			}
		}
		
		FpLogger.getLogger().fine( "Added all the queries predefined requests" );
		long runStartTime = I3Time.getTime();
		// get all queries results xml
		Document responseDoc = queryBuilder.runRequestInFocal();
		long currentTime = I3Time.getTime();
		long duration = currentTime - runStartTime;
		FpLogger.getLogger().fine( "Finished running all the queries, got the response." );
		FpLogger.getLogger().fine( "All the queries processing took  " + duration + " milliseconds" );
		//verify no errors in queries
		String queriesErrors = checkForQueriesErrors( responseDoc.getRootElement() );
		// A timeout or cancel has set an error code, so null is returned for the caller to report
		// it. Any other query error throws instead.
		if( !queriesErrors.isEmpty() ){
			FpLogger.getLogger().severe("7020067", queriesErrors, new String[]{queriesErrors});
			if( m_errorCode == null )
				throw new PssInternalException( "Failed to run predefined queries" );
			return null;
		}
		// parse the xml into the different raw data maps for each of the queries
		Map<String, List<FindingRawDataInterface>> rawDataMap = buildRawData(responseDoc);
		FpLogger.getLogger().fine( "Built raw data map, returning" );
		return rawDataMap;
		
	}
	
	
	
	/**
	 * Turns each rowset into a list of raw data rows keyed by its id attribute; each child element
	 * of a row becomes a field named by the element and holding its text. A later rowset with the
	 * same id replaces the earlier one.
	 */
	protected Map<String, List<FindingRawDataInterface>> buildRawData(Document responseDoc){
		Map<String, List<FindingRawDataInterface>> rawDataMap = new HashMap<String, List<FindingRawDataInterface>>();
		
		Element rowsets = responseDoc.getRootElement();
		List<Element> queriesRowsetsList = XmlUtility.getChildren(rowsets, "rowset");
		
		if(queriesRowsetsList != null){
			
			Iterator<Element> rowsetsIterator = queriesRowsetsList.iterator();
			Element rowset;
			
			while( rowsetsIterator.hasNext() ){
				rowset = rowsetsIterator.next();
				
				String queryRequestId = rowset.getAttributeValue("id");
				List<Element> rows = XmlUtility.getChildren(rowset, "row");
				FpLogger.getLogger().fine( "Query returned " + rows.size() + " number of rows." );
				List<FindingRawDataInterface> rawDataList = new ArrayList<FindingRawDataInterface>(rows.size());
				Element row;
				List<Element> rowColumns;
				Element rowColumn;
				Iterator<Element> rowColumnsIterator;
				
				for( int rowsCounter = 0; rowsCounter < rows.size(); rowsCounter++ ){
					
					row = rows.get(rowsCounter);
					rowColumns = XmlUtility.getChildren(row);
					GenericFindingRawData rawData = new GenericFindingRawData(queryRequestId);
					
					String columnName;
					String columnValue;
					rowColumnsIterator = rowColumns.iterator();
					while( rowColumnsIterator.hasNext() ){
						rowColumn = rowColumnsIterator.next();
						columnName = rowColumn.getName();
						columnValue = rowColumn.getText();
						rawData.addFieldValue( columnName, columnValue );
					}
					rawDataList.add(rawData);
				}
				rawDataMap.put(queryRequestId, rawDataList);
				FpLogger.getLogger().fine( "Added query  " + queryRequestId + " with raw data list of size " + rawDataList.size() + 
						" to raw data map" );
			}
			
		}else{
			FpLogger.getLogger().fine( "No rowsets returned from the findings queries predefined request" );
		}
		
		return rawDataMap;
	}
	
	private String checkForQueriesErrors(Element pwResponseRoot){
		
		List<Element> queriesRowsetsList = XmlUtility.getChildren(pwResponseRoot, "rowset");
		StringBuffer errorsDetailsSbf = new StringBuffer("");
		if(queriesRowsetsList != null){		
			for(Element rowset : queriesRowsetsList){
				ResponseErrorDetails errorDetails = RequestParser.getErrorDetails(rowset);
				int errorCode = errorDetails.getCode();
				if (errorCode != 0){
					Element errorBlock = rowset.getChild("error");
					String errorExternalDescription = errorBlock.getChildText("external-description");
					// Timeout and cancel are found by matching these English phrases in the
					// external description. Other errors are only added to the returned text.
					if (errorExternalDescription != null && (errorExternalDescription.indexOf("The query has timed out.") > -1 ||
							errorExternalDescription.indexOf("user requested cancel of current operation") > -1))		
						m_errorCode = "4140";
					String queryName = rowset.getAttributeValue("id");
					String errorDesc = errorDetails.getDescription();
					errorsDetailsSbf.append("### Query: ").append(queryName).append(" error code: ").append(errorCode);
					errorsDetailsSbf.append(" error description: ").append(errorDesc).append("  ");
				}
			}
		}
		
		// An empty string means no rowset reported a non zero error code.
		return errorsDetailsSbf.toString(); 
	}
	
	private Map<String, ThresholdsInterface> getAllFindingsThresholdsMap(List<FindingDefinitionInterface> findingsList){
		
		Map<String, ThresholdsInterface> thresholdsMap = new HashMap<String, ThresholdsInterface>();
		
		for(FindingDefinitionInterface findingDef : findingsList){
			// Keyed by definition name, so two definitions with the same name keep only the later
			// thresholds.
			thresholdsMap.put(findingDef.getName(), findingDef.getThresholds());
		}		
		return thresholdsMap;
	}
}
