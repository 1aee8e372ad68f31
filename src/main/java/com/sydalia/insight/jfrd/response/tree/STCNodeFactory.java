/*
 * Node factory that builds an STCTreeNode from the object, which must be a JDOM Element or the
 * cast throws.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.shared.tree.NodeFactory;
import com.sydalia.insight.shared.tree.TreeNode;

import org.jdom.Element;

public class STCNodeFactory implements NodeFactory {
	public TreeNode newTreeNode(Object o) {
		return new STCTreeNode((Element)o);
	}
}
