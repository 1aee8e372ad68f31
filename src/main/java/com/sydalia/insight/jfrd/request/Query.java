package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.response.BasicResponseFormater;
import com.sydalia.insight.jfrd.response.PostSortFormater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Base implementation of Query request
 * 
 * 
 */
public class Query {

	/**
	 * Query -from clause
	 */
	protected List fromClause;
	/**
	 * Query -select clause
	 */
	protected List selectClause;
	/**
	 * Query -group by clause
	 */
	protected List groupByClause;
	/**
	 * Query -order by clause
	 */
	protected List orderByClause;
	
	/**
	 * Query post sort
	 */
	protected List postOrderByClause;
	/**
	 * Query -where clause
	 */
	protected List whereClause;
	/**
	 * normlized columns
	 */
	protected List normColumnsList;
	/**
	 * Query -savvy conditions
	 */
	protected List savvyConditionsList;
	
	/**
	 * Query free parameters
	 */
	
	protected HashMap freeParamsMap;
	/**
	 * SmarTune Mode. Once he SmarTuneMode parameter is non empty,
	 * then Query selectColumns will change according to the selected SmartTune mode.
	 * When SmartTuneMode is empty, classic Query will be executed
	 */
	protected String smarTuneMode;
	
	/**
	 * The savvy conditions list is not created here. It stays null until a subclass assigns it, so
	 * every savvy-condition helper below needs it set first.
	 */
	public Query(String smarTuneMode) {
		this.smarTuneMode = smarTuneMode;
		fromClause = new ArrayList();
		selectClause = new ArrayList();
		groupByClause = new ArrayList();
		orderByClause = new ArrayList();
		postOrderByClause = new ArrayList();
		whereClause = new ArrayList();
		normColumnsList = new ArrayList();
		freeParamsMap = new HashMap();
	}

	
	/**
	 * Checks data validity of all query parts (from,select,where,group
	 * by, order by, post order by)
	 * 
	 * @throws InsightException
	 */
	public void checkValidity() throws InsightException {
		if (selectClause != null && selectClause.size() > 0) {
			Iterator it = selectClause.iterator();
			while (it.hasNext()) // check valdity of each column in select
				((Column) it.next()).checkValidity();
		}
		if (fromClause != null && fromClause.size() > 0) {
			Iterator it = fromClause.iterator();
			while (it.hasNext()) // check valdity of each source in from
				((Source) it.next()).checkValidity();
		}
		if (whereClause != null && whereClause.size() > 0) {
			Iterator it = whereClause.iterator();
			while (it.hasNext()) // check valdity of each predicate in where
				((Predicate) it.next()).checkValidity();
		}
		if (groupByClause != null && groupByClause.size() > 0) {
			Iterator it = groupByClause.iterator();
			while (it.hasNext()) // check valdity of each column in group by
				((Column) it.next()).checkValidity();
		}
		if (orderByClause != null && orderByClause.size() > 0) {
			Iterator it = orderByClause.iterator();
			while (it.hasNext()) // check valdity of each column in order by
				((OrderByClause) it.next()).checkValidity();
		}
		if (postOrderByClause != null && postOrderByClause.size() > 0) {
			Iterator it = postOrderByClause.iterator();
			while (it.hasNext()) // check valdity of each column in post order by
				((OrderByClause) it.next()).checkValidity();
		}
		
	}

	/**
	 * Returns query "from" part
	 * 
	 * @return From sources list
	 */
	public List getFromClause() {
		return fromClause;
	}

	/**
	 * Returns query "select" part, including the normalized id columns
	 * 
	 * @return select columns list
	 */
	public List getSelectClause() {
		// This adds each normalized id column to the select clause itself, skipping any column the
		// clause already contains by Column equality. Repeated calls therefore add nothing new.
		if (normColumnsList.size() > 0)
		{
			Iterator it = normColumnsList.iterator();
			while(it.hasNext())
			{
				Column col = (Column) it.next();
				if (!selectClause.contains(col))
					selectClause.add(col);
			}
				
		}
		return selectClause;
	}

	/**
	 * Returns the column names of query "select" part
	 * 
	 * @return select column names list
	 */
	public List getSelectColNames() {
		// This reads the select clause directly, so normalized id columns show up here only after
		// getSelectClause has run at least once.
		List colNames = new ArrayList();
		Iterator it = selectClause.iterator();
		while (it.hasNext()) {
			Column col = (Column) it.next();
			colNames.add(col.getColumn());
		}

		return colNames;
	}

	/**
	 * Returns query "group by " part
	 * 
	 * @return group by columns list
	 */
	public List getGroupClause() {
		return groupByClause;
	}

	/**
	 * Returns query "order by" part
	 * 
	 * @return orderBy columns list
	 */
	public List getOrderClause() {
		return orderByClause;
	}

	
	public List getPostOrderClause() {
		return postOrderByClause;
	}
	
	/**
	 * Returns query "hash table of free params" part
	 * 
	 * @return free parameters map
	 */
	public HashMap getFreeParamsMap() {
		return freeParamsMap;
	}

	public BasicResponseFormater getFormater() {
		// A PostSortFormater is returned only when a post order by exists; otherwise callers get
		// null and must handle it.
		if (getPostOrderClause().size() > 0)
			return new PostSortFormater();
		else
			return null;
	}

	/**
	 * Returns query "where" part
	 * 
	 * @return where columns list
	 */
	public List getWhereClause() {
		return whereClause;
	}

	/**
	 * @param columnName
	 *            Column name to look for in select clause
	 * @return true if columnName found in select clause
	 */
	public boolean existsInSelectClause(String columnName) {
		// This relies on Column equality matching a column built from the name alone.
		return selectClause.contains(new Column(columnName));
	}

	/**
	 * @param columnName
	 *            Column name to look for in where clause
	 * @return true if columnName found in where clause
	 */
	public boolean existsInWhereClause(String columnName) {
		Iterator it = whereClause.iterator();
		while (it.hasNext()) {
			Predicate p = (Predicate) it.next();

			// The requested name is the receiver here, so a predicate with a null column simply
			// doesn't match, but a null columnName throws.
			if (columnName.equals(p.getColumn())) {
				return true;
			}

		}
		return false;
	}

	/**
	 * @param source
	 *            - source name to look for in from clause
	 * @return true of source found in from list
	 */
	public boolean existsInFromList(String source) {
		return sourceIndexInFromList(source) >= 0;
	}

	/**
	 * @param source
	 *            - Source name to search for in "from" list
	 * @return from list index if exists in list otherwise return -1
	 */
	public int sourceIndexInFromList(String source) {
		// This returns the index of the first source whose object equals the name exactly, and -1
		// on an empty from list.
		for (int i = 0; i < fromClause.size(); i++)
			if (((Source) fromClause.get(i)).getObject().equals(source))
				return i;

		return -1;
	}

	public List getSavvyConditionsList() {
		return savvyConditionsList;
	}

	/**
	 * The name-less checks below look at every SavvyConditions entry and stop at the first one
	 * that has conditions of the asked kind.
	 */
	public boolean filterConditionsExist() {
		int i, n = savvyConditionsList.size();
		for (i = 0; i < n; i++) {
			SavvyConditions sc = (SavvyConditions) savvyConditionsList.get(i);

			if (sc.filterConditionsExist())
				return true;
		}
		return false;
	}

	public boolean lookupConditionsExist() {
		int i, n = savvyConditionsList.size();
		for (i = 0; i < n; i++) {
			SavvyConditions sc = (SavvyConditions) savvyConditionsList.get(i);

			if (sc.lookupConditionsExist())
				return true;
		}
		return false;
	}

	/**
	 * The name filter goes through SavvyConditions, which matches by prefix, not by exact name.
	 */
	public boolean filterConditionsExist(String savvyName) {
		int i, n = savvyConditionsList.size();
		for (i = 0; i < n; i++) {
			SavvyConditions sc = (SavvyConditions) savvyConditionsList.get(i);

			if (sc.filterConditionsExist(savvyName))
				return true;
		}
		return false;
	}

	public boolean lookupConditionsExist(String savvyName) {
		int i, n = savvyConditionsList.size();
		for (i = 0; i < n; i++) {
			SavvyConditions sc = (SavvyConditions) savvyConditionsList.get(i);
			if (sc.lookupConditionsExist(savvyName))
				return true;
		}
		return false;
	}

	public boolean treeConditionsExist() {
		int i, n = savvyConditionsList.size();
		for (i = 0; i < n; i++) {
			SavvyConditions sc = (SavvyConditions) savvyConditionsList.get(i);

			if (sc.treeConditionsExist())
				return true;
		}
		return false;
	}

	public boolean treeConditionsExist(String savvyName) {
		int i, n = savvyConditionsList.size();
		for (i = 0; i < n; i++) {
			SavvyConditions sc = (SavvyConditions) savvyConditionsList.get(i);
			if (sc.treeConditionsExist(savvyName))
				return true;
		}
		return false;
	}

	/**
	 * This is true if any entry has at least one filter, lookup or tree condition.
	 */
	public boolean anyConditionsExist() {
		int i, n = savvyConditionsList.size();
		for (i = 0; i < n; i++) {
			SavvyConditions sc = (SavvyConditions) savvyConditionsList.get(i);

			if (sc.filterConditionsExist() || sc.lookupConditionsExist() || sc.treeConditionsExist())
				return true;
		}
		return false;
	}

	public boolean anyConditionsExist(String savvyName) {
		int i, n = savvyConditionsList.size();
		for (i = 0; i < n; i++) {
			SavvyConditions sc = (SavvyConditions) savvyConditionsList.get(i);

			if (sc.filterConditionsExist(savvyName) || sc.lookupConditionsExist(savvyName) || sc.treeConditionsExist(savvyName))
				return true;
		}
		return false;
	}

	/**
	 * Unlike the exists checks, this matches the savvy name exactly. A null tree list is skipped,
	 * and duplicate columns are kept.
	 */
	public List getDrillFields(String savvyName) {
		int i, n1;
		List fields = new ArrayList();

		for (i = 0, n1 = getSavvyConditionsList().size(); i < n1; i++) {
			SavvyConditions conds = (SavvyConditions) getSavvyConditionsList().get(i);

			if (savvyName.equals(conds.getSavvyName())) { // MATCH
				if (conds.getTreeConditions() != null) {
					for (int j = 0, n2 = conds.getTreeConditions().size(); j < n2; j++) {
						SavvyCondition cond = (SavvyCondition) conds.getTreeConditions().get(j);
						fields.add(cond.getPredicate().column);
					}
				}
			}
		}
		return fields;
	}

	public List getLookupFields(String savvyName) {
		int i, n1;
		List fields = new ArrayList();

		for (i = 0, n1 = getSavvyConditionsList().size(); i < n1; i++) {
			SavvyConditions conds = (SavvyConditions) getSavvyConditionsList().get(i);

			if (savvyName.equals(conds.getSavvyName())) { // MATCH
				if (conds.getLookupConditions() != null) {
					for (int j = 0, n2 = conds.getLookupConditions().size(); j < n2; j++) {
						SavvyCondition cond = (SavvyCondition) conds.getLookupConditions().get(j);
						fields.add(cond.getPredicate().column);
					}
				}
			}
		}
		return fields;
	}

	public List getFilterFields(String savvyName) {
		int i, n1;
		List fields = new ArrayList();

		for (i = 0, n1 = getSavvyConditionsList().size(); i < n1; i++) {
			SavvyConditions conds = (SavvyConditions) getSavvyConditionsList().get(i);

			if (savvyName.equals(conds.getSavvyName())) { // MATCH
				if (conds.getFilterConditions() != null) {
					for (int j = 0, n2 = conds.getFilterConditions().size(); j < n2; j++) {
						SavvyCondition cond = (SavvyCondition) conds.getFilterConditions().get(j);
						fields.add(cond.getPredicate().column);
					}
				}
			}
		}
		return fields;
	}

	/**
	 * The fields come in the order drill, filter, lookup. The list from getDrillFields is new, so
	 * appending to it leaves the query unchanged.
	 */
	public List getConditionFields(String savvyName) {
		List fields = getDrillFields(savvyName);

		fields.addAll(getFilterFields(savvyName));
		fields.addAll(getLookupFields(savvyName));
		return fields;
	}
}
