/*
 * Base for the params views; holds the shared settings object that subclasses read from.
 */
package com.sydalia.oracle.tuner.explain.explainBatch.statements;

import com.sydalia.oracle.tuner.explain.explainBatch.BatchSetings;

public abstract class StatementsParams {
	protected BatchSetings m_batchParams;
	
	public StatementsParams(BatchSetings batchParams){
		m_batchParams = batchParams;
	}
}
