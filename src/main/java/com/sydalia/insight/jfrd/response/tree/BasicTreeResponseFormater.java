/*
 * Runs the tree calculations over the subclass-supplied roots once the base formatter reports
 * error code "0". The roots are hung under a virtual root so ranking can span all trees.
 * Appearance totals, however, are counted inside each root's own tree. Children are then sorted in
 * each tree.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.jfrd.response.BasicResponseFormater;
import com.sydalia.insight.shared.tree.TreeNode;

import java.util.Iterator;
import java.util.List;

public class BasicTreeResponseFormater extends BasicResponseFormater {

	/**
	 * Ranks run from 1 to NUM_OF_RANKS.
	 */
	protected static final int NUM_OF_RANKS = 3;
	protected static final String VIRTUAL_ID = "virtual";// value of virtual
	// root id.

	protected List roots;

	public void format() throws InsightException {

		super.format();
		if (!context.pwResponse.getChild("error").getChildText("code").equals("0")) {
			return;
		}

		// A null or empty roots list leaves the response as the base formatter built it.
		if (roots != null && roots.size() > 0) {
			try {
				Iterator it = roots.iterator();

				// Virtual root for tree calculations..
				BasicSmartlinkTreeNode virtualRoot = new BasicSmartlinkTreeNode();
				virtualRoot.setId(VIRTUAL_ID);
				virtualRoot.subtreeTime = 0;
				virtualRoot.activityTime = 0;
				virtualRoot.totalAppearancesTime = 0;

				// Link real roots tree into one tree
				while (it.hasNext()) {
					TreeNode root = (TreeNode) it.next();
					virtualRoot.addChild(root);
				}

				// Calc total appearances for all nodes
				it = roots.iterator();
				while (it.hasNext()) {
					TreeNode root = (TreeNode) it.next();
					// Each root is searched only against itself, so a repeat of an activity in
					// another root is not counted.
					root.traverse(new CalcAppearances(root));
				}

				// Get the top NUM_OF_RANKS activities
				CalcTopAppearances calc = new CalcTopAppearances(NUM_OF_RANKS);
				virtualRoot.traverse(calc);
				double[] topAppearances = calc.getTopAppearances();
				BasicSmartlinkTreeNode tmp = null;
				for (int i = 0; i < NUM_OF_RANKS; i++) {
					// Zero entries are slots with no top value and assign no rank.
					if (topAppearances[i] > 0) {
						// Mark i+1 rank for activity with total apearances
						// topAppearances[i]
						List found = virtualRoot.findAll(new QueryTopAppearence(topAppearances[i]));
						Iterator foundIt = found.iterator();
						while (foundIt.hasNext()) {
							tmp = (BasicSmartlinkTreeNode) foundIt.next();
							// Don't mark the virtual root
							if (!tmp.getId().equals(VIRTUAL_ID)) {
								tmp.rank = i + 1;
							}
						}
					}
				}

				it = roots.iterator();
				while (it.hasNext()) {
					TreeNode root = (TreeNode) it.next();
					root.traverse(new SortChildren());
				}

			} catch (Exception e) {
				// Any failure, including an InsightException from a visitor, is rewrapped under
				// message 3010132.
				throw new InsightException(new PsiLogMsg("3010132"), e);
			}
		}

	}
}
