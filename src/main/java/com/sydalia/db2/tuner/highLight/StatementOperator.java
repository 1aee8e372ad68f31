/*
 * Models one plan operator: its type, up to two child operator ids parsed from a comma-separated
 * sons list, its execution order, and the predicates and objects attached to it. The predicate and
 * object lists are created on the first add, so each is null until then.
 */
package com.sydalia.db2.tuner.highLight;

import java.util.LinkedList;
import java.util.List;

public class StatementOperator {

	private String m_type;
	private String m_sonsList;
	private int m_sonLeft;
	private int m_sonRight;
	private int m_executionOrder;

	private List<StatementPredicate> m_predicateList;
	private List<StatementObject> m_objectsList;

	public StatementOperator(String type, String sonsList, int executionOrder) {
		m_type = type;
		m_sonsList = sonsList;
		m_executionOrder = executionOrder;
		// For example, "3,7" gives left 3 and right 7, "5" gives left 5 and right 0, and null
		// gives 0 for both. Lists with three or more entries match no case and leave both at 0.
		if (m_sonsList == null) {
			m_sonLeft = 0;
			m_sonRight = 0;
		} else {
			String[] sonsArr = m_sonsList.split(",");
			switch (sonsArr.length) {
			case 0:
				m_sonLeft = 0;
				m_sonRight = 0;
				break;
			case 1:
				m_sonLeft = Integer.parseInt(sonsArr[0]);
				m_sonRight = 0;
				break;
			case 2:
				m_sonLeft = Integer.parseInt(sonsArr[0]);
				m_sonRight = Integer.parseInt(sonsArr[1]);
				break;
			}
		}
		
	}

	public String getSonsList() {
		return m_sonsList;
	}
	
	public int getSonLeft() {
		return m_sonLeft;
	}
	
	public int getSonRight() {
		return m_sonRight;
	}
	
	public int getExecutionOrder() {
		return m_executionOrder;
	}

	public void addPredicate(StatementPredicate predicate) {
		if (m_predicateList == null) {
			m_predicateList = new LinkedList<StatementPredicate>();
		}
		m_predicateList.add(predicate);
	}

	public void addObject(StatementObject object) {
		if (m_objectsList == null) {
			m_objectsList = new LinkedList<StatementObject>();
		}
		m_objectsList.add(object);
	}

	/**
	 * @return the type
	 */
	public final String getType() {
		return m_type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public final void setType(String type) {
		this.m_type = type;
	}

	/**
	 * @return the predicateList
	 */
	public final List<StatementPredicate> getPredicateList() {
		return m_predicateList;
	}

	/**
	 * @return the objectsList
	 */
	public final List<StatementObject> getObjectsList() {
		return m_objectsList;
	}
	
	/**
	 * True once at least one object has been added; getObjectsList returns null while this is
	 * false.
	 */
	public boolean containObjects() {
		return (m_objectsList != null);
	}
	
	/**
	 * True once at least one predicate has been added; getPredicateList returns null while this is
	 * false.
	 */
	public boolean containPredicates() {
		return (m_predicateList != null);
	}

}
