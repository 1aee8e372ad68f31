package com.sydalia.ifweb.dataloader.infra.datarepository.datastoreengine;

import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.datarepository.datastoreengine.BatchDbDataStore;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The UpdatableBatchDbDataStore store (redefines the BatchDbDataStore) add configurations for update_sql query and 
 * a cmd_on_sync command list, and implements the update method.
 */
public class UpdatableBatchDbDataStore extends BatchDbDataStore {
	
	/**
	 * Commands executed on the sync() method call.
	 */
	protected String[] syncCmdArray;

	/**
	 * Empty iniator.
	 * @throws DataRepositoryException in case of failure occur inside the <code>Store</code>
	 */	
	public UpdatableBatchDbDataStore() throws DataRepositoryException {
	}

	/**
	 * Initializes the data store to operate according to the specific property list
	 * @param configuration properties to initialize the data store
	 */	
	public void init(Conf configuration) throws Exception {
		super.init(configuration);
		try{
			// A missing cmd-on-sync section leaves syncCmdArray null, so sync() then runs no
			// commands instead of failing init.
			syncCmdArray = configuration.getStringArray("cmd-on-sync", "cmd");
		}
		catch(ConfigurationException ex){
			syncCmdArray = null;
		}
		
	}
		
	/**
	 * Updates record in a BatchDB table using a template update property configured sql.
	 * @param rec data record to be updated in the table.
	 * @return number of affected rows, usually one
	 * @throws DataRepositoryException in case of a <code>DataValidationException</code> exception
	 * or <code>DataLoaderException</code> or <code>Exception</code>
	 */
	public int update(Record rec) throws DataRepositoryException {
		return predefinedQueryExecution(rec, m_updateSQL, true, true, "9010007");
	}
	
	/**
	* Executes a pre-configured user comman and sync method
	* @throws DataRepositoryException
	*/
	public synchronized void sync() throws DataRepositoryException {
		// The base sync runs first, so the configured commands see whatever it has already
		// written.
		super.sync();
		runSyncSql();
	}
	
	/**
	 * executes the configured sync commands 
	 * @throws DataRepositoryException
	 */
	protected void runSyncSql() throws DataRepositoryException {
		Statement stmt=null;
		Connection con = null;
		// With no commands configured, no connection is taken from the pool.
		if( (syncCmdArray == null) || (syncCmdArray.length==0))
				return;
		
		try {
			con =m_cm.getConnection("pw");
			for(int i=0; i<syncCmdArray.length;i++){
				if(syncCmdArray[i] != null && syncCmdArray[i].length()>0){
					stmt = con.createStatement();
					// Each command is wrapped in braces, the JDBC escape form, so a value like
					// "call proc()" reaches the driver as "{call proc()}".
					stmt.execute('{'+syncCmdArray[i]+'}');
				    // Closed inside the loop so that each command gets its own statement; the
				    // finally block only closes the last one if an exception skipped this close.
				    stmt.close();
				}
			}
		} 
		catch (Exception exp) {
			// Any failure, including one partway through the list, stops the remaining commands;
			// those already run are not undone here.
			throw new DataRepositoryException(exp);
		} 
		finally {
			if(stmt!=null){
				try {
					stmt.close();
				} 
				catch (SQLException e) {
					throw new DataRepositoryException(e);
				}
			}
			// The connection always goes back to the pool, even after a failed command.
			if(con!=null){
				m_cm.freeConnection(con);
			}
		}
	}
}
