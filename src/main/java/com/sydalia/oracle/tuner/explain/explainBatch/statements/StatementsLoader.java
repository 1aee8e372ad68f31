/*
 * Base for loaders that fill a hash of statement details keyed by statement id, filled on demand
 * by the subclass's prepareInternalList. Both public getters run the fill on first use and return
 * fresh list copies, so callers can change those lists without touching the hash.
 */
package com.sydalia.oracle.tuner.explain.explainBatch.statements;

import com.sydalia.oracle.tuner.explain.explainBatch.StatementLoadDetails;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class StatementsLoader {
	protected final ExplainConnectionManager m_connectionManager;
	protected Hashtable<Long, StatementLoadDetails> m_statementsHash = null;
	protected int m_instanceId;
	
	protected StatementsLoader(ExplainConnectionManager connectionManager, int instanceId){
		m_connectionManager = connectionManager;
		m_instanceId = instanceId;
	}
	
	public final List<StatementLoadDetails> getStatements() throws ExplainException {
		// Both subclasses assign the hash before querying, so after a failed fill a later call
		// skips the fill and returns whatever was stored.
		if (m_statementsHash == null){
			prepareInternalList();
		}
		
		return new ArrayList<StatementLoadDetails>(m_statementsHash.values());
	}
	
	public final List<Long> getStatementsIds() throws ExplainException {
		if (m_statementsHash == null){
			prepareInternalList();
		}
		
		return new ArrayList<Long>(m_statementsHash.keySet());
	}

	/**
	 * responsible for fill the m_statementsHash.
	 * @throws ExplainException 
	 */
	protected abstract void prepareInternalList() throws ExplainException;
}
