/*
 * Oracle form of a purge profile: the base class runs TABLE_LIST to list partition ranges from
 * PS_PWPR_PARTITION_RANGE, and this class tells it which columns to read. The subpartition name
 * becomes each row's stat table name, the partition name its env table name, and the total size
 * comes from PurgeByDBSizeOracle over m_tableNames. initProfile only delegates to the base class.
 */
package com.sydalia.pw.purge.profile;

import com.sydalia.pw.purge.PurgeByDBSizeOracle;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class OraclePurgeProfile extends PurgeProfile
{
  // Constructors.
  public OraclePurgeProfile()
  {
    super();
  }

  // Public operations.
  @Override
  public void initProfile(JobGroup jobGroup, DdmlFilesReader ddmlReader, String tech, int techPriority,
                          int id, int level, String levelStr, int priority, int dataType,
                          int dataTypePriority, Connection con, List<String> tables,
                          Set<Integer> dependencies) throws SQLException, PssInternalException
  {
    super.initProfile(jobGroup, ddmlReader, tech, techPriority, id, level, levelStr, priority, dataType, dataTypePriority, con, tables, dependencies);
  }

  // Protected operations.
  @Override
  protected String createProfile_getStatTableRealName(ResultSet rs) throws SQLException
  {
    // Subpartition name taken from a TABLE_LIST row.
    return rs.getString("PWPR_SUBPARTITION_NAME");
  }

  @Override
  protected String createProfile_getEnvTableRealName(ResultSet rs) throws SQLException
  {
    return rs.getString("PWPR_PARTITION_NAME");
  }

  /**
   * Gives the size in KB of all stat tables in m_tableNames.
   */
  @Override
  protected double createProfile_getAllProfileSize() throws SQLException, ConnectionPoolException
  {
    // This function may be overridden.
    return PurgeByDBSizeOracle.getAllStatTableSizeInKB(m_tableNames);
  }

  @Override
  protected String createProfile_getQuery()
  {
    // The four placeholders are two instance ids, the summary level and a lower bound on the start
    // timestamp; ~tabList~ is a text marker in the IN list, not a bind parameter.
    return TABLE_LIST;
  }

  // Internals
  protected static final String TABLE_LIST =
    "SELECT PWPR_TABLE_NAME, PWPR_PARTITION_NAME, PWPR_SUBPARTITION_NAME, PWPR_START_TIMESTAMP, PWPR_END_TIMESTAMP " +
    "FROM PS_PWPR_PARTITION_RANGE WHERE (PWPR_PWII_ID = ? OR PWPR_PWII_ID = ?) AND PWPR_SUMMARY_LEVEL = ? AND " +
    "PWPR_START_TIMESTAMP > ? AND PWPR_TABLE_NAME IN (~tabList~)";
}
