/*
 * Supplies the SQL Server hooks for the purge profile: the partition range query, table names read
 * directly from the PWPR_TABLE_NAME column, and per-table sizes from PurgeByDBSizeSQLSever in
 * kilobytes. The whole-profile size keeps the base default of zero.
 */
package com.sydalia.pw.purge.profile;

import com.sydalia.pw.purge.PurgeByDBSizeSQLSever;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class SQLServerPurgeProfile extends PurgeProfile {
	/**
	 * Binds the instance id, the value 0, the summary level and the epoch start bound, in the
	 * order createProfile sets them. ~tabList~ becomes the quoted table list.
	 */
	protected static final String TABLE_LIST = 
		"SELECT PWPR_TABLE_NAME, PWPR_START_TIMESTAMP, PWPR_END_TIMESTAMP " +
		"FROM PS_PWPR_PARTITION_RANGE " +
		"WHERE (PWPR_PWII_ID = ? OR PWPR_PWII_ID = ?) AND " +
		"PWPR_SUMMARY_LEVEL = ? " +
		"AND PWPR_START_TIMESTAMP > ? " +
		"AND PWPR_TABLE_NAME IN (~tabList~)";
			
		public void initProfile(
				JobGroup jobGroup,
				DdmlFilesReader ddmlReader,
				String tech,
				int techPriority,
				int id,
				int level,
				String levelStr,
				int priority,
				int dataType,
				int dataTypePriority,
				Connection con,
				List<String> tables,
				Set<Integer> dependencies) throws SQLException, PssInternalException{
			super.initProfile(jobGroup, ddmlReader, tech, techPriority, id, level, levelStr, priority, dataType, dataTypePriority, con, tables, dependencies);
	}	
	
	/**
	 * The statistics name and the environment name are both the range row's own table name.
	 */
	protected String createProfile_getStatTableRealName(ResultSet rs) throws SQLException {
		return rs.getString("PWPR_TABLE_NAME");
	}
	
	protected String createProfile_getEnvTableRealName(ResultSet rs) throws SQLException {
		return rs.getString("PWPR_TABLE_NAME");
	}
	
	/**
	 * Sizes are in kilobytes, so the unit size given to setAllowedSize must use the same unit for
	 * the budget comparison to hold.
	 */
	protected double createProfile_getTableSize(String tableName) throws SQLException, ConnectionPoolException{
		return PurgeByDBSizeSQLSever.getStatTableSizeInKB(tableName);
	}
	
	@Override
	protected String createProfile_getQuery() {
		return TABLE_LIST;
	}
}
