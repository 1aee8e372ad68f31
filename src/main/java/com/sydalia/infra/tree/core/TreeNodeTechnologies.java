/*
 * Tree node that groups tree objects by technology code. Each object yields one code, and each
 * child node for a code gets both that code as its filter and a display name in the root's
 * language.
 */
package com.sydalia.infra.tree.core;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.util.LinkedList;

public class TreeNodeTechnologies extends TreeNode 
{
	public TreeNodeTechnologies(String nodeId, String nodeName, boolean isCluster, TreeNodeRoot root) 
	{
		super(nodeId, nodeName, "183", isCluster, root, false);
	}
	
	@Override
	public LinkedList<String> getTreeInstanceEntityValues(InterfaceTreeObject treeObject) throws PssInternalException 
	{
		LinkedList<String> technologies = new LinkedList<String>();
		technologies.add(treeObject.getTechnology().getCode());
		return(technologies);
	}

	@Override
	public void setNewNodeFilter(TreeNode newNode, String filterValue) throws PssInternalException 
	{
		// The name is looked up under the key "tech_" plus the code; for example, code "X" uses
		// the constant "tech_X".
		newNode.setNodeName(new UiMessageConstants(getRoot().getLanguage()).getConstant("tech_" + filterValue));
		newNode.setTechnologyCode(filterValue);
	}

	@Override
	public String getIcon() 
	{
		return("183");
	}

}
