/*
 * Immutable holder for one statement picked for explaining: its id, plan id, plan hash and a
 * one-character plan type. The single-argument constructor sets plan id and hash to zero and type
 * to 'E', and isOldFasion reports true whenever plan id is zero.
 */
package com.sydalia.oracle.tuner.explain.explainBatch;

public class StatementLoadDetails{
	private final long m_statementId;
	private final long m_planId;
	private final long m_planHash;
	private final char m_planType;

	public StatementLoadDetails(long statementId, long planId, long planHash, char planType){
		m_statementId = statementId;
		m_planId = planId;
		m_planHash = planHash;
		m_planType = planType;
	}
	
	public StatementLoadDetails(long statementId){
		m_statementId = statementId;
		m_planId = 0;
		m_planHash = 0;
		m_planType = 'E';
	}
	
	public boolean isOldFasion(){
		return (m_planId == 0);
	}
	
	public Long getPlanHash(){
		return new Long(m_planHash);
	}
	
	public Long getPlanId(){
		return new Long(m_planId);
	}

	public char getPlanType() {
		return m_planType;
	}

	public long getStatementId() {
		return m_statementId;
	}
}
