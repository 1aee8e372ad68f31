/*
 * Gathers the roots and nodes of one time slice and environment from all its record files into
 * four lists. The constructor builds the empty lists and calls init, which checks that every file
 * name matches the expected pattern with one common slice size and opens one NSAFileManager per
 * file. It collects roots and filter sets from every file first, then reads nodes filtered by the
 * merged sets. Finally it adds nodes taken from CompletedWaitingNodesSingleton and closes the
 * files. The getters hand out the lists themselves and log their contents at fine level.
 */
package com.sydalia.insight.stc.preCorrelation;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.shared.stc.StcConstants;
import com.sydalia.insight.stc.STCLogger;
import com.sydalia.insight.stc.sts.StsDataSingleton;
import com.sydalia.insight.stc.sts.StsFile;
import com.sydalia.insight.stc.sts.TimeSliceAndEnvironmentData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

public class STCFilesManager
{
	/**
	 * Filled only inside init; the getters return these same list objects, so callers see and can
	 * change the stored contents.
	 */
	List<NSAFileManager> fileManagerList;
	List<File> filesList;
	Set<String> filteredList;
	Set<String> nodesFilteredList;

	List<SmartLinkDetailedNode> completedRoots;
	List<SmartLinkDetailedNode> activeRoots;

	List<SmartLinkDetailedNode> completedNodes;
	List<SmartLinkDetailedNode> activeNodes;
	/**
	 * Slice size taken from the first file name; every later file must match it.
	 */
	String sizeOfTimeslice;
	String envId;
	long timeslice;

	STCLogger recsLogger = STCLogger.getLogger("com.sydalia.insight.focal.RecordsFlow");

	public STCFilesManager(TimeSliceAndEnvironmentData aTimeSliceAndEnvironmentData) throws Exception
	{

		fileManagerList = new ArrayList<NSAFileManager>();

		completedRoots = new ArrayList<SmartLinkDetailedNode>();
		activeRoots = new ArrayList<SmartLinkDetailedNode>();
		completedNodes = new ArrayList<SmartLinkDetailedNode>();
		activeNodes = new ArrayList<SmartLinkDetailedNode>();
		filteredList = new HashSet<String>();
		nodesFilteredList = new HashSet<String>();

		init(aTimeSliceAndEnvironmentData);

	}

	/**
	 * If any file name fails the pattern or has a different slice size, init logs a severe message
	 * and returns before any file is opened. In that case all lists stay empty.
	 */
	public void init(TimeSliceAndEnvironmentData aTimeSliceAndEnvironmentData)
	{
		envId = aTimeSliceAndEnvironmentData.getEnvId();
		timeslice = aTimeSliceAndEnvironmentData.getTimeSlice();
		if (PsiLog.idDebug(PsiConstants.PSI_STC_DBG))
			PsiLog.log(PsiConstants.PSI_STC_DBG, "Starting STC correlation [timeslice=" + timeslice + "]", "StcCorrelation.java", "runStsCorrelation");

		// group 4 of the file name is the timeslice size
		Set<StsFile> files = aTimeSliceAndEnvironmentData.getNSAFilesSet();
		for (StsFile fileObj : files)
		{
			String fileName = fileObj.getFileName();
			Matcher m = StcConstants.STC_FILENAME_PATTERN.matcher(fileName);
			if (!m.lookingAt())
			{
			    PsiLog.logSevere("3010521", fileName);
				
				return;
			}

			final String size = m.group(4);
			if (sizeOfTimeslice == null)
			{
				sizeOfTimeslice = size;
			}
			if (!(size.equals(sizeOfTimeslice)))
			{
				// the timeslice size must be the same for all the files
			    PsiLog.logSevere(new PsiLogMsg("3010520", envId, Long.toString(timeslice)));
			
				return;
			}
		}

		// A file whose manager cannot be created is logged and skipped, and the others still
		// contribute.
		for (StsFile fileObj : files)
		{
			try
			{
				fileManagerList.add(new NSAFileManager(StsDataSingleton.getInstance().filesFolderPath, fileObj, envId));
			}
			catch (Exception e)
			{
				STCLogger.getLogger("com.sydalia.insight.focal.preCorrelation").severe(e);
			}
		}
		// Roots and filter sets from every file are merged before any node is read, so a root
		// filtered in one file also filters nodes read from another.
		for (NSAFileManager file : fileManagerList)
		{
			completedRoots.addAll(file.getCompletedRoots());
			activeRoots.addAll(file.getActiveRoots());
			filteredList.addAll(file.getFilteredRoots());
			nodesFilteredList.addAll(file.getNodesFilteredList());
		}
		for (NSAFileManager file : fileManagerList)
		{
			try
			{
				completedNodes.addAll(file.getCompletedNodes(filteredList, nodesFilteredList));
				activeNodes.addAll(file.getActiveNodes(filteredList, nodesFilteredList));
			}
			catch (Exception e)
			{
				STCLogger.getLogger("com.sydalia.insight.focal.preCorrelation").severe(e);
			}
		}
		// Nodes held by CompletedWaitingNodesSingleton for this environment are added using the
		// merged root filter set.
		completedNodes.addAll(CompletedWaitingNodesSingleton.getInstance().getAndRemoveNodes(aTimeSliceAndEnvironmentData.getEnvId(), filteredList, aTimeSliceAndEnvironmentData));

		// Files are closed only after both passes. A failed close is logged and the remaining
		// files are still closed.
		for (NSAFileManager file : fileManagerList)
		{
			try
			{
				file.close();
			}
			catch (IOException e)
			{
				STCLogger.getLogger("com.sydalia.insight.focal.preCorrelation").severe(e);

			}
		}

	}

	public List<SmartLinkDetailedNode> getCompleteRoots()
	{
		printListToLog(completedRoots, "STCFilesManager - getCompleteRoots");
		return completedRoots;
	}

	public List<SmartLinkDetailedNode> getCompleteNodes()
	{
		printListToLog(completedNodes, "STCFilesManager - getCompleteNodes");
		return completedNodes;
	}

	public List<SmartLinkDetailedNode> getActiveRoots()
	{
		printListToLog(activeRoots, "STCFilesManager - getActiveRoots");
		return activeRoots;
	}

	public List<SmartLinkDetailedNode> getActiveNodes()
	{
		printListToLog(activeNodes, "STCFilesManager - getActiveNodes");
		return activeNodes;
	}

	/**
	 * Log lines are built only when fine-level logging is on.
	 */
	private void printListToLog(List<SmartLinkDetailedNode> recs, String description)
	{
		if (recsLogger.isDebugLevelFine())
		{
			for (SmartLinkDetailedNode node : recs)
			{
				recsLogger.fine("env:[" + envId + "],Slice [" + timeslice + "]---" + description + " " + node.getAsStringForLog());
			}
		}
	}

	public static void main(String[] args) throws Exception
	{
		// This returns false, since the string starts with spaces rather than '@'.
		boolean isExitPoint = NSARecordParser.getIsExitPoint("   @0,0,1,0,0,0,0,0,0,~Hb+eCoaOrs0,DB,");
		boolean copy = isExitPoint;
	}
}
