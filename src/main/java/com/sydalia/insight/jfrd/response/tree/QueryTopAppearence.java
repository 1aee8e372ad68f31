/*
 * Query visitor that matches nodes whose activityPercent equals the given value, such as one from
 * CalcTopAppearances, by exact double comparison.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.shared.tree.QueryVisitor;
import com.sydalia.insight.shared.tree.TreeNode;

public class QueryTopAppearence implements QueryVisitor {
	double topAppearence;

	public QueryTopAppearence(double topAppearence) {
		this.topAppearence = topAppearence;
	}

	public boolean visitNode(TreeNode node) throws InsightException {
		return (((BasicSmartlinkTreeNode)node).activityPercent == topAppearence);
	}
}
