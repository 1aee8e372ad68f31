/*
 * Loads statements not yet explained that touch a given list of objects. The object list string is
 * parsed into integer pairs and batch-inserted into a temporary table, then a named query runs for
 * the instance and a time frame with the row cap as a bind value. Results fill the inherited hash
 * keyed by statement id, and the transaction is rolled back afterwards whether or not loading
 * succeeded.
 */
package com.sydalia.oracle.tuner.explain.explainBatch.statements;

import com.sydalia.oracle.tuner.explain.explainBatch.StatementLoadDetails;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class NonExplainStatementsLoader extends StatementsLoader {
	private static final String INSERT_TEMP_OBJ_FOR_EXPLAIN = "insert-tmp-objects-for-exp";
	private static final String GET_NON_EXPLAIN_STMT_FOR_OBJ = "get-non-explaind-stmt-for-obj";
	private NonExplainStatementsParams m_params;

	public NonExplainStatementsLoader(	ExplainConnectionManager connectionManager, 
														int instanceId,  NonExplainStatementsParams params) {
		super(connectionManager, instanceId);
		m_params = params;
	}

	protected void prepareInternalList() throws ExplainException {
		m_statementsHash = new Hashtable<Long, StatementLoadDetails>(m_params.getMaxNumberOfStatements());
		try {
			// The objects must be in the temporary table before the query below runs.
			loadTmpObjects(m_params.getObjectsInList());
			
			PreparedStatement fetchStatements = m_connectionManager.getPwPreparedStatement(GET_NON_EXPLAIN_STMT_FOR_OBJ);

			fetchStatements.setInt(1, m_instanceId);
			// Positions 1 and 2 both take the instance id.
			fetchStatements.setInt(2, m_instanceId);
			fetchStatements.setTimestamp(3, m_params.getTimeFrame().getFromTime());
			fetchStatements.setTimestamp(4, m_params.getTimeFrame().getToTime());
			// Here the cap is a bind value rather than setMaxRows, so how many rows come back
			// depends on the query's use of it.
			fetchStatements.setInt(5, m_params.getMaxNumberOfStatements());

			ResultSet results = fetchStatements.executeQuery();
			while (results.next()) {
				m_statementsHash.put(new Long(results.getLong(1)), 
						new StatementLoadDetails(results.getLong(1), results.getLong(3), results.getLong(2), results.getString(4).charAt(0)));
			}
			results.close();
			
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Number of statements to process: " + m_statementsHash.size());

		} catch (Exception sqle) {
			sqle.printStackTrace();
			throw new ExplainException("unable to load statements for objects list", sqle);
		} finally {
			m_connectionManager.closeStatement(GET_NON_EXPLAIN_STMT_FOR_OBJ);
			try {
				// Rollback errors are swallowed so they do not replace an exception already being
				// thrown.
				m_connectionManager.rollbackPw();
			} catch (ExplainException ee){
				
			}
		}
	}
	
	private void loadTmpObjects(String objInList) throws Exception{
		 // Parentheses, commas and spaces are all delimiters, so "(3, 17), (4, 9)" yields tokens
		 // 3, 17, 4, 9, read two at a time.
		 StringTokenizer stk = new StringTokenizer(objInList, "(), ");
		 
		 try{
 			PreparedStatement insertTmpObjStmt = m_connectionManager.getPwPreparedStatement(INSERT_TEMP_OBJ_FOR_EXPLAIN);
 			while (stk.hasMoreTokens()){
 				insertTmpObjStmt.setInt(1, Integer.parseInt(stk.nextToken()));
 				// An odd token count makes nextToken throw and a non-numeric token makes parseInt
 				// throw; both are logged and rethrown.
 				insertTmpObjStmt.setInt(2, Integer.parseInt(stk.nextToken()));
 				insertTmpObjStmt.addBatch();
 			}
 			// All pairs are sent in one batch execution.
 			insertTmpObjStmt.executeBatch();
		 }
		 catch (Exception e) {
			 TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "unable to load objects list into temp table", e);
			 throw e;
		 } finally {
			 m_connectionManager.closeStatement(INSERT_TEMP_OBJ_FOR_EXPLAIN);
		 }
	}
}
