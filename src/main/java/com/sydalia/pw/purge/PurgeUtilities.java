/*
 * Builds the query for partitions of one table and instance that end within a time window, oldest
 * first. The caller prepares GET_PARTITIONS, passes it to getPartitionList, and owns both the
 * statement and the returned result set.
 */
package com.sydalia.pw.purge;

import com.sydalia.shared.dbms.utils.DBUtilities;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class PurgeUtilities {
	final public static String GET_PARTITIONS =  
    "SELECT PWPR_PARTITION_NAME, PWPR_END_TIMESTAMP, PWPR_PWII_ID, PWPR_START_TIMESTAMP FROM PS_PWPR_PARTITION_RANGE " +
    "WHERE PWPR_END_TIMESTAMP <= ? AND PWPR_END_TIMESTAMP > ?  AND PWPR_PWII_ID = ?  AND PWPR_TABLE_NAME =? " +
    "ORDER BY PWPR_END_TIMESTAMP";

	/**
	 * Binds the upper bound saveUntil (inclusive), a fixed lower bound (exclusive), the instance
	 * id and the table name, in the placeholder order of GET_PARTITIONS.
	 */
	public static ResultSet getPartitionList(PreparedStatement pstmtNames,  String tableName, int instance, Timestamp saveUntil) throws SQLException {
		DBUtilities.setPwNotNullableTimestamp(pstmtNames, 1, saveUntil); 
		// The fixed lower bound excludes partitions whose end timestamp is at or before it.
		DBUtilities.setPwNotNullableTimestamp(pstmtNames, 2, Timestamp.valueOf("1972-01-01 00:00:00.0"));
		pstmtNames.setInt(3, instance);
		pstmtNames.setString(4, tableName);
		return pstmtNames.executeQuery();
		
	}
		   
	
}
