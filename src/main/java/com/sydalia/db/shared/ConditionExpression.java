/*
 * Groups ConditionEntity and nested ConditionExpression objects under one joining operator,
 * forming a condition tree. getSqlString walks the tree recursively, resolving each entity's
 * column through the DictionaryInterface and wrapping every level in parentheses. The two list
 * methods flatten the tree depth-first, one into entity names and the other into entity objects.
 */
package com.sydalia.db.shared;

import java.util.ArrayList;
import java.util.Iterator;

public final class ConditionExpression {
	private final ArrayList condList=new ArrayList(0);
	private final String operator; 
	private final boolean navCondition;
	
	public ConditionExpression(final ArrayList condObjectsList,final String condObjectsOperator,final boolean condObjectsNav) {
		condList.addAll(condObjectsList);
		operator=condObjectsOperator;
		navCondition=condObjectsNav;
		validateExpression();
	}
	
	public ArrayList getCondsList() {
		return condList;
	}
	
	public String getOperator() {
		return operator;
	}
	
	public boolean isNavCondition() {
		return navCondition;
	}
	
	public String toString() {
		return "{ condList=" + condList + ",operator=" + operator + ",navCondition=" + navCondition + " }";
	}
	
	/**
	 * An empty list gives " ( 1 = 1 ) ". A single child is wrapped with no operator. Several
	 * children are joined by the operator appended verbatim with no spaces added, so any spacing
	 * must come from the operator string. Elements of any other type add nothing.
	 */
	public String getSqlString(boolean doCheck,short conditionCheckType,DictionaryInterface dictI,String dbmsType) {
		StringBuffer sqlString=new StringBuffer();
		// parentheses
		sqlString.append(" ( ");
		// handle content according to queryCondition size
		if (condList.size() == 0) { 
			sqlString.append("1 = 1");
		} else if (condList.size() == 1 && condList.get(0) instanceof ConditionExpression) {
			sqlString.append(((ConditionExpression)condList.get(0)).getSqlString(doCheck,conditionCheckType,dictI,dbmsType));
		} else if (condList.size() == 1) {
			ConditionEntity condEntity=(ConditionEntity)condList.get(0);
			// getColumn must return a column for every entity name, since
			// ConditionEntity.getSqlString dereferences it.
			ColumnInterface colI=dictI.getColumn(condEntity.getName());
			sqlString.append(condEntity.getSqlString(doCheck,conditionCheckType,colI,dbmsType));
		} else {
			// more than 1 condEntity
			Object condObject=null;
			ColumnInterface colI=null;
			// E.g. two entities with the operator " AND " give " ( ( ... ) AND ( ... ) ) ", where
			// the outer parentheses come from this level.
			for (int i=0 ; i<condList.size() ; i++) {
				condObject=condList.get(i);
				// check instanceof
				if (condObject instanceof ConditionEntity) {
					colI=dictI.getColumn(((ConditionEntity)condObject).getName());
					sqlString.append(((ConditionEntity)condObject).getSqlString(doCheck,conditionCheckType,colI,dbmsType));
					if (i < condList.size() - 1) {
						sqlString.append(operator);
					}
				} else if (condObject instanceof ConditionExpression) {
					sqlString.append(((ConditionExpression)condObject).getSqlString(doCheck,conditionCheckType,dictI,dbmsType));
					if (i < condList.size() - 1) {
						sqlString.append(operator);
					}
				}
			}
		}
		// closing parentheses
		sqlString.append(" ) ");
		return sqlString.toString();
	}
	
	/**
	 * Names come in depth-first order with duplicates kept, e.g. (a, (b, a)) gives [a, b, a].
	 */
	public ArrayList getConditionsNamesList() {
		ArrayList resultList=new ArrayList();
		Object condObject;
		// condsList
		Iterator condsItr=this.getCondsList().iterator();
		if (condsItr != null) {
			while (condsItr.hasNext()) {
				condObject=condsItr.next();
				// check for subconditions
				if (condObject instanceof ConditionEntity) {
					// simple condition
					resultList.add(((ConditionEntity)condObject).getName());
				} else if (condObject instanceof ConditionExpression) {
					// add subconditions names to the parent list
					resultList.addAll(((ConditionExpression)condObject).getConditionsNamesList());
				}
			}
		}
		return resultList;
	}
	
	/**
	 * Same traversal, but it collects the entity objects themselves; nested expressions contribute
	 * only their leaves.
	 */
	public ArrayList getConditionsList() {
		ArrayList resultList=new ArrayList();
		Object condObject;
		// condsList
		Iterator condsItr=this.getCondsList().iterator();
		if (condsItr != null) {
			while (condsItr.hasNext()) {
				condObject=condsItr.next();
				// check for subconditions
				if (condObject instanceof ConditionEntity) {
					// simple condition
					resultList.add(((ConditionEntity)condObject));
				} else if (condObject instanceof ConditionExpression) {
					// add subconditions to the parent list
					resultList.addAll(((ConditionExpression)condObject).getConditionsList());
				}
			}
		}
		return resultList;
	}
	
	private void validateExpression() {
	}

}
