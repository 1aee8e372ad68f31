/*
 * Visitor that, for nodes whose sub_tech is "TU", keeps only the text between the first "(" and
 * the last ")" of the activity and turns semicolons into colons. It then copies the activity into
 * the TREE_NODE_ACTIVITY and TREE_NODE_LAUNCH_CODE pass-through elements.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.shared.tree.SimpleActionVisitor;
import com.sydalia.insight.shared.tree.TreeNode;

import java.util.List;

import org.jdom.Element;

public class CalcTuxedoActivity implements SimpleActionVisitor {

	public void visitNode(TreeNode node) {
		BasicSmartlinkTreeNode stcNode = (BasicSmartlinkTreeNode)node;
		
		if (stcNode.sub_tech != null && stcNode.sub_tech.equals("TU")) {
			
			List<Element> passThroughElements = stcNode.passThroughElements;
			
			Element treeNodeLaunchCodeElement = null;
			Element treeNodeActivity = null;
			// When names repeat, the last matching element wins.
			for (Element passThroughElement : passThroughElements) {
				if (passThroughElement.getName().equals("TREE_NODE_LAUNCH_CODE")) {
					treeNodeLaunchCodeElement = passThroughElement;
				}
				else if (passThroughElement.getName().equals("TREE_NODE_ACTIVITY")) {
					treeNodeActivity = passThroughElement;
				}
			}
			
			String activity = stcNode.activity;
			// For example, "SVC(a;b)" gives start 4 and end 7, so it becomes "a;b" and then "a:b".
			// With no "(", the start is 0.
			int startPosition = activity.indexOf("(") + 1;
			// A missing ")" gives -1, and an empty "()" gives end equal to start; both fail the
			// check below and leave the activity as it was.
			int endPosition = activity.lastIndexOf(")");
			// Otherwise keep activity as is
			if (endPosition > startPosition) {
				activity = activity.substring(startPosition, endPosition);
				activity = activity.replace(";", ":");								
				stcNode.activity = activity;
			}
			
			// The elements are written even when the activity was left unchanged.
			if(treeNodeActivity != null)
				treeNodeActivity.setText(activity);
			if(treeNodeLaunchCodeElement != null)					
				treeNodeLaunchCodeElement.setText(activity);
		}
	}	
}
