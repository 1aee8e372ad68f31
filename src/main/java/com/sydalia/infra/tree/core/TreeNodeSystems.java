/*
 * Tree node that groups tree objects by proxy name. Each object yields one value, and each child
 * node created for a value gets it as its proxy-name filter, shown with icon "181".
 */
package com.sydalia.infra.tree.core;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

/**
 * containing all the systems, as actual node in this tree
 */
public class TreeNodeSystems extends TreeNode
{
	public TreeNodeSystems(String nodeId, String nodeName, boolean isCluster, TreeNodeRoot root)
	{
		super(nodeId, nodeName, "181", isCluster, root, false);
	}

	@Override
	public LinkedList<String> getTreeInstanceEntityValues(InterfaceTreeObject treeObject) throws PssInternalException
	{
		LinkedList<String> systems = new LinkedList<String>();
		// A single value, so each object lands under exactly one system node.
		systems.add(treeObject.getProxyName());
		return(systems);
	}

	@Override
	public void setNewNodeFilter(TreeNode newNode, String filderValue)
	{
		newNode.setInstanceProxyName(filderValue);
	}

	@Override
	public String getIcon()
	{
		return("181");
	}
	
}
