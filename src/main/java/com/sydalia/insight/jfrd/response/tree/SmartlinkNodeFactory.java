package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.shared.tree.NodeFactory;
import com.sydalia.insight.shared.tree.TreeNode;

import org.jdom.Element;

/**
 * This is an implementation of the TreeNodeFactory, used to create specific nodes, such as SmartLinkTreeNode
 *
 */
public class SmartlinkNodeFactory implements NodeFactory {

	/*
	 *  (non-Javadoc)
	 * @see com.sydalia.insight.shared.tree.NodeFactory#newTreeNode(java.lang.Object)
	 */
	public TreeNode newTreeNode(Object o) {
		
		return new SmartlinkTreeNode((Element) o);

	}

}
