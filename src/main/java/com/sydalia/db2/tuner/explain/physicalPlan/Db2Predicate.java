/*
 * Unchangeable record of one predicate: id, how and when it is applied, filter factor, text and
 * relop type, all set once in the constructor and read back through getters.
 */
package com.sydalia.db2.tuner.explain.physicalPlan;

public class Db2Predicate
{
	private final int m_id;
	private final String m_howApplied;
	private final String m_whenEvaluated;
	/**
	 * Stored as a float, so a caller holding a double must narrow it before passing it in.
	 */
	private final float m_filterFactor;
	private final String m_text;
	private final String m_relopType;

	public Db2Predicate(int predicateId, String howApplied, String whenAvaluated, float filterFactor, String text, String relopType)
	{
		this.m_id = predicateId;
		this.m_howApplied = howApplied;
		this.m_whenEvaluated = whenAvaluated;
		this.m_filterFactor = filterFactor;
		this.m_text = text;
		this.m_relopType = relopType;
	}
	
	public int getId()
	{
		return this.m_id;
	}
	
	public String getHowApplied()
	{
		return this.m_howApplied;
	}
	
	public String getWhenEvaluated()
	{
		return this.m_whenEvaluated;
	}
	
	public float getFilterFactor()
	{
		return this.m_filterFactor;
	}
	
	public String getText()
	{
		return this.m_text;
	}

	public String getRelopType() { return this.m_relopType; }
}
