package com.sydalia.shared.dbms.utils;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.pw.ErrorCodesHolder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * A class for getting unique sequential numbers for entries
 *
 */
public class SequenceGenerator {
	private ConnectionManager cm = null;

	private final String m_id;

	private long nextVal = 0;

	private long allocated = 0;

	private int m_increment = 1;

	// sign of the increment, allows descending sequences
	private int direction = 1;

	/**
	 * Cache of generators keyed by sequence id concatenated with pool name, so each id and pool
	 * pair shares one instance and one in-memory block.
	 */
	private static HashMap<String,SequenceGenerator> ht = new HashMap<String,SequenceGenerator>();

	private String m_poolName = null;
	private long m_firstValue = 1000;
	private int m_allocationUnit = 10000;

	private static final String UPDATE_COMMAND = "UPDATE PS_PWSQ_SEQUENCES "
			+ "SET PWSQ_ALLOCATED = PWSQ_ALLOCATED + (PWSQ_ALLOC_UNIT * PWSQ_INCREMENT) "
			+ "WHERE PWSQ_ID = {pss cast(VARCHAR,?)} ";

	private static final String SELECT_COMMAND = "SELECT PWSQ_ALLOCATED, PWSQ_INCREMENT, PWSQ_ALLOC_UNIT "
			+ "FROM PS_PWSQ_SEQUENCES "
			+ "WHERE PWSQ_ID = {pss cast(VARCHAR,?)}";

	private static final String INSERT_COMMAND = "INSERT INTO PS_PWSQ_SEQUENCES(PWSQ_ID, PWSQ_FIRST_VALUE, PWSQ_INCREMENT, PWSQ_ALLOC_UNIT, PWSQ_ALLOCATED) VALUES(?, ?, ?, ?, ?)";

	private static final String CHECK_IF_EXISTS_COMMAND = "SELECT 1 FROM PS_PWSQ_SEQUENCES WHERE PWSQ_ID = {pss cast(VARCHAR,?)}";

	private SequenceGenerator(String id, String poolName, long firstValue,
			int increment, int allocationUnit) {
		this.m_id = id;
		this.m_poolName = poolName;
		this.m_firstValue = firstValue;
		this.m_increment = increment;
		this.m_allocationUnit = allocationUnit;
	}

	/**
	 * create the sequence for a sequence id in the PW DB pool, unless it
	 * already exists
	 *
	 * @param id
	 *            sequence id
	 * @throws SQLException
	 */
	public static void create(String id, long firstValue, int increment,
			int allocationUnit) throws SQLException, ConnectionPoolException {
		// Uses the default pw generator for this id; the settings passed here go into the inserted
		// row, not into the cached generator.
		getGenerator(id).create(firstValue, increment, allocationUnit, null);
	}

	/**
	 * create the first value
	 *
	 * @throws SQLException
	 */
	private void create(long firstValue, int increment, int allocationUnit,
			Connection pconn) throws SQLException, ConnectionPoolException {
		Connection conn = pconn;
		if (conn == null) {
			// getting the pw connection
			if (this.cm == null) {
				this.cm = ConnectionManager.getInstance();
			}
			conn = this.cm.getConnection(this.m_poolName);
		}
		String poolType = null;
		// The pool type is needed later to judge whether an SQL error code means a unique-index
		// violation.
		if (conn instanceof ConnectionTimestamp) {
			poolType = ((ConnectionTimestamp) conn).getPoolType();
		} else
		// otherwise fall back to the pool type of the pw pool
		{
			poolType = this.cm.getPoolType("pw");
		}

		PreparedStatement pstmtIfExist = null;
		PreparedStatement pstmt = null;
		try {
			((ConnectionTimestamp) conn).setActivatePres(true);
			pstmtIfExist = conn.prepareStatement(CHECK_IF_EXISTS_COMMAND);
			pstmtIfExist.setString(1, this.m_id);
			ResultSet rs = pstmtIfExist.executeQuery();
			if (!rs.next()) {
				pstmt = conn.prepareStatement(INSERT_COMMAND);
				pstmt.setString(1, this.m_id);
				pstmt.setLong(2, firstValue);
				pstmt.setInt(3, increment);
				pstmt.setInt(4, allocationUnit);
				// Stores one step before the first value so that the first allocation update lands
				// the block end at firstValue - increment + unit * increment; e.g. 1000, 1, 10000
				// gives 999, then 10999.
				pstmt.setLong(5, firstValue - increment);
				pstmt.executeUpdate();
			}
			if (pstmt != null) {
				pstmt.close();
			}
			pstmtIfExist.close();
			((ConnectionTimestamp) conn).setActivatePres(false);
			// free
			if (pconn == null) {
				this.cm.freeConnection(conn);
			}
		} catch (Exception e) {
			if(pstmt != null)
				pstmt.close();
			if(pstmtIfExist != null)
			pstmtIfExist.close();
			// release the resources
			if (pconn == null && conn != null) {
				((ConnectionTimestamp) conn).setActivatePres(false);
				this.cm.freeConnection(conn);
			}
			// check if the error is a unique constraints error
			if (e instanceof SQLException) {
				// getting instance of errorCodesHolder to inquire
				// if the sql error code is that of unique constarint for the current dbms
				ErrorCodesHolder ec = null;
				try {
					ec = ErrorCodesHolder.getInstance();
				} catch (Exception exceptionIwishToIgnoreForGodSake) {
				}

				// A unique-index error means another caller inserted the same row first, so it is
				// swallowed; any other SQL error, or a missing ErrorCodesHolder, is rethrown.
				if (null == ec
						|| !ec.isUniqueIndexSqlCode(poolType, this.m_poolName, ((SQLException) e)
								.getErrorCode())) {
					throw (SQLException) e;
				}
				// This is an unique index SQL error - thus we WISH TO ignore.
			}
			else if(e instanceof ConnectionPoolException)
			{
				throw (ConnectionPoolException)e;
			}
			else
			{
				throw (RuntimeException)e;
			}
		}
	}

	/**
	 * get the next unique number
	 *
	 * @throws SQLException
	 */
	public synchronized long next() throws SQLException, ConnectionPoolException {
		// compare in the direction of the increment so that descending
		// sequences work as well
		if (direction * nextVal < direction * allocated) {
			nextVal += m_increment;
		} else {
			// getting an new allocation
			// getting the pw connection
			if (this.cm == null) {
				this.cm = ConnectionManager.getInstance();
			}
			// Allocation uses the generator's own pool, while the fallback pool type in create is
			// always taken from the pw pool.
			Connection conn = this.cm.getConnection(this.m_poolName);
			String type = this.cm.getPoolType(this.m_poolName);
			// For pools other than hsql, autocommit is turned off so the update and the re-read
			// are controlled by the explicit commits.
			if (!type.equals("hsql")) {
				conn.setAutoCommit(false);
			}
			PreparedStatement pstmt = null;
			try {
				((ConnectionTimestamp) conn).setActivatePres(true);
				pstmt = conn.prepareStatement(UPDATE_COMMAND);
				pstmt.setString(1, this.m_id);
				int updated = pstmt.executeUpdate();
				if (updated != 1) {
					// No row was updated, so the sequence row is created on this same connection
					// and the update is run again to claim the first block.
					create(this.m_firstValue, this.m_increment,
							this.m_allocationUnit, conn);
					pstmt.executeUpdate();
				}
				// The allocation update is committed before the row is read back, so the claimed
				// block is kept even if the read fails.
				conn.commit();
				pstmt.close();
				((ConnectionTimestamp) conn).setActivatePres(true);
				// getting the ids
				pstmt = conn.prepareStatement(SELECT_COMMAND);
				pstmt.setString(1, this.m_id);
				ResultSet rs = pstmt.executeQuery();
				rs.next();
				this.allocated = rs.getLong(1);
				this.m_increment = rs.getInt(2);
				int alloc_unit = rs.getInt(3);
				// Sign of the stored increment: +1 for ascending, -1 for descending; an increment
				// of zero would throw ArithmeticException here.
				this.direction = this.m_increment/Math.abs(this.m_increment);
				// The row holds the last value of the new block, so the first value handed out is
				// one block back plus one step; e.g. allocated 11000, unit 10000, increment 1
				// gives nextVal 1001 and values run up to 11000.
				this.nextVal = this.allocated - alloc_unit
					* this.m_increment + this.m_increment;

				pstmt.close();
				conn.commit();
				((ConnectionTimestamp) conn).setActivatePres(false);
				// free
				this.cm.freeConnection(conn);
			} catch (Exception e) {
				// release the resources
				if (conn != null) {
					((ConnectionTimestamp) conn).setActivatePres(false);
					this.cm.freeConnection(conn);
				}
				if (pstmt != null) {
					pstmt.close();
				}
				if(e instanceof SQLException)
					throw (SQLException)e;
				else if(e instanceof ConnectionPoolException)
					throw (ConnectionPoolException)e;
				else
					throw (RuntimeException)e;
			}
		}
		return this.nextVal;
	}

	/**
	 * get the next SequenceGenerator assigned to a sequence id and PW DB pool
	 * Using default first value = 1000, allocation unit = 10000, increment = 1
	 *
	 * @param sequenceId
	 *            sequence id
	 */
	public synchronized static SequenceGenerator getGenerator(String sequenceId) {
		// Using default first value = 1000, allocation unit = 10000,
		// increment = 1
		return getGenerator(sequenceId, "pw", 1000, 1, 10000);
	}

	/**
	 * get the next SequenceGenerator assigned to a sequence id and DB pool
	 *
	 * @param sequenceId
	 *            sequence id
	 */
	public synchronized static SequenceGenerator getGenerator(String sequenceId,
			String poolName, long firstValue, int increment,
			int allocationUnit) {
		SequenceGenerator sg = null;
		// The key is a plain concatenation, so different id and pool pairs that join to the same
		// string share an entry.
		sg = ht.get(sequenceId + poolName);

		// Only the first call for a key fixes firstValue, increment and allocation unit; later
		// calls with other values get the cached generator unchanged.
		if (sg == null) {
			sg = new SequenceGenerator(sequenceId, poolName, firstValue,
					increment, allocationUnit);
			ht.put(sequenceId + poolName, sg);
		}
		return sg;
	}

	/**
	 * get the next SequenceGenerator assigned to a sequence id and DB pool
	 * Using default first value = 1000, allocation unit = 10000, increment = 1
	 *
	 * @param sequenceId
	 *            sequence id
	 */
	public synchronized static SequenceGenerator getGenerator(
			String sequenceId, String poolName) {
		// Using default first value = 1000, allocation unit = 10000,
		// increment = 1
		return getGenerator(sequenceId, poolName, 1000, 1, 10000);
	}

}
