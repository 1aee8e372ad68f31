/*
 * Wraps an STCTreeNode so that nodes sort by descending level: this level 2 against other level 5
 * gives a difference of 3 and returns 1, so the deeper node sorts first.
 */
package com.sydalia.insight.jfrd.response.tree;

public class TreeNodeSortByLevlContainer implements Comparable {
	STCTreeNode node;

	public TreeNodeSortByLevlContainer(STCTreeNode stcNode) {
		node = stcNode;
	}

	@Override
	public int compareTo(Object o) throws ClassCastException {
		if (o == null) {
			return 1;
		}
		float difference = 0.0f;
		difference = ((TreeNodeSortByLevlContainer) o).node.level - node.level;
		if (difference > 0.0f)
			return 1;
		else if (difference < 0.0f)
			return -1;
		else
			return 0;
	}	
}
