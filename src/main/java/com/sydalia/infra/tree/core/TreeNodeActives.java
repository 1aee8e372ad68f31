/*
 * Groups instances by whether they are monitored: each object yields exactly one value, the
 * localized active or not-active text, so expandChildren produces at most two children, each
 * storing that text as its active-state filter.
 */
package com.sydalia.infra.tree.core;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.util.LinkedList;

public class TreeNodeActives extends TreeNode
{
	private static final String ICON_ID = "185";

	public TreeNodeActives(String nodeId, String nodeName, boolean isCluster, TreeNodeRoot root)
	{
		super(nodeId, nodeName, ICON_ID, isCluster, root, false);
	}
	
	@Override
	public LinkedList<String> getTreeInstanceEntityValues(InterfaceTreeObject  treeObject) throws PssInternalException
	{
		// Objects under this node must be I3Instance, or this cast throws.
		I3Instance treeInstance = (I3Instance)treeObject; 
		LinkedList<String> actives = new LinkedList<String>();
		String activeText;
		
		if (treeInstance.isMonitored())
		{
			activeText = (new UiMessageConstants(getRoot().getLanguage())).getConstant("ACTIVE_TEXT");
		}
		else
		{
			activeText = (new UiMessageConstants(getRoot().getLanguage())).getConstant("NOT_ACTIVE_TEXT");
		}
		
		actives.add(activeText);
		
		return actives;
	}
	
	@Override
	public void setNewNodeFilter(TreeNode newNode, String filderValue)
	{
		newNode.setInstanceActiveName(filderValue);
	}
	
	@Override
	public String getIcon()
	{
		return ICON_ID;
	}
}
