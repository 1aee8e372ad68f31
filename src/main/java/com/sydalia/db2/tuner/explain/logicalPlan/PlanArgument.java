/*
 * Holds the Db2Argument given at construction and returns that same reference.
 */
package com.sydalia.db2.tuner.explain.logicalPlan;

import com.sydalia.db2.tuner.explain.physicalPlan.Db2Argument;

public class PlanArgument {
	
	private Db2Argument m_db2Argument;
	
	public PlanArgument(Db2Argument db2Argument)
	{
		m_db2Argument = db2Argument;
	}
	
	public Db2Argument getDb2Argument()
	{
		return m_db2Argument; 
	}
}
