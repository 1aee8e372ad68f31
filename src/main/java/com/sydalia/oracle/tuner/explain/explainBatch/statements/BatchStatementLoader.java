/*
 * Loads the statements to explain for one instance by running a named query through the connection
 * manager, capped at the configured maximum row count. Before that fetch it works out how many
 * past days to scan: the configured value, or when that is zero, the value read by a last-run
 * query, falling back to one day. Rows fill the inherited hash keyed by statement id, which the
 * base class getters then copy out.
 */
package com.sydalia.oracle.tuner.explain.explainBatch.statements;

import com.sydalia.oracle.tuner.explain.explainBatch.StatementLoadDetails;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public final class BatchStatementLoader extends StatementsLoader {
	private static final String GET_BATCH_STATEMENTS_IDS = "get-batch-statements-ids";
	private static final String GET_BATCH_STATEMENTS_IDS_TEST = "get-batch-statements-ids-test";
	private static final String GET_LAST_BATCH_RAN = "get-last-batch-ran";
	
	/**
	 * Day window used when neither the settings nor the last-run query give a non-zero value.
	 */
	private static final int DEFAULT_PERIOD = 1;
	private final BatchStatementsParams m_params;

	public BatchStatementLoader(	ExplainConnectionManager connectionManager, 
											int instanceId,  BatchStatementsParams params) {
		super(connectionManager, instanceId);
		m_params = params;
	}

	protected void prepareInternalList() throws ExplainException {
		// Initial capacity matches the row cap that setMaxRows applies below.
		m_statementsHash = new Hashtable<Long, StatementLoadDetails>(m_params.getMaxNumberOfStatements());
		int previousDaysForBatch = getPreviousDaysForBatch();

		try {
			PreparedStatement fetchStatements = m_connectionManager
			.getPwPreparedStatement(GET_BATCH_STATEMENTS_IDS);

			// The driver returns at most this many rows, so the hash never holds more than the
			// configured maximum.
			fetchStatements.setMaxRows(m_params.getMaxNumberOfStatements());
			fetchStatements.setInt(1, m_instanceId);
			fetchStatements.setInt(2, previousDaysForBatch);
			fetchStatements.setInt(3, m_params.getNumberOfDaysBeforeReExplain());

			ResultSet results = fetchStatements.executeQuery();
			while (results.next()) {
				// Column 1 is the statement id, column 3 becomes plan id and column 2 plan hash;
				// only the first character of column 4 is kept as plan type, so a null or empty
				// value there makes this line throw.
				m_statementsHash.put(new Long(results.getLong(1)), 
						new StatementLoadDetails(results.getLong(1), results.getLong(3), results.getLong(2), results.getString(4).charAt(0)));
			}
			results.close();
			
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Number of statements to process: " + m_statementsHash.size());

		} catch (SQLException sqle) {
			throw new ExplainException("unable to get statements ids!!!", sqle);
		} finally {
			// Closing happens whether the fetch succeeds or fails.
			m_connectionManager.closeStatement(GET_BATCH_STATEMENTS_IDS);
		}
	}
	
	private int getPreviousDaysForBatch() {
		
		int previousDaysForBatch = m_params.getPreviousDaysForBatch();
		
		// Zero in the settings means the window is read from the database instead.
		if (previousDaysForBatch == 0) {
			try {	
				PreparedStatement lastBatchRan = m_connectionManager.getPwPreparedStatement(GET_LAST_BATCH_RAN);
				lastBatchRan.setMaxRows(m_params.getMaxNumberOfStatements());
				lastBatchRan.setInt(1, m_instanceId);
				ResultSet results = lastBatchRan.executeQuery();
				// If several rows come back the last one wins; no rows leaves the value at zero.
				while (results.next()) {
					previousDaysForBatch = results.getInt(1);
				}
				results.close();
				
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Batch will go over the last < " + previousDaysForBatch + " > days.");
			} catch (SQLException sqle){
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "unable to get the last time that the batch ran!!!", sqle);
			} catch (ExplainException e) {
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "unable to get the last time that the batch ran!!!\nPlease check that statements.xml file is update.", e);
			} finally {
				m_connectionManager.closeStatement(GET_LAST_BATCH_RAN);
			}
			
			// Covers no rows, a stored zero or a failed query; for example settings 0 and an empty
			// result give a one-day window.
			if (previousDaysForBatch == 0){
				previousDaysForBatch = DEFAULT_PERIOD;
			} 
			
		} 
		
		return previousDaysForBatch; 
	}

}
