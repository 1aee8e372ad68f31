/*
 * Creates and drops non-statistics partitions on Oracle for one DDML table; the static dispatchers
 * in the base class build one of these per request. Creation builds a NonStatisticPartition to
 * derive the name and checks user_tab_partitions for it. Only when the name is absent does it
 * issue ALTER TABLE ... ADD PARTITION as a LIST or RANGE clause. Dropping builds the name from the
 * table shortcut and issues DROP PARTITION when the partition is present. A class-wide mutex wraps
 * each check-then-alter sequence, each DDL is committed on the passed connection, and Oracle
 * errors for an already-covered value or an absent partition are absorbed.
 */
package com.sydalia.shared.partition;

import com.sydalia.shared.ddml.tables.NonStatisticsTable;
import com.sydalia.shared.pw.OracleDateUtil;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class OracleNonStatTablePartitionHandler extends NonStatTablePartitionHandler
{
    /**
     * Static, so it serializes every instance of this handler across all tables, not just calls
     * for one table.
     */
    private static Object s_mutex = new Object();
    /**
     * The query always returns one row holding the count, and both bind values are compared
     * exactly, so they must match the case in which Oracle stored the names.
     */
    protected static final String CHECK_PARTITION_EXISTENCE = "SELECT COUNT (*) PARTITION_EXIST FROM user_tab_partitions WHERE TABLE_NAME=? AND PARTITION_NAME=?";

    /** this error means that the partition we try to create has a value that already exists */
    protected static final int PARTITION_VALUE_ALREADY_EXISTS = 14074;

    /** this error means that the partition we try to drop is not there in the first place */
    protected static final int PARTITION_NAME_NOT_EXISTS = 2149;
    
    public OracleNonStatTablePartitionHandler(NonStatisticsTable nonStatsTable)
    {
        m_table = nonStatsTable;
    }
    
    /**
     * Create the default new partition according to partition name
     */
    @Override
    protected boolean createPartition(Connection con, Object partitionValue, String partitionMethod) throws PssInternalException
    {
        NonStatisticPartition partition = null;
        
        boolean success = false;
        
        // A table with no partition column in the DDML is rejected before any SQL runs.
        if (m_table.getPartitionColumn() == null)
        {
            throw new InfraException(null, "Table is not defined as a partition table in ddml.");
        }
        
        // The name is derived here. For example, a Timestamp value gives the four-character table
        // prefix, an underscore and yyyy_mm_dd_hh_mm_ss.
        partition = new NonStatisticPartition(m_table.getName(),  m_table.getPartitionColumn(), partitionValue, partitionMethod); 
        
        // Holding the mutex across the existence check and the add keeps two threads of this JVM
        // from both seeing the partition absent and both issuing the ADD.
        synchronized (s_mutex)
        {
            if (!isPartitionExist (con, partition.getPartitionName ())) 
            {
               addNewPartition(con, partition);
               success = true;
            }
            else
            {
                // Both branches report true, so failures reach the caller only as a thrown
                // InfraException, never as false.
                success = true;     //silently quit - no need to create a partition
            }
        }
        
        return success;
    }

    /**
     * Check if partition is exist by select from USER_TAB_PARTITIONS table.
     * 
     * @param con
     *            The database connection
     * @param partitionName
     *            Partition name to check
     * 
     * @return true if the partition exist in the database, otherwise - return false
     */
    private boolean isPartitionExist(Connection con, String partitionName)  throws PssInternalException
    {
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        int i = 0;
        boolean partitionExists = false;

        try
        {
            // The statement and result set are closed on both paths: directly after a successful
            // read, or in the catch before the error is rethrown.
            pstmt = con.prepareStatement(CHECK_PARTITION_EXISTENCE);
            i = 0;
            pstmt.setString(++i, m_table.getName());
            pstmt.setString(++i, partitionName);
            rset = pstmt.executeQuery();
    
            if (rset.next())
            {
                // The count is read as text and parsed, and any non-zero count means present. If
                // no row came back, the method reports absent.
                Integer retVal = new Integer(rset.getString(1));
                
                if (retVal.intValue()== 0)
                {
                    m_logger.log(Level.FINE, "Partition: " + partitionName + " does not exist - return false.");
                    partitionExists = false;
                }
                else
                {
                    m_logger.log(Level.FINE, "Partition: " + partitionName + " exists - return true.");
                    partitionExists = true;
                }
            }

            rset.close();
            pstmt.close();
        }
        catch (SQLException sqle)
        {
            try
            {
                if (rset != null)
                {
                    rset.close();
                }

                if (pstmt != null)
                {
                    pstmt.close();
                }
            }
            catch (SQLException exp)
            {
                m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null, exp);
            }
    
            m_logger.log(Level.CONFIG, "2050323", null, new Object[] { CHECK_PARTITION_EXISTENCE}, sqle); 
            // The SQL error is logged with the query text and rethrown wrapped, so callers never
            // see a raw SQLException.
            throw new InfraException(sqle, m_logger.getMSGTranslation("2050352", null, new Object[] { m_table.getName(), partitionName }));
        }
        return partitionExists;
    }
   
    /**
     * purge partition from given table name
     * 
     * @param con
     *            The database connection
     * @param partitionValue
     *            
     */  
    @Override
    protected void dropPartition(Connection con, Object partitionValue) throws PssInternalException
    {   
        if (m_table.getPartitionColumn() == null)
        {
            throw new InfraException(null, "Table is not defined as a partition table in ddml.");
        }
        
        // Unlike creation, the name here is the table shortcut, an underscore and the value, so
        // the value must be a String. Any other type fails with ClassCastException at this cast.
        String partitionName = m_table.getShortcut() + "_" + (String)partitionValue;
        
        synchronized (s_mutex)
        {
            // An absent partition is only logged, so dropping the same value twice is harmless.
            if (!isPartitionExist (con, partitionName))
            {
               m_logger.log(Level.CONFIG, "2050358", null, new Object[] { partitionName, m_table.getName() });
            }
            else
            {
                purgePartition (con, partitionName);
            }
        }        
    }
    /**
     * @param con
     *            The database connection
     * @param partitionName
     */
    private void purgePartition(Connection con, String partitionName) throws PssInternalException
    {
        String alterText = null;
        Statement alterStmt = null;

        try
        {
            alterText = "ALTER TABLE ";
    
            // The name is concatenated unquoted into the DDL, so it must already be a valid Oracle
            // identifier.
            alterText += m_table.getName() + " DROP PARTITION " + partitionName;
    
            alterStmt = con.createStatement();
            alterStmt.execute(alterText);
            // Committed right away on the caller's connection, so any other pending work on that
            // connection is committed too.
            con.commit();
            alterStmt.close();
        }
        catch (SQLException sqe)
        {
            // A partition that disappeared between the existence check and the drop is ignored.
            // Every other SQL error is logged and rethrown.
            if (sqe.getErrorCode() != PARTITION_NAME_NOT_EXISTS)
            {
                m_logger.log(Level.CONFIG, "2050323", null, new Object[] { alterText }, sqe); 
                throw new InfraException(sqe, m_logger.getMSGTranslation("2050327", null, new Object[] { partitionName, m_table.getName() }));
            }
        }
        finally
        {
            try
            {
    
                if (alterStmt != null)
                {
                    alterStmt.close();
                }
            }
            catch (SQLException exp)
            {
                m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null, exp);
            }

        }
    }    
	    
    /**
     * Add new partition to the given table name.
     * 
     * @param con
     *            The database connection
     * 
     * @param partition
     *            The NonStatisticPartition object.
     */
    private void addNewPartition(Connection con, NonStatisticPartition partition) throws PssInternalException
    {
        m_logger.log(Level.FINE, "Adding a new partition: " + partition.getPartitionName());

        // Checked again even though createPartition already checked under the mutex. A name
        // already present returns before any DDL is built.
        if (isPartitionExist(con, partition.getPartitionName()))
        {
            m_logger.log(Level.FINE, "Partition " + partition.getPartitionName() + " is already exist, return.");
            return;
        }

        Statement stmt = null;
        
        String createPartitionSql = null;
        
        // A null method is treated as LIST, and any method other than LIST or RANGE is rejected
        // before a statement is opened.
        if (partition.getPartitionMethod() == null || partition.getPartitionMethod().equals("LIST"))
            createPartitionSql = getAddListPartitionAlterText(partition);
        else if (partition.getPartitionMethod().equals("RANGE"))
            createPartitionSql = getAddRangePartitionAlterText(partition);
        else
        {
            throw new InfraException(null, m_logger.getMSGTranslation("2050354", null, new Object[] { partition.getTableName(),
                                                                                                  partition.getPartitionName(),
                                                                                                  partition.getPartitionMethod()}));
        }
                
        try
        {
            stmt = con.createStatement();
            stmt.executeUpdate(createPartitionSql);
            con.commit();
            stmt.close();
            
            m_logger.log(Level.FINE, "Run create partition statement: " + createPartitionSql);
        }
        catch (SQLException sqle)
        {
            try
            {
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (SQLException exp)
            {
                m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null, exp);
            }
   
            // An add that fails because the value is already covered is only logged at FINE and
            // the method returns normally. Other errors are logged with the SQL and rethrown.
            if (sqle.getErrorCode() != PARTITION_VALUE_ALREADY_EXISTS)
            {
                m_logger.log(Level.CONFIG, "2050323", null, new Object[] { createPartitionSql }, sqle); 
                throw new InfraException(sqle, m_logger.getMSGTranslation("2050353", null, new Object[] { partition.getTableName(),
                                                                                                       partition.getPartitionName() }));
            }
            else
            {
                m_logger.log(Level.FINE, "Trying to create a partition that is already exists or partition in the past.", sqle);
            }
           
        }
    }
    
    /**
     * Generate the SQL statement for adding new partition to the TABLE.
     * 
     * @param partition
     *            The NonStatisticPartition object as the data holder.
     * @return generated SQL statement.
     */
    private String getAddRangePartitionAlterText(NonStatisticPartition partition)
    {
        StringBuffer sb = new StringBuffer();

        sb.append("ALTER TABLE ");
        sb.append(partition.getTableName());
        sb.append(" ADD PARTITION ");
        sb.append(partition.getPartitionName());
        sb.append(" VALUES LESS THAN(");
        // The value must be a Timestamp; OracleDateUtil renders it as the exclusive upper bound of
        // the new range partition.
        sb.append(OracleDateUtil.getOracleToDate((Timestamp) partition.getPatitionValue()));
        sb.append(") ");
        
        return sb.toString();
    }

    private String getAddListPartitionAlterText(NonStatisticPartition partition)
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append("ALTER TABLE ");
        sb.append(partition.getTableName());
        sb.append(" ADD PARTITION ");
        sb.append(partition.getPartitionName());
        sb.append(" VALUES ( ");
        // The value must be a String and is inserted exactly as written, so it must already be a
        // SQL literal, with quotes included for text.
        sb.append((String)partition.getPatitionValue());
        sb.append(" )");
        
        return sb.toString(); 
    }
}
