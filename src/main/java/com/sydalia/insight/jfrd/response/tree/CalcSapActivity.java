/*
 * Visitor that trims the activity of nodes whose sub_tech is "SP" down to the text after its last
 * colon. It writes that value back to the node and to the TREE_NODE_ACTIVITY and
 * TREE_NODE_LAUNCH_CODE pass-through elements, so both show the same value.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.shared.tree.SimpleActionVisitor;
import com.sydalia.insight.shared.tree.TreeNode;

import java.util.List;

import org.jdom.Element;

public class CalcSapActivity implements SimpleActionVisitor {

	public CalcSapActivity() {
	}

	public void visitNode(TreeNode node) {
		BasicSmartlinkTreeNode stcNode = (BasicSmartlinkTreeNode)node;
		
		// Checking null first keeps nodes without a sub_tech from throwing; all other sub_tech
		// values are left untouched.
		if (stcNode.sub_tech != null && stcNode.sub_tech.equals("SP")) {
			
			List<Element> passThroughElements = stcNode.passThroughElements;
			
			Element treeNodeLaunchCodeElement = null;
			Element treeNodeActivity = null;
			// If several elements share a name, the last one found is the one updated.
			for (Element passThroughElement : passThroughElements) {
				if (passThroughElement.getName().equals("TREE_NODE_LAUNCH_CODE")) {
					treeNodeLaunchCodeElement = passThroughElement;
				}
				else if (passThroughElement.getName().equals("TREE_NODE_ACTIVITY")) {
					treeNodeActivity = passThroughElement;
				}
			}
			
			// activity must be non-null here or lastIndexOf throws NullPointerException.
			String activity = stcNode.activity;
			// For example, "A:B:C" gives start 4 and keeps "C"; with no colon lastIndexOf returns
			// -1, so start is 0 and the whole string is kept.
			int startPosition = activity.lastIndexOf(":") + 1;
			activity = activity.substring(startPosition);
			stcNode.activity = activity;
				if(treeNodeActivity != null)
					treeNodeActivity.setText(activity);
				if(treeNodeLaunchCodeElement != null)	
					treeNodeLaunchCodeElement.setText(activity);
		}	
	}
}
