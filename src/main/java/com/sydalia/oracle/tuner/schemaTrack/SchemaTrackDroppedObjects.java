/*
 * Finds objects stored for one instance in the previous snapshot table PS_OROB_OBJECTS_ST_PREV
 * whose ids no longer appear in the production database's dba_objects, records each as deleted in
 * the change log and removes its snapshot rows. executeLogic runs init, which checks the Oracle
 * version, opens a production connection and a "pw" connection, prepares the lookup and delete
 * statements and fixes the sample time. findDroppedObject then walks the two id-ordered lists in a
 * single merge pass, and cleanup always closes the statements and frees both connections. Each
 * dropped object is committed on its own, and the first one found also adds a row to the schema
 * control table.
 */
package com.sydalia.oracle.tuner.schemaTrack;

import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.I3Time;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class SchemaTrackDroppedObjects {
	
	private Logger  stLogger = null;
	private String databaseId;
	private String instanceId;
	private String sid;
	private String host;
	/**
	 * One timestamp string set in init and shared by every change-log row written in this run.
	 */
	private String sampleTime;
	
	/**
	 * pwStdl carries the snapshot reads, deletes and change-log writes; prodStdl only reads
	 * dba_objects.
	 */
	private SchemaTrackDbLayer pwStdl = null;
	private SchemaTrackDbLayer prodStdl = null;
	private SchemaTrackChangeLogTable chngLogTable = null;
	
	/**
	 * Prepared once in init with parameter 1 bound to instanceId; each later use binds only
	 * parameter 2, the object id, relying on JDBC keeping parameter 1 between executions.
	 */
	private PreparedStatement findRelatedIndexes = null;
    private PreparedStatement findRelatedConstraints = null;
    private PreparedStatement deleteDroppedObject = null;
    private PreparedStatement deleteDroppedRelatedIndexes = null;
    private PreparedStatement deleteDroppedRelatedConstraints = null;
    private PreparedStatement deleteDroppedTable = null;
    private PreparedStatement deleteDroppedTableColumns = null;
    
    /**
     * Keeps the schema control insert to one per instance of this class, however many dropped
     * objects are found.
     */
    private boolean foundDroppedObjects = false;

    /** 
	 * Instantiates a new <code>SchemaTrackDroppedObjects</code>.
	 * 
	 */
	
	public SchemaTrackDroppedObjects(String sid, String host, String dbId, 
			String instId, Logger logger) {
		logger.fine("-1", "SchemaTrackDroppedObjects called for sid = " + sid + 
				" host = " + host + " dbId " + dbId + " instId = " + instId, null);
		this.stLogger = logger;
		this.databaseId = dbId;
		this.instanceId = instId;
		this.sid = sid;
		this.host = host;
	}
	
	/**
	 * cleanup runs in finally, so connections are freed even when init returns false or an
	 * exception escapes.
	 */
	public void executeLogic()  {
		try {
			if (!init()) 
				return;
			
			stLogger.fine("-1", "Started", null);
			findDroppedObject();
			stLogger.fine("-1", "Finished", null);
		} finally {
			cleanup();
		}
	}
	
	private void findDroppedObject () {
		Statement prodObjectsStmnt = null;
	    ResultSet prodObjectsStmntRes = null;
	    Statement pwObjectsStmnt = null;
	    ResultSet pwObjectsStmntRes = null;
	        
	    try {	    	
		    // Both queries order by object id, which the merge loop below depends on.
		    prodObjectsStmnt = prodStdl.getConnection().createStatement();
		    prodObjectsStmntRes = prodObjectsStmnt.executeQuery(
		    		"select object_id from dba_objects where object_type in " +
		    		"	('TABLE', 'CLUSTER', 'VIEW', 'MATERIALIZED VIEW', 'SYNONYM', " +
		    		"'SEQUENCE', 'PROCEDURE', 'FUNCTION', 'PACKAGE', 'PACKAGE BODY', " +
		    		"'TRIGGER','TYPE', 'TYPE BODY', 'JAVA SOURCE', 'JAVA CLASS', " +
		    		"'JAVA RESOURCE', 'INDEXTYPE') order by object_id");
    
		    pwObjectsStmnt = pwStdl.getConnection().createStatement();
		    pwObjectsStmntRes = pwObjectsStmnt.executeQuery(
		    		"select OROB_OBJECT_ID, OROB_OBJECT_NAME, OROB_OWNER, OROB_OBJECT_TYPE " +
					"from PS_OROB_OBJECTS_ST_PREV where OROB_PWII_INSTANCE_ID = " + instanceId + " " +
					"order by OROB_OBJECT_ID");

		    // fetchProduction false means the current production row was not consumed and must be
		    // compared again with the next snapshot id; prodHasMoreRows false means production is
		    // exhausted.
		    boolean prodHasMoreRows = true;
		    boolean fetchProduction = true;
		    while(pwObjectsStmntRes.next()) {
		    	long pwObjectId = pwObjectsStmntRes.getLong(1);		    	
		    	
		    	// Example with production ids 1,3,5 and snapshot ids 1,2,5,7: 1 matches; 3 > 2
		    	// marks 2 dropped and keeps 3; 3 < 5 is skipped and 5 matches; for 7 production
		    	// runs out, so 7 is dropped.
		    	COMPARE_PROD: if (prodHasMoreRows) {
		    		// Cleared first, so only a match or a larger production id restores it;
		    		// running out of production rows leaves it false.
		    		prodHasMoreRows = false;
			    	while (true) {
			    		// A production id smaller than the snapshot id is a production object
			    		// absent from the snapshot; the loop skips it and fetches the next one.
			    		if (!fetchProduction || prodObjectsStmntRes.next()) {
			    			long prodObjectId = prodObjectsStmntRes.getLong(1);
			    			fetchProduction = true;
			    			if (prodObjectId == pwObjectId) {
			    				prodHasMoreRows = true;
			    				break COMPARE_PROD;
			    			} else if (prodObjectId > pwObjectId) {		   		    		
			    				handleDroppedObject(pwObjectsStmntRes);
			    				fetchProduction = false;
			    				prodHasMoreRows = true;
			    				break COMPARE_PROD;
			    			}
			    		} else {
			    			// no rows left in production
			    			break COMPARE_PROD;
			    		}
			    	}
			    }
			    
		    	// Once production is exhausted this stays false, so every remaining snapshot row
		    	// is treated as dropped without further production reads.
		    	if (!prodHasMoreRows) {
		    		// need detect the object as dropped
		    		handleDroppedObject(pwObjectsStmntRes);
		    	}
		    }
	    } catch (SQLException sqle) {
            stLogger.log(Level.FINE, "5001017", "Schema Track failed to detect dropped objects.", null, sqle);             
            throw new PssInspectRunTimeException("Failed to detect dropped objects. " +
                    "Error message: " + sqle.getMessage(), sqle);
        } finally {
	    	// Each resource is closed in its own try, so a failed close does not skip the others.
	    	try {if (prodObjectsStmntRes != null) prodObjectsStmntRes.close();} catch (Exception e) {}
	    	prodObjectsStmntRes = null;
	    	    
	    	try {if (prodObjectsStmnt != null) prodObjectsStmnt.close();} catch (Exception e) {	}
	    	prodObjectsStmnt = null;
	    	    
	    	try {if (pwObjectsStmntRes != null) pwObjectsStmntRes.close();} catch (Exception e) {}
	    	pwObjectsStmntRes = null;
	    	    
	    	try {if (pwObjectsStmnt != null) pwObjectsStmnt.close();} catch (Exception e) {	}
	    	pwObjectsStmnt = null;	    	
	    }
	}
	
	private void handleDroppedObject (ResultSet pwObjects) throws SQLException {
	   	// Reads the current snapshot row in the column order of the snapshot query.
	   	long objectId = pwObjects.getLong(1);
	   	String objectName = pwObjects.getString(2);
	   	String objectOwner = pwObjects.getString(3);
	   	String objectType = pwObjects.getString(4);
	    
	   	stLogger.fine("-1", "Found dropped " + objectType.toLowerCase() + " "
	   			+ objectOwner + "." + objectName, null);
	    
	   	// A table's index and constraint entries are written, and its related snapshot rows
	   	// deleted, before its own change-log row and in the same transaction.
	   	if (objectType.equals("TABLE")) {
	   		handleDroppedTable(objectId, objectName, objectOwner);
	   	}
	    
	   	chngLogTable.insertObjectToCahngeLogTable("deleted", sampleTime, objectType, 
	   			objectOwner, objectName, null, null, null, null, "", 
	   			objectOwner, objectName);
	   	chngLogTable.executeBatch();
	   
	   	pwStdl.setIntegerBindVar(deleteDroppedObject, 2, objectId + "");
	   	pwStdl.executeUpdate("PS_OROB_OBJECTS_ST_PREV", deleteDroppedObject);
	    
	   	// Commits the change-log rows and all snapshot deletes for this object together; an
	   	// exception before here leaves them for freeConnection in cleanup to roll back.
	   	pwStdl.commit();
	    
	   	// Only the first dropped object in a run adds the schema control row.
	   	if (!foundDroppedObjects) {
	   		chngLogTable.insertToSchemaControlTable();
	   		pwStdl.commit();
	   		foundDroppedObjects = true;
	   	}
	}
	
	private void handleDroppedTable(long tabObjId, String tabName, String tabOwner) 
			throws SQLException {
	   	pwStdl.setIntegerBindVar(findRelatedIndexes, 2, tabObjId + "");
	   	ResultSet indexes = findRelatedIndexes.executeQuery();
	   	boolean foundIndexes = false;
	    
	   	while (indexes.next()) {
	   		foundIndexes = true;
	   		// Index rows take the owner from column 2, the name from column 1 and the column list
	   		// from column 3.
	   		chngLogTable.insertObjectToCahngeLogTable("deleted", sampleTime, "INDEX", 
	   				indexes.getString(2), indexes.getString(1), null, null, null, 
	   				null, indexes.getString(3), tabOwner, tabName);
	   	}
	   	indexes.close();
	    
	   	pwStdl.setIntegerBindVar(findRelatedConstraints, 2, tabObjId + "");
	   	ResultSet constraints = findRelatedConstraints.executeQuery();
	   	boolean foundConstraints = false;
	    
	   	while (constraints.next()) {
	   		foundConstraints = true;
	   		chngLogTable.insertObjectToCahngeLogTable("deleted", sampleTime, "CONSTRAINT", 
	   				tabOwner, constraints.getString(1), null, null, null, null, "", tabOwner, tabName);
	   	}
	   	constraints.close();
	    
	   	// Related index and constraint rows are deleted only when the lookups found some, while
	   	// the column and table deletes always run.
	   	if (foundIndexes) {
	   		pwStdl.setIntegerBindVar(deleteDroppedRelatedIndexes, 2, tabObjId + "");
	   		pwStdl.executeUpdate("PS_ORIN_INDEXES_ST_PREV", deleteDroppedRelatedIndexes);
	   	}
	    
	   	if (foundConstraints) {
	   		pwStdl.setIntegerBindVar(deleteDroppedRelatedConstraints, 2, tabObjId + "");
	   		pwStdl.executeUpdate("PS_ORCN_CONSTRAINTS_ST_PREV", deleteDroppedRelatedConstraints);
	   	}
	    
	   	pwStdl.setIntegerBindVar(deleteDroppedTableColumns, 2, tabObjId + "");
	   	pwStdl.executeUpdate("PS_ORTC_TAB_COLUMNS_ST_PREV", deleteDroppedTableColumns);
	    
	   	pwStdl.setIntegerBindVar(deleteDroppedTable, 2, tabObjId+"");
	   	pwStdl.executeUpdate("PS_ORAT_ALL_TABLES_ST_PREV", deleteDroppedTable);
	}
	
	/**
	 * Returns false to skip the check; otherwise leaves both connections open and every statement
	 * prepared with the instance id bound.
	 */
	private boolean init() {
		GlobalParams globalParams = GlobalParamsMgr.getParams(host, sid);
		
		int oracleVersion = 0;
		try {
			// A missing or non-numeric value also raises NumberFormatException, leaving 0, which
			// the check below treats as too old.
			oracleVersion = Integer.parseInt(globalParams.getParam("connection.version"));
		} catch (NumberFormatException nfe) {
			stLogger.severe("5001000", "Oracle DB version did not found.", null);
		}
		
		// For example "102" continues, while "81" or an unreadable value returns here before any
		// connection is opened.
		if (oracleVersion < 90) {
			stLogger.fine("oracle version is " + oracleVersion + 
					", no need for dropped objects check.");
			return false;
		}
		
		// The production pool is named sid-host; it is opened before the 9.0 check, so on that
		// early return cleanup still frees it.
		prodStdl = new SchemaTrackDbLayer(sid + "-" + host, stLogger);
		// String comparison on three-character values: "091" is less than "092" and stops here,
		// while "092" goes on.
		if (oracleVersion == 90 && globalParams.getParam("oracle-version-vvr").compareTo("092") < 0) {
			return false;
		}
		
		pwStdl = new SchemaTrackDbLayer("pw", stLogger);
		
		chngLogTable = new SchemaTrackChangeLogTable(pwStdl, instanceId, databaseId, stLogger);
		
		try {
			findRelatedIndexes = pwStdl.prepareStatement("select ORIN_INDEX_NAME, ORIN_INDEX_OWNER, ORIN_COLUMN_LIST " +
					"from PS_ORIN_INDEXES_ST_PREV where ORIN_PWII_INSTANCE_ID = ? and ORIN_INDEXED_OBJECT_ID = ? ");
			pwStdl.setIntegerBindVar(findRelatedIndexes, 1, instanceId);
 
			findRelatedConstraints = pwStdl.prepareStatement("select ORCN_CONSTRAINT_NAME " +
					"from PS_ORCN_CONSTRAINTS_ST_PREV where ORCN_PWII_INSTANCE_ID = ? and ORCN_TAB_OBJECT_ID = ? ");
			pwStdl.setIntegerBindVar(findRelatedConstraints, 1, instanceId);

			deleteDroppedObject = pwStdl.prepareStatement("delete from PS_OROB_OBJECTS_ST_PREV " +
					"where OROB_PWII_INSTANCE_ID = ? and OROB_OBJECT_ID = ?");
			pwStdl.setIntegerBindVar(deleteDroppedObject, 1, instanceId);
			
			deleteDroppedRelatedIndexes = pwStdl.prepareStatement("delete from PS_ORIN_INDEXES_ST_PREV " +
					"where ORIN_PWII_INSTANCE_ID = ? and ORIN_INDEXED_OBJECT_ID = ? ");
			pwStdl.setIntegerBindVar(deleteDroppedRelatedIndexes, 1, instanceId);
			
 			deleteDroppedRelatedConstraints = pwStdl.prepareStatement("delete from PS_ORCN_CONSTRAINTS_ST_PREV " +
					"where ORCN_PWII_INSTANCE_ID = ? and ORCN_TAB_OBJECT_ID = ? ");
			pwStdl.setIntegerBindVar(deleteDroppedRelatedConstraints, 1, instanceId);
			
 			deleteDroppedTable = pwStdl.prepareStatement("delete from PS_ORAT_ALL_TABLES_ST_PREV " +
					"where ORAT_PWII_INSTANCE_ID = ? and ORAT_OBJECT_ID = ?");
			pwStdl.setIntegerBindVar(deleteDroppedTable, 1, instanceId);
			
 			deleteDroppedTableColumns = pwStdl.prepareStatement("delete from PS_ORTC_TAB_COLUMNS_ST_PREV " +
					"where ORTC_PWII_INSTANCE_ID = ? and ORTC_OBJECT_ID = ?");
			pwStdl.setIntegerBindVar(deleteDroppedTableColumns, 1, instanceId);
		} catch (SQLException sqle) {
            stLogger.log(Level.FINE, "5001018", "Schema Track failed to prepare statements.", null, sqle);             
            throw new PssInspectRunTimeException("Failed to prepare statements. " +
                    "Error message: " + sqle.getMessage(), sqle);
        }
		
		// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, the form Timestamp.valueOf reads
		// back.
		this.sampleTime = new Timestamp(I3Time.getTime()).toString();
		
		return true;
	}
	
	/**
	 * Closes the statements, then frees the pw connection, rolling back anything uncommitted, and
	 * then the production one, swallowing each error so every step runs.
	 */
	private void cleanup() {
		try{if (findRelatedIndexes != null)findRelatedIndexes.close();}catch(Exception e){}			
		try{if (findRelatedConstraints != null) 
			findRelatedConstraints.close();}catch(Exception e){}	    
		try{if (deleteDroppedObject != null) deleteDroppedObject.close();}catch(Exception e){}		    
		try{if (deleteDroppedRelatedIndexes != null) 
			deleteDroppedRelatedIndexes.close();}catch(Exception e){}		    
		try{if (deleteDroppedRelatedConstraints != null) 
			deleteDroppedRelatedConstraints.close();}catch(Exception e){}		    
		try{if (deleteDroppedTable != null) deleteDroppedTable.close();}catch(Exception e){}		    
		try{if (deleteDroppedTableColumns != null) 
			deleteDroppedTableColumns.close();}catch(Exception e){}		    
		try{if (pwStdl != null) pwStdl.freeConnection();}catch(Exception e){}
		try{if (prodStdl != null) prodStdl.freeConnection();}catch(Exception e){}
	}
	
	/**
	 * Runs the check once with fixed arguments and the main logger.
	 */
	public static void main(String[] args) {
		Logger standAloneLogger = PssOracleFpLoggers.mainLogger;
		SchemaTrackDroppedObjects tst = new SchemaTrackDroppedObjects(
				"ora1010", "dbhost.example", "ora1010(dbhost.example)", "1023", standAloneLogger);
		tst.executeLogic();
	}	
}
