/*
 * Exposes the three settings values the batch loader reads, the row cap, days to look back and
 * days before a statement is explained again, each passed straight through from the wrapped
 * settings.
 */
package com.sydalia.oracle.tuner.explain.explainBatch.statements;

import com.sydalia.oracle.tuner.explain.explainBatch.BatchSetings;

public class BatchStatementsParams extends StatementsParams{

		public BatchStatementsParams(BatchSetings batchParams) {
			super(batchParams);
		}

		public int getMaxNumberOfStatements(){
			return m_batchParams.getMaxNumberOfStatements();
		}
		
		public int getPreviousDaysForBatch(){
			return m_batchParams.getPreviousDaysForBatch();
		}
		public int getNumberOfDaysBeforeReExplain() {
			return m_batchParams.getNumberOfDaysBeforeReExplain();
	    }
}
