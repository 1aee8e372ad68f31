/*
 * Reads the what-if statement population from the PW database and writes a finished run back to
 * it. getPopulation and getPopulationCount run bound queries filtered by cluster id, time range
 * and an owner/table list, and getPopulation turns each returned row into a DB2Results. writeToPW
 * records the run, then every candidate object, then each statement's explain outcome followed by
 * the objects in its plan. It commits only at the end and rolls everything back on the first
 * DBLayerException. Every write binds techServices.getUniqueIdentifier() first, tying its rows to
 * one run.
 */
package com.sydalia.db2.tuner.whatif.util;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.tuner.whatIf.ObjectInterface;
import com.sydalia.db.tuner.whatIf.PwServicesInterface;
import com.sydalia.db.tuner.whatIf.ResultsInterface;
import com.sydalia.db.tuner.whatIf.TechnologyServices;
import com.sydalia.db2.tuner.util.TunerLoggerManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class DB2PwServices implements PwServicesInterface {

	/**
	 * Gets the What-If population from the PW database
	 */
	public ArrayList<ResultsInterface> getPopulation(TechnologyServices techServices, Properties generalProps, String indexesOwnersAndTablesList) throws DBLayerException {
		ArrayList<ResultsInterface> results = null; 
		TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_FINE,"In getPopulation");
		RowSet resPopulation = null;
		Object[] popBinds = null;
		
		try {
			popBinds = new Object[6];
			
			// Fill binds for the query
			popBinds[0] = techServices.getUniqueIdentifier();
			// "cluster-id", "from", "to" and "auto-stmt-no" must all be present; a missing key
			// makes toString throw NullPointerException, which the DBLayerException handler does
			// not catch.
			popBinds[1] = generalProps.get("cluster-id").toString();
			popBinds[2] = generalProps.get("from").toString();
			popBinds[3] = generalProps.get("to").toString();
			// The owners-and-tables list is passed as one bind value, not expanded into separate
			// parameters.
			popBinds[4] = indexesOwnersAndTablesList;
			// The number of statements to retrieve
			popBinds[5] = Integer.parseInt(generalProps.get("auto-stmt-no").toString());
			// Execute population query
			resPopulation = techServices.executeStatement("GET_WHAT_IF_POPULATION", null, popBinds, true);
		} catch (DBLayerException dble) {
			TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_WARNING,"Error during getting population from database: " + dble.getMessage().toString(), dble);
			throw dble;
		}
		// A null row set leaves results null, so callers get null rather than an empty list.
		if(resPopulation != null){ 
			// Retrieve all data about the population
			List population = resPopulation.getRows(0);

			results = new ArrayList<ResultsInterface>();
			ResultsInterface stmtResult;
			
			for(int currStmt = 0; currStmt < population.size(); currStmt++) {
				stmtResult = new DB2Results();
				// Row layout is [0] what-if identifier, [1] statement number, [2] hash value as
				// text, [3] cost, [4] statement text, [5] parsing user, [6] in-DB2 value and [7]
				// executions. The hash value must parse as a long, or Long.valueOf throws
				// NumberFormatException.
				Object[] stmtCurrentRow = (Object[])population.get(currStmt);
				((DB2Results)stmtResult).setStatementNo((Long)stmtCurrentRow[1]);
				((DB2Results)stmtResult).setWhatIfIdentifier((String)stmtCurrentRow[0]);
				((DB2Results)stmtResult).setCost((Double)stmtCurrentRow[3]);
				((DB2Results)stmtResult).setExecutions((Double)stmtCurrentRow[7]);
				((DB2Results)stmtResult).setInDB2((Double)stmtCurrentRow[6]);
				((DB2Results)stmtResult).setStatementHV(Long.valueOf((String)stmtCurrentRow[2]));
				((DB2Results)stmtResult).setStatementText((String)stmtCurrentRow[4]);
				((DB2Results)stmtResult).setParsingUser((String)stmtCurrentRow[5]);
				results.add(stmtResult);
			}
		}
		
		TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_INFO,"Finish getPopulation");
		return results;
	}
	
	
	/**
	 * Gets the count of the What-If population from the PW database
	 */
	public RowSet getPopulationCount(TechnologyServices techServices, Properties generalProps, String indexesOwnersAndTablesList) throws DBLayerException {
		TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_FINE,"In getPopulationCount");
		RowSet resPopulationCount = null;
		Object[] popBinds = null;
		
		try {
			// Uses the same filters as getPopulation but without the run identifier and the
			// statement limit, so it binds four values.
			popBinds = new Object[4];
			
			// Fill binds for the query
			popBinds[0] = generalProps.get("cluster-id").toString();
			popBinds[1] = generalProps.get("from").toString();
			popBinds[2] = generalProps.get("to").toString();
			popBinds[3] = indexesOwnersAndTablesList;
			// Execute population query
			resPopulationCount = techServices.executeStatement("GET_WHAT_IF_POPULATION_COUNT", null, popBinds, true);
		} catch (DBLayerException dble) {
			TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_WARNING,"Error during getting population count from database: " + dble.getMessage().toString(), dble);
			throw dble;
		}
		
		TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_INFO,"Finish getPopulationCount");
		// The row set is returned open; closing it is the caller's job.
		return resPopulationCount;
	}
	
	
	private void loadStatemetsObjectsToPW(TechnologyServices techServices, ResultsInterface res) throws DBLayerException {

		RowSet rs=null;
		ArrayList<ObjectInterface> stmtObjects = res.getObjects();
		// Writes one row per object that mergeInformation attached to this statement, keyed by the
		// statement hash value.
		for(int currStmtObj = 0; currStmtObj < stmtObjects.size(); currStmtObj++) {
			try{
					Object[] stmtBinds = new Object[5];
					stmtBinds[0] = techServices.getUniqueIdentifier(); 
					stmtBinds[1] = res.getStatementHV(); 
					stmtBinds[2] = stmtObjects.get(currStmtObj).getSchemaName();
					stmtBinds[3] = stmtObjects.get(currStmtObj).getName();
					stmtBinds[4] = stmtObjects.get(currStmtObj).getType();
					rs = techServices.executeStatement("INSERT_STATEMENT_OBJECTS_TO_PW", null, stmtBinds ,false);
					rs.close();
				}
				catch(DBLayerException dble)
				{
					// No logging here; writeStatementsToPW logs the failure and rethrows it again.
					throw dble;
				}
		}
	}
	
	private void writeWhatifRunToPW(TechnologyServices techServices, Properties generalProps) throws DBLayerException {
		RowSet rs = null;
		try {								// Get total executions in DB2 fot the cluster
			Object[] clusterInDb2Binds = new Object[3];
			clusterInDb2Binds[0] = generalProps.get("cluster-id");
			clusterInDb2Binds[1] = generalProps.get("from");
			clusterInDb2Binds[2] = generalProps.get("to");
			rs = techServices.executeStatement("GET_CLUSTER_TOTAL_IN_DB2_SUM", null, clusterInDb2Binds ,false);
			// Takes the first column of the first row, so the sum query must return at least one
			// row.
			Object[] clustInDB2 = (Object[])rs.getRows(0).get(0);
			
			Object[] stmtBinds = new Object[6];
			stmtBinds[0] = techServices.getUniqueIdentifier();
			stmtBinds[1] = generalProps.get("cluster-id");
			// The run row is stamped with the current client time, not the run start timestamp
			// used for the advice rows.
			stmtBinds[2] = new Timestamp(System.currentTimeMillis());
			stmtBinds[3] = generalProps.get("from");
			stmtBinds[4] = generalProps.get("to");
			stmtBinds[5] = clustInDB2[0];
			// Closed only after clustInDB2[0] has been copied into the binds.
			rs.close();						// Write What If Executions data to the PW database
			rs = techServices.executeStatement("INSERT_WHATIF_EXECUTIONS_TO_PW", null, stmtBinds ,false);
			rs.close();
		}
		catch(DBLayerException dble)
		{
			TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_WARNING,"Error inserting object to PW table", dble);
			throw dble;
		}
	}
	
	private void writeObjectsToPW(TechnologyServices techServices, Hashtable objs, Properties generalProps) throws DBLayerException {
    	RowSet rs = null;
    	// Objects are written in Hashtable enumeration order, one row each with schema, name and
    	// type.
    	Enumeration e = objs.keys();
        while( e.hasMoreElements() ){
        	try{
	        	Integer object_key = (Integer)e.nextElement();
		    	Object[] stmtBinds = new Object[4];
		    	stmtBinds[0] = techServices.getUniqueIdentifier();
		    	stmtBinds[1] = ((ObjectInterface)objs.get(object_key)).getSchemaName();
		    	stmtBinds[2] = ((ObjectInterface)objs.get(object_key)).getName();
		    	stmtBinds[3] = ((ObjectInterface)objs.get(object_key)).getType();
		    	rs = techServices.executeStatement("INSERT_OBJECT_TO_PW", null, stmtBinds ,false);
		    	rs.close();
        	}
			catch(DBLayerException dble) {
				TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_WARNING,"Error inserting object to PW table", dble);
				throw dble;
			}
        }
	}
	
	private void writeStatementsToPW(TechnologyServices techServices, ArrayList<ResultsInterface> results) throws DBLayerException {
    	RowSet rs=null;
		for(int currStmt = 0; currStmt < results.size(); currStmt++) {
			try {
				Object[] stmtBinds = new Object[7];
				ResultsInterface currStmtRes = results.get(currStmt);
				stmtBinds[0] = techServices.getUniqueIdentifier(); 
				stmtBinds[1] = currStmtRes.getStatementHV(); 
				// The cast requires every result to be a DB2Results, as getPopulation builds them.
				stmtBinds[2] = ((DB2Results)currStmtRes).getInDB2();
				stmtBinds[3] = currStmtRes.getExecutions();
				stmtBinds[4] = currStmtRes.getCost();
				stmtBinds[5] = currStmtRes.getEstimatedCost();
				// Holds "EXPLAINED" or the error text that runWhatIf set for this statement.
				stmtBinds[6] = currStmtRes.getErrorMsg();
				rs = techServices.executeStatement("INSERT_STATEMENT_EXPLAIN_TO_PW", null, stmtBinds ,false);
				rs.close();
				// The statement's explain row is written before the rows for its plan objects.
				loadStatemetsObjectsToPW(techServices, currStmtRes);
			}
			catch(DBLayerException dble)
			{
				TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_WARNING,"Error executing INSERT_STATEMENT_OBJECTS_TO_PW", dble);
				throw dble;
			}
		}
	}
	
	public void writeToPW(TechnologyServices techServices, ArrayList<ResultsInterface> explainResults, Hashtable objs, Properties generalProps) throws DBLayerException {
		try{
			// The order is run row, objects, then statements; commitAll runs only after all three
			// succeed.
			writeWhatifRunToPW(techServices, generalProps);
			writeObjectsToPW(techServices, objs, generalProps);
			writeStatementsToPW(techServices, explainResults);
			techServices.getConnMgr().commitAll();
		}
		catch(DBLayerException dble){
			techServices.getConnMgr().rollbackAll();
			throw dble;
		}
	}

}
