/*
 * One node of a plan tree. Id, type, cost, tree level and execution order are fixed at
 * construction, while the parent id, child ids, child flag, recursive operator and max execution
 * order are set afterwards. The child flag changes only through setHasChild, never through
 * setSonOperatorId.
 */
package com.sydalia.db2.tuner.explain.physicalPlan;

import com.sydalia.db2.tuner.explain.logicalPlan.Cost;

public class Db2Operator
{

	private final int m_id;
	private final String m_type;
	private final Cost m_cost;
	private final int m_treeLevel;
	private final int m_executionOrder;
	private int m_maxExecutionOrder;
	private int m_parentOperatorId;
	private boolean m_hasChild = false;
	private StringBuffer m_sonsList = new StringBuffer();
	/**
	 * Holds -1 until setRecursiveOperator stores a value.
	 */
	private int m_recursiveOperator = -1;
	
	
	public Db2Operator(int operatorId, String operatorType,Cost operatorCost, int treeLevel, int executionOrder,  int maxExecutionOrder )
	{
		m_id = operatorId;
		m_type = operatorType;
		m_cost = operatorCost;
		m_treeLevel = treeLevel;
		m_executionOrder = executionOrder;
		m_maxExecutionOrder = maxExecutionOrder;
		// Starts at 0, so 0 is what a node reports until setParentOperatorId is called.
		m_parentOperatorId = 0;
	}
	
	public void setRecursiveOperator(int rec)
	{
		m_recursiveOperator = rec;
	}
	
	public int getRecursiveOperator()
	{
		return m_recursiveOperator;
	}
	
	public int getId() {
		return m_id;
	}
	
	public String getType() {
		return m_type;
	}
	
	public void setHasChild(boolean state) {
		m_hasChild = state;
	}
	public boolean getHasChild() {
		return m_hasChild;
	}
	
	public Cost getCost() {
			return m_cost;
	}
	
	public int getTreeLevel() {
		return m_treeLevel;
	}
	
	public int getExecutionOrder() {
		return m_executionOrder;
	}
	
	public int getMaxExecutionOrder() {
		return m_maxExecutionOrder;
	}
	public int getParentOperatorId() {
		return m_parentOperatorId;
	}
	public void setParentOperatorId(int parentId) {
		m_parentOperatorId = parentId;
	}
	/**
	 * Adds a comma only when the list already holds an id, so adding 3 then 7 gives "3,7" with no
	 * leading or trailing comma; repeated ids are kept.
	 */
	public void setSonOperatorId(String sonId) {
		if (m_sonsList.length() > 0)
		{
			this.m_sonsList.append(",");
		}
		m_sonsList.append(sonId);
	}
	
	public String getSonsList() {
		return m_sonsList.toString();
	}
	
	public void setMaxExecutionOrder(int executionOrder) {
		m_maxExecutionOrder = executionOrder;
	}
	
}
