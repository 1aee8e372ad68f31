package com.sydalia.insight.shared.stc;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The offline summarizer. Summarizes the DSA stamp files of a given prefix.
 */
public class SmartlinkSummaryOffline
{
	SmartlinkLoggerInterface SmartlinkLogger; 	
	String techId;
	String currentPath;
	String instanceName;
	String serverName;
	SmartlinkSummary smartlinkSummary = null;
	
	int durationOverExecutionForTopNGrade;
	int topnNoFilterActiveThreshold;
	
	public SmartlinkSummaryOffline(SmartlinkLoggerInterface logger)
	{
		SmartlinkLogger = logger; 
	}
	
	public SmartlinkSummaryOffline(String aTechId, String aCurrentPath, SmartlinkLoggerInterface aLogger)
	{
		SmartlinkLogger = aLogger; 
		techId = aTechId;
		currentPath = aCurrentPath;
		smartlinkSummary = new SmartlinkSummary(techId, SmartlinkLogger);
		smartlinkSummary.initPrevFolder(aCurrentPath);
		
		try
		{
			String regPath = "/registry/products/insight/focalpoint/stc/";
			durationOverExecutionForTopNGrade = QuickRegistry.getValueInt(regPath + "topn-duration-over-execution-grade");
			topnNoFilterActiveThreshold = QuickRegistry.getValueInt(regPath + "topn-no-filter-active-threshold");
		}
		catch (PssInternalException e)
		{
			SmartlinkLogger.logSevere("3010507", "Failed to read topN threshold from registry. TopN filtering will be disabled!", null, e);
			// Only the grade gets a fallback here; topnNoFilterActiveThreshold stays 0 when the
			// registry read fails.
			durationOverExecutionForTopNGrade = 2;
		}
	}

	public boolean createSummaryFile(String pathName, String fileNamePrefix)
	{
		String SummaryFileName=pathName + fileNamePrefix + ".ssa";
		String localTechId, localInstanceId;
		
		Matcher m = StcConstants.STC_FILENAME_PATTERN.matcher(fileNamePrefix);
		if (m.find())
		{
			localTechId = m.group(1);
			localInstanceId = m.group(2);	// the instanceId according to the file name
			long ts = Long.valueOf(m.group(3));
			String css = m.group(4);
			if (smartlinkSummary != null)
			{
				// The summary object is reused across slices, so initSlice must reset it for the
				// new timestamp and instance before any file is loaded; false selects the non-STS
				// mode.
				smartlinkSummary.initSlice(ts, false, localInstanceId, css); // NOTE this is reused object!
			}
			else
			{
				smartlinkSummary = new SmartlinkSummary(localTechId, localInstanceId, ts, SmartlinkLogger, css);
				smartlinkSummary.initPrevFolder(pathName);
			}
		}
		else
		{
			SmartlinkLogger.logSevere("3010492", "Error on files handling", new String[]{fileNamePrefix, SummaryFileName});
			return false;
		}	
		
		// Deleting existing summary file if it exists.		
		File file = new File(SummaryFileName);
		if (file.exists())
		{
			boolean isDeleted = file.delete();
			if(!isDeleted)
			{
				SmartlinkLogger.logSevere("3010495","Unable to delete file",new String[]{file.getPath()});
				return false;
			}
		}
		
		// Delete .oks associated with SSA
		file = new File(SummaryFileName.substring(0, SummaryFileName.length() - 2) + "ok");
		if (file.exists())
		{
			boolean isDeleted = file.delete();
			if(!isDeleted)
			{
				SmartlinkLogger.logSevere("3010495","Unable to delete file",new String[]{file.getPath()});
				return false;
			}
		}
		
		// get list of stamp files w/dsa & dok	
		List filesList = GetStampFilesList(pathName, fileNamePrefix);
		if(filesList.size() == 0)
			return false;
		
		Iterator it = filesList.iterator();
		while(it.hasNext())
		{
			smartlinkSummary.LoadFile( (String) it.next(), SummaryFileName);
		}   

		smartlinkSummary.Filter();
		smartlinkSummary.SaveSummary(SummaryFileName, null);
		
		// Stamp files are deleted only after the summary is saved, so a failure earlier leaves
		// them for another run.
		deleteDsaFiles(filesList);
		
		return true;

	}
	
	public boolean Summary(String pathName, String fileNamePrefix){
		boolean bSuccess = false;
		boolean bIsSTS = true;
		// Always true, so Summary always takes the STS path and createSummaryFile is reached only
		// by direct calls.
		if(bIsSTS){
			bSuccess = stsSummary(pathName, fileNamePrefix);
		}
		else{
			bSuccess = createSummaryFile(pathName, fileNamePrefix);
		}
		return bSuccess;
	}
	
	public boolean stsSummary(String aPathName, String aFilePrefix){
		String localTechId, localInstanceId;
		Matcher m = StcConstants.STC_FILENAME_PATTERN.matcher(aFilePrefix);
		
		if (m.find()) {
			localTechId = m.group(1);
			if (techId == null)
				techId = localTechId;
			localInstanceId = m.group(2);
			
			// the instanceId according to the file name
			long ts = Long.valueOf(m.group(3));
			String css = m.group(4);
			if (smartlinkSummary != null) {
				// true selects STS mode on the reused summary object.
				smartlinkSummary.initSlice(ts, true, localInstanceId, css); // NOTE this is reused object!

			} else {
				smartlinkSummary = new SmartlinkSummary(localTechId, localInstanceId, ts, SmartlinkLogger, css);
				smartlinkSummary.initPrevFolder(aPathName);
			}
		} 
		else{
			// A prefix that does not match the file name pattern can never be summarized, so its
			// .dsa and .dok files are deleted to stop them being picked up again; delete failures
			// are ignored here.
			SmartlinkLogger.logSevere("3010499", "Wrong DSA file format name", new String[]{aFilePrefix, aPathName + aFilePrefix + ".dsa"});
			
			File delDsaFile = new File(aPathName + aFilePrefix + ".dsa");
			File delDokFile = new File(aPathName + aFilePrefix + ".dok"); 
			
			if(delDsaFile.exists())
				delDsaFile.delete();
			if(delDokFile.exists())
				delDokFile.delete();
			
			return false;
		}
		
		// get list of files sets of stamp files w/dsa & dok	
		List filesList = GetStampFilesList(aPathName, aFilePrefix);
		// Only DSA files with a matching DOK are listed, so an empty list can mean the files exist
		// but are still being written.
		if (filesList.size() == 0)	//If the list is empty, it means that there are no dsa files to create sts, so return.
			return false;
		else{
			Iterator iterator = filesList.iterator();
			while(iterator.hasNext()){
				smartlinkSummary.stsLoadFile((String)iterator.next());
			}
		}
		
		smartlinkSummary.Filter();
		
		int threshold = -1;
	
		try{
			threshold = getThreshold(localInstanceId);
		} catch (PssInternalException e){
			SmartlinkLogger.logSevere("3010507", "Failed to read topN threshold from registry. TopN filtering will be disabled!", null, e);
		}
	
		SmartlinkLogger.logFine(techId + " topN threshold = " + threshold);

		try{
			// The default of -1 is kept when the registry read fails, which disables TopN
			// filtering; a threshold of 0 still filters.
			if (threshold > -1 )
				filterTopN(threshold, smartlinkSummary.actions);
			
			smartlinkSummary.saveSummaryToSts();
		}
		catch (PssInternalException e){
			SmartlinkLogger.logSevere("3010503", "Couldn't load summarized data.", new String[]{ aPathName + aFilePrefix + ".dsa" }, e);
			return false;
		}
		
		return true;
	}


	/**
	 * get TopN threshold from registry depending on tech; for J2EE, when not set in registry,
	 * it is derived from the collector's filteringMaxInvocationTrees and a registry percentage
	 * @return threshold (number of root actions above which to filter)
	 * @throws PssInternalException 
	 */
	private int getThreshold(String aLocalInstanceId) throws PssInternalException
	{
		boolean isJ2ee = techId.equals("JE");
		
		String registryPath = "/registry/products/insight/focalpoint/stc/";
		
		// A registry value of 0 (also the default) means unset; for J2EE it is then derived below,
		// for other techs 0 is returned and filterTopN keeps no root actions unless they pass the
		// active-share test.
		int threshold = QuickRegistry.getValueIntWithDefault( registryPath + (isJ2ee? "j2ee-topn-threshold" : "dotnet-topn-threshold"), 0);

		if (threshold == 0 && isJ2ee)
		{
			// read percentage from registry
			float percentage = QuickRegistry.getValueIntWithDefault( registryPath + "j2ee-topn-threshold-percentage", 50);
			percentage /= 100;
			
			loadInstanceAndServerName(aLocalInstanceId);
			
			// read number of trees from collector.xml
			String content = new FilesHandler(serverName).getFileContent("/products/j2ee/config/" + instanceName + "/collector.xml");
			Element element = XmlBuilder.loadString(content).getRoot().getChild("filteringMaxInvocationTrees");
			
			if (element == null)
				throw new PssInternalException("Could not find tag filteringMaxInvocationTrees");
			
			// The threshold is a fraction of the collector's tree limit; e.g.
			// filteringMaxInvocationTrees 200 with the default 50 percent gives 100. The fraction
			// is truncated toward zero.
			threshold = (int) (Integer.parseInt(element.getText()) * percentage);
		}

		return threshold;
	}

	
	/**
	 * load instance and server name from IS
	 * @throws RetrieverException 
	 */
	private void loadInstanceAndServerName(String anInstanceId) throws RetrieverException
	{
		Hashtable parameters = new Hashtable();
		parameters.put("~instanceIds~", anInstanceId);
		QueriesBuilder queryBuilder = new QueriesBuilder("IS", true);
		queryBuilder.addPreDefinedRequest("getInstanceAndServerName", "getInstanceAndServerName", null, null, "ps_is_predefined_queries.xml", null, parameters, null);
		
		Document response = queryBuilder.sendRequestToFocal();
		
		String error = getQueryError(response);		
		if (error != null)
			throw new RetrieverException("Error occurred in query: " + error);
			
		// Assumes the query returns at least one row; an empty rowset throws
		// IndexOutOfBoundsException.
		Element element = (Element) response.getRootElement().getChild("rowset").getChildren("row").get(0);
		instanceName = element.getChildText("INCE_NAME");
		serverName = element.getChildText("INSM_NAME");
	}
	
	
	/**
	 * @return query error, or null if there is none
	 */
	private String getQueryError(Document aResponse)
	{
		StringBuffer error = new StringBuffer();
		
		Element rowsetsElement = aResponse.getRootElement().getChild("rowsets");
		
		if (rowsetsElement != null)
		{
			Element errorElement = rowsetsElement.getChild("error");

			if (errorElement != null)
			{
				Element description = errorElement.getChild("description");

				if (description != null)
					error.append(description.getText()).append(", ");
			}
		}
		
		// Errors may be reported either under rowsets or under a direct rowset child of the root;
		// both are collected into one message.
		rowsetsElement = aResponse.getRootElement();

		if (rowsetsElement != null)
		{
			Element rowset = rowsetsElement.getChild("rowset");
			
			if (rowset != null)
			{
				Element errorElement = rowset.getChild("error");

				if (errorElement != null)
				{
					Element code = errorElement.getChild("code");
					
					if (code != null)
						error.append(code.getText()).append(", ");

					Element description = errorElement.getChild("description");
					
					if (description != null)
						error.append(description.getText());
				}
			}
		}
		
		return error.length() > 0 ? error.toString() : null;
	}

	
	/**
	 * Sorts root actions by their TopN grade and removes those beyond the threshold,
	 * except actions whose share of active executions exceeds the no-filter threshold.
	 */
	private void filterTopN(int aThreshold, Map aMap) throws PssInternalException
	{
		List rootValues = getListOfRootActions(aMap);
		
		// Nothing is filtered when the root count is at or below the threshold; this also
		// guarantees get(aThreshold) below is in range.
		if (rootValues.size() <= aThreshold)
			return;
		
		Comparator comparator = new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				Action a1 = (Action) o1;
				Action a2 = (Action) o2;
				
				// A grade of 0.0 is treated as not yet computed, so grades are calculated lazily
				// during sorting and cached on the action; an action whose real grade is 0.0 is
				// recalculated on each comparison.
				if(a1.TopNGrade == 0.0)
					a1.TopNGrade = SmartlinkStsFilteringUtil.calcFilteringGrade(a1.completeExecutions, a1.completeDuration, 0, 0, durationOverExecutionForTopNGrade, 0);

				if(a2.TopNGrade == 0.0)
					a2.TopNGrade = SmartlinkStsFilteringUtil.calcFilteringGrade(a2.completeExecutions, a2.completeDuration, 0, 0, durationOverExecutionForTopNGrade, 0);

				boolean sameDuration = (a1.TopNGrade - a2.TopNGrade) == 0;
				
				if (!sameDuration)
					return a1.TopNGrade < a2.TopNGrade ? 1 : a1.TopNGrade > a2.TopNGrade ? -1 : 0;
				else
					return a1.currentFullColor.compareTo(a2.currentFullColor);
			}
		};
		Collections.sort(rootValues, comparator);
		
		// Finds the first position of the action at index aThreshold (the grade order is total, so
		// binarySearch lands on it) and drops everything from there, keeping exactly aThreshold
		// actions; e.g. 12 roots with threshold 10 leave indices 10 and 11 as candidates.
		int index = Collections.binarySearch(rootValues, rootValues.get(aThreshold), comparator);
		List actionsToDelete = rootValues.subList(index, rootValues.size());
		
		SmartlinkLogger.logFine("These are all the " + techId + " root actions: ", rootValues);
		SmartlinkLogger.logFine("These actions will be deleted: ", actionsToDelete);
		
		Collection values = aMap.values();
		
		for (Iterator iterator = actionsToDelete.iterator(); iterator.hasNext();){
			Action action = (Action) iterator.next();
			
			// A candidate survives only if its active share is above the no-filter threshold; e.g.
			// 3 active and 7 complete give 0.3, kept when the registry value is below 30. Actions
			// with no active executions are always removed.
			if (action.activeExecutions <= 0 || ((double)action.activeExecutions / (action.activeExecutions + action.completeExecutions)) <= (topnNoFilterActiveThreshold/100.0))
			{
				// Removing from the map's values view removes that action's entry from the map
				// itself.
				values.remove(action);
			}
		}
	}
	
	
	/**
	 * @return list of root actions
	 */
	private List getListOfRootActions(Map aMap)
	{
		List result = new ArrayList();
		
		for (Iterator iterator = aMap.values().iterator(); iterator.hasNext();)
		{
			Action action = (Action) iterator.next();
			
			if (action.isRoot())
			{
				result.add(action);
			}
		}
		
		return result;
	}
	
	private void deleteDsaFiles(List filesList){
		
		int fileNameLength;
		
		String fileNameDSA;
		String fileNameDOK;
		
		
		for(Iterator df = filesList.iterator(); df.hasNext(); ){
			fileNameDSA = (String)df.next();
			fileNameLength = fileNameDSA.length();
			// Swaps the final "sa" of ".dsa" for "ok" to get the matching ".dok" name; delete
			// failures are logged but do not stop the rest.
			fileNameDOK = fileNameDSA.substring(0, fileNameLength-2) + "ok";
			
			File delFile = new File(fileNameDSA);
			
			if (delFile.exists())
			{
				boolean isDeleted = delFile.delete();
				if(!isDeleted)
				{
					SmartlinkLogger.logSevere("3010495","Unable to delete file",new String[]{delFile.getPath()});
				}
			}
			
			delFile = new File(fileNameDOK);
			if (delFile.exists())
			{
				boolean isDeleted = delFile.delete();
				if(!isDeleted)
				{
					SmartlinkLogger.logSevere("3010495","Unable to delete file",new String[]{delFile.getPath()});
				}
			}
			
		}
		
	}
	
	/**
	 * This function scans a given folder and creates a list of found DSA files. It also checks if an OK file exists with the same name, 
	 * which indicates that the DSA file is IO-finished.
	 * 
	 * @param fileNamePrefix This String prefix of all files that need to be summarized together.
	 * @return List of full paths of the DSA files that have a corresponding DOK file; empty if none are available for summarization.
	 */
	private List GetStampFilesList(String pathName, String fileNamePrefix)
	{
		
		List ansList = new ArrayList();
		
		File file = new File(pathName);
		// The prefix is used as a regular expression, so any regex characters in it are
		// interpreted rather than matched literally. list returns null if pathName is not a
		// readable directory, which would throw below.
		String[] filesList = file.list(new RegExFilenameFilter(fileNamePrefix + ".*\\.dsa$"));
		int fileNameLength;

		for (int i=0; i < filesList.length; i++)
		{
			fileNameLength = filesList[i].length();
			
			//This is a DSA file (with the (.dsa) suffix)
			
			//Check if it has a Corresponding .dok
			file = new File(pathName + filesList[i].substring(0, fileNameLength - 3) + "dok");
			if (file.exists())
				ansList.add(pathName + filesList[i]);
		}
		return ansList;
	}

}
