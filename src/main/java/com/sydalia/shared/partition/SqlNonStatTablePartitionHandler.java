package com.sydalia.shared.partition;

import com.sydalia.shared.ddml.tables.NonStatisticsTable;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * SQL Server handler of the composite partitions of non-statistics tables.
 * The table is on its partition scheme over a partition function by date (RANGE RIGHT),
 * whose boundaries are the high values of the partitions: a partition holds the rows
 * below its boundary, like an Oracle "VALUES LESS THAN" partition.
 * Creating a partition splits the range of the function at the value; dropping one deletes
 * the rows of the partition below the value and merges the range at the value.
 */
public class SqlNonStatTablePartitionHandler extends NonStatTablePartitionHandler
{
    /** Counts the boundaries of the partition function that equal the value */
    protected static final String CHECK_BOUNDARY_EXISTENCE =
        "SELECT COUNT(*) FROM sys.partition_functions pf, sys.partition_range_values prv " +
        "WHERE pf.function_id = prv.function_id AND pf.name = ? AND CONVERT(datetime, prv.value) = ?";

    public SqlNonStatTablePartitionHandler(NonStatisticsTable nonStatsTable)
    {
        m_table = nonStatsTable;
    }

    /**
     * Adds a partition ending at the given value, by splitting the range of the partition
     * function. Only RANGE partitions are partitioned on SQL Server; other methods have
     * nothing to create.
     */
    @Override
    protected boolean createPartition(Connection con, Object partitionValue, String partitionMethod) throws PssInternalException
    {
        if (m_table.getPartitionColumn() == null)
        {
            throw new InfraException(null, "Table is not defined as a partition table in ddml.");
        }
        if (partitionMethod == null || !partitionMethod.equals("RANGE"))
        {
            return true;    // the table is not partitioned on SQL Server
        }

        Timestamp value = (Timestamp) partitionValue;
        String pfName = m_table.getPartitionFunctionName();
        String psName = m_table.getPartitionSchemeName();
        PartitionUtilitySQLServer utility = new PartitionUtilitySQLServer(con);

        // The scheme is locked by its name, like the maintenance that sets its next used file group.
        synchronized (utility.getLockManager().syncObject(psName, true))
        {
            if (isBoundaryExist(con, pfName, value))
            {
                return true;    // silently quit - no need to create a partition
            }
            String alterText = "ALTER PARTITION FUNCTION " + pfName + "() SPLIT RANGE (?)";
            PreparedStatement pstmt = null;
            try
            {
                utility.addNextUseFileGroup(psName);
                m_logger.log(Level.FINE, "Adding a new partition to " + m_table.getName() + " until " + value);
                pstmt = con.prepareStatement(alterText);
                pstmt.setTimestamp(1, value);
                pstmt.execute();
                con.commit();
            }
            catch (SQLException sqle)
            {
                m_logger.log(Level.CONFIG, "2050323", null, new Object[] { alterText }, sqle);
                throw new InfraException(sqle, m_logger.getMSGTranslation("2050353", null, new Object[] { m_table.getName(), value }));
            }
            finally
            {
                closeStatement(pstmt);
            }
        }
        return true;
    }

    /**
     * Drops the partition ending at the given value: its rows are deleted and the range of
     * the partition function is merged at the value.
     */
    @Override
    protected void dropPartition(Connection con, Object partitionValue) throws PssInternalException
    {
        if (m_table.getPartitionColumn() == null)
        {
            throw new InfraException(null, "Table is not defined as a partition table in ddml.");
        }

        Timestamp value = (Timestamp) partitionValue;
        String pfName = m_table.getPartitionFunctionName();
        String psName = m_table.getPartitionSchemeName();
        PartitionUtilitySQLServer utility = new PartitionUtilitySQLServer(con);

        synchronized (utility.getLockManager().syncObject(psName, true))
        {
            // A missing partition is only logged, never treated as an error.
            if (!isBoundaryExist(con, pfName, value))
            {
                m_logger.log(Level.CONFIG, "2050358", null, new Object[] { value, m_table.getName() });
                return;
            }
            String deleteText = "DELETE FROM " + m_table.getName() + " WHERE $PARTITION." + pfName + "("
                + m_table.getPartitionColumn() + ") = $PARTITION." + pfName + "(?) - 1";
            String alterText = "ALTER PARTITION FUNCTION " + pfName + "() MERGE RANGE (?)";
            String sqlText = deleteText;
            PreparedStatement deleteStmt = null;
            PreparedStatement alterStmt = null;
            try
            {
                deleteStmt = con.prepareStatement(deleteText);
                deleteStmt.setTimestamp(1, value);
                deleteStmt.executeUpdate();

                sqlText = alterText;
                alterStmt = con.prepareStatement(alterText);
                alterStmt.setTimestamp(1, value);
                alterStmt.execute();
                con.commit();
            }
            catch (SQLException sqle)
            {
                try
                {
                    con.rollback();
                }
                catch (SQLException exp)
                {
                    m_logger.log(Level.CONFIG, "Unable to rollback", exp);
                }
                m_logger.log(Level.CONFIG, "2050323", null, new Object[] { sqlText }, sqle);
                throw new InfraException(sqle, m_logger.getMSGTranslation("2050327", null, new Object[] { value, m_table.getName() }));
            }
            finally
            {
                closeStatement(deleteStmt);
                closeStatement(alterStmt);
            }
        }
    }

    /**
     * Checks whether the partition function has a boundary at the given value.
     */
    private boolean isBoundaryExist(Connection con, String pfName, Timestamp value) throws PssInternalException
    {
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        boolean exists = false;
        try
        {
            pstmt = con.prepareStatement(CHECK_BOUNDARY_EXISTENCE);
            pstmt.setString(1, pfName);
            pstmt.setTimestamp(2, value);
            rset = pstmt.executeQuery();
            if (rset.next())
            {
                exists = rset.getInt(1) > 0;
            }
            rset.close();
        }
        catch (SQLException sqle)
        {
            m_logger.log(Level.CONFIG, "2050323", null, new Object[] { CHECK_BOUNDARY_EXISTENCE }, sqle);
            throw new InfraException(sqle, m_logger.getMSGTranslation("2050352", null, new Object[] { m_table.getName(), value }));
        }
        finally
        {
            closeStatement(pstmt);
        }
        return exists;
    }

    private void closeStatement(PreparedStatement pstmt)
    {
        try
        {
            if (pstmt != null)
            {
                pstmt.close();
            }
        }
        catch (SQLException exp)
        {
            m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null, exp);
        }
    }
}
