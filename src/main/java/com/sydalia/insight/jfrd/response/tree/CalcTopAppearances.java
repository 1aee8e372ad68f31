/*
 * Visitor that keeps the highest distinct activityPercent values seen across a tree, sorted
 * descending in a fixed-size array. The array is read back through getTopAppearances.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.shared.tree.SimpleActionVisitor;
import com.sydalia.insight.shared.tree.TreeNode;

public class CalcTopAppearances implements SimpleActionVisitor {

	/**
	 * -999 marks an empty slot; any real percent above it fills that slot.
	 */
	double[] topAppearances;

	public CalcTopAppearances(int numOfRanks) {
		topAppearances = new double[numOfRanks];
		for (int i=0; i<topAppearances.length; i++) {
			topAppearances[i] = -999;
		}
	}
	/**
	 * For example, with 3 ranks holding [5, 2, -999], visiting 3 stops at index 1, shifts to [5,
	 * 2, 2] and writes [5, 3, 2]. A value equal to a stored one returns at once, so there are no
	 * duplicates.
	 */
	public void visitNode(TreeNode node) throws InsightException {
		for (int index=0; index<topAppearances.length; index++) {
			if (((BasicSmartlinkTreeNode)node).activityPercent == topAppearances[index]) {
				return;	// exists in list..
			}
			if ( ((BasicSmartlinkTreeNode)node).activityPercent > topAppearances[index]) {
				// insert into the list
				// move previous elements downwards
				for (int i=topAppearances.length-2; i>=index; i--) {
					topAppearances[i+1] = topAppearances[i];
				}
				topAppearances[index] = ((BasicSmartlinkTreeNode)node).activityPercent;
				return;
			}
		}
	}
	public double[] getTopAppearances() {
		return topAppearances;
	}

}
