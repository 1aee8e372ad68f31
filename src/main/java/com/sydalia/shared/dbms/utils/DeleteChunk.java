package com.sydalia.shared.dbms.utils;

import com.sydalia.shared.connectionpool.ConnectionTimestamp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Deletes rows of a table by chunks.
 * 
 * Deletion statements are created according to the RDBMS we 
 * connected to
 */
public class DeleteChunk
{

    /**
     * Deletes in input table in RDBMS chunks
     * 
     * @param con The DB connection.
     * @param connectionType - The connection type (e.g. oracle)
     * @param tableName - the table name
     * @param whereClause - The delete rows condition
     * @param primaryKeyColumn - name of the  primary key column (MUST be supplied if we are
     * working on a RDBMS that doesn't support 'deleting top' and is not Oracle).
     * @param chunkSize - The number of rows to delete in one chunk
     * @throws SQLException
     */
    public static void deleteInChunks(Connection con, String connectionType,
            String tableName, String whereClause, String primaryKeyColumn, int chunkSize) throws SQLException
    {

        // If the version cannot be parsed, the statement is null and deleteRows fails when it
        // prepares it.
        String sqlStatement = preaperStatment(con, connectionType, tableName, whereClause, primaryKeyColumn, chunkSize);
        deleteRows(con, sqlStatement);
    }

    /**
     * Will delete in chunks until database table will not have any redundant rows. 
     * @param con
     * @param sqlStatement
     * @return The number of deleted rows
     * @throws SQLException
     */
    private static int deleteRows(Connection con, String sqlStatement) throws SQLException
    {
    	return deleteRows(con, sqlStatement, null);
    }

    /**
     * Will delete in chunks until database table will not have any redundant rows. 
     * @param con
     * @param sqlStatement
     * @param saveUntil - Delete only rows with timestamp lower than the supplied date 
     * @return The number of deleted rows
     * @throws SQLException
     */
    private static int deleteRows(Connection con, String sqlStatement, Timestamp saveUntil) throws SQLException
    {
        PreparedStatement pstmt = null;
        int totalRowsDeleted = 0;
        // Starts at 1 so the loop runs at least once.
        int rowsDeleted = 1;
        try 
        {
                pstmt  = con.prepareStatement(sqlStatement);
                if (saveUntil != null)
                {
                	// The saved timestamp is bound to the first placeholder, so whereClause must
                	// contain exactly that "?" when saveUntil is given.
                	pstmt.setTimestamp(1, saveUntil);
                }
                // Repeats the bounded delete until a pass removes no rows, committing after each
                // chunk so that each transaction stays small.
                while (rowsDeleted > 0)
                {
                    rowsDeleted = pstmt.executeUpdate();
                    totalRowsDeleted+=rowsDeleted;
                    // Each chunk is committed on its own, so a failure partway through leaves the
                    // earlier chunks deleted.
                    con.commit();
                }
                pstmt.close();
        }
        finally
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
        }
        return totalRowsDeleted;
    }
    
    /**
     * Builds the SQL statement
     * @param con
     * @param connectionType
     * @param tableName
     * @param whereClause
     * @param primaryKeyColumn
     * @param chunkSize
     * @return the delete statement, or null if the pool version is invalid
     */
    private static String preaperStatment(Connection con, String connectionType, String tableName, String whereClause, String primaryKeyColumn, int chunkSize)
    {
        String sqlStatement = null;
        // HSQLDB bounds a delete with LIMIT
        if (connectionType.equalsIgnoreCase("hsql"))
            return "delete from " + tableName + " where " + whereClause + " limit " + chunkSize;
        try
        {
            MultiLevelVersion sqlVer2005 = new MultiLevelVersion("9.0");
            // The connection must implement ConnectionTimestamp, or this cast throws
            // ClassCastException.
            MultiLevelVersion ver = new MultiLevelVersion (((ConnectionTimestamp) con).getPoolVersion());
            MultiLevelVersion version10 = new MultiLevelVersion("10");
            
            // The Oracle form uses "rownum < chunkSize", so each pass deletes at most chunkSize -
            // 1 rows; a chunkSize of 1 deletes nothing.
            if (connectionType.equalsIgnoreCase("oracle"))
            	sqlStatement = "delete from " + tableName + " where " + whereClause + " and rownum < " + chunkSize;
            else if (sqlVer2005.includes(ver) || ver.compareTo(version10) > 0)
                sqlStatement = "delete top (" + chunkSize + ") "+tableName +
                " where " + whereClause;
            else if (primaryKeyColumn == null)
                throw new RuntimeException("A 'primaryKeyColumn' name must be supplied.");
            else
                sqlStatement = new StringBuilder().append("delete ").append(tableName).append(" from (").append("select top ").append(chunkSize).append(" ").append(primaryKeyColumn).append(" as PKName ")
                             .append(" from ").append(tableName).append(" where ").append(whereClause).append(" ) as t1").append(" where t1.PKName = ")
                             .append(tableName).append(".").append(primaryKeyColumn).toString();
        } catch (InvalidVersionException e)
        {

        }
        return sqlStatement;
    }
    
    /**
     * Will delete in chunks until database table will not have any redundant rows. 
     * @param con
     * @param connectionType
     * @param tableName
     * @param whereClause
     * @param primaryKeyColumn
     * @param chunkSize
     * @param saveUntil - Delete only rows with timestamp lower than the supplied date
     * @return The number of deleted rows
     * @throws SQLException
     */
    public static int deleteInChunksByTimestamp(Connection con, String connectionType, String tableName,
    		String whereClause, String primaryKeyColumn, int chunkSize, Timestamp saveUntil) throws SQLException
	{
	    int totalRowsDeleted = 0;
	    String sqlStatement = preaperStatment(con, connectionType, tableName, whereClause, primaryKeyColumn, chunkSize);
	    totalRowsDeleted = deleteRows(con, sqlStatement, saveUntil);
	    return totalRowsDeleted;
	}
}
