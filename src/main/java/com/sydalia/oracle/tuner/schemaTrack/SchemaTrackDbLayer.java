/*
 * Wraps one pooled JDBC connection, taken by pool name in the constructor with auto-commit off, so
 * every write stays in one transaction until commit, rollback or freeConnection. Every helper
 * except the bind-variable setters catches SQLException, logs it at FINE with a message code and
 * rethrows it as PssInspectRunTimeException, so callers do not handle checked exceptions. A caller
 * prepares a statement, binds values, runs updates or batches, commits, and calls freeConnection
 * last, which rolls back anything not committed before returning the connection to the pool.
 * Oracle version strings are read on first request and cached.
 */
package com.sydalia.oracle.tuner.schemaTrack;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/** 
 * Class SchemaTrackDbLayer is class for encapsulate all functionality 
 * access database, like prepare statement, execute and so on. 
 */

public final class SchemaTrackDbLayer {

	/**
	 * Assigned once in the constructor; shared by every helper, so all statements made here take
	 * part in the same transaction.
	 */
	private final Connection conn;
	private final String poolName;
	/**
	 * Used on every failure path, including the constructor's catch, so it must not be null.
	 */
	private Logger stLogger = null;

	/**
	 * Instantiates a newly created <code>SchemaTrackDbLayer</code>
	 * take one connection from Pool.
	 * 
	 */

	public SchemaTrackDbLayer(String poolName, Logger myLogger) {
		this.poolName = poolName;
		this.stLogger = myLogger;
		try {
			ConnectionManager cm = ConnectionManager.getInstance();
			conn = cm.getConnection(poolName);
			// With auto-commit off nothing is persisted until commit(); freeConnection discards
			// whatever is still pending.
			conn.setAutoCommit(false);
		} catch (Exception e) {
			// Gives back a connection that was borrowed before the failure, rolled back, before
			// the error is rethrown.
			freeConnection();
			stLogger.log(Level.FINE, "5001019", "Failed to get connection for pool %s.", 
	 		        new Object[] {poolName}, e);         
			throw new PssInspectRunTimeException("Failed to get connection for pool " + poolName + ". Error message: " + e.getMessage(), e);
		}
	}

	/**
	 * Return connection from pool.
	 */
	
	public Connection getConnection() {
		return conn;  
	}
	
	/**
	 * Both are filled by one getInstanceVersion call, so the first request for either also caches
	 * the other.
	 */
	private String oracleVersion = null;
	private String oracleFullVersion = null;

	/**
	 * Get version of Oracle.
	 */
	
	private void getInstanceVersion() {
		// The short version comes from JDBC metadata and the full version from v$instance; any
		// failure in either step is wrapped and rethrown.
		try {
			int mj = getConnection().getMetaData().getDatabaseMajorVersion();
			int mn = getConnection().getMetaData().getDatabaseMinorVersion();
			String rt;
			
			// Pads the major number to two digits before appending the minor one: major 9, minor 2
			// gives "09" + "2" = "092"; major 10, minor 2 gives "102".
			if (mj < 10)
				rt = "0" + mj;
			else
				rt = String.valueOf(mj);

			rt = rt + mn;
			oracleVersion = rt;

			Statement getVersionStmt = conn.createStatement();
			ResultSet rs = getVersionStmt.executeQuery("select version from v$instance");

			// If v$instance returns no row, oracleFullVersion stays null and the next
			// getFullInstanceVersion call queries again.
			if (rs.next())
				oracleFullVersion = rs.getString(1);
			rs.close();
			getVersionStmt.close();
		} catch (Exception e) {
			stLogger.log(Level.FINE, "5001020", "Failed to get oracle version.", null, e);
			throw new PssInspectRunTimeException("Failed to get oracle version. Error message: " + e.getMessage(), e);
		}
	}


	/**
	 * Return oracle version as major and minor digits, like 092 or 102.
	 */
	public String getDatabaseVersion() {
		if (oracleVersion == null)
			getInstanceVersion();
		return oracleVersion;
	}

	/**
	 * Return full oracle version, like 10.2.0.1.0.
	 */
	public String getFullInstanceVersion() {
		if (oracleFullVersion == null)
			getInstanceVersion();
		return oracleFullVersion;
	}

	/**
	 * Get pool name regarding connection taken from.
	 */
	public String getPoolName() {
		return poolName;
	}

	/**
	 * Rollback all not comited work and free connection back to the pool.
	 */
	public void freeConnection() {
		try {
			if (conn != null) {
				// Rolls back before returning the connection, so uncommitted work is not left on a
				// connection the pool hands out again.
				conn.rollback();
				ConnectionManager cm = ConnectionManager.getInstance();
				cm.freeConnection(conn);
			}
		} catch (SQLException e) {
			// When the rollback fails, still tries to return the connection, ignoring any error
			// from that, then reports the rollback failure.
			try {
				ConnectionManager cm = ConnectionManager.getInstance();
				cm.freeConnection(conn);
			} catch (Exception ex) {}
			stLogger.log(Level.FINE, "5001021", "Failed to rollback changes.", null, e);
			throw new PssInspectRunTimeException("Failed to rollback changes. Error message: " + e.getMessage(), e);
		} catch (ConnectionPoolException e) {
			// Reached when the rollback succeeded but the pool refused the connection.
			stLogger.log(Level.FINE, "5001022", "Failed to free connection.", null, e);
			throw new PssInspectRunTimeException("Failed to free connection. Error message: " + e.getMessage(), e);
		}
	}

	/**
	 * Commit all changes in the current transaction.
	 */
	public void commit() {
		try {
			conn.commit();
		} catch (SQLException e) {
			stLogger.log(Level.FINE, "5001023", "Failed to commit changes.", null, e);
			throw new PssInspectRunTimeException("Failed to commit changes. Error message: " + e.getMessage(), e);
		}
	}

	/**
	 * Rollback all changes in the current transaction.
	 */
	public void rollback() {
		try {
			conn.rollback();
		} catch (SQLException e) {
			stLogger.log(Level.FINE, "5001021", "Failed to rollback changes.", null, e);
			throw new PssInspectRunTimeException("Failed to rollback changes. Error message: " + e.getMessage(), e);
		}
	}

	/**
	 * Prepare statement. Instead of Connection.prepaerStatement for encapsulation to catch exceptions.
	 */
	public PreparedStatement prepareStatement(String stmtText) {
		PreparedStatement pStmt = null;
		try {
			// The returned statement is owned by the caller, who closes it with closeStatement.
			pStmt = conn.prepareStatement(stmtText);
		} catch (SQLException e) {
			stLogger.log(Level.FINE, "5001024", "Failed to prepare statement: %s.", new Object[] {stmtText}, e);
			if (pStmt != null){ 	            
				try {		                    	
					pStmt.close();                        
					pStmt = null;
				} catch (SQLException sqle) {
				}	                                  
			}          
			throw new PssInspectRunTimeException("Failed to prepare statement. Error message: " + e.getMessage(), e);
		}    
		return pStmt;
	}

	/**
	 * Close prepared statement.
	 */
	public void closeStatement(PreparedStatement ps) {
		try {
			if (ps != null)
				ps.close();
		} catch (SQLException sqle) {
			stLogger.log(Level.FINE, "5001025", "Failed to close prepared statement.", null, sqle);
			throw new PssInspectRunTimeException("Failed to close prepared statement. " +
					"Error message: " + sqle.getMessage(), sqle);
		}
	}


	/**
	 * Add batch for inserts to table.
	 */
	public void addBatchToInserts(String tabName, PreparedStatement pIsrt) {
		try {
			pIsrt.addBatch();
		} catch (SQLException e) {
			stLogger.log(Level.FINE, "5001026", "Failed to add batch for inserts to table %s.", new Object[] {tabName}, e);
			throw new PssInspectRunTimeException("Failed to add batch for inserts to table " + tabName + ". Error message: " + e.getMessage(), e);
		}
	}


	/**
	 *  Execute all batch for inserts to table.
	 */
	public boolean executeBatchForInserts(boolean isInserted, String tabName, PreparedStatement pIsrt) {
		try {
			// Runs the batch only when isInserted is true; in every path that does not throw, the
			// method returns false whether or not the batch ran.
			if (isInserted)	pIsrt.executeBatch(); 				
			return false;
		} catch (SQLException e) {
			stLogger.log(Level.FINE, "5001027", "Failed to execute batch for inserts to table %s.", new Object[] {tabName}, e);
			throw new PssInspectRunTimeException("Failed to execute batch for inserts to table " + tabName + ". Error message: " + e.getMessage(), e);
		}
	}
	
	/**
	 *  Clear batch for inserts.
	 */
	public boolean clearBatchForInserts(String tabName, PreparedStatement pIsrt) {
		try {
			pIsrt.clearBatch();
			return false;
		} catch (SQLException e) {
			stLogger.log(Level.FINE, "5001028", "Failed to clear batch for inserts to table %s.", new Object[] {tabName}, e);
			throw new PssInspectRunTimeException("Failed to clear batch for inserts to table " + tabName + ". Error message: " + e.getMessage(), e);
		}        
	}

	/**
	 *  Perform executeUpdate on PreparedStatement. To log error if will happened.
	 */
	public int executeUpdate(String tabName, PreparedStatement pIsrt) {
		int ret;
		try {
			// Row count reported by the driver for this single execution.
			ret=pIsrt.executeUpdate();
		} catch (SQLException e) {
			stLogger.log(Level.FINE, "5001029", "Failed to execute update for inserts to table %s.", new Object[] {tabName}, e);
			throw new PssInspectRunTimeException("Failed to execute update for table " + tabName + ". Error message: " + e.getMessage(), e);
		}
		return ret;
	}


	/**
	 * Set string value to PreparedStatement.
	 */
	public void setStringBindVar(PreparedStatement pStmt, int pos, String value) throws SQLException {
		// A null value becomes a SQL NULL of the matching type; unlike the other helpers, these
		// setters let SQLException propagate unwrapped.
		if (value==null) pStmt.setNull(pos, java.sql.Types.VARCHAR);
		else pStmt.setString(pos, value);
	}

	/**
	 * Set integer value to PreparedStatement.
	 */
	public void setIntegerBindVar(PreparedStatement pStmt, int pos, String value) throws SQLException {
		// The number arrives as text: "1023" binds 1023L, while text Long.parseLong cannot read
		// throws NumberFormatException.
		if (value==null) pStmt.setNull(pos, java.sql.Types.INTEGER);
		else pStmt.setLong(pos, Long.parseLong(value));
	}

	/**
	 * Set Float value to PreparedStatement.
	 */
	public void setFloatBindVar(PreparedStatement pStmt, int pos, String value) throws SQLException {
		if (value==null) pStmt.setNull(pos, java.sql.Types.DOUBLE);
		else pStmt.setDouble(pos, Double.parseDouble(value));
	}	

	/**
	 * Set Date value to PreparedStatement.
	 */
	public void setDateBindVar(PreparedStatement pStmt, int pos, String value) throws SQLException {
		// Timestamp.valueOf accepts only yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
		// IllegalArgumentException for anything else.
		if (value==null) pStmt.setNull(pos, java.sql.Types.TIMESTAMP);
		else pStmt.setTimestamp(pos, Timestamp.valueOf(value));
	}	

}
