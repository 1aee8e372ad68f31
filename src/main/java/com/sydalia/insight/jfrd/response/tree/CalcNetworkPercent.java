/*
 * Splits the percent of each WC-sub-tech STCTreeNode between WC time and network time, in
 * proportion to their share of the node's activity time. With an activity time of 10, a network
 * time of 4 and 50 percent, WC gets 6/10*50 = 30 and network 4/10*50 = 20. Other nodes are left
 * unchanged.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.shared.tree.SimpleActionVisitor;
import com.sydalia.insight.shared.tree.TreeNode;

import java.text.NumberFormat;

public class CalcNetworkPercent implements SimpleActionVisitor {

	private NumberFormat formatter = NumberFormat.getInstance();
	public CalcNetworkPercent() {
		// Tooltips show at most two decimals, using the default locale's format.
		formatter.setMaximumFractionDigits(2);
	}
	
	public void visitNode(TreeNode node) throws InsightException {
		
		try {
			if (node instanceof STCTreeNode) {

				STCTreeNode smartLinkNode = (STCTreeNode) node;

				if (smartLinkNode.sub_tech.equals("WC")) {
					
					if (smartLinkNode.activityTime > 0) {
						
						double wcNetTimeSum = smartLinkNode.activityTime - smartLinkNode.networkNetTime;
						
						double networkNetTimeSum = smartLinkNode.networkNetTime;
						
						double activityPercent = smartLinkNode.activityPercent;
						smartLinkNode.wcPercent = ((wcNetTimeSum/smartLinkNode.activityTime) * activityPercent);
						// :precision 2:
						smartLinkNode.wcPercentTooltip = formatter.format(smartLinkNode.wcPercent);
						smartLinkNode.networkTimePercent = (networkNetTimeSum/smartLinkNode.activityTime) * activityPercent;
						// :precision 2:
						smartLinkNode.networkTimePercentTooltip = formatter.format(smartLinkNode.networkTimePercent);
		
						// if WC or Nntwork percent valuse is between 0% and 1%,
						// show 1% for the limit case.
						smartLinkNode.networkTimePercent = (smartLinkNode.networkTimePercent < 1 && smartLinkNode.networkTimePercent > 0) ? 1
								: smartLinkNode.networkTimePercent;
						smartLinkNode.wcPercent = (smartLinkNode.wcPercent < 1 && smartLinkNode.wcPercent > 0) ? 1
								: smartLinkNode.wcPercent;
		
						// if both WC and network values are zero, show 1 percent
						// for wc.
						if (smartLinkNode.wcPercent == 0 && smartLinkNode.networkTimePercent == 0) {
							smartLinkNode.wcPercent = 1;
						}
					} else {
						// Without positive time, WC shows a 1 percent bar and network none, with
						// both tooltips "0".
						smartLinkNode.wcPercent = 1;
						smartLinkNode.networkTimePercent = 0;
						smartLinkNode.wcPercentTooltip = "0";
						smartLinkNode.networkTimePercentTooltip = "0";
					}
				}

			}
		} catch (Exception e) {
			throw new InsightException(new PsiLogMsg("3010132"), e);
		}
	}
}
