/*
 * Narrows the shared settings to what the non-explain loader reads: the row cap, the object list
 * string it parses into integer pairs, and the time frame whose from and to times bound its query.
 */
package com.sydalia.oracle.tuner.explain.explainBatch.statements;

import com.sydalia.db.shared.RequestTimeFrameParser;
import com.sydalia.oracle.tuner.explain.explainBatch.BatchSetings;

public class NonExplainStatementsParams extends StatementsParams{

		public NonExplainStatementsParams(BatchSetings params) {
			super(params);
		}

		public int getMaxNumberOfStatements(){
			return m_batchParams.getMaxNumberOfStatements();
		}

		public String getObjectsInList() {
			return m_batchParams.getObjectsInList();
		}

		public RequestTimeFrameParser getTimeFrame() {
			return m_batchParams.getTimeFrame();
		}
}
