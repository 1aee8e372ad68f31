/*
 * Wraps a Db2Object and exposes its text attributes trimmed, with null passed through unchanged.
 * It also stores a contribution ratio that lives only in this wrapper.
 */
package com.sydalia.db2.tuner.explain.logicalPlan;

import com.sydalia.db2.tuner.explain.physicalPlan.Db2Object;

public class PlanObject 
{	
	/**
	 * Shared with whoever built the wrapper, so setPreFetch changes the same Db2Object they hold.
	 */
	Db2Object m_db2Object;
	

	public PlanObject(Db2Object db2Object)
	{
		m_db2Object = db2Object;
	}
	
	/**
	 * Starts at 0 and is public, so it can be changed directly as well as through
	 * setContributionRatio.
	 */
	public float m_contRatio = 0;
	
	public String getType()
	{
		// Each getter calls the wrapped getter twice, once for the null check and once to trim.
		if (m_db2Object.getType() != null)
			return m_db2Object.getType().trim();
		else
			return null;
	}

	public String getPreFetch()
	{
		if (m_db2Object.getPreFetch() != null)
			return  m_db2Object.getPreFetch().trim();
		else
			return null;
	}
	
	public void setPreFetch(String preFetch)
	{
		m_db2Object.setPreFetch(preFetch);
	}

	public String getSchemaName()
	{
		if (m_db2Object.getSchemaName() != null)
			return m_db2Object.getSchemaName().trim();
		else
			return null;
	}
	
	public String getObjectName()
	{
		if (m_db2Object.getObjectName() != null)
			return m_db2Object.getObjectName().trim();
		else
			return null;
	}
	
	public String getBaseTableName()
	{
		if (m_db2Object.getBaseTableName() != null)
			return m_db2Object.getBaseTableName().trim();
		else
			return null;
	}

	public String getBaseSchemaName()
	{
		if (m_db2Object.getBaseSchemaName() != null)
			return m_db2Object.getBaseSchemaName().trim();
		else
			return null;
	}

	public String getTableSpaceName()
	{
		if (m_db2Object.getTableSpaceName() != null)
			return m_db2Object.getTableSpaceName().trim();
		else
			return null;
	}
	
	public float getContributionRatio()
	{
		return m_contRatio;
	}
	
	public void setContributionRatio(float contRatio)
	{
		m_contRatio = contRatio;
	}

}
