/*
 * Hands out integer values for a named resource, by default "table:column", from ranges reserved
 * in a database table that maps resource names to next free values. getSequence keeps calling
 * oneShot, which serves a value from the resource's in-memory SequenceSettings. When that range is
 * used up, oneShot reserves the next range with an update conditioned on the stored value, and
 * reads the stored value or inserts a new row when that update matches nothing. Per-resource
 * settings are kept in a map and created lazily from the manager's defaults. The pool and the SQL
 * must be set, by init or the four-argument constructor, before any value is requested.
 */
package com.sydalia.api.dataloader.infra.datarepository;

import com.sydalia.api.dataloader.utilities.LoggerContextInterface;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The SequenceMgr class is responsible for getting the next sequence value for
 * a given resource, typically a table and column.
 *
 * Sequence values are handled using ranges. A range is reserved in the sequence
 * table of the database and kept in memory; values are handed out from it until
 * it runs out, and then the next range is requested. If a range cannot be
 * reserved, the manager fails after a number of retries.
 */

public class SequenceMgr implements Configurable {

	/**
	 * Number of oneShot attempts getSequence makes before giving up; an attempt that only reads
	 * the stored value still uses one.
	 */
	int NUMBER_OF_RETRIES = 20;

	/**
	 * Replaced by setPool, which rejects a name the connection manager does not define.
	 */
	String POOL_NAME = "pw";

	/**
	 * The three SQL texts stay null until initSQLCommands builds them from the configured table
	 * and column names.
	 */
	private String updateCommand = null;

	private String selectCommand = null;

	private String insertCommand = null;

	ConnectionManager cm;

	/**
	 * Holds one resource's range: m_nextValue is the next value to hand out and m_allocated is the
	 * exclusive end of the reserved range, both stepping by m_incrementBy, which may be negative.
	 */
	private class SequenceSettings
	{
		private int m_allocationRange = 1;
		private int m_initialValue = 1;
		private int m_incrementBy = 1;
		private int m_nextValue = 0;
		private int m_allocated = 0;
		/**
		 * Last stored value this manager has seen for the resource, used as the old value in the
		 * conditional update.
		 */
		private int m_estimatedDBNextValue = 0;
		
		public SequenceSettings()
		{
			// Copies the manager's defaults at creation, so setDefaultSettings only affects
			// resources first seen afterwards.
			m_allocationRange = m_defaultAllocationRange;
			m_incrementBy = m_defaultIncrementBy;
			m_initialValue = m_defaultInitialValue;
		}
		
		public int getAllocationRange() {
			return m_allocationRange;
		}
		public void setAllocationRange(int allocationRange) {
			m_allocationRange = allocationRange;
		}
		public int getIncrementBy() {
			return m_incrementBy;
		}
		public void setIncrementBy(int incrementBy) {
			m_incrementBy = incrementBy;
		}
		public int getInitialValue() {
			return m_initialValue;
		}
		public void setInitialValue(int initialValue) {
			m_initialValue = initialValue;
		}
		
		/**
		 * Returns the current value and steps by the increment, or returns 0 when the range is
		 * used up; callers treat 0 as no value.
		 */
		public synchronized int getNextValue()
		{
			if(isNextValueAvailable())
			{
				int currentValue = m_nextValue;
				m_nextValue += m_incrementBy;
				return currentValue;
			}
			return 0;
		}
		/**
		 * The caller hands out startingValue itself, so the range continues one step later; with
		 * range 10, increment 1 and start 11, values 12 to 20 follow and 21 is the exclusive end.
		 */
		public synchronized void setNextRange(int startingValue)
		{
			m_nextValue = startingValue + m_incrementBy;
			m_allocated = startingValue + (m_incrementBy * m_allocationRange);
		}
		
		public boolean isNextValueAvailable()
		{	
			int direction = getDirection();	
			// Multiplying by the direction lets one comparison serve descending sequences: with
			// increment -1, next -5 and end -10, 5 < 10 holds.
			return (direction * m_nextValue) < (direction * m_allocated);
		}
		
		public int getEstimatedDBNextValue()
		{
			int direction = getDirection();
			// Uses the stored estimate while the in-memory position has not passed it; otherwise
			// it guesses the next value plus one increment.
			if((direction * m_nextValue) <= (direction * m_estimatedDBNextValue))
				return m_estimatedDBNextValue;
			
			return m_nextValue + m_incrementBy;
		}
		
		public void setEstimatedDBNextValue(int estimatedNextValue)
		{
			m_estimatedDBNextValue = estimatedNextValue;
		}
		
		/**
		 * An increment of zero makes this divide by zero and throw ArithmeticException, which is
		 * not caught where oneShot calls isNextValueAvailable.
		 */
		private int  getDirection()
		{
			// 1 for ascending sequences, -1 for descending ones
			return (m_incrementBy) / Math.abs(m_incrementBy);			
		}
	}

	/**
	 * Keyed by resource name; entries are created only in the synchronized getSequenceSettings, so
	 * two threads never create two entries for one name.
	 */
	private Map<String, SequenceSettings> sequencesSettings = new HashMap<String, SequenceSettings>();

	int m_defaultAllocationRange = 1;
	int m_defaultInitialValue = 1;
	int m_defaultIncrementBy = 1;
	
	public SequenceMgr()
	throws DataRepositoryException 
	{
		try 
		{
			// Only fetches the connection manager; the pool and the SQL still have to be set
			// before use.
			cm = ConnectionManager.getInstance();
		}
		catch (ConnectionPoolException ex)
		{
			cm = null;
			throw new DataRepositoryException(ex);
		}
	}

	public SequenceMgr( String poolName,
			String seqTable,
			String nextFreeSeqCol,
			String resourceNameCol )
	throws DataRepositoryException 
	{
		this();
		setPool(poolName);
		initSQLCommands( nextFreeSeqCol,  seqTable, resourceNameCol );
	}

	public void init(Conf configuration) throws Exception 
	{
		String poolName = configuration.getString("pool");
		setPool(poolName);
		
		String seqTable = configuration.getString("seq-table");
		String nextFreeSeqCol = configuration.getString("next-free-seq-col");
		String resourceNameCol = configuration.getString("resource-name-col");

		initSQLCommands(nextFreeSeqCol, seqTable, resourceNameCol);
		
		// Configured longs are cast to int, so values beyond int range wrap.
		int allocationRange =(int) configuration.getLong("allocation-range", 1);
		int incrementBy = (int)configuration.getLong("increment", 1);
		int initialValue = (int)configuration.getLong("initial-value", 1);
		
		setDefaultSettings(allocationRange, incrementBy, initialValue);
	}

	public final int getSequence(String table, String column)
	throws DataRepositoryException 
	{
		return getSequence(getResourceName(table, column ));
	}

	/**
	 * Any result of zero or below counts as a failed attempt, so only positive values are
	 * returned; a descending sequence that reaches zero ends in the exception below.
	 */
	public final int getSequence(String resourceName)
	throws DataRepositoryException 
	{
		int tries = 0;
		int freeSeq = 0;
		do {
			freeSeq = oneShot(resourceName);
			tries++;
		} while (freeSeq <= 0 && tries < NUMBER_OF_RETRIES);

		if (freeSeq <= 0) {
			StringBuffer sb = new StringBuffer();
			sb.append("SequenceManager: failed to allocate sequence for ");
			sb.append(resourceName);
			sb.append(" after ");
			sb.append(NUMBER_OF_RETRIES);
			sb.append(" retries. Either the database is down, the sequence ");
			sb.append("is out of bound or the connection pool is not ");
			sb.append("defined correctly.");

			throw new DataRepositoryException(sb.toString());
		}
		return freeSeq;
	}

	public void setPool( String poolName )
	throws DataRepositoryException
	{
		POOL_NAME = poolName;	
		if (!cm.isPoolDefined(POOL_NAME)) 
		{
			throw new DataRepositoryException( "SequenceMgr: pool " + POOL_NAME + " does not exist");
		}
	}
	
	public void setDefaultSettings(int allocationRange, int incrementBy, int initialValue)
	{
		m_defaultAllocationRange = allocationRange;
		m_defaultIncrementBy = incrementBy;
		m_defaultInitialValue = initialValue;
	}
	
	/**
	 * Creates the resource's settings from the defaults if absent; table and column form the same
	 * key that getSequence(table, column) uses.
	 */
	public void setAllocationRange( String table, String column, int allocationRange )
	{
		SequenceSettings sequenceSettings = getSequenceSettings(table, column);
		sequenceSettings.setAllocationRange(allocationRange);
	}
	
	public void setIncrementBy( String table, String column, int incrementBy )
	{
		SequenceSettings sequenceSettings = getSequenceSettings(table, column);
		sequenceSettings.setIncrementBy(incrementBy);
	}
	
	public void setInitialValue( String table, String column, int initialValue )
	{
		SequenceSettings sequenceSettings = getSequenceSettings(table, column);
		sequenceSettings.setInitialValue(initialValue);
	}
	
	private final int oneShot(String resourceName) 
	{
		int freeSeq = 0;

		SequenceSettings currSequence = getSequenceSettings(resourceName);

		// Served from memory, without touching the database, while the reserved range lasts.
		if(currSequence.isNextValueAvailable())
			return currSequence.getNextValue();
		
		Connection con = null;
		PreparedStatement upstmt = null;
		PreparedStatement ipstmt = null;
		PreparedStatement spstmt = null;
		ResultSet rs = null;
		int effected = 0;
		try {
			con = cm.getConnection(POOL_NAME);
			freeSeq = currSequence.getEstimatedDBNextValue();

			upstmt = con.prepareStatement(updateCommand);
						
			// Reserves allocationRange values by moving the stored next value forward; because the
			// update is conditioned on the old value, only one of several updaters that saw the
			// same stored value matches a row.
			upstmt.setInt(1, freeSeq + currSequence.getAllocationRange() * currSequence.getIncrementBy());
			upstmt.setString(2, resourceName);
			upstmt.setInt(3, freeSeq);

			effected = upstmt.executeUpdate();
			if( effected == 0 ) 
			{	// the estimate did not match: either the stored value
				// differs or the record does not exist yet

				spstmt = con.prepareStatement(selectCommand);
				spstmt.setString(1, resourceName);
				rs = spstmt.executeQuery();
				if( rs.next() ) {
					freeSeq = rs.getInt(1);
					// effected stays 0 here, so this attempt returns 0 and the retry uses the
					// value just read; for example, with stored 11 and a guess of 12 the update
					// misses, 11 is recorded, and the next attempt moves 11 to 21 and returns 11.
					currSequence.setEstimatedDBNextValue(freeSeq);
				}
				else 
				{
					// no record for this resource yet, create it
					// and take the first range
					ipstmt = con.prepareStatement(insertCommand);
					ipstmt.setString(1, resourceName);
					// The stored next free value is the end of the first range, for example 1 + 10
					// * 1 = 11 with initial value 1, range 10 and increment 1.
					ipstmt.setInt(2, currSequence.getInitialValue() + (currSequence.getAllocationRange() * currSequence.getIncrementBy()));

					effected = ipstmt.executeUpdate();
					freeSeq = currSequence.getInitialValue();
					currSequence.setNextRange(freeSeq);
				}
			}
			else {
				//Range reserved successfully
				currSequence.setNextRange(freeSeq);				
			}

		} catch(SQLException e) {
			effected = 0;  // force retry in outer function
			Logger.trace(LoggerContextInterface.DL_REPOSITORY, Logger.FINE, e, e.getMessage());
		} 
		catch (Exception e) 
		{
			effected = 0; // force retry in outer function
			Logger.trace(LoggerContextInterface.DL_REPOSITORY, Logger.FINE, e, e.getMessage());
		} 
		finally 
		{
			SafeClose.closeRS(rs);
			SafeClose.closeStatement(upstmt);
			SafeClose.closeStatement(ipstmt);
			SafeClose.closeStatement(spstmt);

			// The connection goes back to the pool on every path, including failed attempts.
			cm.freeConnection(POOL_NAME, con);
			con = null;
		}

		// A successful reserving update or insert returns the range's starting value; anything
		// else returns 0 so that getSequence retries.
		if (effected > 0){
			return freeSeq;
		}
		else{
			return 0;
		}
	}

	private void initSQLCommands(
			String nextFreeSequenceColumn,
			String sequenceTable,
			String resourceNameColumn)
	{

		selectCommand =
			"select " + nextFreeSequenceColumn +
			" from "	+ sequenceTable +
			" where "	+ resourceNameColumn + "= ? ";

		insertCommand =
			"insert into " + sequenceTable + "(" +
			resourceNameColumn + ", " +
			nextFreeSequenceColumn + ") " +
			"values(?,?)";

		updateCommand =
			"update " + sequenceTable + " set "+
			nextFreeSequenceColumn + "= ? " +
			"where " + resourceNameColumn + "= ? " +
			"and " + nextFreeSequenceColumn + "= ? ";
	}
	
	private String getResourceName(String table, String column)
	{
		// For example, table orders and column id give orders:id.
		return table + ":" + column;
	}

	private SequenceSettings getSequenceSettings(String table, String column)
	{
		String resourceName = getResourceName(table, column);

		return getSequenceSettings(resourceName);
	}
	
	private synchronized SequenceSettings getSequenceSettings(String resourceName)
	{
		SequenceSettings sequenceSettings = sequencesSettings.get(resourceName);
	
		if(sequenceSettings == null)
		{
			sequenceSettings = new SequenceSettings();
			sequencesSettings.put(resourceName, sequenceSettings);
		}
		return sequenceSettings;
	}

	/**
	 * Regenerates a SequenceManager entry by querying
	 * the maximum value of the requested column in the
	 * table and then adding one
	 */ 
	public void rebuildSequence(String tableName, String columnName)
	throws DataRepositoryException 
	{
		String selectMax = "select max(" + columnName + ") from " + tableName;

		PreparedStatement spstmt = null;
		PreparedStatement ipstmt = null;
		ResultSet rs = null;
		Connection con = null;

		try 
		{
			con = cm.getConnection(POOL_NAME);

			spstmt = con.prepareStatement(selectMax);
			rs = spstmt.executeQuery();
			if( rs.next() ) {
				// getInt gives 0 when max is SQL NULL, as for an empty table, so the row then
				// starts at 1; the in-memory settings for the resource are left unchanged.
				int freeSeq = rs.getInt(1);

				ipstmt = con.prepareStatement(insertCommand);
				ipstmt.setString(1, getResourceName(tableName, columnName));
				ipstmt.setInt(2, freeSeq + 1);
				ipstmt.executeUpdate();
			}
		} 
		catch (Exception e)
		{
			throw new DataRepositoryException(e);
		}
		finally 
		{
			SafeClose.closeRS(rs);
			SafeClose.closeStatement(ipstmt);
			SafeClose.closeStatement(spstmt);

			cm.freeConnection(POOL_NAME, con);
			con = null;
		}
	}
}
