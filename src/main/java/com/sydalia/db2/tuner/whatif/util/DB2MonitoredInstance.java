/*
 * Drives a what-if explain pass on the monitored DB2 instance through three calls made in order.
 * preWhatIf disables leftover virtual indexes when a check query returns rows, then inserts every
 * INDEX candidate as advice rows. runWhatIf handles one statement at a time: it switches explain
 * mode on, sets the schema to the statement's parsing user, runs the statement, restores mode and
 * schema, reads back the explain rows and merges them into that statement's result. postWhatIf
 * then deletes the new virtual indexes. The same candidate Hashtable, keyed by Integer hash codes,
 * is shared by all three calls.
 */
package com.sydalia.db2.tuner.whatif.util;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db.tuner.whatIf.MonitoredInstanceInterface;
import com.sydalia.db.tuner.whatIf.ObjectInterface;
import com.sydalia.db.tuner.whatIf.ResultsInterface;
import com.sydalia.db.tuner.whatIf.TechnologyServices;
import com.sydalia.db2.tuner.util.TunerLoggerManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class DB2MonitoredInstance implements MonitoredInstanceInterface{

	public String preWhatIf(TechnologyServices techServices, Hashtable objs) throws DBLayerException{
		RowSet rs = null;
		try{
			// Disable virtual indexes left over from earlier runs, if there are any
			rs = techServices.executeStatement("CHECK_IF_VIRTUAL_INDEXES_EXISTS", null, null ,true);
			// Any row in the first result set means old virtual indexes exist and must be disabled
			// before new ones are inserted.
			if (rs.getRows(0).size() > 0)
			{
				rs.close();
				rs = techServices.executeStatement("AVOID_USING_OLD_INDEXES", null, null ,true);
				rs.close();
			}
		}
		catch(DBLayerException dble)
		{
			TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_WARNING,"Failed to check if old virtual indexes exists and disable it",dble);
			throw dble;
		}
		// Reached only after the check succeeded, so a failed check stops the run before any
		// candidate is inserted.
		createObjects(techServices, objs);
		return null;
	}
		
	private String createObjects(TechnologyServices techServices, Hashtable objs) throws DBLayerException {
        Enumeration e = objs.keys();
        while( e.hasMoreElements() ){ 		        	
        	// Keys must be Integers; Hashtable enumeration order is unspecified, so candidates are
        	// inserted in no fixed order.
        	Integer object_key = (Integer)e.nextElement();
        	try {
				// Get the object
		    	ObjectInterface obj = (ObjectInterface)objs.get(object_key);
		    	// Only INDEX objects are inserted; objects of any other type, such as MVIEW, are
		    	// skipped without a log entry.
		    	if(obj.getType().equals("INDEX")){
					// Every candidate is bound with the same run start timestamp from
					// techServices.
					RowSet rs = techServices.executeStatement("INSERT_INDEX_ADVISE_V8", null, obj.getBinds(techServices.getStartTimestamp()) ,true);
					TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_INFO,"Create index: " + obj.generateCreateStmt());
					rs.close();					
				}
			} catch (DBLayerException dble) {
				// The first failing insert is logged and rethrown, which stops the loop; inserts
				// made before it are not undone here.
				TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_WARNING,"Cannot create index: " + "" + ((ObjectInterface)objs.get(object_key)).generateCreateStmt(), dble);
				throw dble;
			}
        }
		
		return null;
	}
	
	public ArrayList<ResultsInterface> runWhatIf(TechnologyServices techServices, ArrayList<ResultsInterface> results, Hashtable objs) throws Exception {		
		RowSet rs = null;		
		TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_INFO,"The number of statements is - " + String.valueOf(results.size()));

		try{
			// Each statement goes through the full cycle of mode on, explain, mode off and result
			// fetch before the next one starts.
			for (int currRes = 0; currRes < results.size(); currRes++){
				// Set operation mode to evaluation mode
				try{
					rs = techServices.executeStatement("SET_WHAT_IF_EXPLAIN_MODE_ON", null, null ,true);
					rs.close();
				} catch (DBLayerException dble){
					TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_WARNING,"Error setting evaluation mode", dble);
					throw dble;
				}
				
				TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_INFO,"Parsing user: " + results.get(currRes).getParsingUser());
				TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_INFO,"Explaining Statement: " + results.get(currRes).getStatementText());
				
				// Set statement's parsing user and explain the statement's execution - 
				Object[] stmtBinds = new Object[1];
				stmtBinds[0] = results.get(currRes).getParsingUser();
				try{
										
					rs = techServices.executeStatement("SET_CURRENT_SCHEMA", null, stmtBinds ,true);
					rs.close();
					// The statement text is wrapped by the batch factory with an empty name and
					// type 0, then run through the connection manager while explain mode and the
					// parsing user's schema are active.
					SQLStatement stmt = techServices.getSqlBatchFactory().createStatement("",results.get(currRes).getStatementText(),(short)0, "instance");
					rs = stmt.execute(techServices.getConnMgr(),null,null,true);
					rs.close();
					// The message field doubles as status, holding "EXPLAINED" on success or the
					// exception text on failure. A failing statement does not stop the loop,
					// unlike a failing mode or schema switch.
					results.get(currRes).setErrorMsg("EXPLAINED");
					
				} catch (DBLayerException dble){
					results.get(currRes).setErrorMsg(dble.getMessage().toString());
				}
				
				List explainedStmts = null;
				try{
					// Return to default parsing user and set evaluation mode to off
					rs = techServices.executeStatement("SET_WHAT_IF_EXPLAIN_MODE_OFF", null, null ,true);
					rs.close();
					rs = techServices.executeStatement("SET_DEFAULT_CURRENT_SCHEMA", null, null ,true);
					rs.close();
				} catch (DBLayerException dble){
					TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_WARNING,"Error setting parsing user and explain mode",dble);
					throw dble;
				}
				// Get explain results back to tuner instance
				try{
					// Retrieve explained statemets information
					rs = techServices.executeStatement("GET_WHAT_IF_RESULTS", null, null ,true);
					// Rows are read into a list before mergeInformation, and the row set is closed
					// only after the merge.
					explainedStmts = rs.getRows(0);
				} catch (DBLayerException dble){
					TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_WARNING,"Error getting explain results from monitored instance",dble);						
					throw dble;
				}
				
				// Update results with results back from monitored instance- update 'explain data' and 'objects list'
				mergeInformation(explainedStmts, results.get(currRes), objs);
				rs.close();
			}
		} 
		catch(Exception e)
		{
			TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_WARNING,"Error accured during 'runWhatIf' method", e);
			throw e;
		}
		finally
		{
			// Repeats the restore so the session leaves explain mode and the parsing user's schema
			// even after an exception. An exception thrown here replaces any exception already
			// propagating.
			try{
				rs = techServices.executeStatement("SET_WHAT_IF_EXPLAIN_MODE_OFF", null, null ,true);
		    	rs.close();
		    	rs = techServices.executeStatement("SET_DEFAULT_CURRENT_SCHEMA", null, null ,true);
		    	rs.close();
			}	
			catch(DBLayerException dble2){
				TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_WARNING,"Error setting parsing user and explain mode",dble2);
				throw dble2;
			}
		}
		return results;
	}
	
	private void mergeInformation(List explainInfo, ResultsInterface stmtResult, Hashtable objs){
		for(int currExplain = 0; currExplain < explainInfo.size(); currExplain++) {
			// Row layout is [0] explain time, [1] estimated cost, and [2] to [4] the parts that
			// identify the object in the plan.
			Object[] explainCurrentRow = (Object[])explainInfo.get(currExplain);
			// Get the object which appear in the statement's access plan
			String objectInentifier = (String)explainCurrentRow[2] + (String)explainCurrentRow[3] + (String)explainCurrentRow[4];
			// The concatenation's String.hashCode, autoboxed to Integer, must equal the key under
			// which the candidate was stored; plan objects that are not candidates are only
			// logged.
			ObjectInterface obj = (ObjectInterface)objs.get(objectInentifier.hashCode());
			if(obj != null)
				stmtResult.addObject(obj);
			else
				TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_FINE,"Objects with identifier " + objectInentifier + " is not part of what if objects.");
			// Update result with the information returned from monitored instance
			stmtResult.setEstimatedCost((Double)explainCurrentRow[1]);
			stmtResult.setExplainTime((Timestamp)explainCurrentRow[0]);
		}
	}

	public void postWhatIf(TechnologyServices techServices, Hashtable objs) throws DBLayerException {
		try{
			// Runs once after all statements, removing the candidates inserted by preWhatIf; a
			// failure is logged and rethrown.
			RowSet rs = techServices.executeStatement("DELETE_NEW_VIRTUAL_INDEXES", null, null ,true);
			rs.close();
		}
		catch(DBLayerException dble)
		{
			TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_WARNING,"Error deleting new indexes (where use_index=Y)",dble);
			throw dble;
		}
	}
}
