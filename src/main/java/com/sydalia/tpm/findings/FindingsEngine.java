package com.sydalia.tpm.findings;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.tpm.findings.comparators.FindingResultsFinalDisplayComparator;
import com.sydalia.tpm.findings.comparators.GlobalPriorityComparator;
import com.sydalia.tpm.findings.comparators.LocalPriorityComparator;
import com.sydalia.tpm.shared.FpLogger;
import com.sydalia.tpm.shared.RequestParser;
import com.sydalia.tpm.shared.ResponseErrorDetails;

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

public class FindingsEngine {
	
	private FindingsConfiguration conf = null;
	/**
	 * Set only when a query reports a timeout or cancel and never cleared, so an instance reused
	 * after such a failure keeps reporting that code.
	 */
	private String m_errorCode = null;


	public FindingsEngine() {
		
        conf = FindingsConfiguration.getInstance();
	}

	/**
	 * Evaluates all the relevant findings for the given request.
	 * @param requestParams
	 * @return
	 * @throws Exception 
	 */
	public FindingsResponseData calculate(FindingsRequestParameters requestParams) throws Exception{
		FindingsResponseData response = new FindingsResponseData();
		
		// preparing the results map, 
		// structure:
		//		key is the method name
		//		value is the list of all the findings results for this method name
		Map<String,List<FindingResult>> allFindingsResultsMap = new HashMap<String,List<FindingResult>>();
		
		// read all the findings definitions from the configuration and sort them
		// according to the priority setting
		List<FindingDefinitionInterface> findingsList = getFindingsDefinitionsOrderedByPriority(requestParams);
		
    	// get the findings thresholds map
    	Map<String,ThresholdsInterface> findingsThresholdsMap = getAllFindingsThresholdsMap(findingsList);
		
		FpLogger.getLogger().fine("FindingsEngine started. " + findingsList.size()
				+ " findings definitions were found for evaluation.");

		long runStartTime = I3Time.getTime();
		long currentTime = 0;
		long duration = 0;
		
    	// get all the raw data for all the relevant queries for all the findings
    	// the result of this operation is a Map.
    	// Structure:
    	//  key is the query name
    	//  value is a list of raw data elements, the size of the list depends on the number
    	//  of values returned by the query. this is the physical raw data that
    	//  is required by given finding definition   
    	Map<String, List<FindingRawDataInterface>> rawDataMap = getAllFindingsRawDataMap(findingsList,
    			requestParams, findingsThresholdsMap);

    	// A null map with no error code falls through; only a recognised timeout or cancel
    	// (m_errorCode set in checkForQueriesErrors) turns into an error response here, while any
    	// other query failure has already thrown.
    	if(rawDataMap == null && m_errorCode != null){
    		return new FindingsResponseData(m_errorCode, null);
    	}
    	
		currentTime = I3Time.getTime();
		duration = currentTime - runStartTime;

		FpLogger.getLogger().fine("Data retrieval for all the findings took " + duration + " milliseconds");
		
		// the list of findings that are from Info type
		// will hold those findings and will be appended at the very end to the final results list.
		List<FindingResult> infoOnlyFindingResultsList = new ArrayList<FindingResult>();
		
		// iterate over all the findings definitions
		// each finding look within the findings results map
		// to see if a results list for the relevant calculation exists already and add it to it
		// or create a new record under that key in the findings results map
		for(FindingDefinitionInterface currentFindingDef:findingsList){
			
			// The same filter is applied again without the always-queried shortcut, so a
			// definition fetched only for its query data is not evaluated or displayed.
			if (!shouldFindingAppear(currentFindingDef, requestParams)) {
				continue;
			}

			String currentFindingName = currentFindingDef.getName();
			
			// making sure that the finding real short description resource id or ids are set,
			// setting the proper one is the responsibility of the finding definition
    		currentFindingDef.setRealShortDescResId(requestParams);
			
			FpLogger.getLogger().fine("Started finding " + currentFindingName + " calculation.");
			
			Map<String, List<FindingRawDataInterface>> currentFindingRawDataMap =
				getFindingRawDataMap(requestParams, currentFindingDef, rawDataMap);

			// get the finding calculation result, it can be null
			List<FindingResult> findingResultsList = currentFindingDef.getFindingResults(currentFindingRawDataMap);

			FpLogger.getLogger().fine("Evaluated " + currentFindingName);
			
			// We should put this result in the results map (only if it's not null)
			allFindingsResultsMap = mergeFindingResults(allFindingsResultsMap,
					findingResultsList, infoOnlyFindingResultsList);
		}
		
		// split the information findings out from the results
		splitInformativeFindings(allFindingsResultsMap, infoOnlyFindingResultsList);
		
		// add all remaining findings to the list
		List<FindingResult> findingsResultsList = buildFinalFindingsResultsList(allFindingsResultsMap);
		
		FpLogger.getLogger().fine("FindingsEngine finished findings evaluation.");
		
		// sort the results after the merge
		Collections.sort(findingsResultsList, new FindingResultsFinalDisplayComparator());
		
		FpLogger.getLogger().fine("FindingsEngine finished final sort of the findings results.");
		
		// trim the findings results list down to the maximum number of findings that should be displayed
		findingsResultsList = trimFindingsResultsListDownToMaxDisplaySetting(findingsResultsList);
		
		// Info findings are appended after trimming, so they never count against the display limit
		// and always follow the sorted non-info findings.
		findingsResultsList.addAll(infoOnlyFindingResultsList);
		
		FpLogger.getLogger().fine("FindingsEngine added the info findings results (if any)");

		response.setFindingsResultList(findingsResultsList);

		FpLogger.getLogger().fine("FindingsEngine finished: returning response");
		
		currentTime = I3Time.getTime();
		duration = currentTime - runStartTime;
		FpLogger.getLogger().fine("Findings processing took " + duration + " milliseconds");
		
		return response;
	}

	/**
	 * Split the information findings out of all findings results to be appended at the end of the final list
	 * @param allFindingsResultsMap
	 * @param infoOnlyFindingResultsList
	 */
	protected void splitInformativeFindings(
			Map<String, List<FindingResult>> allFindingsResultsMap,
			List<FindingResult> infoOnlyFindingResultsList) {

		Iterator<List<FindingResult>> findingsIter = allFindingsResultsMap.values().iterator();
		
		while(findingsIter.hasNext()){
			
			List<FindingResult> singleResultsList = findingsIter.next();
			
			Iterator<FindingResult> singleResultsIter = singleResultsList.iterator();
			
			while(singleResultsIter.hasNext()){
				
				FindingResult singleResult = singleResultsIter.next();
				
				// Info findings leave the per-method map so they are neither sorted nor trimmed
				// with the others; calculate appends them at the very end.
				if(singleResult.getFindingDef().isInfoFinding()){
					
					// remove from this list
					singleResultsIter.remove();
					
					// add to the output
					infoOnlyFindingResultsList.add(singleResult);
				}
			}
			
			// if the list is empty - remove it
			if(singleResultsList.size() == 0){
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking the map values.
				findingsIter.remove();
			}
		}
	}

	/**
	 * Builds a final list of all findings from all contexts
	 * @param findingsMap
	 * @return
	 */
	private List<FindingResult> buildFinalFindingsResultsList(Map<String,List<FindingResult>> findingsMap){
		
		List<FindingResult> findingsResultsList = new ArrayList<FindingResult>();
		
		for(List<FindingResult> currentResultsList:findingsMap.values()){
			findingsResultsList.addAll(currentResultsList);
		}
		
		return findingsResultsList;
	}

	/**
	 * Merges the current findings results to the global map of all findings.
	 * If needed, removes from this table low priority findings results, in case a high priority 
	 * finding exists within the same context.
	 * @param findingsResultsMap
	 * @param currentFindingResultsList
	 * @param infoOnlyFindingResultsList
	 * @return
	 */
	private Map<String, List<FindingResult>> mergeFindingResults(
			Map<String, List<FindingResult>> findingsResultsMap,
			List<FindingResult> currentFindingResultsList, List<FindingResult> infoOnlyFindingResultsList) {

		// A finding may return null results; the map is then left unchanged.
		if(currentFindingResultsList == null){
			return findingsResultsMap;
		}
		
		// iterate over all the results of current finding and add them to findings results map
		for(FindingResult findingResult:currentFindingResultsList){
			
			String methodName = findingResult.getMethodName(); 
			
			if(findingsResultsMap.containsKey(methodName)){
				
				// update existing method name results
				List<FindingResult> methodFindingResultsList = findingsResultsMap.get(methodName);
				
				methodFindingResultsList.add(findingResult);

				// sort the list of method name findings results 
				Collections.sort(methodFindingResultsList, new LocalPriorityComparator());

				// group detected finding does not filter out other results
				if (findingResult.isGroupedResult()) {
					continue;
				}
				
				// after the sort, we might have to trim off this list for the results that have
				// low local priority against ones with high local priority.
				methodFindingResultsList = filterOutLowLocalPriorityFindingsResultsForContext(methodFindingResultsList);

				findingsResultsMap.put(methodName, methodFindingResultsList);
			}
			else{
				// create a new result list for the given method name
				List<FindingResult> findingsResultsList = new ArrayList<FindingResult>();
				findingsResultsList.add(findingResult);
				// The method name serves as the context key; all results for the same method name
				// compete on local priority.
				findingsResultsMap.put(findingResult.getMethodName(), findingsResultsList);
			}
		}
		
		return findingsResultsMap;
	}

	/**
	 * most local priority value is the smallest number
	 * @param findingsResults
	 * @return
	 */
	private List<FindingResult> filterOutLowLocalPriorityFindingsResultsForContext(
			List<FindingResult> findingsResults) {

		List<FindingResult> resultList = new ArrayList<FindingResult>();
		
		if(findingsResults == null || findingsResults.isEmpty()){
			return resultList;
		}
		
		FindingResult theFirstFindingResult = findingsResults.get(0);
		
		// Smaller numbers win: with local priorities 1, 1 and 3, the two results with priority 1
		// are kept and the one with priority 3 is dropped, unless it is a grouped result.
		int maxLocalPriority = theFirstFindingResult.getLocalPriority();
		
		// iterate over all the results, add only ones that have local priority of up to
		// the max.
		// filter out findings that have lower possible local priority
		for(FindingResult findingResult:findingsResults){
			
			// group detected finding does not filter out other results
			if (!findingResult.isGroupedResult() && findingResult.getLocalPriority() > maxLocalPriority) {
				continue;
			}

			resultList.add(findingResult);
		}
		
		return resultList;
	}

	/**
	 * Returns the findings definitions relevant to the request, sorted by global priority
	 * @param requestParams
	 * @return
	 */
	private List<FindingDefinitionInterface> getFindingsDefinitionsOrderedByPriority(FindingsRequestParameters requestParams) { 
		
		// read all the findings definitions from the configuration
		List<FindingDefinitionInterface> findingsDefsList = conf.getFindingDefsList();
		
		List<FindingDefinitionInterface> resultFindingDefsList = new ArrayList<FindingDefinitionInterface>();
		
		// iterating over the findings definitions list
		// filtering out findings that have no relation in this context
		for(FindingDefinitionInterface findingDef:findingsDefsList){
			
			// Definitions marked always-queried are kept here even when disabled or out of scope,
			// so their queries run; shouldFindingAppear later decides whether they are evaluated
			// and shown.
			if(shouldFindingQueryRun(findingDef, requestParams)){
				resultFindingDefsList.add(findingDef);
			}
		}
		
		// sort it according to the priority ranking
		Collections.sort(resultFindingDefsList, new GlobalPriorityComparator());

		return resultFindingDefsList;
	}

	/**
	 * Should this query be added to the PW request
	 * @param findingDef
	 * @param requestParams
	 * @return
	 */
	private boolean shouldFindingQueryRun(FindingDefinitionInterface findingDef,
			FindingsRequestParameters requestParams) {

		// also accepts findings whose query is always to be run
		return shouldAddFindingDefinition(findingDef, requestParams, true);
	}

	/**
	 * Should this finding be evaluated and displayed
	 * @param findingDef
	 * @param requestParams
	 * @return
	 */
	private boolean shouldFindingAppear(FindingDefinitionInterface findingDef,
			FindingsRequestParameters requestParams) {
		
		return shouldAddFindingDefinition(findingDef, requestParams, false);
	}

	/**
	 * @param findingDef
	 * @param requestParams
	 * @param checkForQuery
	 * @return
	 */
	private boolean shouldAddFindingDefinition(FindingDefinitionInterface findingDef,
			FindingsRequestParameters requestParams,
			boolean checkForQuery) {

		// The product code on the request is assumed non-null; a null value would throw here.
		if(!requestParams.getProductCode().equals(findingDef.getProductCode())){
			return false;
		}
		
		// check that the query itself should always run
		if(checkForQuery && findingDef.isAlwaysQueried()){
				return true;
		}
		

		// if the finding is not enabled at all, return false
		if(! findingDef.isEnabled()){
			return false;
		}

		// JE and DN share level rules: a root-level context needs JVM-level permission, anything
		// deeper needs context-level permission.
		if(requestParams.getProductCode().equals("JE")
				|| requestParams.getProductCode().equals("DN")){
			
			if(requestParams.isRootLevelContext() && !findingDef.allowedAtJvmLevel()){
				FpLogger.getLogger().fine("Filtering out non-JVM level finding " + findingDef.getName());
				return false;
			}
			
			if(!requestParams.isRootLevelContext() && !findingDef.allowedAtContextLevel()){
				FpLogger.getLogger().fine("Filtering out non-context level finding " + findingDef.getName());
				return false;
			}
		}
		
		if(requestParams.getProductCode().equals("TP")){
			if(requestParams.isApplicationLevel() && !findingDef.allowedAtApplicationLevel()){
				FpLogger.getLogger().fine("Filtering out non-Application level finding " + findingDef.getName());
				return false;
			}
			if(requestParams.isTransactionLevel() && !findingDef.allowedAtTransactionContextLevel()){
				FpLogger.getLogger().fine("Filtering out non-Transaction level finding " + findingDef.getName());
				return false;
			}
			
			// when there is no application and no transaction, the finding
			// must be allowed at context level
			if(!requestParams.isApplicationLevel() && !requestParams.isTransactionLevel() && 
			   !findingDef.allowedAtContextLevel()){
				FpLogger.getLogger().fine("Filtering out non-context level finding " + findingDef.getName());
				return false;
			}
		}
		
		if(requestParams.getProductCode().equals("WW")){

			
			// when there is no context and no transaction, check whether the finding
			// is allowed at JVM level or relates to all instances
			if(requestParams.isNoContextNoTransactionLevel() && !findingDef.allowedAtJvmLevel() &&
					!findingDef.isRelevantForAllInstancesLevel()){
				
				FpLogger.getLogger().fine("Filtering out non-JVM level finding " + findingDef.getName());
				return false;
			}
			
			if(!requestParams.isRootLevelContext() && !findingDef.allowedAtContextLevel()){
				FpLogger.getLogger().fine("Filtering out non-context level finding " + findingDef.getName());
				return false;
			}
			
			if(requestParams.isTransactionLevel() && !findingDef.allowedAtTransactionContextLevel()){
				FpLogger.getLogger().fine("Filtering out non-Transaction level finding " + findingDef.getName());
				return false;
			}
		}

		return shouldAddFindingDefByWorkspace(findingDef, requestParams.getWorkspace());
	}

	private boolean shouldAddFindingDefByWorkspace(FindingDefinitionInterface findingDef,
			String workspace) {

		// && binds tighter than ||, so each workspace name is paired only with its own display
		// flag; an unknown or null workspace matches none and the finding is dropped.
		if("activity".equals(workspace) && findingDef.isDisplayedInActivityWorkspace() ||
				"dashboard".equals(workspace) && findingDef.isDisplayedInDashboardWorkspace() ||
				"applications".equals(workspace) && findingDef.isDisplayedInApplicationsWorkspace() ||
				"infrastructure".equals(workspace) && findingDef.isDisplayedInInfrastructureWorkspace() ||
				"transactions".equals(workspace) && findingDef.isDisplayedInTransactionsWorkspace()){
			
			return true;
		}
		
		FpLogger.getLogger().fine("Filtering out finding " + findingDef.getName() + ": cannot be displayed in "+ workspace + " workspace");

		return false;
	}

	/**
	 * creates a map where the key is the query name and the value is the results of that
	 * query as a list of finding raw data
	 * @param requestParams
	 * @param findingDef
	 * @param allFindingsRawDataMap
	 * @return
	 * @throws Exception 
	 */
	protected Map<String, List<FindingRawDataInterface>> getFindingRawDataMap(
			FindingsRequestParameters requestParams,
			FindingDefinitionInterface findingDef,
			Map<String, List<FindingRawDataInterface>> allFindingsRawDataMap)
		throws Exception{

		Map<String, List<FindingRawDataInterface>> findingRawDataMap =
			new HashMap<String, List<FindingRawDataInterface>>();
		
		List<String> queriesNamesList = findingDef.getQueriesNamesList();
		

		// A null or empty query list is only logged; the finding still gets evaluated with an
		// empty raw-data map.
		if(queriesNamesList == null){
			FpLogger.getLogger().warning("7020007",
					"Queries names list is null for finding " + findingDef.getName(),
					new String[]{findingDef.getName()});
			
		}else if(queriesNamesList.size() == 0){
			FpLogger.getLogger().warning("7020008",
					"Queries names list is empty for finding " + findingDef.getName(),
					new String[]{findingDef.getName()});

		}else{
			// iterate over the query names and add their results to the raw data map
			// for the currently evaluated finding
			for(String queryName:queriesNamesList){

				List<FindingRawDataInterface> rawDataList = allFindingsRawDataMap.get(queryName);
				
				if(rawDataList != null){
					findingRawDataMap.put(queryName, rawDataList);
				}else{
					FpLogger.getLogger().warning(
							"7020014",
							"Findings query results were not found for finding " + findingDef.getName() + ", query " + queryName,
							new String[]{findingDef.getName(), queryName});
				}
			}
		}
		
		return findingRawDataMap;
	}

	/**
	 * Trims the list of all findings results down to the maximum number of displayed non-info findings
	 * @param findingsResultsList
	 * @return
	 */
	private List<FindingResult> trimFindingsResultsListDownToMaxDisplaySetting(
			List<FindingResult> findingsResultsList) {

		// Example: with a limit of 5 and 8 results, only the first 5 after the final sort are
		// kept; with 3 results the list is returned unchanged.
		int maxNonInfoFindingsForDisplay = conf.getMaxFindingsToDisplay();
		int findingsResultsListOriginalSize = findingsResultsList.size();
		
		if(findingsResultsListOriginalSize > maxNonInfoFindingsForDisplay){
			
			// subList returns a view backed by the sorted list, so the later addAll of info
			// findings writes through that view into the backing list.
			findingsResultsList = findingsResultsList.subList(0, maxNonInfoFindingsForDisplay);
			FpLogger.getLogger().fine("FindingsEngine trimmed the non-info findings results down to maximal number for display");
		}else{
			FpLogger.getLogger().fine("FindingsEngine did not trim the non-info findings results down to maximal number for display, it's original size is " + findingsResultsListOriginalSize);
		}
		
		return findingsResultsList;
	}

	/**
	 * creates a map where the key is the query name and the value is the results of that
	 * query as a list of finding raw data
	 * @param findingsList
	 * @param requestParams
	 * @param findingsThresholdsMap
	 * @return  returns null if the queries failed with a known error code
	 * @throws PssInternalException if the queries failed otherwise
	 */
	private Map<String, List<FindingRawDataInterface>> getAllFindingsRawDataMap(List<FindingDefinitionInterface> findingsList,
			FindingsRequestParameters requestParams, Map<String, ThresholdsInterface> findingsThresholdsMap)
		throws PssInternalException {

		String summaryLevel = requestParams.getSummaryLevel();

		List<String> aggregatedQueriesList = new ArrayList<String>();
		QueriesBuilder queryBuilder = new QueriesBuilder("pw",false);
		MetaDataBuilder metaDataBuilder = new MetaDataBuilder();
		
		// A user timeout of -1 means none was given, so the configured timeout applies.
		if(requestParams.getUserTimeout() != -1){
			metaDataBuilder.setTimeout(requestParams.getUserTimeout());
		}else{
			// The configured timeout is a long in seconds; going through its decimal string makes
			// Integer.parseInt throw NumberFormatException if the value exceeds the int range
			// rather than silently truncating it.
			metaDataBuilder.setTimeout(Integer.parseInt(Long.toString(conf.getTimeoutSec())));
		}

		for(FindingDefinitionInterface findingDef:findingsList){

			Collection<FindingQueryInterface> findingQueries = findingDef.getQueries();
			
			for(FindingQueryInterface query: findingQueries){

				String queryName = query.getQueryName();

				// add each query only once
				if(!aggregatedQueriesList.contains(queryName)){
					aggregatedQueriesList.add(queryName);
					
					String actualQueryName = query.getActualPredefinedQueryName(requestParams);

					Hashtable<String,String> queryParameters = query.getFinalTablesNames(summaryLevel);
					
					// key=product-code,value=findings def product code
					if(queryParameters != null){
						// The product code goes only into a parameter table that exists; a query
						// with no table names gets no product-code parameter.
						queryParameters.put("product-code", findingDef.getProductCode());
					}
					
					List<BindVariable> bindVarsList = query.getBindVariablesValues(requestParams, findingsThresholdsMap);
					
					FpLogger.getLogger().fine("Adding query to the PW request: " + queryName);
				
					queryBuilder.addPreDefinedRequest(queryName,
													actualQueryName,
													query.getPDQFileName(),
													metaDataBuilder,
													queryParameters, 
													bindVarsList);
				}
			}
		}
		
		FpLogger.getLogger().fine("Added all the queries predefined requests");
		
		long runStartTime = I3Time.getTime();
		Document responseDoc = queryBuilder.runRequestInFocal();
		
		long currentTime = I3Time.getTime();
		long duration = currentTime - runStartTime;
	
		FpLogger.getLogger().fine("Finished running all the queries, got the response.");
		FpLogger.getLogger().fine("All the queries processing took  " + duration + " milliseconds");

		// Error checking runs before the raw data is built, so no partial data is returned when
		// any query fails.
		String queriesErrors = checkForQueriesErrors(responseDoc.getRootElement());
		if(!queriesErrors.isEmpty()){

			FpLogger.getLogger().severe("7020067", queriesErrors,
					new String[]{queriesErrors});
			
			// m_errorCode is set only by checkForQueriesErrors when a query reports a timeout or a
			// user cancel; every other query error ends the request with an exception instead of
			// an error response.
			if(m_errorCode == null){
				throw new PssInternalException("Failed to run predefined queries");
			}

			return null;
		}
		
		Map<String, List<FindingRawDataInterface>> rawDataMap = buildRawData(responseDoc);

		FpLogger.getLogger().fine("Built raw data map, returning");

		return rawDataMap;
	}


	/**
	 * Builds the raw data map from the queries response, keyed by query name
	 * @param responseDoc
	 * @return
	 */
	protected Map<String, List<FindingRawDataInterface>> buildRawData(Document responseDoc){

		Map<String, List<FindingRawDataInterface>> rawDataMap =
				new HashMap<String, List<FindingRawDataInterface>>();
		
		Element rowsets = responseDoc.getRootElement();
		
		List<Element> queriesRowsetsList = XmlUtility.getChildren(rowsets, "rowset");

		if(queriesRowsetsList != null){
			
			Iterator<Element> rowsetsIterator = queriesRowsetsList.iterator();
			
			while (rowsetsIterator.hasNext()) {

				Element rowset = rowsetsIterator.next();
				
				// get the query name
				String queryRequestId = rowset.getAttributeValue("id");
										
				List<Element> rows = XmlUtility.getChildren(rowset, "row");
				// A rowset without row children is assumed to give an empty list rather than null,
				// since size() is called directly on it.
				FpLogger.getLogger().fine("Query returned " + rows.size() + " number of rows.");

				List<FindingRawDataInterface> rawDataList = 
						new ArrayList<FindingRawDataInterface>(rows.size());

				for (int rowsCounter = 0; rowsCounter < rows.size(); rowsCounter++){

					Element row = rows.get(rowsCounter);
					List<Element> rowColumns = XmlUtility.getChildren(row);

					GenericFindingRawData rawData = new GenericFindingRawData(queryRequestId);

					Iterator<Element> rowColumnsIterator = rowColumns.iterator();
					
					while (rowColumnsIterator.hasNext()) {
						
						Element rowColumn = rowColumnsIterator.next();
						
						String columnName = rowColumn.getName();
						String columnValue = rowColumn.getText();
						
						// Each child element of a row becomes one field named after the element,
						// with its text as the value.
						rawData.addFieldValue(columnName, columnValue);
					}
					
					rawDataList.add(rawData);
				}

				rawDataMap.put(queryRequestId, rawDataList);

				FpLogger.getLogger().fine("Added query  " + queryRequestId + " with raw data list of size " + 
						rawDataList.size() + " to raw data map");
			}

		}else{
			FpLogger.getLogger().fine("No rowsets returned from the findings queries predefined request");
		}

		return rawDataMap;
	}



	/**
	 * Looks for errors in the results received from PW
	 * Returns a string that describes the errors if they're found,
	 * and an empty string in case no errors were found
	 * 
	 * @param pwResponseRoot
	 * @return
	 */
	private String checkForQueriesErrors(Element pwResponseRoot){

    	List<Element> queriesRowsetsList = XmlUtility.getChildren(pwResponseRoot, "rowset");
    	
    	StringBuffer errorsDetailsSbf = new StringBuffer("");
    	
		if(queriesRowsetsList != null){
			
			for(Element rowset: queriesRowsetsList) {
				
				ResponseErrorDetails errorDetails = RequestParser.getErrorDetails(rowset);

				int errorCode = errorDetails.getCode();
				
				if(errorCode != 0){
					
					// A non-zero error code is taken to mean the rowset carries an "error" child;
					// the external description inside it may be absent, which is why it is
					// null-checked before matching.
					Element errorBlock = rowset.getChild("error");
					String errorExternalDescription = errorBlock.getChildText("external-description");
					if (errorExternalDescription != null && (errorExternalDescription.indexOf("The query has timed out.") > -1 
							|| errorExternalDescription.indexOf("user requested cancel of current operation") > -1)) {
						// This code is read back by calculate and returned as the response error
						// code, so a timeout or cancel reaches the caller as a result rather than
						// as an exception.
						m_errorCode = "36010";
					}
					
					// get the query name
					String queryName = rowset.getAttributeValue("id");
					String errorDesc = errorDetails.getDescription();

					errorsDetailsSbf.append("### Query: ").append(queryName).append(" ");
					errorsDetailsSbf.append("error code: ").append(errorCode).append(" ");
					errorsDetailsSbf.append("error description: ").append(errorDesc).append("  ");
				}
			}
		}
		
		return errorsDetailsSbf.toString();
	}

	/**
	 * Maps each finding name to its thresholds
	 * @param findingsList
	 * @return
	 */
	private Map<String,ThresholdsInterface> getAllFindingsThresholdsMap(List<FindingDefinitionInterface> findingsList){
		
		Map<String,ThresholdsInterface> thresholdsMap = new HashMap<String,ThresholdsInterface>();
		
		for(FindingDefinitionInterface findingDef:findingsList){

			// Definitions with the same name overwrite each other here, leaving the later one's
			// thresholds in the map.
			thresholdsMap.put(findingDef.getName(), findingDef.getThresholds());
		}
		
		return thresholdsMap;
	}
}
