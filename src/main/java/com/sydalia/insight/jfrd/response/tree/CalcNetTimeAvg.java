package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.shared.tree.SimpleActionVisitor;
import com.sydalia.insight.shared.tree.TreeNode;

/**
 * Sets each node's average net time to its percentage share of the root activity's completed
 * average. A root average of 200 and an activityPercent of 15 give 30.
 */
public class CalcNetTimeAvg implements SimpleActionVisitor {

	double rootCompletedAvg;

	public CalcNetTimeAvg(double rootActivityCompletedAvg) {
		this.rootCompletedAvg = rootActivityCompletedAvg;
	}

	public void visitNode(TreeNode node) throws InsightException {
		
		try {
			BasicSmartlinkTreeNode smartLinkNode = (BasicSmartlinkTreeNode) node;

			//-1 indicates no avg information available 
			if (rootCompletedAvg == -1) {
				smartLinkNode.activityNetTimeAvg = rootCompletedAvg;
			} else {
				smartLinkNode.activityNetTimeAvg = (rootCompletedAvg * smartLinkNode.activityPercent) / 100;
			}
			
		} catch (Exception e) {
			// A node that is not a BasicSmartlinkTreeNode fails the cast and is reported under
			// message 3010132.
			throw new InsightException(new PsiLogMsg("3010132"), e);
		}
	}
}
