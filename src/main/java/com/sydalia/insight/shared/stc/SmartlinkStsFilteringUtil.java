package com.sydalia.insight.shared.stc;

import com.sydalia.insight.shared.Base64;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

//
// SmartlinkStsFilteringUtil provides Filtering service for smartlink summary.
//
public class SmartlinkStsFilteringUtil
{
	public SmartlinkStsFilteringUtil()
	{
	}
	// SLA mode constants
	public static final byte SLA_RED_CONSTANT = 0;
	public static final byte SLA_YELLOW_CONSTANT = 1;
	public static final byte SLA_GREEN_CONSTANT = 2;
	public static final byte SLA_BLUE_CONSTANT = 3;
	private static final double LN_10 = Math.log(10);


	public static final int FILTER_WEIGHT_NONE = 0; // Don't care
	public static final int FILTER_WEIGHT_LOW = 1; // Little care
	public static final int FILTER_WEIGHT_MEDIUM = 2; // Some care
	public static final int FILTER_WEIGHT_HIGH = 3; // Much care

	public static final String FILTERING_IDENTIFIER_VAL_FILTERED = "Additional invocation";
	public static final long FILTERING_IDENTIFIER_HASH_FILTERED = 1551784457L;
	public static final double FILTERING_MIN_EXECUTIONS = 1.2;


	/**
	 * Grade is average time scaled by an execution factor, times an SLA factor. Example: 100
	 * executions, duration 500, weight MEDIUM gives (0.5 + 2) * 5 = 12.5 before the SLA factor.
	 */
	public static double calcFilteringGrade(double executions, double duration, double slaSevere, double slaWarning, int exVsAvgTimeWeight, int SLAweight)
	{
		double slaGrade = 1;
		double avgTimeGrade = 0;
		double exLog = 0;
		// Zero, one or negative executions become 1.2, so the division never hits zero and log10
		// stays positive.
		if (executions <= 1)
		{
			executions = FILTERING_MIN_EXECUTIONS;
		}
		double avgTime = duration / executions;
		// An unknown weight leaves exLog at 0, as NONE does, so the whole grade becomes 0.
		switch (exVsAvgTimeWeight)
		{
			case FILTER_WEIGHT_LOW:
				exLog = 5 + Math.log(executions) / LN_10;
				break;
			case FILTER_WEIGHT_MEDIUM:
				exLog = 0.5 + Math.log(executions) / LN_10;
				break;
			case FILTER_WEIGHT_HIGH:
				exLog = executions;
				break;
			case FILTER_WEIGHT_NONE:
				break;
		}
		avgTimeGrade = exLog * avgTime;
		// An unknown SLA weight keeps slaGrade at 1, the same as NONE.
		switch (SLAweight)
		{
			case FILTER_WEIGHT_NONE:
				slaGrade = 1;
				break;
			case FILTER_WEIGHT_LOW:
				slaGrade = 1 + ((slaSevere + slaWarning) / executions) * 1;
				break;
			case FILTER_WEIGHT_MEDIUM:
				// With no SLA breaches MEDIUM and HIGH both reduce to 1, like LOW; breaches then
				// count 4 or 8 times as much.
				slaGrade = (0.25 + ((slaSevere + slaWarning) / executions)) * 4;
				break;
			case FILTER_WEIGHT_HIGH:
				slaGrade = (0.125 + ((slaSevere + slaWarning) / executions)) * 8;
				break;
		}
		return avgTimeGrade * slaGrade;
	}


	/**
	 * Returns the kept actions keyed by incoming plus current color. Roots are taken in TreeSet
	 * order; the first TopRootActions are always kept and later ones only if active share or web
	 * errors qualify them. Invoked actions follow their root, and leftover groups are judged
	 * against the grade of the last counted root.
	 */
	public static HashMap FilterStsTopN(SmartLinkTopNNormalizationInterface topNNormalizationManager, HashMap actions, int exVsAvgTimeWeight, int SLAweight, int TopRootActions, int TopNodeActions, long timeSlice, double FilterActivePercent)
	{
		HashMap nodeActivities = new HashMap();
		HashMap TopNFilteredActions = new HashMap();
		double topNGradeEntryThreshold = 0;
		int addednodes = 0;

		Iterator it = actions.values().iterator();
		try
		{
			//Separate the actions to the rootActionList, and the nodeActivities hashtable
			Action topAction = new Action();
			// The initial Action is passed as the comparator, so root order comes from its compare
			// logic; node sets use natural ordering.
			TreeSet rootActionList = new TreeSet(topAction);
			while (it.hasNext())
			{
				topAction = (Action) it.next();
				topAction.TopNGrade = calcFilteringGrade(topAction.completeExecutions, topAction.completeDuration + topAction.negativeDeltaSum, topAction.sla[0], topAction.sla[1], exVsAvgTimeWeight, SLAweight);
				// Invoked actions are grouped by incoming color; a root's children are found under
				// "S" plus the root's current color.
				if (topAction.incomingFullColor.equals("S"))
				{
					//This action belongs to the root action list - so insert to a list
					rootActionList.add(topAction);
				}
				else
				{
					//This is an invoked action - group it by its incoming color
					if (nodeActivities.containsKey(topAction.incomingFullColor))
					{
						TreeSet NodeActionList = (TreeSet) nodeActivities.get(topAction.incomingFullColor);
						NodeActionList.add(topAction);
					}
					else
					{
						TreeSet NodeActionList = new TreeSet();
						NodeActionList.add(topAction);
						nodeActivities.put(topAction.incomingFullColor, NodeActionList);
					}
					addednodes++;
				}
			}

			long addedRootActions = 0;

			//Now loop over root actions, from top to bottom, and insert
			while (rootActionList.isEmpty() == false)
			{
				// Get the top action
				Action currentRoot = (Action) rootActionList.first();
				// Removing each head lets the loop walk the set once, in order.
				rootActionList.remove(currentRoot);

				// Beyond the top N, keep only actions with high Active executions %, or Errors;
				// a discarded root action discards its invoked actions too
				if (!((addedRootActions < TopRootActions) ||
					 ((currentRoot.activeExecutions > 0 && ((double)currentRoot.activeExecutions / (currentRoot.activeExecutions + currentRoot.completeExecutions)) > FilterActivePercent)) ||
					 currentRoot.webErrors > 0))
				{
					// Dropping the children here stops them from being judged again as orphans at
					// the end.
					if (nodeActivities.containsKey("S" + currentRoot.currentFullColor))
						nodeActivities.remove("S" + currentRoot.currentFullColor);
					continue;
				}

				String fullColor = currentRoot.incomingFullColor + currentRoot.currentFullColor;
				TopNFilteredActions.put(fullColor, currentRoot);
				topNNormalizationManager.addRecord(currentRoot, timeSlice);

				// Only counted roots move the threshold, so it ends as the grade of the last root
				// within TopRootActions.
				if (addedRootActions < TopRootActions)
				{
					topNGradeEntryThreshold = currentRoot.TopNGrade;
					addedRootActions++;
				}
				long addedNodeActions = 0;
				//  Root action insertion - finished, now its invoked actions
				if (nodeActivities.containsKey("S" + currentRoot.currentFullColor))
				{
					TreeSet currentNodeActionList = (TreeSet) nodeActivities.get("S" + currentRoot.currentFullColor);
					Action FilteredNodeAction = null;
					// Start of loop on the nodes list
					while (currentNodeActionList.isEmpty() == false)
					{
						// Get the top action
						Action currentNode = (Action) currentNodeActionList.first();
						currentNodeActionList.remove(currentNode);
						// Check against threshold or errors
						if (!(addedNodeActions < TopNodeActions ||
							  currentNode.activeExecutions > 0 && ((double)currentNode.activeExecutions / (currentNode.activeExecutions + currentNode.completeExecutions)) > FilterActivePercent ||
							  currentNode.webErrors > 0))
						{
							// Must filter this node
							if (FilteredNodeAction == null)
							{
								// The first filtered node becomes the aggregate itself; its color
								// segment between ':' and '|' is replaced, so the color must
								// contain both characters.
								FilteredNodeAction = currentNode;
								FilteredNodeAction.currentFullColor = currentNode.currentFullColor.substring(0, currentNode.currentFullColor.indexOf((int) ':') + 1) + Base64.encodeLong(FILTERING_IDENTIFIER_HASH_FILTERED) + currentNode.currentFullColor.substring(currentNode.currentFullColor.indexOf('|'));
								FilteredNodeAction.UrlText = FILTERING_IDENTIFIER_VAL_FILTERED;
								FilteredNodeAction.debugInfo = FILTERING_IDENTIFIER_VAL_FILTERED;
								FilteredNodeAction.UrlHash = FILTERING_IDENTIFIER_HASH_FILTERED;
								FilteredNodeAction.urlId = Base64.encodeLong(FILTERING_IDENTIFIER_HASH_FILTERED);
							}
							else
							{
								// Add the calculations of the current filtered node into the filtered node
								sumFilteredNodeActions(FilteredNodeAction, currentNode);
							}
							// Each further filtered node is only summed into the aggregate and
							// never stored on its own.
							continue; // continue to next node, this one is already summed into the filtered node
						}

						// Add the action
						fullColor = currentNode.incomingFullColor + currentNode.currentFullColor;
						TopNFilteredActions.put(fullColor, currentNode);
						topNNormalizationManager.addRecord(currentNode, timeSlice);

						if (addedNodeActions < TopNodeActions)
							addedNodeActions++;
					} // End of loop of the nodes list

					// Add the filtered node action if it was created
					if (FilteredNodeAction != null)
					{
						fullColor = FilteredNodeAction.incomingFullColor + FilteredNodeAction.currentFullColor;
						TopNFilteredActions.put(fullColor, FilteredNodeAction);
						topNNormalizationManager.addRecord(FilteredNodeAction, timeSlice);
					}

					// Removed so the orphan pass skips groups already handled.
					nodeActivities.remove("S" + currentRoot.currentFullColor);
				}
			}

			rootActionList.clear();
			// All the root actions that had invoked actions are finished
			// All the rest are invoked actions which aren't part of a root chain - insert them now
			Iterator it2 = nodeActivities.values().iterator();
			while (it2.hasNext())
			{
				// A copy is drained, so the sets stored in nodeActivities stay unchanged.
				TreeSet currentNodeActionList = new TreeSet((TreeSet) it2.next());
				// Insert orphan node Activities
				// Start of loop on the nodes list
				while (currentNodeActionList.isEmpty() == false)
				{
					// Get the top action
					Action currentNode = (Action) currentNodeActionList.first();
					currentNodeActionList.remove(currentNode);

					// Check against threshold  or errors
					if (!(currentNode.TopNGrade >= topNGradeEntryThreshold ||
						  (currentNode.activeExecutions > 0 && ((double)currentNode.activeExecutions / (currentNode.activeExecutions + currentNode.completeExecutions)) > FilterActivePercent) ||
						  currentNode.webErrors > 0))
					{
						// Must discard the action
						continue;   // continue to next node
					}

					// Add the action
					String fullColor = currentNode.incomingFullColor + currentNode.currentFullColor;
					TopNFilteredActions.put(fullColor, currentNode);
					topNNormalizationManager.addRecord(currentNode, timeSlice);

				}
			}
		}
		catch (Exception e)
		{

		}
		// finish runs even when the loop above threw, and whatever was added so far is returned.
		topNNormalizationManager.finish();
		return TopNFilteredActions;
	}


	/**
	 * Adds counters and the four sla slots from CurrentAction into TotalAction; longestDuration
	 * keeps the maximum. Both sla arrays need at least four entries.
	 */
	static void sumFilteredNodeActions(Action TotalAction, Action CurrentAction)
	{
		TotalAction.activeDuration += CurrentAction.activeDuration;
		TotalAction.activeExecutions += CurrentAction.activeExecutions;
		TotalAction.allDuration += CurrentAction.allDuration;
		TotalAction.completeDuration += CurrentAction.completeDuration;
		TotalAction.completeExecutions += CurrentAction.completeExecutions;
		TotalAction.longestDuration = Math.max(TotalAction.longestDuration, CurrentAction.longestDuration);
		TotalAction.staleDuration += CurrentAction.staleDuration;
		TotalAction.staleExecutions += CurrentAction.staleExecutions;
		TotalAction.sla[0] += CurrentAction.sla[0];
		TotalAction.sla[1] += CurrentAction.sla[1];
		TotalAction.sla[2] += CurrentAction.sla[2];
		TotalAction.sla[3] += CurrentAction.sla[3];
	}
}
