/*
 * Visitor that merges the direct children of a node whose activity is "Additional invocation" and
 * whose sub_tech is "DB" (case ignored). The first such child absorbs the executions, gross,
 * subtree, activity and total appearance times of the others. The others are then removed from the
 * children list and detached.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.shared.tree.SimpleActionVisitor;
import com.sydalia.insight.shared.tree.TreeNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupAdditionalInvocations implements SimpleActionVisitor {

	@SuppressWarnings("unchecked") 
	public void visitNode(TreeNode node) {
		List additionalInvocChildren = new ArrayList();		
		for (Iterator it = node.getChildren().iterator(); it.hasNext();) {
			STCTreeNode stcNode = (STCTreeNode)it.next();			
			// A null activity or sub_tech on a child throws NullPointerException here.
			if (stcNode.activity.equalsIgnoreCase("Additional invocation") && stcNode.sub_tech.equalsIgnoreCase("DB")) {
				additionalInvocChildren.add(stcNode);
			}
		}
		// With no match or a single match, nothing changes.
		if (additionalInvocChildren.size() > 1) {
			// For example, three matches with activityTime 1, 2 and 3 leave the first at 6 and
			// remove the other two.
			STCTreeNode stcSumNode = (STCTreeNode)additionalInvocChildren.get(0);
			STCTreeNode tempNode = null;
			for (int i = 1; i < additionalInvocChildren.size(); i++) {
				tempNode = (STCTreeNode)additionalInvocChildren.get(i);
				stcSumNode.activityExecutions += tempNode.activityExecutions;
				stcSumNode.activityGrossTime += tempNode.activityGrossTime;
				stcSumNode.subtreeTime += tempNode.subtreeTime;
				stcSumNode.activityTime += tempNode.activityTime;
				stcSumNode.totalAppearancesTime +=  tempNode.totalAppearancesTime;
			}
			
			// The survivor is dropped from the removal list so it stays in the tree.
			additionalInvocChildren.remove(0);
			
			for (int i = 0; i < additionalInvocChildren.size(); i++) {
				STCTreeNode removedNode = (STCTreeNode)additionalInvocChildren.get(i);
				List childrenList = node.getChildren();
				for (int j = 0; j < childrenList.size(); j++) {
					STCTreeNode tmpNode = (STCTreeNode)childrenList.get(j);
					// The identity check removes exactly the collected node, even if other
					// children share its activity and sub_tech.
					if (tmpNode.activity.equalsIgnoreCase("Additional invocation") && tmpNode.sub_tech.equalsIgnoreCase("DB") && tmpNode == removedNode) {
						// This removes from the list returned by getChildren; the break after it
						// means the index shift does not matter.
						childrenList.remove(j);
						// Clearing the parent detaches the merged node from the tree.
						tmpNode.setParent(null);
						PsiLog.logDebug(PsiConstants.PSI_SQL_DBG,
							"Tree Formatting: DB 'Additional invocation' node is deleted. node's activityDimId = " + tmpNode.activityDimId);
						break;
					}
				}
			}
		}
	}
}
