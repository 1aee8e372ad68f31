/*
 * Groups the nodes of one activity root into trees, each keyed by its root's color. Each tree is
 * either a sequence tree, found through its sequence ids, or an aggregated tree. addRootNode
 * registers roots. addSequenceNode recolors a single-sequence node with its tree's identifiers
 * object and merges it into that tree. addNodeToAggregatedTree first collapses trees: only the
 * aggregated ones for a single-sequence node, or every tree for a node without sequence ids. The
 * three collections are shared state, so a root must be added before its sequence nodes can be
 * found.
 */
package com.sydalia.insight.stc.preCorrelation;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.stc.STCLogger;
import com.sydalia.insight.stc.preCorrelation.statistics.StatisticsManager;
import com.sydalia.shared.util.logger.Level;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TreesContainer {

	/**
	 * Maps each sequence id to the identifiers object of the root that declared it. Every id of
	 * one root points to the same object, and an id may belong to only one root, because a
	 * duplicate makes addRootNode throw. The map is cleared when all trees collapse into one
	 * aggregated tree, and after that addSequenceNode returns false for every id.
	 */
	Map<Long, AddOnIdentifiersToColoring> sequencesMap;
	/**
	 * The outer key is a root color and the inner map goes from node fullColor to node. The root
	 * node is stored under its own key in its inner map, so rootsMap.get(c).get(c) yields the
	 * root; the merge and lookup methods depend on this.
	 */
	Map<String, Map<String, SmartLinkDetailedNode>> rootsMap;
	/**
	 * Holds the colors of roots that have no sequence ids, in insertion order and without
	 * duplicates. Entry 0 is the tree that addNodeToOneAggregatedTree writes into.
	 */
	List<String> aggregatedRootsIds;
	/**
	 * Every root and sequence node passed in must report this value from getRootId(), or it is
	 * rejected with an exception.
	 */
	String activityRootId;

	// Used to print to 'records flow' logger
	private STCLogger recsLogger = STCLogger.getLogger("com.sydalia.insight.focal.RecordsFlow");

	/**
	 * Sentinel for "no title seen yet" in the title comparisons. It is not a real title value.
	 */
	private static final String NO_TITLE_ID = "NO_TITLE_ID";
	/**
	 * Goes into every flow-log prefix and is the slice under which the statistics counters are
	 * recorded.
	 */
	long timeSlice;
	long envId;

	public TreesContainer(String rootId, long timeSlice, long envid) {
		sequencesMap = new HashMap<Long, AddOnIdentifiersToColoring>();
		rootsMap = new HashMap<String, Map<String, SmartLinkDetailedNode>>();
		aggregatedRootsIds = new ArrayList<String>();
		activityRootId = rootId;
		this.timeSlice = timeSlice;
		this.envId = envid;
	}

	/**
	 * The message is concatenated only when fine level is enabled, so no strings are built when
	 * flow logging is off.
	 */
	private void printToFlowLog(String description, SmartLinkDetailedNode node) {
		if (recsLogger.isDebugLevelFine()) {
			recsLogger.fine( "env:[" + this.envId + "],Slice [" + this.timeSlice + "]---" + description + " " + node.getAsStringForLog());
		}

	}

	/**
	 * Both checks run before any state changes, so a rejected node leaves the container untouched.
	 * Both use the same message code.
	 */
	public void addRootNode(SmartLinkDetailedNode aRootNode) throws InsightException, Exception {

		if (!aRootNode.getRootId().equals(this.activityRootId)) {
			throw new InsightException(
			        new PsiLogMsg("3010563", aRootNode.getRootId(), this.activityRootId));
		}

		if (!aRootNode.isRoot())
			throw new InsightException(
			        new PsiLogMsg("3010563", aRootNode.getRootId(), this.activityRootId));

		// Recoloring happens here, before fullColor is read, so the root is stored and listed
		// under its new color.
		AddOnIdentifiersToColoring identifiersInfo = aRootNode.createIdenfitiersObjectAndRecolorRootNode();
		List<Long> rootNodeSequnceList = aRootNode.getSequenceIdsList();
		if (rootNodeSequnceList != null && rootNodeSequnceList.size() > 0) {
			// Entries put before a duplicate id is found stay in the map when the exception is
			// thrown. For example, a root with ids [4, 2], where 2 is already owned, leaves 4
			// mapped to this root.
			for (Long sequnceId : rootNodeSequnceList) {
				if (sequencesMap.containsKey(sequnceId)) {
					throw new InsightException(new PsiLogMsg("3010566", aRootNode.fullColor,
					        Long.toString(sequnceId)));
				}
				sequencesMap.put(sequnceId, identifiersInfo);
			}
			printToFlowLog("TreesContainer: Sequence root node was added. [rootId = " + this.activityRootId + "]", aRootNode);
		} else {
			// A root with no sequence ids is aggregated. Adding the same color twice keeps one
			// list entry, and the node is then merged below.
			if (!aggregatedRootsIds.contains(aRootNode.fullColor)) {
				aggregatedRootsIds.add(aRootNode.fullColor);
			}
			printToFlowLog("TreesContainer: Aggregated root node was added.[rootId = " + this.activityRootId + "]", aRootNode);
		}
		// The inner map is created lazily on the first root of this color.
		Map<String, SmartLinkDetailedNode> rootMap = rootsMap.get(aRootNode.fullColor);
		if (rootMap == null) {
			rootMap = new HashMap<String, SmartLinkDetailedNode>();
			rootsMap.put(aRootNode .fullColor, rootMap);
		}

		// A root arriving again under an existing color is folded into the stored node by Merge.
		// The argument itself is not kept.
		SmartLinkDetailedNode inMapNode = rootMap.get(aRootNode.fullColor);

		if (inMapNode == null) {
			rootMap.put(aRootNode.fullColor, aRootNode);
			return;
		} else {
			inMapNode.Merge(aRootNode);
			return;
		}
	}

	/**
	 * Returns false, without throwing, for null or for anything other than exactly one sequence
	 * id. A root mismatch throws instead, because the node belongs to another container.
	 */
	public boolean addSequenceNode(SmartLinkDetailedNode aNewNode) throws InsightException, Exception {

		if (aNewNode == null || aNewNode.sequenceIds == null || aNewNode.sequenceIds.size() == 0 || aNewNode.sequenceIds.size() > 1)
			return false; // illegal operation. can't add aggregated incoming to
			// tree

		if (!aNewNode.getRootId().equals(this.activityRootId))
			throw new InsightException(
			        new PsiLogMsg("3010564", aNewNode.getRootId(), this.activityRootId));

		Long sequenceId = aNewNode.sequenceIds.get(0);
		// A null result means no root declared this sequence id, which is treated as "no tree" and
		// returns false.
		AddOnIdentifiersToColoring identifiersObject = getIdentifiersObject(sequenceId);
		if (identifiersObject == null) // illegal - couldn't find the tree
			return false;			

		// The identifiers object maps the node to its tree's root color. That color must match a
		// rootsMap key, or the error branch below is taken.
		String rootColor = identifiersObject.getNewColorWithNewIdentifiers(aNewNode);

		Map<String, SmartLinkDetailedNode> root = rootsMap.get(rootColor);
		if (root != null) {
			// The node must be recolored before insertion because insertNodeToRoot keys by the
			// node's current fullColor.
			aNewNode.updateColoring(identifiersObject);
			insertNodeToRoot(aNewNode,root);
						
			printToFlowLog("TreesContainer: Sequence node was added.[rootId = "+this.activityRootId+"]", aNewNode);
			// Only a successful insert is counted.
			StatisticsManager.getStatisticsManager().addNumOfNodesAddedToSeqTrees(1, this.timeSlice);
			return true;
		} else { // there is an error since an identifier exists for root id
			printToFlowLog("TreesContainer: Error! Tree is not found for sequence node.[rootId = "+this.activityRootId+"]", aNewNode);
			throw new InsightException(new PsiLogMsg("3010565", rootColor,
			        aNewNode.fullColor, Long.toString(sequenceId)));
		}

	}

	/**
	 * Returns false when there are no trees at all. Which trees are merged first depends on the
	 * node's sequence id count, and a count above one throws.
	 */
	public boolean addNodeToAggregatedTree(SmartLinkDetailedNode node) throws Exception {

		if (rootsMap.size() == 0)
			return false;

		if (node.sequenceIds.size() == 1) { // sequencial incoming
			// For example, with aggregated roots ["A", "B"] and a node with sequence [7], A and B
			// are merged into A's tree and the node is then added there. With exactly one
			// aggregated root, nothing is merged.
			if (aggregatedRootsIds.size() > 1) {// multiple aggregated trees.
												// try merge them
				mergeAggregatedTreesToOneRoot();
				printToFlowLog("TreesContainer: Adding sequence node to aggregated tree. First merge aggregated trees."
				        + "[rootId = " + this.activityRootId + "]", node);
			} else if (aggregatedRootsIds.size() == 0) { // don't have any
															// aggregated
															// trees - can't add
															// this incoming
				// and should be filtered
				String sequenceId = String.valueOf(node.getSequenceIdsList().get(0));
				// Discarded-records logger. The arguments are the node color, its sequence id and
				// the known sequence ids.
				PsiLog.getLogger("com.sydalia.insight.focal.DiscardedRecords").log(Level.FINEST, "3010570",
				        null, new String[] { node.fullColor, sequenceId, this.sequencesMap.keySet().toString() });
				printToFlowLog("TreesContainer: No aggregated trees for sequence node. Node is not added."
				        + "[rootId = " + this.activityRootId + "]", node);
				return false;
			}
		} else if (node.sequenceIds.size() == 0) { // aggregated
			// Any sequence tree, or a second aggregated tree, forces everything to collapse into
			// one aggregated tree before an aggregated node can be added.
			if (aggregatedRootsIds.size() > 1 || sequencesMap.size() > 0) { // need
																			// to
																			// merge
																			// all
																			// trees
																			// to
																			// one
																			// aggregated
																			// tree
				mergeAllTreesToOneAggregatedRoot();
			}
			printToFlowLog("TreesContainer: Adding aggregated node to aggregated tree. First merge all trees."
			        + "[rootId = " + this.activityRootId + "]", node);
		} else {
			throw new InsightException(new PsiLogMsg("3010567", node.sequenceIds.toString()));
		}
		return addNodeToOneAggregatedTree(node);

	}

	/**
	 * Callers reach this method only after the aggregated list has been reduced to at most one
	 * tree. The null checks cover a list entry that has no tree in rootsMap.
	 */
	private boolean addNodeToOneAggregatedTree(SmartLinkDetailedNode node) throws Exception {

		String rootId = aggregatedRootsIds.get(0);

		if (rootId == null) // can't find aggregated tree
			return false;

		Map<String, SmartLinkDetailedNode> rootMap = rootsMap.get(rootId);
		if (rootMap == null) // can't find aggregated tree
			return false;

		// The root node is looked up under its own key, following the rootsMap layout, and its
		// identifiers drive the recoloring of the new node.
		SmartLinkDetailedNode rootNode = rootMap.get(rootId);

		// recolor the node - enter here only if have one or less trees in
		// aggregated trees.
		node.updateColoring(rootNode.identifiersAdditionToColor);

		// The node is looked up by its new color: a new color inserts the node, and an existing
		// color merges it into the stored node.
		SmartLinkDetailedNode inMapNode = rootMap.get(node.fullColor);

		if (inMapNode == null) {
			rootMap.put(node.fullColor, node);
		} else {
			inMapNode.Merge(node);
		}
		// The total is always incremented. The second counter is split by whether the node carried
		// one sequence id or none.
		StatisticsManager.getStatisticsManager().addNumOfNodesAddedToAggregetedTrees(1, this.timeSlice);
		if (node.sequenceIds.size() == 1) {

			StatisticsManager.getStatisticsManager().addNumOfSeqNodesAddedToAggregetedTrees(1, this.timeSlice);
		} else {

			StatisticsManager.getStatisticsManager().addNumOfAggregetedNodesAddedToAggregetedTrees(1, this.timeSlice);
		}
		printToFlowLog("TreesContainer: Node was added to aggregated tree.[rootId = " + this.activityRootId + "]", node);
		return true;

	}

	/**
	 * Takes the identifiers object from whichever node the target map iterates first, so the
	 * target must not be empty. Each source node is recolored with it and either merged into a
	 * same-colored target node or moved across by reference. The source map itself is not changed.
	 */
	private void mergeTwoTrees(Map<String, SmartLinkDetailedNode> mergeToMap, Map<String, SmartLinkDetailedNode> map) throws Exception {

		SmartLinkDetailedNode aNode = mergeToMap.values().iterator().next();
		AddOnIdentifiersToColoring identifiersAddOnObj = aNode.identifiersAdditionToColor;

		for (SmartLinkDetailedNode currentNode : map.values()) {
			currentNode.updateColoring(identifiersAddOnObj);
			SmartLinkDetailedNode inMapNode = mergeToMap.get(currentNode.fullColor);
			if (inMapNode != null)
				inMapNode.Merge(currentNode);
			else
				mergeToMap.put(currentNode.fullColor, currentNode);
		}
	}

	/**
	 * Returns true as soon as any listed aggregated root's title differs from the first title
	 * found. It returns false when all titles are equal or fewer than two trees exist. For
	 * example, titles "X", "X", "Y" return true at the third. Listed ids with no tree are skipped.
	 */
	private boolean areAllAggregatedTreesHaveDifferentTitles() {

		String prevTitle = NO_TITLE_ID;
		for (int i = 0; i < aggregatedRootsIds.size(); ++i) {
			String currentRootId = aggregatedRootsIds.get(i);
			Map<String, SmartLinkDetailedNode> tree = rootsMap.get(currentRootId);
			if (tree != null) {
				SmartLinkDetailedNode rootNode = tree.get(currentRootId);
				if (prevTitle.equals(NO_TITLE_ID)) {
					prevTitle = rootNode.getPageTitleId();
				} else {
					String currentRootNodeTitle = rootNode.getPageTitleId();
					if (!prevTitle.equals(currentRootNodeTitle)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same test over every tree in rootsMap, in HashMap iteration order. Here every key is
	 * expected to have a tree containing its root under that key.
	 */
	private boolean areAllTreesHaveDifferentTitles() {
		String prevTitle = NO_TITLE_ID;
		for (String rootId : rootsMap.keySet()) {
			Map<String, SmartLinkDetailedNode> tree = rootsMap.get(rootId);
			SmartLinkDetailedNode rootNode = tree.get(rootId);
			if (prevTitle.equals(NO_TITLE_ID)) {
				prevTitle = rootNode.getPageTitleId();
				continue;
			}
			String currentRootNodeTitle = rootNode.getPageTitleId();
			if (!prevTitle.equals(currentRootNodeTitle)) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Collapses every tree, whether sequence or aggregated, into the tree whose key HashMap
	 * iteration yields first. The target is reset and recolored before the others are merged, so
	 * their recolored nodes line up with its new keys.
	 */
	private void mergeAllWCRoots() throws Exception {

		if (rootsMap.size() < 2)
			return;

		// The merge to tree and root is the first one in the roots map.

		String firstTreeRootId = rootsMap.keySet().iterator().next();
		Map<String, SmartLinkDetailedNode> mergeToMap = rootsMap.get(firstTreeRootId);
		SmartLinkDetailedNode mergeToRootNode = mergeToMap.get(firstTreeRootId);
		boolean isMultiplePageTitles = areAllTreesHaveDifferentTitles();
		// The reset depends on whether the roots' titles differ, and its identifiers then drive
		// all of the recoloring that follows.
		mergeToRootNode.resetIdentifiersForMerge(isMultiplePageTitles);
		changeTreeColorByIdentifiersInfo(mergeToMap, mergeToRootNode.identifiersAdditionToColor);

		for (String currRootId : rootsMap.keySet()) {

			if (currRootId.equals(firstTreeRootId))
				continue; // don't merge the merge to tree into itself
			Map<String, SmartLinkDetailedNode> currentMap = rootsMap.get(currRootId);
			mergeTwoTrees(mergeToMap, currentMap);

		}

		// Afterwards only the merged tree remains, re-keyed by its root's getRootId() rather than
		// by the key it had before.
		rootsMap.clear();
		rootsMap.put(mergeToRootNode.getRootId(), mergeToMap);

	}

	/**
	 * Throws on an empty container. The tree count is taken before any merge, so the statistic
	 * reflects the number of trees that existed on entry.
	 */
	private void mergeAllTreesToOneAggregatedRoot() throws Exception {

		if (rootsMap.size() == 0)
			throw new InsightException(new PsiLogMsg("3010565", String.valueOf(rootsMap.size())));

		int numberOfDifferentTrees = rootsMap.size();

		// check first if we have wc root trees and if so, merge them.

		boolean isWCRoots = checkIsWCRootTrees(activityRootId);
		// Only roots whose activity id ends in ":C" are physically merged. Otherwise the other
		// trees stay in rootsMap but are no longer listed as aggregated or reachable by sequence
		// id.
		if (isWCRoots)
			mergeAllWCRoots();

		// The first tree becomes the aggregated tree.

		Iterator<Map.Entry<String, Map<String, SmartLinkDetailedNode>>> iter = rootsMap.entrySet().iterator();
		String rootId;
		// The first key in iteration order becomes the one aggregated root. After a WC merge this
		// is the only key left.
		Map.Entry<String, Map<String, SmartLinkDetailedNode>> anEntry = iter.next();
		rootId = anEntry.getKey();

		// Clear the AggregatedRoot
		aggregatedRootsIds.clear();

		// Update the aggregated roots list.
		aggregatedRootsIds.add(rootId);

		// Clear the seqId->tree ID map
		sequencesMap.clear();

		if (numberOfDifferentTrees > 1)
			StatisticsManager.getStatisticsManager().addNumOfTimeFPMergedTreesWithMultipleTitles(1, this.timeSlice);

	}

	/**
	 * A pure suffix test on the id string. For example, the ids used in main end in ":C" and
	 * return true.
	 */
	private boolean checkIsWCRootTrees(String rootId) {

		if (rootId.endsWith(":C"))
			return true;

		return false;
	}

	/**
	 * Rebuilds the map because its keys are fullColor values. Recoloring nodes in place would
	 * leave them under stale keys. If two nodes end up with the same color, the one iterated last
	 * replaces the other instead of being merged.
	 */
	private void changeTreeColorByIdentifiersInfo(Map<String, SmartLinkDetailedNode> tree, AddOnIdentifiersToColoring idenfiersInfo)
	        throws Exception {

		// iterate over the nodes in tree and update the fullColor using
		// identifiers info.
		// after all done refill the tree with the updated colors.

		Map<String, SmartLinkDetailedNode> newTree = new HashMap<String, SmartLinkDetailedNode>();
		for (SmartLinkDetailedNode node : tree.values()) {

			node.updateColoring(idenfiersInfo);
			newTree.put(node.fullColor, node);
		}

		tree.clear();
		tree.putAll(newTree);

	}

	/**
	 * Does nothing when there is at most one aggregated tree. Otherwise the first listed tree
	 * becomes the target, and sequence trees are left as they are.
	 */
	private void mergeAggregatedTreesToOneRoot() throws Exception {

		if (aggregatedRootsIds.size() <= 1) // already one aggregated tree in
			// container
			return;

		// Get one tree as new aggregated tree
		String newAggregatedRootId = aggregatedRootsIds.get(0);
		Map<String, SmartLinkDetailedNode> mergedTree = rootsMap.get(newAggregatedRootId);
		SmartLinkDetailedNode mergedToRootNode = mergedTree.get(newAggregatedRootId);
		boolean isMultipleTitle = areAllAggregatedTreesHaveDifferentTitles();
		mergedToRootNode.resetIdentifiersForMerge(isMultipleTitle);
		changeTreeColorByIdentifiersInfo(mergedTree, mergedToRootNode.identifiersAdditionToColor);

		// merge other trees into this one.

		String currentRootId;
		// Every listed tree, the target included, is removed from rootsMap. The others are merged
		// into the target, which is then put back under its root's getRootId().
		for (int i = 0; i < aggregatedRootsIds.size(); ++i) {
			currentRootId = aggregatedRootsIds.get(i);
			Map<String, SmartLinkDetailedNode> oldTree = rootsMap.get(currentRootId);
			rootsMap.remove(currentRootId); // remove the merged tree
			if (!currentRootId.equals(newAggregatedRootId)) { // if it's the
				// merged tree -
				// do nothing
				mergeTwoTrees(mergedTree, oldTree);
			}

		}

		// update the aggregated container
		rootsMap.put(mergedToRootNode.getRootId(), mergedTree);
		aggregatedRootsIds.clear();
		aggregatedRootsIds.add(mergedToRootNode.getRootId());
		// This counter is incremented on every merge, whatever the isMultipleTitle result was.
		StatisticsManager.getStatisticsManager().addNumOfTimeFPMergedTreesWithMultipleTitles(1, this.timeSlice);
	}

	/**
	 * Stores the node under its fullColor, or merges it into the node already stored under that
	 * color.
	 */
	private void insertNodeToRoot(SmartLinkDetailedNode aNewNode, Map<String, SmartLinkDetailedNode> rootMap) {

		SmartLinkDetailedNode inMapNode = rootMap.get(aNewNode.fullColor);

		if (inMapNode == null) {
			rootMap.put(aNewNode.fullColor, aNewNode);
			return;
		}

		inMapNode.Merge(aNewNode);
		return;
	}

	/**
	 * Returns null for a sequence id that no root has declared.
	 */
	public AddOnIdentifiersToColoring getIdentifiersObject(Long seqId) {

		return sequencesMap.get(seqId);
	}

	/**
	 * Returns the live map, so a caller's changes alter the container's own trees.
	 */
	public Map<String, Map<String, SmartLinkDetailedNode>> getRootsMap() {
		return rootsMap;
	}

	/**
	 * Returns the live list, whose entry 0 is the tree that aggregated nodes go into.
	 */
	public List<String> getValueFromAggregatedRootsIds() {
		return aggregatedRootsIds;
	}

	/**
	 * Prints each tree's key as a header, followed by its nodes, both in HashMap iteration order.
	 */
	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();
		String lineSeparator = System.getProperty("line.separator");

		for (String rootName : rootsMap.keySet()) {
			builder.append("Tree Root ID including title :").append(rootName).append(lineSeparator)
			        .append("-------------------------------------------------------------------------------------")
			        .append(lineSeparator);
			Map<String, SmartLinkDetailedNode> currentTree = rootsMap.get(rootName);

			for (SmartLinkDetailedNode node : currentTree.values()) {
				builder.append(node.toString()).append(lineSeparator);
			}
		}

		return builder.toString();

	}

	/**
	 * Builds three roots and their sons: sequence ids 1 to 3 and 7 to 8 for the roots in container
	 * A, and 4 to 5 for the root in container B. It adds them, then prints both containers and
	 * writes the dumps to a file.
	 */
	public static void main(String[] args) {

		/*
		 * A Son has only one seqId. A root can have one and more sequences.
		 */

		SmartLinkDetailedNode aRootNode = new SmartLinkDetailedNode();
		aRootNode.pageTitleId = "AAABBBAAA";
		aRootNode.sequenceIds.add((long) 1);
		aRootNode.sequenceIds.add((long) 2);
		aRootNode.sequenceIds.add((long) 3);
		aRootNode.incoming = "S";
		aRootNode.current = "-1089://///52mK6s|UL_//////ShD48|:C";
		aRootNode.duration = 6d;
		aRootNode.executions = 3;
		aRootNode.longestDuration = 3d;
		aRootNode.webErrors = 0;
		aRootNode.techType = "WC";
		aRootNode.fullColor = aRootNode.incoming + aRootNode.current;
		try {
			aRootNode.calculateColorFields();
		} catch (Exception e) {
			System.out.println("exeption when calculating fields" + e.toString());
		}
		SmartLinkDetailedNode aSonNode1 = new SmartLinkDetailedNode();
		aSonNode1.sequenceIds.add((long) 1);
		aSonNode1.incoming = "S-1089://///52mK6s|UL_//////ShD48|:C";
		aSonNode1.current = "-1089://///52mK6s|UL_//////ShD48|";
		aSonNode1.duration = 2d;
		aSonNode1.executions = 1;
		aSonNode1.longestDuration = 2d;
		aSonNode1.webErrors = 0;
		aSonNode1.techType = "WS";
		aSonNode1.fullColor = aSonNode1.incoming + aSonNode1.current;

		try {
			aSonNode1.calculateColorFields();
		} catch (Exception e) {
			System.out.println("exeption when calculating fields" + e.toString());
		}

		SmartLinkDetailedNode aSonNode2 = new SmartLinkDetailedNode();
		aSonNode2.sequenceIds.add((long) 2);
		aSonNode2.incoming = "S-1089://///52mK6s|UL_//////ShD48|:C";
		aSonNode2.current = "-1089://///52mK6s|UL_//////ShD48|";
		aSonNode2.duration = 2d;
		aSonNode2.executions = 1;
		aSonNode2.longestDuration = 2d;
		aSonNode2.webErrors = 0;
		aSonNode2.techType = "WS";
		aSonNode2.fullColor = aSonNode2.incoming + aSonNode2.current;

		try {
			aSonNode2.calculateColorFields();
		} catch (Exception e) {
			System.out.println("exeption when calculating fields" + e.toString());
		}

		SmartLinkDetailedNode aSonNode3 = new SmartLinkDetailedNode();
		aSonNode3.sequenceIds.add((long) 3);
		aSonNode3.incoming = "S-1089://///52mK6s|UL_//////ShD48|:C";
		aSonNode3.current = "-1089://///52mK6s|UL_//////ShD48|";
		aSonNode3.duration = 2d;
		aSonNode3.executions = 1;
		aSonNode3.longestDuration = 2d;
		aSonNode3.webErrors = 0;
		aSonNode3.techType = "WS";
		aSonNode3.fullColor = aSonNode3.incoming + aSonNode3.current;
		try {
			aSonNode3.calculateColorFields();
		} catch (Exception e) {
			System.out.println("exeption when calculating fields" + e.toString());
		}

		SmartLinkDetailedNode aSonNode6 = new SmartLinkDetailedNode();
		aSonNode6.sequenceIds.add((long) 6);
		aSonNode6.incoming = "S-1089://///52mK6s|UL_//////ShD48|:C";
		aSonNode6.current = "-1089://///52mK6s|UL_//////ShD48|";
		aSonNode6.duration = 2d;
		aSonNode6.executions = 1;
		aSonNode6.longestDuration = 2d;
		aSonNode6.webErrors = 0;
		aSonNode6.techType = "WS";
		aSonNode6.fullColor = aSonNode6.incoming + aSonNode6.current;
		try {
			aSonNode6.calculateColorFields();
		} catch (Exception e) {
			System.out.println("exeption when calculating fields" + e.toString());
		}

		// create a second root

		SmartLinkDetailedNode secondRootNode = new SmartLinkDetailedNode();
		secondRootNode.pageTitleId = "";
		secondRootNode.sequenceIds.add((long) 4);
		secondRootNode.sequenceIds.add((long) 5);
		secondRootNode.incoming = "S";
		secondRootNode.current = "-1089://///123456|UL_//////ShD48|:C";
		secondRootNode.duration = 6d;
		secondRootNode.executions = 3;
		secondRootNode.longestDuration = 3d;
		secondRootNode.webErrors = 0;
		secondRootNode.techType = "WC";
		secondRootNode.fullColor = secondRootNode.incoming + secondRootNode.current;
		try {
			secondRootNode.calculateColorFields();
		} catch (Exception e) {
			System.out.println("exeption when calculating fields" + e.toString());
		}

		SmartLinkDetailedNode aSonNode4 = new SmartLinkDetailedNode();
		aSonNode4.sequenceIds.add((long) 4);
		aSonNode4.incoming = "S-1089://///123456|UL_//////ShD48|:C";
		aSonNode4.current = "-1089://///123456|UL_//////ShD48|";
		aSonNode4.duration = 2d;
		aSonNode4.executions = 1;
		aSonNode4.longestDuration = 2d;
		aSonNode4.webErrors = 0;
		aSonNode4.techType = "WS";
		aSonNode4.fullColor = aSonNode4.incoming + aSonNode4.current;

		try {
			aSonNode4.calculateColorFields();
		} catch (Exception e) {
			System.out.println("exeption when calculating fields" + e.toString());
		}

		SmartLinkDetailedNode aSonNode5 = new SmartLinkDetailedNode();
		aSonNode5.sequenceIds.add((long) 5);
		aSonNode5.incoming = "S-1089://///123456|UL_//////ShD48|:C";
		aSonNode5.current = "-1089://///123456|UL_//////ShD48|";
		aSonNode5.duration = 2d;
		aSonNode5.executions = 1;
		aSonNode5.longestDuration = 2d;
		aSonNode5.webErrors = 0;
		aSonNode5.techType = "WS";
		aSonNode5.fullColor = aSonNode5.incoming + aSonNode5.current;
		try {
			aSonNode5.calculateColorFields();
		} catch (Exception e) {
			System.out.println("exeption when calculating fields" + e.toString());
		}

		// create a third root

		SmartLinkDetailedNode thirdRootNode = new SmartLinkDetailedNode();
		thirdRootNode.pageTitleId = "";
		thirdRootNode.sequenceIds.add((long) 7);
		thirdRootNode.sequenceIds.add((long) 8);
		thirdRootNode.incoming = "S";
		thirdRootNode.current = "-1089://///52mK6s|UL_//////ShD48|:C";
		thirdRootNode.duration = 6d;
		thirdRootNode.executions = 2;
		thirdRootNode.longestDuration = 3d;
		thirdRootNode.webErrors = 0;
		thirdRootNode.techType = "WC";
		thirdRootNode.fullColor = thirdRootNode.incoming + thirdRootNode.current;
		try {
			thirdRootNode.calculateColorFields();
		} catch (Exception e) {
			System.out.println("exeption when calculating fields" + e.toString());
		}
		SmartLinkDetailedNode aSonNode7 = new SmartLinkDetailedNode();
		aSonNode7.sequenceIds.add((long) 7);
		aSonNode7.incoming = "S-1089://///52mK6s|UL_//////ShD48|:C";
		aSonNode7.current = "-1089://///52mK6s|UL_//////ShD48|";
		aSonNode7.duration = 2d;
		aSonNode7.executions = 1;
		aSonNode7.longestDuration = 2d;
		aSonNode7.webErrors = 0;
		aSonNode7.techType = "WS";
		aSonNode7.fullColor = aSonNode7.incoming + aSonNode7.current;
		try {
			aSonNode7.calculateColorFields();
		} catch (Exception e) {
			System.out.println("exeption when calculating fields" + e.toString());
		}
		SmartLinkDetailedNode aSonNode8 = new SmartLinkDetailedNode();
		aSonNode8.sequenceIds.add((long) 8);
		aSonNode8.incoming = "S-1089://///52mK6s|UL_//////ShD48|:C";
		aSonNode8.current = "-1089://///52mK6s|UL_//////ShD48|";
		aSonNode8.duration = 2d;
		aSonNode8.executions = 1;
		aSonNode8.longestDuration = 2d;
		aSonNode8.webErrors = 0;
		aSonNode8.techType = "WS";
		aSonNode8.fullColor = aSonNode8.incoming + aSonNode8.current;
		try {
			aSonNode8.calculateColorFields();
		} catch (Exception e) {
			System.out.println("exeption when calculating fields" + e.toString());
		}

		// Each container's root id has to equal the getRootId() of the roots given to it, or
		// addRootNode throws.
		TreesContainer testContainerA = null;
		TreesContainer testContainerB = null;

		SmartLinkDetailedNode root1 = aRootNode.clone();
		SmartLinkDetailedNode root2 = secondRootNode.clone();
		SmartLinkDetailedNode root3 = thirdRootNode.clone();

		SmartLinkDetailedNode son1 = aSonNode1.clone();
		SmartLinkDetailedNode son2 = aSonNode2.clone();
		SmartLinkDetailedNode son3 = aSonNode3.clone();
		SmartLinkDetailedNode son4 = aSonNode4.clone();
		SmartLinkDetailedNode son5 = aSonNode5.clone();
		SmartLinkDetailedNode son6 = aSonNode6.clone();
		SmartLinkDetailedNode son7 = aSonNode7.clone();
		SmartLinkDetailedNode son8 = aSonNode8.clone();

		try {

			testContainerA = new TreesContainer("S-1089://///52mK6s|UL_//////ShD48|:C", 0, 0);

			testContainerB = new TreesContainer("S-1089://///123456|UL_//////ShD48|:C", 0, 0);

			// Testing scenario.
			//
			// Root 1
			testContainerA.addRootNode(root1);

			// Root 3
			testContainerA.addRootNode(root3);

			// Root 2
			testContainerB.addRootNode(root2);

			// Container A
			testContainerA.addSequenceNode(son1);
			testContainerA.addSequenceNode(son2);
			testContainerA.addSequenceNode(son3);
			// Sequence id 6 was declared by no root, so getIdentifiersObject returns null here and
			// this call returns false.
			testContainerA.addSequenceNode(son6);
			testContainerA.addSequenceNode(son7);
			testContainerA.addSequenceNode(son8);

			// Container B
			testContainerB.addSequenceNode(son4);
			testContainerB.addSequenceNode(son5);


			Map<String, TreesContainer> trees = new HashMap<String, TreesContainer>();
			
			trees.put("S-1089://///52mK6s|UL_//////ShD48|:C", testContainerA);
			trees.put("S-1089://///123456|UL_//////ShD48|:C", testContainerB);

			String containerConent = testContainerA.toString();
			System.out.println("Trees in container A:");
			System.out.println("----------------------");
			System.out.println(containerConent);
			
			String containerConentB = testContainerB.toString();
			
			System.out.println("Trees in container B:");
			System.out.println("----------------------");
			System.out.println(containerConentB);

			// The two text dumps are joined and written out with one channel write, using the
			// platform's default charset.
			File f = new File("C:\\temp\\test\\testTreesContainer.txt");
			WritableByteChannel channel = new FileOutputStream(f, false).getChannel();

			String toFileStr = containerConent + containerConentB;
			ByteBuffer buffer = ByteBuffer.wrap(toFileStr.getBytes());
			// write the file

			channel.write(buffer);
			if (channel != null)
				channel.close();

		} catch (InsightException e) {

			// Both InsightException and any other exception are reported the same way, so the run
			// ends after printing the error.
			System.out.println("Error Occured: " + e.toString());
		} catch (Exception ex) {
			System.out.println("Error Occured: " + ex.toString());
		}

	}
}
