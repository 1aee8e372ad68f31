package com.sydalia.end2end.collector.SummaryManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.collector.ControlManager.Controllable;
import com.sydalia.end2end.collector.SummaryManager.FilteringUtil.AbstractFilteringUtil;
import com.sydalia.end2end.collector.SummaryManager.SummaryUtil.SummaryBranch;
import com.sydalia.end2end.collector.SummaryManager.SummaryUtil.SummarySettings;
import com.sydalia.end2end.collector.SummaryManager.SummaryUtil.SummaryUtil;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//This is the class that unifies all SummaryManagers.
//The Filtering algorithm is performed at this layer.
public abstract class AbstractFilteredSummaryManager implements SummaryManagerIntrface, Controllable, Serializable { 

	private static final long serialVersionUID = 1L;	
	protected SummaryUtil summaryUtil;
	/**
	 * Transient fields are lost on Java deserialization, so init() must run again before use;
	 * summaryUtil, by contrast, is serialized and kept.
	 */
	protected transient SummarySettings summarySettings;
	protected transient AbstractFilteringUtil filteringUtil;
	/**
	 * Stays false until init() finishes; refreshConf() clears it so that the next
	 * getSummedRecordMap() reloads settings and filtering.
	 */
	protected transient boolean isConfValid = false;
	protected transient AbstractInstanceInfo instanceInfo;
	
	/**
	 * Serialized with the manager; when true, every summed record gets doGlobalSummary() before
	 * filtering.
	 */
	protected boolean isGlobalSummaryNeeded = false; //This indicates if the records should be sent only at master with global summary or at all.	
	protected int dataType;

	protected transient AppLogger logger;
	
	protected transient SummaryManagerCounters counters;
	protected String countersLogFileName;
	

	public AbstractFilteredSummaryManager() throws Exception {}
	public AbstractFilteredSummaryManager(AbstractInstanceInfo instanceInfo, boolean isGlobalSummaryNeeded, int dataType) throws Exception {
		this.isGlobalSummaryNeeded = isGlobalSummaryNeeded;
		this.dataType = dataType; 
		init(instanceInfo);
	}

	/**
	 * Order matters: settings come before summaryUtil is built from them, and the logger must be
	 * set before initFilteringUtil can log.
	 */
	public void init(AbstractInstanceInfo instanceInfo) {
		this.instanceInfo = instanceInfo;
		setLogger();
		initSummarySettings(instanceInfo);
		// A filtering util that survived from an earlier init is reused rather than replaced.
		if (filteringUtil == null){
			filteringUtil = createFilteringUtilInstance();
		}
		initFilteringUtil(instanceInfo);
		countersLogFileName = getCountersLogFileName();
		initDataObjects();
		isConfValid = true;
	}
	
	/**
	 * Keeps the existing summaryUtil and counters when they already exist, so summed data and
	 * counts carry over a re-init.
	 */
	private void initDataObjects() {
		// Create summary and counters objects if not yet created before
		if (summaryUtil == null) {
			summaryUtil = new SummaryUtil(summarySettings);
		} else {
			summaryUtil.init(summarySettings);
		}
		if (counters == null) {
			counters = new SummaryManagerCounters();
		}
	}
	
	protected abstract void initSummarySettings(AbstractInstanceInfo instanceInfo);
	protected abstract void setLogger();
	
	public void initFilteringUtil(AbstractInstanceInfo instanceInfo){
		// Read before load() so a change in top N size can be logged; 0 means nothing was set yet,
		// so no message is written.
		long oldTopListSize = filteringUtil.getTopListSize();
		filteringUtil.load(instanceInfo);
		filteringUtil.setEnableFiltering();
		if (filteringUtil.isEnableFiltering()){ //init settings only when filter is enabled
			filteringUtil.setAvgTimeWeight();
			filteringUtil.setSLAWeight();
			filteringUtil.setTopListSize();
			filteringUtil.initResetIdentifiersList();
			filteringUtil.initIdentifiersMapping();
			if (oldTopListSize != 0 && (oldTopListSize != filteringUtil.getTopListSize())){
				logger.config("Top N size changed from " + oldTopListSize + " to " + filteringUtil.getTopListSize() + "."); 
			}
		}
	}
	
	protected abstract AbstractFilteringUtil createFilteringUtilInstance();
	
	/**
	 * On the first call this initializes fully; later calls only swap the info and defer the
	 * reload to getSummedRecordMap().
	 */
	public void refreshConf(AbstractInstanceInfo instanceInfo) {
		if (this.instanceInfo == null){
			init(instanceInfo);
		} else{
			this.instanceInfo = instanceInfo;
		}
		isConfValid = false;		
	}

	@Override
	public void addRecord(AbstractCollectorRecord record) {
	    summaryUtil.addRecord(record);		
		counters.recordsReceived.inc();
	}
	
	public void addRecords(Collection<AbstractCollectorRecord> recList) {
		// Counts the whole batch up front, even if adding a record later fails.
		counters.recordsReceived.add(recList.size());
	    for (AbstractCollectorRecord rec : recList) {
	        summaryUtil.addRecord(rec);
	        // Processing time is measured from record creation to now, in ms, and feeds the
	        // average in the counters.
	        counters.recordsTotalProcessingTime.add(System.currentTimeMillis() - rec.getCreationTime());
	    }               
	}

	@Override
	public HashMap<AbstractCollectorRecord, Collection<AbstractCollectorRecord>> getSummedRecordMap(long requestTime, boolean forceOutput) {
		// The reload runs lazily on the output path, so settings change between outputs and never
		// in the middle of one.
		if (!isConfValid) {
			initSummarySettings(instanceInfo);
			initFilteringUtil(instanceInfo);
			isConfValid = true;
		}
		// Overflown branches are trimmed before output is collected, so their filtered content is
		// what gets summed.
		handleOverflowBranches();
		HashMap<AbstractCollectorRecord, Collection<AbstractCollectorRecord>> summedMap = summaryUtil.getSummedRecords(requestTime, forceOutput);
		// A null result is passed on to the caller unchanged, and no records are counted as sent.
		if (summedMap == null) {
			return null;
		}
		Iterator<Map.Entry<AbstractCollectorRecord, Collection<AbstractCollectorRecord>>> entIter = summedMap.entrySet().iterator();
		while (entIter.hasNext()){
			Map.Entry <AbstractCollectorRecord, Collection<AbstractCollectorRecord>> entry = entIter.next();
			Collection <AbstractCollectorRecord> recCol = entry.getValue();			
			// Global summary is done only when it is needed for this manager
			Iterator<AbstractCollectorRecord> summedRecItr = recCol.iterator();
			if (isGlobalSummaryNeeded){
				while (summedRecItr.hasNext()){
					summedRecItr.next().doGlobalSummary();
				}	
			}
			
			// Copied into a fresh list because doFilteringLogic clears and refills the list it is
			// given.
			List<AbstractCollectorRecord> summedList = new LinkedList<AbstractCollectorRecord>();
			summedList.addAll(recCol);
			entry.setValue(doFilteringLogic(summedList));    
			counters.recordsSent.add(entry.getValue().size());
		}
		return summedMap;
	}
	
	//This method will remove not needed children from overflown branches.
	protected void handleOverflowBranches(){		
		List<SummaryBranch> branchCol = summaryUtil.getOverflowBranches();
		if (branchCol == null){
			return;
		}
		Iterator<SummaryBranch> branchIter = branchCol.iterator();
		List<AbstractCollectorRecord> filteredList = new ArrayList<AbstractCollectorRecord>();
		List<AbstractCollectorRecord> summedList = new ArrayList<AbstractCollectorRecord>();
		SummaryBranch currBranch = null;
		int amountBeforeFiltering = 0;
		int amountAfterFiltering = 0;
		int amountFiltered = 0;
		while (branchIter.hasNext()){
			currBranch = branchIter.next();
			summedList.addAll(currBranch.getSummedRecords());
			amountBeforeFiltering = summedList.size();
			filteredList = doFilteringLogic(summedList);
			amountAfterFiltering = filteredList.size();
			currBranch.resetSummaryBranch();
			currBranch.addRecords(filteredList);
			summedList.clear();
			amountFiltered = amountBeforeFiltering - amountAfterFiltering;
			if (logger.isDebugLevelFine()){
				logger.fine("Filtered " + amountFiltered + " records from branch [" + instanceInfo.getInstanceID() + "," + currBranch.getBranchStartTime() + 
						"] due to overflow. (according to threashold: " + currBranch.getSummarySettings().getBranchOverflowThreshold() + ")");
			}
		}
		
	}
	
	/**
	 * Moves the best records into a top N list. It then resets identifiers one by one, each time
	 * re-summing what is left into fewer, coarser records, until the top N list covers most of the
	 * period or one record remains. The input list is emptied. When filtering is off, the same
	 * list comes back untouched.
	 */
	protected List<AbstractCollectorRecord> doFilteringLogic(List<AbstractCollectorRecord> summedList){ //TODO: this might be too CPU consuming, so maybe add here params
		//and check every Y (some amount of time) if CPU consumed for filter has reached X% 
		boolean isFilteringLoopNeeded = true; 
		int countBefore = summedList.size();
		if (!filteringUtil.isEnableFiltering()){ //If filtering is not enabled, returns raw list		
			return summedList; 
		}
		
		List<AbstractCollectorRecord> topNList = new LinkedList<AbstractCollectorRecord>();
		List<AbstractCollectorRecord> tmpSummedList = new ArrayList<AbstractCollectorRecord>();
		
		filteringUtil.doFiltering(topNList,summedList);
		if (filteringUtil.getTotalInstanceFltPeriod() > 0) {
		    // For example, top N periods summing to 95 out of 100 gives 0.95, which is above 0.9,
		    // so the identifier reset loop is skipped.
		    if (getTotalTopNFilterPeriod(topNList) /filteringUtil.getTotalInstanceFltPeriod() > 0.9){ //TODO: hardcoded values, think how to make it configurable
		        isFilteringLoopNeeded = false; //the top N list already covers most of the period, so the loop is skipped
		    }
		}
		
		if (isFilteringLoopNeeded){
		
			Iterator<String> identifiersIter = filteringUtil.getResetIdentifiersList().iterator();
			String resetIdentifier = null;
			// The order of reset identifiers decides which detail is dropped first.
			while (identifiersIter.hasNext() && summedList.size() > 1){ //we should stop resetting identifiers when only 1 rec is left in the list
				resetIdentifier = identifiersIter.next();
				resetIdentifier(filteringUtil.getIdentifierMapping(resetIdentifier),summedList); //reset the specific identifies in all remained recordes
				reSumFilteredList(summedList,tmpSummedList); //before filtering - sum all un-needed records
				filteringUtil.doFiltering(topNList,summedList); //filter using remained records after resetting identifier
			}
		}
		// Anything still left gets all identifiers reset, which folds it into as few records as
		// summing allows, usually one.
		if (summedList.size() > 1){ //Case when more than one record remained
			resetAllIdentifiers(summedList); //reset all identifiers of the remaining records
			reSumFilteredList(summedList, tmpSummedList); //and re-sum the list 
		}
			
		topNList.addAll(summedList);
		summedList.clear();	 //after taking all remained records from the summed list - need to clean it
		// A final re-sum merges leftovers with top N records that now share the same identifiers.
		reSumFilteredList(topNList,tmpSummedList);
	
		int countAfter = topNList.size();
		counters.recordsFiltered.add(countBefore-countAfter);
		return topNList; 
	}
	
	/**
	 * Replaces the content of summedList with its immediately summed form; tmpSummedList is only
	 * scratch space and ends up empty.
	 */
	protected void reSumFilteredList(List<AbstractCollectorRecord> summedList,List<AbstractCollectorRecord> tmpSummedList){
		tmpSummedList.addAll(summedList);				
		summedList.clear();
		summedList.addAll(summaryUtil.sumRecordsImmediatly(tmpSummedList));
		tmpSummedList.clear(); //TODO: if this cleaning is made here, then maybe no reason for new list tmpSummedList and for this method			
	}
	
	protected void resetIdentifier(int identifier, List<AbstractCollectorRecord> recList){
		Iterator<AbstractCollectorRecord> recIter = recList.iterator();
		while (recIter.hasNext()){
			recIter.next().resetIdentifier(identifier);
		}
	}
	
	protected void resetAllIdentifiers(List<AbstractCollectorRecord> recList){
		Iterator<AbstractCollectorRecord> recIter = recList.iterator();
		while (recIter.hasNext()){
			recIter.next().resetAllIdentifiers();
		}
	}
	
	protected double getTotalTopNFilterPeriod(List<AbstractCollectorRecord> topNList){
		Iterator<AbstractCollectorRecord> recIter = topNList.iterator();
		double totalPeriod = 0;
		while (recIter.hasNext()){
			totalPeriod += recIter.next().getPeriodForFilter();
		}
		return totalPeriod;
	}

	public SummarySettings getSummarySettings() {
		return summarySettings;
	}

	public void setSummarySettings(SummarySettings summarySettings) {
		this.summarySettings = summarySettings;
	}
	
    protected abstract String getCountersLogFileName(); 

    /**
     * Text of the summary statistics (branches and counters) of this manager.
     */
    public abstract String getStatisticBuffer();
		
	@Override
	public void dumpStatistics() throws IOException {
		if (countersLogFileName != null){
			// Writes branch data, the counters and the average time, in seconds, to the counters
			// file; nothing is written when no file name is set.
			StringBuilder content = new StringBuilder(1024);
			E2EUtils.appendTimeString(content);
			content.append(summaryUtil.getCurrentBranchesData());
			content.append(E2EConstants.NEW_LINE_STR);	
			content.append(counters.toString());
			content.append(E2EConstants.NEW_LINE_STR);
			content.append("Average processing and summary time for record, without filtering time, in seconds = ");
			// A value of -0.001 here means no records have been received yet.
			content.append(counters.getRecAverageProcessingTime() / 1000.0);
			E2EUtils.createFileWithContent(countersLogFileName, content.toString());
		}
    }
	
	@Override
	public void runIVP(AbstractInstanceInfo instanceID, String agent, ArrayList<IVPResult> ivpResult, boolean printInstInfo){
	}
		
}
