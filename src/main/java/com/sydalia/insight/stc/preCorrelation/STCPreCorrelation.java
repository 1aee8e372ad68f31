/*
 * Builds per-slice trees of detailed nodes grouped by root id, runs correlation over them, pushes
 * any resulting alerts as metric records, and records statistics. correlateSlice is the single
 * entry point: it loads four node lists through STCFilesManager, registers complete and active
 * roots into completeTrees and activeTrees, then attaches complete nodes through addNode and
 * active nodes only to active trees. While complete nodes are attached, clones of some of them are
 * kept in CompletedWaitingNodesSingleton for the next slice, and the clone's savedForNextSlice
 * flag stops a second save. StcDetailedCorrelation then processes the active trees and then the
 * complete trees, and the AlertsNode entries it collects are sent as records of metric "5555". The
 * two maps, oneTSenv and envId are instance state that correlateSlice sets and the private helpers
 * read.
 */
package com.sydalia.insight.stc.preCorrelation;

import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;
import com.sydalia.insight.shared.DeleteFilesManager;
import com.sydalia.insight.stc.STCLogger;
import com.sydalia.insight.stc.StcSingleton;
import com.sydalia.insight.stc.preCorrelation.statistics.StatisticsManager;
import com.sydalia.insight.stc.sts.StsLoadFile;
import com.sydalia.insight.stc.sts.TimeSliceAndEnvironmentData;
import com.sydalia.pulse.pushMetrics.collector.PushAlertsManager;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class STCPreCorrelation
{

	/**
	 * Trees built from complete roots, keyed by rootId; addNode looks here before activeTrees.
	 */
	private Map<String, TreesContainer>	completeTrees						= new HashMap<String, TreesContainer>();
	/**
	 * Trees built from active roots, keyed by rootId; both active nodes and unplaced complete
	 * nodes can land here.
	 */
	private Map<String, TreesContainer>	activeTrees							= new HashMap<String, TreesContainer>();

	private STCLogger					logger										= STCLogger.getLogger("com.sydalia.insight.focal.preCorrelation");
	private STCLogger					recsLogger							= STCLogger.getLogger("com.sydalia.insight.focal.RecordsFlow");

	/**
	 * Set at the start of each correlateSlice call; the helpers use it for log prefixes,
	 * statistics and clone keys.
	 */
	private TimeSliceAndEnvironmentData	oneTSenv;

	/**
	 * Defaults to true; when false, a complete node whose root has no tree at all is neither saved
	 * for the next slice nor counted.
	 */
	private boolean						isSaveOrphanNodesInBeten	= Env.get("stc.is-save-orphan-nodes-in-beten", true);

	/**
	 * Numeric form of the environment id, passed to every new TreesContainer.
	 */
	private long envId;

	public STCPreCorrelation()
	{
	}
	
	/**
	 * Steps run in a fixed order: parse, build trees (roots first), debug dump, correlation, alert
	 * push, statistics, threshold update. Exceptions other than those caught here propagate to the
	 * caller.
	 */
	public void correlateSlice(TimeSliceAndEnvironmentData aOneTSenv) throws Exception
	{
		long startProcessingTime = System.currentTimeMillis();
		oneTSenv = aOneTSenv;
		
		// Long.parseLong throws NumberFormatException for a non-numeric id, which ends the call
		// before any tree is built.
		envId = Long.parseLong(aOneTSenv.getEnvId());
		
		STCFilesManager filesManager = new STCFilesManager(aOneTSenv);
		
		// All four lists are read up front; their sizes are reported again in the final
		// statistics.
		List<SmartLinkDetailedNode> completeRoots = filesManager.getCompleteRoots();
		List<SmartLinkDetailedNode> completeNodes = filesManager.getCompleteNodes();
		List<SmartLinkDetailedNode> activeRoots = filesManager.getActiveRoots();
		List<SmartLinkDetailedNode> activeNodes = filesManager.getActiveNodes();

		// Statistics calls are wrapped so that any Throwable they raise is swallowed and never
		// stops slice processing.
		try {
			StatisticsManager.getStatisticsManager().addComponentExecutionTime("Parsing and nodes constraction", startProcessingTime, System.currentTimeMillis(), oneTSenv.getTimeSlice());
		} catch(Throwable t) {
			
		}
		
		//************************** Adding root and top level nodes to trees
		long startTime = System.currentTimeMillis();
		// Roots must be registered before any node, because addNode and the active-node loop find
		// a tree only by looking up rootId in these maps.
		addRootNodesToMap(completeRoots, false);
		addRootNodesToMap(activeRoots, true);
	
		for(SmartLinkDetailedNode node : completeNodes)
		{
			// The clone starts unsaved so that only the first branch in addNode that keeps it for
			// the next slice actually stores it.
			SmartLinkDetailedNode cloneNode = node.clone();
			cloneNode.savedForNextSlice = false;
			
			boolean wasCorrelated = addNode(node, cloneNode);
			
			// The retry overwrites node.rootId for good and reuses the same clone, so a clone
			// already saved on the first attempt is not stored twice; e.g. an orphan on the first
			// pass is saved, and if the stripped id then matches an active tree, that branch skips
			// the save because the flag is already true.
			if (!wasCorrelated) {
				node.rootId = node.rootIdWithoutIdentifiers;
				wasCorrelated = addNode(node, cloneNode);
			}
		}
		
		// Active nodes attach only to active trees; one whose rootId has no active tree is skipped
		// without statistics or a retry.
		for(SmartLinkDetailedNode node : activeNodes)
		{
			if (activeTrees.containsKey(node.rootId)) {
				TreesContainer activeTreeContainer = activeTrees.get(node.rootId);
	
				if (!node.sequenceIds.isEmpty())
				{
					if (recsLogger.isDebugLevelFine())
						recsLogger.fine("env:["+oneTSenv.getEnvId()+"],Slice ["+oneTSenv.getTimeSlice()+"]"+"--- Adding Active sequence node to activeTrees Map "+node.getAsStringForLog());
					
					// A true result means the sequence map took the node (or raised an exception),
					// so it is not also added to the aggregated tree.
					boolean isContinue = addSequenceNodeToMap(activeTreeContainer, node, oneTSenv.getEnvId());
					
					if (isContinue) 
						continue;
				}
				
				boolean result = activeTreeContainer.addNodeToAggregatedTree(node);
	
				if (!result)
				{
					logger.warning("3010509","Couldn't add node to PreCorrelation aggregated object, this node will be skipped: ", "Current TS="+oneTSenv.getTimeSlice()+" ,node: "+node.fullColor+" ,node TS="+node.timeSlice+" ,root: "+node.rootId+" in active nodes");
					
					try {
						StatisticsManager.getStatisticsManager().addNumOfRecsRootIdFoundNotAddedActive(1L, oneTSenv.getTimeSlice());
					} catch(Throwable t) {
						
					}
					
	
					if (recsLogger.isDebugLevelFine())
						recsLogger.fine("env:["+oneTSenv.getEnvId()+"],Slice ["+oneTSenv.getTimeSlice()+"]"+"--- Active Node with no Active root node "+node.getAsStringForLog());
					try {
						StatisticsManager.getStatisticsManager().addNumOfRecsRootIdFoundNotAddedActive(1L, oneTSenv.getTimeSlice());
					} catch(Throwable t) {
						
					}
				}
			}
		}
		
		// Both dumps are written only when the logger is at fine debug level.
		printTreeForDebug("Complete_Trees_", completeTrees, aOneTSenv);
		printTreeForDebug("Active_Trees_", activeTrees, aOneTSenv);
		
		try {
			StatisticsManager.getStatisticsManager().addComponentExecutionTime("PreCorrelation", startTime, System.currentTimeMillis(), oneTSenv.getTimeSlice());
		} catch(Throwable t) {
		}
		
		//***********************************
		startTime = System.currentTimeMillis();
		StcDetailedCorrelation correlation = new StcDetailedCorrelation();
		
		//Do sts correlation Active
		List<AlertsNode> rootsForAlerts = new ArrayList<AlertsNode>();
		// Active trees are correlated before complete trees; both runs append to the same
		// rootsForAlerts list.
		correlation.runStsCorrelation(aOneTSenv, activeTrees, false, rootsForAlerts);
		//Do sts correlation Complete
		correlation.runStsCorrelation(aOneTSenv, completeTrees, true, rootsForAlerts);
		
		try {
			StatisticsManager.getStatisticsManager().addComponentExecutionTime("Correlation", startTime, System.currentTimeMillis(), oneTSenv.getTimeSlice());
		} catch(Throwable t) {
		}
	
		//send pushes
		startTime = System.currentTimeMillis();
		
		if(rootsForAlerts.size() > 0)	{
			// Only PssInternalException is caught here; any other exception leaves correlateSlice
			// and skips the final statistics and updateThreshold.
			try	{
				final PushAlertsManager pushAlertsManager = StcSingleton.getAlertsManager();
				String envId = aOneTSenv.getEnvId();
				
				// The slice value is multiplied by 1000 for the record time, e.g. 120 becomes
				// 120000; sliceSize is used only in the debug log.
				long timeslice = aOneTSenv.getTimeSlice() * 1000L;
				String sliceSize = Long.toString(aOneTSenv.getSlicsSize());
				// Metric "5555" settings are initialized for this environment the first time it is
				// found unset.
				if (!pushAlertsManager.checkMetricSetupForEntity("5555", envId)) {
		            List<String> metricIdsList = new ArrayList<String>();
		            metricIdsList.add("5555");
		            pushAlertsManager.initMetricsSettings(metricIdsList, envId); 
		        }
		        
		        // Records are queued one per alert root and then sent with a single sendData call
		        // for the environment.
		        if (pushAlertsManager.isMetricEnabled("5555", aOneTSenv.getEnvId())) {
					for(AlertsNode next:  rootsForAlerts) {
						String []values = next.getValues();
						if (logger.isDebugLevelFine()) {
							logger.fine("Alert sent: " + "env = " + envId + ", timeslice = " + timeslice + ", slice size = " + sliceSize + ", values = " + Arrays.toString(values));
						}
				
						pushAlertsManager.addMetricRecord("5555", envId, timeslice, values);
					}
					
					//send data to metric
					pushAlertsManager.sendData(envId);
				}	
			} catch( PssInternalException e) {
				PsiLog.logError("3010600", e);
			}
		}
		
		// Totals cover the whole call, from startProcessingTime taken before parsing.
		try {
			StatisticsManager.getStatisticsManager().addComponentExecutionTime("Alerts", startTime, System.currentTimeMillis(), oneTSenv.getTimeSlice());
		
			long endProcessingTime = System.currentTimeMillis();
			
			StatisticsManager statisticsManager = StatisticsManager.getStatisticsManager();
			statisticsManager.addExecutionTime(startProcessingTime, endProcessingTime, oneTSenv.getTimeSlice());
			statisticsManager.addFiles(oneTSenv.getNSAFilesSet().size(), oneTSenv.getTimeSlice());
			statisticsManager.addCompleteRootExecutions(completeRoots.size(), oneTSenv.getTimeSlice());;
			statisticsManager.addCompleteNodes(completeNodes.size(), oneTSenv.getTimeSlice());;
			statisticsManager.addActiveRootsExecutions(activeRoots.size(), oneTSenv.getTimeSlice());;
			statisticsManager.addActiveNodes(activeNodes.size(), oneTSenv.getTimeSlice());;
		} catch(Throwable t) {
		
		}
		
		// Runs after every slice, including slices that produced no alerts.
		AutoTuningManager.getInstance().updateThreshold();
	}


	/**
	 * Places one complete node, checking its rootId against completeTrees, then activeTrees, and
	 * otherwise treating it as an orphan. Returns true only when a tree took the node; on false,
	 * correlateSlice retries once with rootIdWithoutIdentifiers. aClone is the copy that may be
	 * kept in CompletedWaitingNodesSingleton for the next slice.
	 */
	private boolean addNode(SmartLinkDetailedNode aNode, SmartLinkDetailedNode aClone) throws Exception
	{
		String rootId = aNode.rootId;

		if ( completeTrees.containsKey(rootId) )
		{
			if (recsLogger.isDebugLevelFine())
				recsLogger.fine("env:["+oneTSenv.getEnvId()+"],Slice ["+oneTSenv.getTimeSlice()+"]"+" --- Found Complete node in completeTrees "+aNode.getAsStringForLog());

			TreesContainer completeTreeContainer = completeTrees.get(rootId);

			//check if sequence node need to be added to top level nodes map
			if (!aNode.sequenceIds.isEmpty())
			{
				if (recsLogger.isDebugLevelFine())
					recsLogger.fine("env:["+oneTSenv.getEnvId()+"],Slice ["+oneTSenv.getTimeSlice()+"]"+"--- Adding Complete sequence node to completeTrees Map "+aNode.getAsStringForLog());

				// A sequence node is offered to the complete tree's sequence map first; if that
				// map takes it, no clone is saved.
				boolean wasCorrelated = addSequenceNodeToMap(completeTrees.get(rootId), aNode, oneTSenv.getEnvId());

				if (wasCorrelated)
					return true;
			}

			//check if the current node is sequence correlated with Active top level node

			if ( activeTrees.containsKey(rootId) && !aNode.sequenceIds.isEmpty() )
			{
				if (recsLogger.isDebugLevelFine())
					recsLogger.fine("env:["+oneTSenv.getEnvId()+"],Slice ["+oneTSenv.getTimeSlice()+"]"+"--- Adding Complete sequence node to activeTrees Map "+"" +aNode.getAsStringForLog());
				
				// If the active tree's sequence map takes the node instead, its clone is kept,
				// since the node now belongs to a tree that is still active.
				boolean wasCorrelated = addSequenceNodeToMap(activeTrees.get(rootId), aNode, oneTSenv.getEnvId());

				if (wasCorrelated)
				{

					//keep the node clone for the next slice
					if ( ! aClone.savedForNextSlice )
					{
						CompletedWaitingNodesSingleton.getInstance().addNode( oneTSenv.getEnvId(), oneTSenv.getTimeSlice(), aClone);
						aClone.savedForNextSlice = true;
					}

					return true;
				}
			}

			// check if can add to completed trees
			boolean result = completeTreeContainer.addNodeToAggregatedTree(aNode);

			// When the complete tree rejects the node, the active tree with the same rootId is the
			// fallback.
			if (!result)
			{
				if (recsLogger.isDebugLevelFine())
					recsLogger.fine("env:["+oneTSenv.getEnvId()+"],Slice ["+oneTSenv.getTimeSlice()+"]"+"--- Could not add Complete node to completeTreeContainer aggregated tree "+aNode.getAsStringForLog());
				
				try {
					StatisticsManager.getStatisticsManager().addNumOfRecsRootIdFoundNotAddedComplete(1L, oneTSenv.getTimeSlice());
				} catch(Throwable t) {
					
				}

				//check if can add to active trees
				if ( activeTrees.containsKey(rootId))
				{
					// The clone is kept whether or not the active tree accepts the node.
					result = activeTrees.get(rootId).addNodeToAggregatedTree(aNode);

					//keep the node clone for the next slice
					if ( ! aClone.savedForNextSlice )
					{
						CompletedWaitingNodesSingleton.getInstance().addNode( oneTSenv.getEnvId(), oneTSenv.getTimeSlice(), aClone);
						aClone.savedForNextSlice = true;
					}

					//could not add to active trees - report warning
					if ( !result )
						logger.warning("3010509","Couldn't add node to PreCorrelation aggregated object, this node will be skipped: ", "Current TS="+oneTSenv.getTimeSlice()+" ,aNode: "+aNode.fullColor+" ," +
								"node TS="+aNode.timeSlice+" ,root: "+rootId+" in complete nodes");

				} 
				else 
				{
					// No active tree either: the clone is kept only when orphan saving is enabled.
					if ( isSaveOrphanNodesInBeten && ! aClone.savedForNextSlice )
					{
						CompletedWaitingNodesSingleton.getInstance().addNode( oneTSenv.getEnvId(), oneTSenv.getTimeSlice(), aClone);
						aClone.savedForNextSlice = true;
					}
				}
			}

			// False here lets the caller retry with the stripped root id.
			return result;
		}
		//****************************
		//check if the current node is correlated with Active top level node
		else if ( activeTrees.containsKey( rootId ) )
		{
			if (recsLogger.isDebugLevelFine())
				recsLogger.fine("env:["+oneTSenv.getEnvId()+"],Slice ["+oneTSenv.getTimeSlice()+"]"+"--- Found Complete node in activeTrees "+aNode.getAsStringForLog());

			TreesContainer activeTreeContainer = activeTrees.get(rootId);

			// Same sequence-first order as the complete branch, but a sequence match here always
			// keeps the clone.
			if (!aNode.sequenceIds.isEmpty())
			{
				if (recsLogger.isDebugLevelFine())
					recsLogger.fine("env:["+oneTSenv.getEnvId()+"],Slice ["+oneTSenv.getTimeSlice()+"]"+"--- Adding Complete sequence node to activeTrees Map "+"" +aNode.getAsStringForLog());
				
				boolean wasCorrelated = addSequenceNodeToMap(activeTrees.get(rootId), aNode, oneTSenv.getEnvId());

				if (wasCorrelated)
				{
					//keep the node clone for the next slice
					if ( ! aClone.savedForNextSlice )
					{
						CompletedWaitingNodesSingleton.getInstance().addNode( oneTSenv.getEnvId(), oneTSenv.getTimeSlice(), aClone);
						aClone.savedForNextSlice = true;
					}

					return true;
				}
			}

			boolean result = activeTreeContainer.addNodeToAggregatedTree(aNode);

			//keep the node clone for the next slice
			if ( ! aClone.savedForNextSlice )
			{
				// In the active branch the clone is kept even when the aggregated add fails.
				CompletedWaitingNodesSingleton.getInstance().addNode( oneTSenv.getEnvId(), oneTSenv.getTimeSlice(), aClone);
				aClone.savedForNextSlice = true;
			}


			if (!result)
			{
				logger.warning("3010509","Couldn't add node to PreCorrelation aggregated object, this node will be skipped: ", 
						"Current TS="+oneTSenv.getTimeSlice()+" ,node: "+aNode.fullColor+" ," +
						"node TS="+aNode.timeSlice+" ,root: "+rootId+" in complete nodes trying to add to active nodes ");

				if (recsLogger.isDebugLevelFine())
					recsLogger.fine("env:["+oneTSenv.getEnvId()+"],Slice ["+oneTSenv.getTimeSlice()+"]"+"--- Could not add Complete node to activeTreeContainer aggregated tree "+aNode.getAsStringForLog());


				try {
					StatisticsManager.getStatisticsManager().addNumOfRecsRootIdFoundNotAddedActive(1L, oneTSenv.getTimeSlice());
				} catch(Throwable t) {
					
				}
			}

			return result;
		}
		//****************************
		// There is no parent trees - Orphan Leaf
		else 
		{
			// With orphan saving off, this branch does nothing and the method returns false.
			if ( isSaveOrphanNodesInBeten )
			{
				//keep the node clone for the next slice
				if ( ! aClone.savedForNextSlice )
				{
					CompletedWaitingNodesSingleton.getInstance().addNode( oneTSenv.getEnvId(), oneTSenv.getTimeSlice(), aClone);
					aClone.savedForNextSlice = true;
				}



				try {
					StatisticsManager.getStatisticsManager().addNumOfRecsRootIdNotFoundComplete(1L, oneTSenv.getTimeSlice());
				} catch(Throwable t) {
					
				}


				logger.finest("Complete node with no active or complete parent, full color: "+ aNode.fullColor +
						" sequence ID: "+aNode.sequenceIds +
						" timeslice: "+aNode.timeSlice
						);


				if (recsLogger.isDebugLevelFine())
					recsLogger.fine("env:["+oneTSenv.getEnvId()+"],Slice ["+oneTSenv.getTimeSlice()+"]"+"--- Complete Node with no root node "+aNode.getAsStringForLog());

			}
		}

		// Saved orphans also return false, so correlateSlice still retries them under
		// rootIdWithoutIdentifiers.
		return false;
	}



	/**
	 * Writes trees.toString() to a text file named by prefix and time slice, under a path relative
	 * to the working directory.
	 */
	private void printTreeForDebug(String fileNamePrefix, Map<String, TreesContainer> trees, TimeSliceAndEnvironmentData aOneTSenv)
	{
		boolean deleted = false;
		if (!logger.isDebugLevelFine())
			return;

		// A value of 0 turns the dump off entirely.
		int numSlicesToKeep = Env.get("stc.sts-preCorrelation-file-delete-ts-count", EnvDefaults.STS_PRECORRELATION_FILE_DELETE_TS_COUNT);
		//0 means don't save the current file
		if (numSlicesToKeep == 0)
			return;

		final String STS_PRE_CORRELATION_FILE_PATH = "products" + "/" + "insight/FocalPoint" + "/data_files/sts/preCorrelation/";

		// The lock on StsLoadFile.class makes the delete of old files and the write of the new one
		// a single step for all code that locks that class.
		synchronized (StsLoadFile.class)
		{
			// A null result means the cleanup did not succeed, and then no new file is written.
			HashSet<String> succeededToDelete = DeleteFilesManager.getInstance().deleteFilesOlderThenTS(STS_PRE_CORRELATION_FILE_PATH, numSlicesToKeep, 2);

			deleted = (succeededToDelete!=null);

			//save files only if the old files were deleted
			if ((deleted))
			{
				try
				{
					BufferedWriter br = null;
					try
					{
						br = new BufferedWriter(new FileWriter(STS_PRE_CORRELATION_FILE_PATH+fileNamePrefix+"_"+aOneTSenv.getTimeSlice()+".txt"));
						// An empty map is written as "NO DATA" instead of its empty toString form.
						if(trees.size()==0)
						{
							br.append("NO DATA");

						} else 
						{
							br.append(trees.toString());
						}
						// The second close in finally has no effect once the writer is closed, and
						// closes it when append throws.
						br.close();

					} finally
					{
						if (br != null)
							br.close();
					}
				}catch (IOException e)
				{
					// The IOException is logged and not rethrown, so a failed dump does not stop
					// correlation.
					logger.severe("3010011", STS_PRE_CORRELATION_FILE_PATH+fileNamePrefix+"_"+aOneTSenv.getTimeSlice()+".txt", e);
				}
			}
		}//end sync
	}

	/**
	 * Several roots can share a rootId: the first creates the container and later ones are added
	 * to the same one. isActive chooses which map is filled.
	 */
	private void addRootNodesToMap(List<SmartLinkDetailedNode> rootsList, boolean isActive)
	{

		for (SmartLinkDetailedNode aRootNode : rootsList)
		{
			try
			{
				TreesContainer rootTreeContainer = null;

				if (isActive)
				{
					if (activeTrees.containsKey(aRootNode.rootId))
					{
						if (recsLogger.isDebugLevelFine())
							recsLogger.fine("env:["+oneTSenv.getEnvId()+"],Slice ["+oneTSenv.getTimeSlice()+"]"+"--- Find already exist Active rootTreeContainer "+aRootNode.getAsStringForLog());

						rootTreeContainer = activeTrees.get(aRootNode.rootId);
					}
					else
					{
						if (recsLogger.isDebugLevelFine())
							recsLogger.fine("env:["+oneTSenv.getEnvId()+"],Slice ["+oneTSenv.getTimeSlice()+"]"+"--- Create new Active rootTreeContainer "+aRootNode.getAsStringForLog());

						// The container takes its time slice from the first root seen for that
						// rootId.
						rootTreeContainer = new TreesContainer(aRootNode.rootId, aRootNode.timeSlice, envId);
						activeTrees.put(aRootNode.rootId, rootTreeContainer);
					}
				}
				else
				{
					if (completeTrees.containsKey(aRootNode.rootId))
					{
						if (recsLogger.isDebugLevelFine())
							recsLogger.fine("env:["+oneTSenv.getEnvId()+"],Slice ["+oneTSenv.getTimeSlice()+"]"+"--- Find already exist complete rootTreeContainer "+aRootNode.getAsStringForLog());

						rootTreeContainer = completeTrees.get(aRootNode.rootId);
					}
					else
					{
						if (recsLogger.isDebugLevelFine())
							recsLogger.fine("env:["+oneTSenv.getEnvId()+"],Slice ["+oneTSenv.getTimeSlice()+"]"+"--- Create new Complete rootTreeContainer "+aRootNode.getAsStringForLog());

						rootTreeContainer = new TreesContainer(aRootNode.rootId, aRootNode.timeSlice, envId);
						completeTrees.put(aRootNode.rootId, rootTreeContainer);
					}
				}

				rootTreeContainer.addRootNode(aRootNode);
				
				if (recsLogger.isDebugLevelFine())
					recsLogger.fine("env:["+oneTSenv.getEnvId()+"],Slice ["+oneTSenv.getTimeSlice()+"]"+"--- Add root node to rootTreeContainer "+aRootNode.getAsStringForLog());
				
			} catch (Exception e)
			{
				// A failing root is logged and skipped, and the loop goes on with the next root.
				logger.severe("3010507", aRootNode.rootId, e);
			}
		}
	}

	private boolean addSequenceNodeToMap(TreesContainer treeContainer, SmartLinkDetailedNode node, String envId)
	{
		//In case the top level node of with this Sequence ID (which node contains) 
		// came before this node and was correlated, the returned value will be 'true'
		boolean result = true;

		// An exception leaves result true, so callers treat the node as handled and do not add it
		// to an aggregated tree.
		try
		{
			result = treeContainer.addSequenceNode(node);
		} 
		catch (Exception e)
		{
			logger.severe("3010508", node.rootId, e);
		}

		return result;
	}
}
