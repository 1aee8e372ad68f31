/*
 * Tree node that groups instances by server. Each instance yields its server name as its single
 * grouping value, and each new child node gets that name as its filter. Icon "182" is used both in
 * the constructor and in getIcon.
 */
package com.sydalia.infra.tree.core;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

/**
 * containing all the servers, as actual node is this tree 
 */

public class TreeNodeServers extends TreeNode
{
	public TreeNodeServers(String nodeId, String nodeName, boolean isCluster, TreeNodeRoot root)
	{
		super(nodeId, nodeName, "182", isCluster, root, false);
	}
	
	@Override
	public LinkedList<String> getTreeInstanceEntityValues(InterfaceTreeObject treeObject) throws PssInternalException
	{
		// Objects that are not I3Instance throw ClassCastException here.
		I3Instance treeInstance = (I3Instance)treeObject;
		LinkedList<String> servers = new LinkedList<String>();
		// One value per instance, so each instance falls under exactly one server node.
		servers.add(treeInstance.getInstanceServer().getName());
		
		return(servers);
	}

	@Override
	public void setNewNodeFilter(TreeNode newNode, String filderValue)
	{
		newNode.setInstanceServerName(filderValue);
	}

	@Override
	public String getIcon()
	{
		return("182");
	}
	
}
