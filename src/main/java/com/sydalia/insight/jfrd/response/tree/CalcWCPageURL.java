/*
 * Visitor that renames a "WC" node whose activity is "Additional invocation". It takes the
 * activity of the child whose activityDimId is one less than its own, and writes that text to the
 * node and to its TREE_NODE_LAUNCH_CODE and TREE_NODE_ACTIVITY pass-through elements. Nodes that
 * are not STCTreeNode are skipped.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.shared.tree.SimpleActionVisitor;
import com.sydalia.insight.shared.tree.TreeNode;

import java.util.List;

import org.jdom.Element;

public class CalcWCPageURL implements SimpleActionVisitor {
	
	public CalcWCPageURL() {
	}

	@SuppressWarnings("unchecked") 
	public void visitNode(TreeNode node) throws InsightException {
		
		if(node instanceof STCTreeNode) {
			STCTreeNode stcNode = (STCTreeNode)node;
		
			try {
				// A null sub_tech or activity throws NullPointerException here, which the catch
				// below wraps.
				if (stcNode.sub_tech.equals("WC") && stcNode.activity.equals("Additional invocation")) {
					long wcDimId = Long.parseLong(stcNode.activityDimId);
					// For example, activityDimId "1001" looks for a child with dim id 1000.
					long wsDimId = wcDimId - 1;					
					List childrens = stcNode.getChildren();
					for (int i=0; i<childrens.size(); i++) {
						STCTreeNode currentNode = (STCTreeNode)childrens.get(i);
						// Each child's dim id must parse as a long; a NumberFormatException is
						// wrapped as an InsightException.
						long currentDimId = Long.parseLong(currentNode.activityDimId);
			
						if (currentDimId == wsDimId) {
							
							stcNode.activity = currentNode.activity;
							List<Element> passThroughElements = stcNode.passThroughElements;
							
							for (Element passThroughElement : passThroughElements) {
								if (passThroughElement.getName().equals("TREE_NODE_LAUNCH_CODE") || passThroughElement.getName().equals("TREE_NODE_ACTIVITY")) {
									passThroughElement.setText(stcNode.activity);
								}
							}
							
							// Only the first matching child is used.
							break;
						}
					}
				}
			}
			catch (Exception e) {
				// Every failure in the block, including a ClassCastException on a child, comes out
				// as this one InsightException with the cause attached.
				throw new InsightException(new PsiLogMsg("3010132"), e);
			}
				
		}
	}
}
