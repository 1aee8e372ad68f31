/*
 * Visitor that appends one row element, from toRow, to the given rowset for each node. Inner nodes
 * are appended in visitBeforeChildren and leaves in visitLeaf, so a parent's row comes before its
 * children's rows.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.shared.tree.ActionVisitor;
import com.sydalia.insight.shared.tree.TreeNode;

import org.jdom.Element;

public class ConvertToRow implements ActionVisitor {
	/**
	 * The caller owns this rowset; rows are appended to it in visit order.
	 */
	Element rowsetElm;

	public ConvertToRow(Element rowsetElm) {
		this.rowsetElm = rowsetElm;
	}

	public void visitAfterChildren(TreeNode node) throws InsightException {
	}

	/**
	 * Nodes must be BasicSmartlinkTreeNode, or the cast throws.
	 */
	public void visitBeforeChildren(TreeNode node) throws InsightException {
		rowsetElm.addContent(((BasicSmartlinkTreeNode)node).toRow());
	}

	public void visitChild(TreeNode parentNode, TreeNode childNode) {
	}

	public void visitLeaf(TreeNode node) throws InsightException {
		rowsetElm.addContent(((BasicSmartlinkTreeNode)node).toRow());
	}	
}
