package com.sydalia.oracle.tuner.recommend;

/**
 * the answer that is returned from {@link StatementAnalyzerIfc}
 * 
 *
 */
public abstract class StatementAnalyzeAnswer implements Comparable<StatementAnalyzeAnswer>{

	/**
	 * Plan hash value this answer refers to. Subclasses define the ordering through Comparable.
	 */
	private int m_planId;

	/**
	 * ctor
	 * 
	 * @param planId
	 *            plan hash value of this answer
	 */
	public StatementAnalyzeAnswer(int planId) {
		super();
		m_planId = planId;
	}

	/**
	 * @return the planId
	 */
	public int getPlanId() {
		return m_planId;
	}

	/**
	 * @param planId
	 *            the planId to set
	 */
	public void setPlanId(int planId) {
		this.m_planId = planId;
	}

}
