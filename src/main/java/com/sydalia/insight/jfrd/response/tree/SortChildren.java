/*
 * Visitor that sorts each visited node's child list in place by the children's natural ordering,
 * so the children must be Comparable.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.shared.tree.SimpleActionVisitor;
import com.sydalia.insight.shared.tree.TreeNode;

import java.util.Collections;

public class SortChildren implements SimpleActionVisitor {

	public void visitNode(TreeNode node) throws InsightException {
		Collections.sort(node.getChildren());
	}
}
