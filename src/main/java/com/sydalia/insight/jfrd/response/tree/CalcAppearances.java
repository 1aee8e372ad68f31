/*
 * Counts, for each node of one tree, how often the same activity (same apptierId, activityDimId
 * and sub_tech) appears elsewhere in that tree, and sums their times. For every node, a nested
 * SearchAppearances walk goes over the whole tree again. Repeats of 2, 3 and 5 time units end with
 * totalAppearances 3 and totalAppearancesTime 10 on each of the three nodes. The totals add to
 * their current values, so running it twice on a tree counts twice.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.shared.tree.SimpleActionVisitor;
import com.sydalia.insight.shared.tree.TreeNode;

public class CalcAppearances implements SimpleActionVisitor {

    // ---------------------
    // SearchAppearances action class
    // ---------------------
    public class SearchAppearances implements SimpleActionVisitor {

        BasicSmartlinkTreeNode searchNode;

        public SearchAppearances(TreeNode searchNode) {
            this.searchNode = (BasicSmartlinkTreeNode) searchNode;
        }

        public void visitNode(TreeNode node) {
            // The identity check keeps a node from counting itself, because its own count and time
            // are already in the starting values.
            if (searchNode != node &&
                    searchNode.apptierId.equals(((BasicSmartlinkTreeNode) node).apptierId) &&
                    searchNode.activityDimId.equals(((BasicSmartlinkTreeNode) node).activityDimId) &&
                    searchNode.sub_tech.equals(((BasicSmartlinkTreeNode) node).sub_tech)) {
                searchNode.totalAppearances++;
                searchNode.totalAppearancesTime += ((BasicSmartlinkTreeNode) node).activityTime;
            }
        }
    }

    // ---------------------
    // CalcAppearances action class
    // ---------------------
    TreeNode root;

    public CalcAppearances(TreeNode root) {
        this.root = root;
    }

    public void visitNode(TreeNode node) throws InsightException {
        root.traverse(new SearchAppearances(node));
    }
}
