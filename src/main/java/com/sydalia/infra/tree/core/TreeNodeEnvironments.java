/*
 * Groups objects by the names of their environment links: an object with three links is filed
 * under three children, one with no links under none, and each child stores its environment name
 * as a filter.
 */
package com.sydalia.infra.tree.core;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class TreeNodeEnvironments extends TreeNode
{

	public TreeNodeEnvironments(String nodeId, String nodeName, boolean isCluster, TreeNodeRoot root)
	{
		super(nodeId, nodeName, "184", isCluster, root, false);
	}

	@Override
	public LinkedList<String> getTreeInstanceEntityValues(InterfaceTreeObject  treeObject) throws PssInternalException
	{
		LinkedList<String> environments = new LinkedList<String>();
		
		for (EnvironmentLink link : treeObject.getEnvironmentLinks())
		{
			environments.add(link.getEnvironmentName());
		}
		return environments;
	}
	
	@Override
	public void setNewNodeFilter(TreeNode newNode, String filderValue)
	{
		newNode.setEnvironmentName(filderValue);
	}
	
	@Override
	public String getIcon()
	{
		return "184";
	}
}
