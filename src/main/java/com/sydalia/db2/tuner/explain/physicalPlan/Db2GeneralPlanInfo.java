/*
 * Mutable holder for facts about a whole plan: cost, error message, explain time, statement type,
 * optimized text, an availability flag and three int settings. It is filled field by field through
 * setters after the empty constructor, so until a setter runs, references stay null, ints stay 0
 * and the plan reads as unavailable.
 */
package com.sydalia.db2.tuner.explain.physicalPlan;

import com.sydalia.db2.tuner.explain.logicalPlan.Cost;

import java.util.Date;

public class Db2GeneralPlanInfo
{
	private Cost m_cost;
	private String m_errorMessage;
	private Date m_explainTime;
	private String m_statement_type;
	private String m_optimizedText;
	/**
	 * Starts false; setPlanIsAvailable and setPlanIsNotAvailable switch it without taking an
	 * argument.
	 */
	private boolean m_planAvailable = false;
	private int m_sortHeapSize;
	private int m_dbHeapSize;
	private int m_averageApplicationConfiguration;
	
	public Db2GeneralPlanInfo()
	{
		
	}
	
	public Cost getCost()
	{
		return this.m_cost;
	}
	
	public void setCost(Cost cost)
	{
		this.m_cost=cost;
	}
	
	public String getErrorMessage()
	{
		return this.m_errorMessage;
	}
	
	public void setErrorMessage(String message)
	{
		this.m_errorMessage = message;
	}
	public Date getExplainTime()
	{
		return this.m_explainTime;
	}

	public void setExplainTime(Date explainTime)
	{
		this.m_explainTime = explainTime;
	}

	/**
	 * Reads and writes m_statement_type, though the accessor names leave out the word statement.
	 */
	public String getType()
	{
		return m_statement_type;
	}

	public void setType(String statement_type)
	{
		this.m_statement_type = statement_type;
	}
	public String getOptimizedText()
	{
		return this.m_optimizedText;
	}
	public void setOptimizedText(String optimizedText)
	{
		this.m_optimizedText = optimizedText;
	}

	public void setPlanIsAvailable() {
		this.m_planAvailable = true;
	}
	public void setPlanIsNotAvailable() {
		this.m_planAvailable = false;
	}
	public boolean isPlanAvailable() {
		return this.m_planAvailable;
	}

	public int getSortHeapSize() {
		return this.m_sortHeapSize;
	}

	public void setSortHeapSize(int heapSize) {
		this.m_sortHeapSize = heapSize;
	}
	
	public int getDbHeapSize() {
		return this.m_dbHeapSize;
	}

	public void setDbHeapSize(int heapSize) {
		this.m_dbHeapSize = heapSize;
	}
	
    public int getAverageApplicationConfiguration()
    {
    	return this.m_averageApplicationConfiguration;
    }

    public void setAverageApplicationConfiguration(int applicationConfiguration)
    {
    	this.m_averageApplicationConfiguration = applicationConfiguration;
    }
}
