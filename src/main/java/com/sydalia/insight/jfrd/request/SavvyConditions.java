/*
 * Groups the filter, tree and lookup conditions of one service, each held as an optional list of
 * SavvyCondition. Query scans a list of these to answer whether conditions of a kind exist and to
 * collect their predicate columns; a null list and an empty list both count as no conditions.
 */
package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;

import java.util.Iterator;
import java.util.List;

public class SavvyConditions {
	public String savvyName; // Service, on which the conditions are applied

	public List filterCondition = null; // SavvyCondition
	public List treeCondition = null; // SavvyCondition
	public List lookupCondition = null; // SavvyCondition
	
	/**
	 * Validates each condition in all three lists, which clamps negative service ids to zero.
	 */
	public void checkValidity() throws InsightException {
		if (filterCondition != null) {
			Iterator it = filterCondition.iterator();
			while (it.hasNext())
				((SavvyCondition) it.next()).checkValidity();
		}

		if (treeCondition != null) {
			Iterator it = treeCondition.iterator();
			while (it.hasNext())
				((SavvyCondition) it.next()).checkValidity();
		}

		if (lookupCondition != null) {
			Iterator it = lookupCondition.iterator();
			while (it.hasNext())
				((SavvyCondition) it.next()).checkValidity();
		}
	}
	
	public String getSavvyName() {
		return savvyName;
	}

	public List getFilterConditions() {
		return filterCondition;
	}

	public List getTreeConditions() {
		return treeCondition;
	}

	public List getLookupConditions() {
		return lookupCondition;
	}

	public boolean filterConditionsExist() {
		return filterCondition != null && filterCondition.size() > 0;
	}

	public boolean lookupConditionsExist() {
		return lookupCondition != null && lookupCondition.size() > 0;
	}

	public boolean filterConditionsExist(String savvyName) {
		// Matching is by prefix, not equality: a stored name ORA_1 matches the argument ORA.
		if (this.savvyName.startsWith(savvyName))
			return filterConditionsExist();
		return false;
	}

	public boolean lookupConditionsExist(String savvyName) {
		if (this.savvyName.startsWith(savvyName))
			return lookupConditionsExist();
		return false;
	}

	public boolean treeConditionsExist() {
		return treeCondition != null && treeCondition.size() > 0;
	}

	public boolean treeConditionsExist(String savvyName) {
		if (this.savvyName.startsWith(savvyName))
			return treeConditionsExist();
		return false;
	}

	/**
	 * Compares by savvy name only, against another SavvyConditions or directly against a String,
	 * so a list of these can be searched with a plain name.
	 */
	public boolean equals(Object o) {
		if (o == null)
			return false;

		if (o instanceof SavvyConditions)
			return getSavvyName().equals(((SavvyConditions) o).getSavvyName());
		if (o instanceof String)
			return getSavvyName().equals(o);

		return false;
	}
}
