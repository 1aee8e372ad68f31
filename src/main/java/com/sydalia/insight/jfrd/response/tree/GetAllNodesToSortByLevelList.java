/*
 * Visitor that wraps every visited node in a TreeNodeSortByLevlContainer and collects them in
 * visit order. getNodesList returns the list itself, so later visits still change what the caller
 * holds.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.shared.tree.SimpleActionVisitor;
import com.sydalia.insight.shared.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class GetAllNodesToSortByLevelList implements SimpleActionVisitor {
	
	List<TreeNodeSortByLevlContainer> sortByLevelList = new ArrayList<TreeNodeSortByLevlContainer>();	
	
	@SuppressWarnings ("unchecked") 
	public void visitNode(TreeNode node) throws InsightException {
		// Nodes must be STCTreeNode, or the cast throws ClassCastException.
		sortByLevelList.add(new TreeNodeSortByLevlContainer((STCTreeNode)node));
	}
	
	public List<TreeNodeSortByLevlContainer> getNodesList() {
		return sortByLevelList;
	}
}
