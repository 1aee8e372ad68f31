package com.sydalia.shared.partition;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.ddml.DatabaseEntity;
import com.sydalia.shared.dbms.utils.InvalidVersionException;
import com.sydalia.shared.dbms.utils.MultiLevelVersion;
import com.sydalia.shared.pw.HashMapLockManager;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * SQL Server (2005 and later) partition utility.
 * On SQL Server the partitioned tables are placed on a partition scheme
 * (table name + "_PARTITION_SCHEMA") over a partition function by date
 * (table name + "_PARTITION_FUNC"). This class builds the DDL of these objects,
 * tells whether the composite partitions are in use, and keeps the partition schemes
 * ready for the next split.
 */
public class PartitionUtilitySQLServer
{
	protected static final Logger m_logger = LogService.loadLogger("com.sydalia.shared.partition", null,
			"IN", "INBA", null, null, false, null, InstanceServersController.getInstance());

	public static final String PARTITION_FUNCTION_SUFFIX = "_PARTITION_FUNC";
	public static final String PARTITION_SCHEME_SUFFIX = "_PARTITION_SCHEMA";

	/** The file group the partition schemes are created on */
	public static final String DEFAULT_FILE_GROUP = "PRIMARY";

	/** SQL Server 2005 is version 9 */
	private static final String SQL2005_VERSION = "9";

	/** Returns the file group of the last partition of the partition scheme */
	private static final String GET_LAST_FILE_GROUP =
		"SELECT fg.name FROM sys.partition_schemes ps, sys.destination_data_spaces dds, sys.filegroups fg " +
		"WHERE ps.name = ? AND ps.data_space_id = dds.partition_scheme_id AND dds.data_space_id = fg.data_space_id " +
		"ORDER BY dds.destination_id DESC";

	/**
	 * The lock manager of the partition schemes; a thread that changes a partition scheme
	 * locks on its name.
	 */
	private static final HashMapLockManager s_lockManager = new HashMapLockManager();

	private Connection m_con = null;

	/**
	 * @param con the connection to the SQL Server the partition schemes are in
	 */
	public PartitionUtilitySQLServer(Connection con)
	{
		m_con = con;
	}

	/**
	 * The lock manager of the partition schemes, shared by all the instances.
	 */
	public HashMapLockManager getLockManager()
	{
		return s_lockManager;
	}

	/**
	 * Marks a file group as NEXT USED in the given partition scheme, so the next split of its
	 * partition function has a file group to put the new partition in. The file group is the one
	 * of the last partition of the scheme.
	 * @param psName the partition scheme name
	 */
	public void addNextUseFileGroup(String psName) throws SQLException, PssInternalException
	{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Statement stmt = null;
		String fileGroup = DEFAULT_FILE_GROUP;
		try
		{
			pstmt = m_con.prepareStatement(GET_LAST_FILE_GROUP);
			pstmt.setString(1, psName);
			rset = pstmt.executeQuery();
			if (rset.next())
			{
				fileGroup = rset.getString(1);
			}
			rset.close();
			rset = null;
			pstmt.close();
			pstmt = null;

			String alterText = "ALTER PARTITION SCHEME " + psName + " NEXT USED [" + fileGroup + "]";
			m_logger.fine(alterText);
			stmt = m_con.createStatement();
			stmt.execute(alterText);
		}
		catch (SQLException sqle)
		{
			m_logger.log(Level.CONFIG, "2050323", null, new Object[]{"ALTER PARTITION SCHEME " + psName}, sqle);
			throw new InfraException(sqle, sqle.getMessage());
		}
		finally
		{
			if (rset != null)
				rset.close();
			if (pstmt != null)
				pstmt.close();
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * Tells whether the DBMS is SQL Server 2005 or later, which has partition functions and schemes.
	 * @param version the DBMS version, such as "9" or "9.00.1399.06"
	 * @param dbms the DBMS type
	 */
	public static boolean isSQL2005(String version, String dbms)
	{
		if (dbms == null || version == null || !dbms.equalsIgnoreCase("mssql"))
			return false;
		try
		{
			MultiLevelVersion dbmsVersion = new MultiLevelVersion(version.trim());
			return dbmsVersion.compareTo(new MultiLevelVersion(SQL2005_VERSION)) >= 0;
		}
		catch (InvalidVersionException e)
		{
			return false;
		}
	}

	/**
	 * Tells whether the tables are partitioned by partition functions and schemes:
	 * SQL Server 2005 or later, with partitions in use.
	 */
	public static boolean isCompositePartition(String version, String dbms, boolean usePartition)
	{
		return usePartition && isSQL2005(version, dbms);
	}

	/**
	 * Tells whether the tables of the pw pool are partitioned by partition functions and schemes:
	 * SQL Server 2005 or later, with the pw pool using partitions.
	 * @param version the version of the pool
	 * @param dbms the type of the pool
	 */
	public static boolean isCompositePartition(String version, String dbms)
	{
		if (!isSQL2005(version, dbms))
			return false;
		boolean usePartitions = false;
		ConnectionManager cm = null;
		try
		{
			cm = ConnectionManager.getInstance();
			usePartitions = cm.isPWUsePartitions(null);
		}
		catch (ConnectionPoolException e)
		{
			m_logger.log(Level.SEVERE, "2050350", null, null, e);
		}
		finally
		{
			if (cm != null)
				cm.release();
		}
		return usePartitions;
	}

	/**
	 * Returns the statement that creates the partition function by date of the table,
	 * if it does not exist. New partitions are added by splitting its range.
	 * This and the statements below are DDL script text (written to script files, or split and run
	 * as plain text by Tables), so the object's own name goes into the text, as OBJECT_ID('name')
	 * does in Table: there is no statement to bind it on.
	 */
	public static String getPFCreateByDateStmt(String dbms, String version, String tableName,
			String delimiter, String indentation, boolean inScript)
	{
		if (!isSQL2005(version, dbms))
			return "";
		String pfName = getPartitionFunctionName(tableName);
		StringBuilder sqlText = new StringBuilder();
		sqlText.append("IF NOT EXISTS (SELECT 1 FROM sys.partition_functions WHERE name = '" + pfName + "') ");
		sqlText.append(delimiter);
		sqlText.append(indentation + "CREATE PARTITION FUNCTION " + pfName + " (datetime) AS RANGE RIGHT FOR VALUES ()");
		DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
		return sqlText.toString();
	}

	/**
	 * Returns the statement that creates the partition scheme of the table over its partition
	 * function, if it does not exist.
	 */
	public static String getPSCreateByDateStmt(String dbms, String version, String tableName,
			String delimiter, String indentation, boolean inScript)
	{
		if (!isSQL2005(version, dbms))
			return "";
		String psName = getPartitionSchemeName(tableName);
		StringBuilder sqlText = new StringBuilder();
		sqlText.append("IF NOT EXISTS (SELECT 1 FROM sys.partition_schemes WHERE name = '" + psName + "') ");
		sqlText.append(delimiter);
		sqlText.append(indentation + "CREATE PARTITION SCHEME " + psName + " AS PARTITION " + getPartitionFunctionName(tableName)
				+ " ALL TO ([" + DEFAULT_FILE_GROUP + "])");
		DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
		return sqlText.toString();
	}

	/**
	 * Returns the statement that drops the partition scheme of the table, if it exists.
	 */
	public static String getPSDropStmt(String dbms, String version, String tableName,
			String delimiter, String indentation, boolean inScript)
	{
		if (!isSQL2005(version, dbms))
			return "";
		String psName = getPartitionSchemeName(tableName);
		StringBuilder sqlText = new StringBuilder();
		sqlText.append("IF EXISTS (SELECT 1 FROM sys.partition_schemes WHERE name = '" + psName + "') ");
		sqlText.append(delimiter);
		sqlText.append(indentation + "DROP PARTITION SCHEME " + psName);
		DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
		return sqlText.toString();
	}

	/**
	 * Returns the statement that drops the partition function of the table, if it exists.
	 * The partition scheme must be dropped first.
	 */
	public static String getPFDropStmt(String dbms, String version, String tableName,
			String delimiter, String indentation, boolean inScript)
	{
		if (!isSQL2005(version, dbms))
			return "";
		String pfName = getPartitionFunctionName(tableName);
		StringBuilder sqlText = new StringBuilder();
		sqlText.append("IF EXISTS (SELECT 1 FROM sys.partition_functions WHERE name = '" + pfName + "') ");
		sqlText.append(delimiter);
		sqlText.append(indentation + "DROP PARTITION FUNCTION " + pfName);
		DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
		return sqlText.toString();
	}

	/**
	 * The partition function of a table, as the DDML tables name it.
	 */
	public static String getPartitionFunctionName(String tableName)
	{
		return tableName + PARTITION_FUNCTION_SUFFIX;
	}

	/**
	 * The partition scheme of a table, as the DDML tables name it.
	 */
	public static String getPartitionSchemeName(String tableName)
	{
		return tableName + PARTITION_SCHEME_SUFFIX;
	}
}
