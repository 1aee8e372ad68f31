/*
 * Expands into one grouping child for each dimension the path has not yet fixed: systems while no
 * proxy is set, servers and actives only outside cluster trees, and technologies and environments
 * while their filters are unset. Each of these children receives every object of this node. When
 * such a child expands through the base class, it splits the objects into value nodes that are
 * again of this type, so the tree alternates between category and value levels until the filters
 * are filled.
 */
package com.sydalia.infra.tree.core;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.util.LinkedList;

public class TreeNodeCategories extends TreeNode
{
	public TreeNodeCategories(String nodeId, String nodeName, String nodeIcon, boolean isCluster,  TreeNodeRoot root, boolean isTopLevel)
	{
		super(nodeId, nodeName, nodeIcon, isCluster, root, isTopLevel);
	}

	@Override
	public void expandChildren() throws PssInternalException
	{
		clearChildrenNodes();
		
		if (getInstanceProxyName() == null)
		{
			String nodeId = getNodeId() + "%%" + "SYSTEMS";
			String nodeName = (new UiMessageConstants(getRoot().getLanguage())).getConstant("NODES_NODE");
			addCategoryNewNode(new TreeNodeSystems(nodeId, nodeName, isCluster(), getRoot()));
		}
		if (!isCluster())
		{
			if (getInstanceServerName() == null)
			{
				String nodeId = getNodeId() + "%%" + "SERVERS";
				String nodeName = (new UiMessageConstants(getRoot().getLanguage())).getConstant("SERVERS_NODE");
				addCategoryNewNode(new TreeNodeServers(nodeId, nodeName, isCluster(), getRoot()));
			}
			
			if (getInstanceActiveName() == null)
			{
				String nodeId = getNodeId() + "%%" + "ACTIVES";
				String nodeName = (new UiMessageConstants(getRoot().getLanguage())).getConstant("ACTIVES_NODE");
				addCategoryNewNode(new TreeNodeActives(nodeId, nodeName, isCluster(), getRoot()));
			}
		}
		
		if (getTechnologyCode() == null)
		{
			String nodeId = getNodeId() + "%%" + "TECHNOLOGIES";
			String nodeName = (new UiMessageConstants(getRoot().getLanguage())).getConstant("TECHNOLOGIES_NODE");
			addCategoryNewNode(new TreeNodeTechnologies(nodeId, nodeName, isCluster(), getRoot()));
		}
		
		if (getEnvironmentName() == null)
		{
			addCategoryNewNode(new TreeNodeEnvironments(getNodeId() + "%%" + "ENVIRONMENTS", (new UiMessageConstants(getRoot().getLanguage())).getConstant("ENVIRONMENTS_NODE"), isCluster(), getRoot()));
		}
		
	}
	
	/**
	 * createNewNode runs first so the child inherits the filters and root before the objects are
	 * copied into it and it is attached.
	 */
	protected void addCategoryNewNode(TreeNode newNodeInstance)
	{
		TreeNode newNode = createNewNode(newNodeInstance);
		newNode.getObjects().addAll(getObjects());
		connectNewNodeToCurrent(newNode);
	}
	
	/**
	 * Not used by expandChildren in this class, which is overridden and never asks for grouping
	 * values.
	 */
	@Override
	public LinkedList<String> getTreeInstanceEntityValues(InterfaceTreeObject  treeObject)
	{
		return null;
	}
	
	@Override
	public void setNewNodeFilter(TreeNode newNode, String filderValue)
	{
	}
}
