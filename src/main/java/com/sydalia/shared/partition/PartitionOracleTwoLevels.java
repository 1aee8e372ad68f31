package com.sydalia.shared.partition;

import com.sydalia.pw.maintain.OracleMaintain;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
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

/**
 * Oracle partition handling with a subpartition per instance.
 */
public class PartitionOracleTwoLevels extends PartitionOracle
{
    /**
     * Existence check for one instance's subpartition: the placeholders are, in order, the range
     * end timestamp, the table name and the instance id, which is exactly the order
     * prepareStmtIsSubPartitionExists binds them in.
     */
    protected String CHECK_SUB_PARTITION = "SELECT DISTINCT 1 "
            + "FROM PS_PWPR_PARTITION_RANGE "
            + "WHERE PWPR_END_TIMESTAMP = ? AND "
            + "PWPR_TABLE_NAME = ? and PWPR_PWII_ID = ? ";
    /**
     * Lists every instance id recorded for one range partition, found by table name and range end;
     * changePartitionTemplate turns the result into one template subpartition per instance.
     */
    protected static final String SELECT_INSTANCES =
        "SELECT PWPR_PWII_ID FROM PS_PWPR_PARTITION_RANGE "
        + "WHERE PWPR_TABLE_NAME = ? AND PWPR_END_TIMESTAMP = ?";
  
    /** updates start date and names of all instance rows of a partition range */
    protected static final String UPDATE_START_DATE =
        "UPDATE PS_PWPR_PARTITION_RANGE SET PWPR_START_TIMESTAMP = ?, PWPR_PARTITION_NAME = ?, PWPR_SUBPARTITION_NAME = ? || '_S' || PWPR_PWII_ID "
        + "WHERE PWPR_TABLE_NAME = ? AND PWPR_END_TIMESTAMP = ?";

    /**
     * separator between the partition name and the instance id in subpartition names
     */
    public static final String SUBPARTITION_SPLITTER = "_S";

    /**
     * protected constuctor.
     * just sets the table parameters itself so that other classed can retrive
     * not to set them again and again so no set method is necessary
     * during construction.
     * @param table the table with which this object is associated.
     */
    protected PartitionOracleTwoLevels(Table table, ConnectionManager cm)
    {
        // Only the connection manager, table name, technology and check query are stored here; the
        // instance, pool name and other fields used below are set elsewhere.
        m_cm = cm;
        m_tableName = table.getName();
        // The table must be a StatisticsTable, otherwise this cast throws ClassCastException
        // during construction.
        m_technology = ((StatisticsTable) table).getTechnology();
        // Makes the shared check query the three-key, instance-aware form, so a subpartition
        // counts as existing only for the same table, range end and instance.
        m_checkSubPartition = CHECK_SUB_PARTITION;        
    }

    /**
     * <p>Method    : createSyncPartition
     * <br/>
     *
     * Create the current sync partition with subpartition, in which
     * thiered statistics will be written.
     * The current synch partition is where the rowdate falls between the
     * partitions start and end date.
     * If such partition was not found, new range
     * partition will be created  for the rowDate.
     * <br/>
     *
     * @param      readConnection connection on which the read action is executed.
     * @param      rowDate the row's timestamp
     * @param      summaryLevel summary level
     * @exception  InfraException if unable to create the partition.
     */
    protected void createSyncPartition(Partition newPartition,
                                       Connection readConnection,
                                          Timestamp rowDate,
                                          int      summaryLevel) throws PssInternalException
    {
        // Both pooled connections are fetched lazily, only when DDL is really needed, and each one
        // fetched is freed in the finally block however the method exits.
        Connection alterCon = null;
        Connection writeCon = null;

        // The outer loop repeats until one pass ends with a partition whose name equals the name
        // carried in from the previous pass; this settles races in which another process reshapes
        // the ranges meanwhile.
        boolean needNewSync = true;

        try
        {
          // The caller's partition gets its successor before the loop, and its name becomes the
          // first expected name at the top of the loop.
          newPartition.setNextPartition(getNextPartitionByDate(readConnection,
                  rowDate, 0));

          while (needNewSync)
          {
            // Expected name for this pass: on the first pass it is the caller's partition name,
            // and on later passes it is the name the previous pass ended with.
            String syncPartitionName = newPartition.getPartitionName();
            needNewSync = false;

            // Looks up an existing range that already contains rowDate; null means no range covers
            // it yet, so one has to be built.
            newPartition = getPartitionByDate(readConnection, rowDate, 0);

            if (newPartition == null)
            {
                newPartition = new Partition();
                // Computes the start and end of the range that rowDate and summaryLevel call for,
                // reading the existing layout through readConnection.
                setPartitionBoundaries(newPartition, rowDate, summaryLevel,0, readConnection);
                newPartition.setNextPartition(getNextPartitionByDate(readConnection, rowDate, 0));
                newPartition.setInstance(m_instance);

                setPartitionName(newPartition);

                newPartition.setSummaryLevel(summaryLevel);
                // A computed name that differs from the expected one triggers another pass, and no
                // DDL is issued on this pass.
                if(!newPartition.getPartitionName().equals(syncPartitionName))
                {
                  needNewSync = true;
                }

                // if one of the partitions
                // was created by another process to sync partition,
                // then dont try to split it again
                if(!needNewSync)
                {
                  boolean actionDone = false;
                  // The alter connection runs the ALTER TABLE statements apart from the
                  // bookkeeping writes.
                  if (alterCon == null) {
                      alterCon = m_cm.getConnection(this.connectionPoolName);
                  }
                  if (writeCon == null) {
                      writeCon = m_cm.getConnection(this.connectionPoolName);
                      // With auto-commit off, bookkeeping writes on this connection stay pending
                      // until an explicit commit or rollback, which is how createSubPartition ties
                      // its row to its ALTER.
                      setAutoCommitOff(writeCon);
                  }

                  // try to split the previous partition in order to create
                  // the current partition for the relevant summaryLevel.
                  for (int i = 0; (!actionDone) && (i < 10) && (!needNewSync); i++) {
                    Partition nextPartition = newPartition.getNextPartition();

                    // if there is a later partition, try to split that partition.
                    if (nextPartition != null) {
                        // When a later partition exists, the new range is carved out of it;
                        // otherwise the new range is appended after the last one.
                        actionDone = splitPartition(alterCon, writeCon, newPartition, nextPartition);
                    } // add a new partition if no later partition exists
                    else {
                        actionDone = addPartition(alterCon, writeCon, newPartition);
                    }
                    if ((!actionDone) && (i < 10)) // if something went wrong, recompute the partition and try again
                    {
                        // Re-reads the range for rowDate after a failure, because another process
                        // may have created it in the meantime.
                        Partition tempnewPartition = getPartitionByDate(readConnection, rowDate, 0);
                        if(tempnewPartition == null)
                        {
                            // The successor is cleared before the boundaries are recomputed and
                            // then looked up again, so the stale one is not reused.
                            newPartition.setNextPartition(null);
                            setPartitionBoundaries(newPartition, rowDate, summaryLevel,0, readConnection);
                            newPartition.setNextPartition(getNextPartitionByDate(readConnection, rowDate, 0));
                            newPartition.setInstance(m_instance);
                            // The old name is cleared before setPartitionName runs again on the
                            // recomputed boundaries.
                            newPartition.setPartitionName(null);
                            setPartitionName(newPartition);

                            newPartition.setSummaryLevel(summaryLevel);
                            if (!newPartition.getPartitionName().equals(
                                    syncPartitionName)) {
                                needNewSync = true;
                            }
                        }
                        else
                        {
                           // another process has create the partition
                           newPartition = tempnewPartition;
                           if (!newPartition.getPartitionName().equals(
                                    syncPartitionName)) {
                                needNewSync = true;
                            }                           
                           else
                           {
                               // A range of the expected name created by another process counts as
                               // success, so no further split or add is tried.
                               actionDone = true;
                           }
                        }
                    }
                  }

                  // Reached only when all ten attempts failed while the name stayed the same; the
                  // "10" passed to the message is that attempt count.
                  if ((!actionDone) && !needNewSync) {
                    throw new InfraException(null,
                        m_logger.getMSGTranslation("2050314",null,new Object[]{"10",m_tableName}));
                  }                  
                }
            }
            if(!newPartition.getPartitionName().equals(syncPartitionName))
            {
              needNewSync = true;
            }            

            if(!needNewSync)
            {
              // A range returned by the lookup can carry another instance or level; this process's
              // instance is set because the subpartition name and the bookkeeping key are both
              // built from it.
              newPartition.setInstance(m_instance);
              newPartition.setSummaryLevel(summaryLevel);

              // Create subpartition if need to.
              if (!isSubpartitionExists(newPartition,readConnection)) {

                  // The same lazy setup as in the retry loop: a pass that found an existing range
                  // reaches here with no connections yet.
                  if (alterCon == null) {
                      alterCon = m_cm.getConnection(this.connectionPoolName);
                  }

                  if (writeCon == null) {
                      writeCon = m_cm.getConnection(this.connectionPoolName);
                      setAutoCommitOff(writeCon);
                  }
                  createSubPartition(alterCon, writeCon, newPartition);
              }
            }
          }
        }
        finally
        {
          // Connections are returned to the pool even when an InfraException leaves the loop.
          if (alterCon != null) {
              m_cm.freeConnection(alterCon);
          }

          if (writeCon != null) {
              m_cm.freeConnection(writeCon);
          }
        }
    }

    /**
     *
     * Return merge query in PreparedStatements.
     *
     * @param writeCon      connection on which the write actions are executed
     *
     * @param firstPartition
     *
     * @param secondPartition
     *
     * @param newPartitionName
     *
     * @return PreparedStatement[]
     *
     * @exception PssInternalException
     */
    protected PreparedStatement[] getMergePartitionStatements(Connection writeCon, Partition firstPartition, Partition secondPartition, String newPartitionName)
        throws PssInternalException
    {
        // Shared parameter counter: the update statement binds from 1, and after the reset below
        // the delete statement also binds from 1.
        int i = 0;
        // For every instance row of the first partition, copies it to the second partition's end
        // with the new partition name and a subpartition name of newName_S<id>. Instances that
        // already have a row at the second end are skipped. Example: if the first range has
        // instances 1 and 2 and the second has only 2, one row is inserted, for instance 1.
        String insertSubpartitions = "INSERT INTO PS_PWPR_PARTITION_RANGE (PWPR_PWII_ID, "+
            "PWPR_TABLE_NAME, PWPR_END_TIMESTAMP, PWPR_START_TIMESTAMP, PWPR_PARTITION_NAME, PWPR_SUBPARTITION_NAME, PWPR_SUMMARY_LEVEL) "+
            "SELECT PWPR_PWII_ID, PWPR_TABLE_NAME, " + OracleDateUtil.getOracleToDate(secondPartition.getEndDate()) + ", " +
            "PWPR_START_TIMESTAMP, '" + newPartitionName + "', '" + newPartitionName + "' || '" + SUBPARTITION_SPLITTER +
            "'|| PWPR_PWII_ID, "+
            "PWPR_SUMMARY_LEVEL "+
            "FROM PS_PWPR_PARTITION_RANGE T1 " +
            "WHERE " +
            "PWPR_TABLE_NAME = '" + m_tableName + "' AND " +
            "PWPR_END_TIMESTAMP = " + OracleDateUtil.getOracleToDate(firstPartition.getEndDate()) + " AND NOT EXISTS " +
            "(SELECT DISTINCT 1 FROM PS_PWPR_PARTITION_RANGE T2 WHERE " +
            "T1.PWPR_TABLE_NAME = T2.PWPR_TABLE_NAME AND " +
            "T1.PWPR_PWII_ID = T2.PWPR_PWII_ID AND " +
            "T2.PWPR_END_TIMESTAMP = " + OracleDateUtil.getOracleToDate(secondPartition.getEndDate()) + ")";

        PreparedStatement pstmtInsert;

        try
        {
            // The insert needs no bound parameters, because dates, names and table are spliced
            // into its text.
            pstmtInsert = writeCon.prepareStatement(insertSubpartitions);
        }
        catch (SQLException sqe)
        {
            m_logger.log(Level.CONFIG, "2050323",null, new Object[]{insertSubpartitions} , sqe);
            throw new InfraException(sqe, m_logger.getMSGTranslation("2050333", null,new Object[]{}));
        }

        // Update the subpartition boundaries to the new partition name.
        PreparedStatement pstmtUpdate = null;
        try
        {
            // After the insert, every row at the second partition's end, old or copied, gets the
            // first partition's start date, the new name and a per-row subpartition name, so the
            // merged range spans both inputs.
            pstmtUpdate = writeCon.prepareStatement(UPDATE_START_DATE);
            i = 0;
            i++; DBUtilities.setPwNotNullableTimestamp(pstmtUpdate, i, firstPartition.getStartDate());
            i++; pstmtUpdate.setString(i, newPartitionName);
            i++; pstmtUpdate.setString(i, newPartitionName);
            i++; pstmtUpdate.setString(i, m_tableName);
            i++; DBUtilities.setPwNotNullableTimestamp(pstmtUpdate, i, secondPartition.getEndDate());
            // Resets the counter so the delete statement binds its parameters from position 1.
            i = 0;
        }
        catch (SQLException sqe)
        {
            try
            {
                if(pstmtInsert != null)
                {
                    pstmtInsert.close();
                }
                if(pstmtUpdate != null)
                {
                    pstmtUpdate.close();
                }
            }
            catch (SQLException exp)
            {
                m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null, exp);
            }
            m_logger.log(Level.CONFIG, "2050323",null, new Object[]{UPDATE_START_DATE} , sqe);
            throw new InfraException(sqe, m_logger.getMSGTranslation("2050333", null,new Object[]{}));
        }

        // Delete the partition boundries from the relevant instances.
        PreparedStatement pstmtDelete = null;
        try
        {
          ((ConnectionTimestamp) writeCon).setActivatePres(true);
          // Removes the first partition's bookkeeping rows; the instance condition reads "id = ?
          // OR ? = 0", so binding 0 to both makes it true for every instance.
          pstmtDelete = writeCon.prepareStatement(
                  "DELETE FROM PS_PWPR_PARTITION_RANGE WHERE PWPR_TABLE_NAME = {pss cast(VARCHAR,?)} AND PWPR_END_TIMESTAMP = ? AND (PWPR_PWII_ID = ? OR ? = 0)");
              // i is 0 here after the reset above, so the table name goes to position 1 and the
              // range end to position 2.
              i++;
              pstmtDelete.setString(i, m_tableName);
              i++;
              DBUtilities.setPwNotNullableTimestamp(pstmtDelete, i, firstPartition.getEndDate());
              i++;
              // Binding 0 to both instance parameters selects all instances instead of one.
              pstmtDelete.setInt(i, 0);
              i++;
              pstmtDelete.setInt(i, 0);
          ((ConnectionTimestamp) writeCon).setActivatePres(false);
        }
        catch (SQLException sqe)
        {
        	((ConnectionTimestamp) writeCon).setActivatePres(false);
            try
            {
                if(pstmtInsert != null)
                {
                    pstmtInsert.close();
                }
                pstmtUpdate.close();
                if(pstmtDelete != null)
                {
                    pstmtDelete.close();
                }
            }
            catch (SQLException exp)
            {
                m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null, exp);
            }
            m_logger.log(Level.CONFIG, "2050323", null,new Object[]{"DELETE FROM PS_PWPR_PARTITION_RANGE WHERE PWPR_TABLE_NAME = {pss cast(VARCHAR,?)} AND PWPR_END_TIMESTAMP = ? AND (PWPR_PWII_ID = ? OR ? = 0)"} , sqe);
            throw new InfraException(sqe, m_logger.getMSGTranslation("2050333", null,new Object[]{}));
        }

        // The order matters, because mergeTwoPartitions executes them in array order. The insert
        // must read the first partition's rows before the delete removes them, and the update must
        // follow the insert so the copies are renamed too.
        return new PreparedStatement[] { pstmtInsert, pstmtUpdate, pstmtDelete };
    }

    /**
     *
     * @param newPartition
     *
     * @param originalPartition
     *
     * @param con
     *
     * @return PreparedStatement[]
     *
     * @exception PssInternalException
     */
    protected PreparedStatement[] getSplitStatement(Partition newPartition, Partition originalPartition, java.sql.Connection con)  throws PssInternalException
    {
        PreparedStatement pstmt = null;
        // For every instance row of the original partition, inserts a row for the new partition
        // with its name, start and end, and a subpartition name of newName_S<id>. This way each
        // instance of the original range gets an entry in the carved-out range; the statement is
        // only prepared, not executed.
        String insertSqlText = "INSERT INTO PS_PWPR_PARTITION_RANGE (PWPR_TABLE_NAME, PWPR_PARTITION_NAME, PWPR_END_TIMESTAMP, PWPR_START_TIMESTAMP, PWPR_PWII_ID, PWPR_SUMMARY_LEVEL, PWPR_SUBPARTITION_NAME)"
                + " SELECT PWPR_TABLE_NAME, " + "'" + newPartition.getPartitionName() + "', " + OracleDateUtil.getOracleToDate(newPartition.getEndDate())
                + ", " + OracleDateUtil.getOracleToDate(newPartition.getStartDate()) + ", "
                + "PWPR_PWII_ID, PWPR_SUMMARY_LEVEL, '" + newPartition.getPartitionName() + "' || '" + SUBPARTITION_SPLITTER + "' || PWPR_PWII_ID " +
                "FROM PS_PWPR_PARTITION_RANGE where " +
                "PWPR_TABLE_NAME = '" + m_tableName + "' and " +
                "PWPR_END_TIMESTAMP = " + OracleDateUtil.getOracleToDate(originalPartition.getEndDate());

        try
        {
          // Every value is already spliced into the text, so nothing is bound before the statement
          // is returned.
          pstmt = con.prepareStatement(insertSqlText);
        }
        catch (SQLException sqle)
        {
            m_logger.log(Level.CONFIG, "2050323", null,new Object[]{insertSqlText}, sqle);
            throw new InfraException(sqle, m_logger.getMSGTranslation("2050332", null, new Object[]{}));
        }
        PreparedStatement[] pstmtVec = { pstmt };
        return pstmtVec;
    }

    /**
     * return the add partition alter statement.
     * @param partition the partition to be added.
     * @return the add partition alter statement.
     */
    protected String getAddPartitionAlterText(Partition partition)
    {
        // For example, partition P with instance 4 yields subpartition P_S4 with list value 4, so
        // the new range starts with only this instance's subpartition.
        String subPartitionName = partition.getPartitionName() + SUBPARTITION_SPLITTER + partition.getInstance();
        return "ALTER TABLE " + m_tableName + " " + "ADD PARTITION " + partition.getPartitionName() + " "
                + "VALUES LESS THAN(" + OracleDateUtil.getOracleToDate(partition.getEndDate()) + ") " + "(subpartition " + subPartitionName + " values(" + partition.getInstance() + "))";
    }

    /**
     * return the add partition statements.
     * @param con the connection on which the actions are executed
     * @param partition the partition to be added.
     * @return the add partition statement.
     * @throws InfraException if it can't prepare the statemetn.
     */
    protected PreparedStatement getAddPartitionStatement(Connection con,
            Partition partition) throws PssInternalException
    {
        // Subpartition name with the same pattern as the ALTER text above, so the bookkeeping row
        // matches the DDL.
        String subPartitionName = partition.getPartitionName() + SUBPARTITION_SPLITTER + partition.getInstance();
        PreparedStatement pstmt = null;
        try
        {
            // One bookkeeping row for this instance only; the statement is returned unexecuted,
            // and the caller decides when it runs and is committed.
            pstmt = con.prepareStatement("INSERT INTO PS_PWPR_PARTITION_RANGE (PWPR_TABLE_NAME,PWPR_PARTITION_NAME, PWPR_START_TIMESTAMP, PWPR_END_TIMESTAMP, PWPR_PWII_ID,PWPR_SUMMARY_LEVEL, PWPR_SUBPARTITION_NAME) " + "VALUES (?,?,?,?,?,?,?)");
            int i = 0;
            i++;
            pstmt.setString(i, m_tableName);
            i++;
            pstmt.setString(i, partition.getPartitionName());
            i++;
            pstmt.setTimestamp(i, partition.getStartDate());
            i++;
            pstmt.setTimestamp(i, partition.getEndDate());
            i++;
            pstmt.setInt(i, partition.getInstance());
            i++;
            pstmt.setInt(i, partition.getSummaryLevel());
            i++;
            pstmt.setString(i, subPartitionName);
        }
        catch (SQLException sqle)
        {
            try
            {
                if(pstmt != null)
                {
                    pstmt.close();
                }
            }
            catch (SQLException exp)
            {
                m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null, exp);
            }
            m_logger.log(Level.CONFIG, "2050323",null, new Object[]{"INSERT INTO PS_PWPR_PARTITION_RANGE (PWPR_TABLE_NAME,PWPR_PARTITION_NAME, PWPR_START_TIMESTAMP, PWPR_END_TIMESTAMP, PWPR_PWII_ID,PWPR_SUMMARY_LEVEL, PWPR_SUBPARTITION_NAME) " + "VALUES (?,?,?,?,?,?,?)"} , sqle);

            throw new InfraException(sqle,
                m_logger.getMSGTranslation("2050329",null, new Object[]{}));
        }
        return pstmt;
    }

    /**
     * Create subpartition to partition table.
     * @param alterCon connection on which actions are executed
     * @param writeCon connection on which the write actions are executed
     * @param partition partition to be split
     */
    private void createSubPartition(Connection alterCon,
                                    Connection writeCon,
                                            Partition partition) throws PssInternalException
    {
         PreparedStatement pstmt = null;
         Statement alterStmt = null;
         // For example, partition P and instance 7 give P_S7; the ALTER below uses the same name
         // with list value 7.
         String subPartitionName = partition.getPartitionName() + SUBPARTITION_SPLITTER + partition.getInstance();

        try
        {
            pstmt = writeCon.prepareStatement("INSERT INTO PS_PWPR_PARTITION_RANGE (PWPR_TABLE_NAME,PWPR_PARTITION_NAME, PWPR_START_TIMESTAMP, PWPR_END_TIMESTAMP, PWPR_PWII_ID,PWPR_SUMMARY_LEVEL, PWPR_SUBPARTITION_NAME) " +
                                              "VALUES (?,?,?,?,?,?,?)");
            int i = 0;
            i++;
            pstmt.setString(i, m_tableName);
            i++;
            pstmt.setString(i, partition.getPartitionName());
            i++;
            pstmt.setTimestamp(i, partition.getStartDate());
            i++;
            pstmt.setTimestamp(i, partition.getEndDate());
            i++;
            pstmt.setInt(i, partition.getInstance());
            i++;
            pstmt.setInt(i, partition.getSummaryLevel());
            i++;
            pstmt.setString(i, subPartitionName);

            // The bookkeeping row is written before the DDL but stays uncommitted on writeCon,
            // whose auto-commit createSyncPartition switched off; it is kept only if the ALTER
            // succeeds.
            pstmt.execute();
        }
        catch (SQLException sqle)
        {
            try
            {
                if(pstmt != null)
                {
                    pstmt.close();
                }
            }
            catch (SQLException exp)
            {
                m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null, exp);
            }
            m_logger.log(Level.CONFIG, "2050323",null, new Object[]{"INSERT INTO PS_PWPR_PARTITION_RANGE (PWPR_TABLE_NAME,PWPR_PARTITION_NAME, PWPR_START_TIMESTAMP, PWPR_END_TIMESTAMP, PWPR_PWII_ID,PWPR_SUMMARY_LEVEL, PWPR_SUBPARTITION_NAME) " +
                                              "VALUES (?,?,?,?,?,?,?)"} , sqle);
            throw new InfraException(sqle,
                    m_logger.getMSGTranslation("2050334", null,new Object[]{m_tableName,partition.getPartitionName(),Integer.valueOf(partition.getInstance())}));
        }


        // Adds a list subpartition for this instance's value to the existing range partition.
        String alterText = "ALTER TABLE " + m_tableName + " " +
                           "MODIFY PARTITION " + partition.getPartitionName() + " " +
                           "ADD SUBPARTITION " + subPartitionName + " " +
                           "VALUES(" + partition.getInstance() + ")";
        
        PartitionLockManagerHolder partitionLockManagerHolder = new PartitionLockManagerHolder();

        try
        {
            alterStmt = alterCon.createStatement();
            // Takes a share lock keyed on the table name, so the subpartition can be added while
            // other share holders work but not during an exclusive lock on the table.
            partitionLockManagerHolder.addOnePartitionNameForShare(m_tableName, m_tableName);
            partitionLockManagerHolder.aquireShare();
            alterStmt.execute(alterText);
            partitionLockManagerHolder.releaseShare();
            alterStmt.close();
            pstmt.close();
            // The commit comes last, so the bookkeeping row becomes visible only once the
            // subpartition really exists.
            writeCon.commit();
        }
        catch (SQLException sqe)
        {
            try
            {
                // Rolls back the uncommitted bookkeeping row so it does not claim a subpartition
                // the ALTER did not create.
                writeCon.rollback();
                pstmt.close();
                if(alterStmt != null)
                {
                    alterStmt.close();
                }
            }
            catch (SQLException exp)
            {
                m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null, exp);
            }
            m_logger.log(Level.CONFIG, "2050323",null, new Object[]{alterText} , sqe);
            int errorCode = sqe.getErrorCode();
            // These two error codes are treated as "another process has already added this
            // subpartition". Instead of failing, the bookkeeping table is reconciled by
            // OracleMaintain.fixPartitionRange on a connection from the "pw" pool. Any other SQL
            // error is rethrown as InfraException.
            if ((errorCode == 14159) || (errorCode == 2149))
            {
                //another process has added this subpartition already
                m_logger.log(Level.WARNING, "2050334", null,new Object[]{m_tableName,partition.getPartitionName(),Integer.valueOf(partition.getInstance())}, sqe);

                Connection fixPartitionRangeCon = null;
                try
                {
                    JobGroup jobGroup = JobGroup.produce(JobGroup.NO_ALARM);
                    // A separate connection keeps the repair outside the write transaction that
                    // was just rolled back.
                    fixPartitionRangeCon = m_cm.getConnection("pw");
                    OracleMaintain om = new OracleMaintain(fixPartitionRangeCon, jobGroup);
                    fixPartitionRangeCon.setAutoCommit(false);
                    om.fixPartitionRange(fixPartitionRangeCon);
                    fixPartitionRangeCon.setAutoCommit(true);
                    // Freed and nulled on success so the catch block below does not free it a
                    // second time.
                    m_cm.freeConnection(fixPartitionRangeCon);
                    fixPartitionRangeCon = null;
                }
                catch (Exception e)
                {
                    m_logger.log(Level.WARNING, "2050359",null, null, e);
                    if (fixPartitionRangeCon != null)
                    {
                        m_cm.freeConnection(fixPartitionRangeCon);
                        fixPartitionRangeCon = null;
                    }                    
                }
            }
            else
            {
                throw new InfraException(sqe,
                        m_logger.getMSGTranslation("2050334", null,new Object[]{m_tableName,partition.getPartitionName(),Integer.valueOf(partition.getInstance())}));
            }
        }finally
        {
        	// The share lock is released on every exit, including when the rollback path rethrows.
        	partitionLockManagerHolder.releaseShare();
        }
    }

    /**
     * the list of parameters that need to be set in the prepared statement.
     * @param pstmt the prepared statement whose parameters need to be set.
     * @param partition the partition for which the prepared statement will run.
     * @throws SQLException if you can't set the parameters.
     */
    protected void prepareStmtIsSubPartitionExists(PreparedStatement pstmt, Partition partition)
            throws SQLException
    {
       // Binds end timestamp, table name and instance id in the order of the CHECK_SUB_PARTITION
       // placeholders.
       int i = 0;
       i++; DBUtilities.setPwNotNullableTimestamp(pstmt, i, partition.getEndDate());
       i++; pstmt.setString(i, m_tableName);
       i++; pstmt.setInt(i, partition.getInstance());
    }

    /**
     * get the retention text of the partition for the requested summary level.
     * @param summaryLevel the summary level.
     * @return the retention text of the relevant level.
     */
    protected String getRetentionText(int summaryLevel)
    {
      // Delegates to the two-level retention text, since retention here is kept per instance
      // subpartition.
      return getRetentiontTwoLevel ( summaryLevel );
    }

    /**
     * Merge To partitions to one partition which name is the concatenation
     * of the start and end timestamp of the new partition.
     *
     * @param alterCon      connection on which actions are executed
     * @param writeCon      connection on which the write actions are executed
     * @param firstPartition
     *                      first partition to be merge
     * @param nextPartition
     *                      the one after it
     * @return              the merged partition
     */
    protected Partition mergeTwoPartitions(Connection alterCon, Connection writeCon, Partition firstPartition, Partition nextPartition) throws PssInternalException
    {
        // Holds the insert, update and delete statements from getMergePartitionStatements, which
        // are executed before the DDL and closed in the finally block.
        PreparedStatement[] pstmtVec = null;
        Statement alterStmt = null;
        
        PartitionLockManagerHolder partitionLockManagerHolder = new PartitionLockManagerHolder();

        // Check the next partition is really next.
        if (!firstPartition.getEndDate().equals(nextPartition.getStartDate())) {
            // The two ranges must be adjacent, meaning the first partition's end equals the next
            // one's start; otherwise no statement is prepared or run.
            throw new InfraException(
                null,
                m_logger.getMSGTranslation("2050321", null,new Object[] {
                    m_tableName,
                    firstPartition.getPartitionName(),
                    nextPartition.getPartitionName()
                }));
        } // Merge the two partitions and update the relevant instances accordingly.

        // The merged name is derived from the outer bounds, the first partition's start and the
        // next partition's end.
        String newPartitionName = getPartitionName(firstPartition.getStartDate(), nextPartition.getEndDate());
        // The result is not tied to one instance (instance 0) and takes its summary level from the
        // later partition.
        Partition newPartition = new Partition(newPartitionName,m_tableName,firstPartition.getStartDate(),nextPartition.getEndDate(),0,
                                          nextPartition.getSummaryLevel(),null);

        // JVM monitors are taken on the first partition's key and then on the next one's, nested,
        // so other threads of this process cannot touch either range during the merge.
        String lockVal = getLockVal(m_tableName, firstPartition.getPartitionName());
        synchronized (m_partitionLockManager.syncObject(lockVal, true))
        {
            lockVal = getLockVal(m_tableName, nextPartition.getPartitionName());
            synchronized (m_partitionLockManager.syncObject(lockVal, true))
            {
                // Preparing all statements
                try
                {
                    pstmtVec = getMergePartitionStatements(writeCon, firstPartition, nextPartition, newPartitionName);

                    // Make sure that all statements are executed.
                    for (int i = 0; i < pstmtVec.length; i++) {
                        // All three bookkeeping statements run on writeCon and stay uncommitted
                        // until the ALTER has succeeded.
                        pstmtVec[i].execute();
                    }
                }
                catch (SQLException sqle)
                {
                    try
                    {
                        // Undoes any of the three bookkeeping statements that already ran before
                        // one failed.
                        writeCon.rollback();
                    }
                    catch (SQLException exp)
                    {
                        m_logger.log(Level.CONFIG, "Unable to rollback", exp);
                    }
                    throw new InfraException(sqle,
                        m_logger.getMSGTranslation("2050326", null,new Object[] {
                            firstPartition.getPartitionName(),
                            nextPartition.getPartitionName(),
                            m_tableName
                        }));
                }

                // Get the alter, merge partition text and execute it.
                String alterText = getMergePartitionsAlterText(firstPartition, nextPartition, newPartitionName);

                try
                {
                    // changePartitionTemplate reads instance rows through writeCon, where the rows
                    // just copied by the insert are visible though uncommitted, so the new
                    // template covers the instances of both partitions.
                    alterStmt = alterCon.createStatement();

                    // Change the subpartition template of the sucessor partition
                    // to cover all the instances.
                    changePartitionTemplate(nextPartition, writeCon, alterCon, m_tableName);

                    // Exclusive locks on both partition names, then a share lock on the table, are
                    // held while the merge DDL runs.
                    partitionLockManagerHolder.addOnePartitionNameForExclusive(firstPartition.getPartitionName(), m_tableName);
                    partitionLockManagerHolder.addOnePartitionNameForExclusive(nextPartition.getPartitionName(), m_tableName);

                    partitionLockManagerHolder.aquireExclusive();
                    
                    partitionLockManagerHolder.addOnePartitionNameForShare(m_tableName, m_tableName);
                    partitionLockManagerHolder.aquireShare();
                    
                    // Runs the merge ALTER text built by getMergePartitionsAlterText for the two
                    // partitions and the new name.
                    alterStmt.execute(alterText);

                    // Close all statements.
                    for (int j = 0; j < pstmtVec.length; j++) {
                        pstmtVec[j].close();
                    }

                    // indexes are rebuilt explicitly only up to Oracle 9
                    if (!isOracleVersionHigherThan9()) {
                        // Passing writeCon as the read connection lets the rebuild see the
                        // uncommitted rows at the merged range end, so every merged subpartition
                        // is listed.
                        rebuildIndexes(alterCon,newPartitionName,writeCon,nextPartition.getEndDate());
                    }

                    // Execute the transaction.
                    writeCon.commit();
                    // The commit above makes the new bookkeeping rows and the removal of the first
                    // partition's rows permanent together.
                    alterStmt.close();

                }
                catch (SQLException sqe)
                {
                    try
                    {
                        // Any SQL failure after the bookkeeping statements, including the template
                        // change or the ALTER, rolls back the pending bookkeeping rows.
                        writeCon.rollback();
                    }
                    catch (SQLException exp)
                    {
                        m_logger.log(Level.CONFIG, "Unable to rollback", exp);
                    }                    
                    m_logger.log(Level.CONFIG, "2050323",null, new Object[]{alterText} , sqe);
                    throw new InfraException(sqe,
                        m_logger.getMSGTranslation("2050326", null,new Object[] {
                            firstPartition.getPartitionName(),
                            nextPartition.getPartitionName(),
                            m_tableName
                        }));
                }
                catch(PssInternalException pss)
                {
                    try
                    {
                        // PssInternalException from the template change or the lock calls also
                        // rolls back before it propagates unchanged.
                        writeCon.rollback();
                    }
                    catch (SQLException exp)
                    {
                        m_logger.log(Level.CONFIG, "Unable to rollback", exp);
                    }                    
                    throw pss;
                }
                finally
                {
                    try
                    {
                        // Close all statements.
                        for (int i = 0; i < pstmtVec.length; i++) {
                            pstmtVec[i].close();
                        }
                        
                        if(alterStmt != null)
                        {
                            alterStmt.close();
                        }
                    }
                    catch (SQLException exp)
                    {
                        m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null, exp);
                    }
                    // Releases whatever share and exclusive locks this holder took, on success and
                    // on every failure path.
                    partitionLockManagerHolder.releaseShareAndExclusive();
                }
            }
        }


        // The returned partition has instance 0 and spans from the first partition's start to the
        // next partition's end.
        return newPartition;
    }

    /**
     * Change the subpartition template of the last partition to cover
     * all the instances.
     *
     * @param partition     partition to be update
     *
     * @param readCon       connection from which information is read
     *
     * @param alterCon      connection on which alter command are executed
     *
     * @param tableName     name of the table
     *
     * @exception           InfraException
     */
    protected void changePartitionTemplate(Partition partition, Connection readCon, Connection alterCon, String tableName)
        throws PssInternalException
    {
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
            // Create a select statement and collect all instances.
            pstmt = readCon.prepareStatement(SELECT_INSTANCES);
            // Parameters are table name, then range end, in the order of SELECT_INSTANCES.
            int i = 0;
            i++;
            pstmt.setString(i, m_tableName);
            i++;
            // Only the instances recorded for this range end are collected; rows for other ranges
            // are ignored.
            DBUtilities.setPwNotNullableTimestamp(pstmt, i, partition.getEndDate());
            rs = pstmt.executeQuery();
        }
        catch (SQLException sqle)
        {
            throw new InfraException(
                sqle,
                m_logger.getMSGTranslation(
                    "2050323",
                    null,new Object[] { SELECT_INSTANCES }));
        }

        // Create alter statement to generate new subpartition template.
        Statement alterStmt = null;
        // Builds the template from the rows, e.g. instances 1 and 3 give "SET SUBPARTITION
        // TEMPLATE (SUBPARTITION S1 VALUES(1), SUBPARTITION S3 VALUES(3))". With no rows the text
        // ends in "()".
        StringBuffer alterText = new StringBuffer(
            "ALTER TABLE " + m_tableName + " SET SUBPARTITION TEMPLATE (");
        boolean isFirst = true;
        
        PartitionLockManagerHolder partitionLockManagerHolder = new PartitionLockManagerHolder();
        try
        {
            // isFirst puts ", " between entries but not before the first one.
            while(rs.next())
            {
                // Add each instance by folowing the correct structure.
                if (!isFirst) {
                    alterText.append(", ");
                } else {
                    isFirst = false;
                }

                // The same column supplies both the template subpartition name, read as a string,
                // and its list value, read as an int.
                alterText.append(
                    "SUBPARTITION S" + rs.getString(1) + " VALUES(" + rs.getInt(1) +")");
            }
            alterText.append(")");

            // Close this resources because it not needed anymore.
            rs.close();
            pstmt.close();

            // Creat a statment on which the alter text will be execute.
            alterStmt = alterCon.createStatement();
            // An exclusive lock keyed on tableName is held while the template is replaced, so no
            // share holder adds a subpartition mid-change.
            partitionLockManagerHolder.addOnePartitionNameForExclusive(tableName, tableName);
            partitionLockManagerHolder.aquireExclusive();
            alterStmt.execute(alterText.toString());
            alterStmt.close();
        }
        catch (SQLException sqle)
        {
            throw new InfraException(
                sqle,
                m_logger.getMSGTranslation(
                    "2050323",null,new Object[] { alterText })
            );
        }
        finally
        {
            try
            {
            	pstmt.close();
                if (rs != null)
                {
                	rs.close();
                }
                if(alterStmt != null)
                {
                	alterStmt.close();
                }
            }
            catch (SQLException exp)
            {
                m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null, exp);
            }            
            
            // Released here whether the ALTER succeeded or threw.
            partitionLockManagerHolder.releaseExclusive();
        }
    }

    /**
     * Return the alter text to be run on Oracle db to drop the partition,
     * or only its instance subpartition if other instances still use it.
     *
     * @return the alter text.
     */
    protected String getPurgePartitionAlterText(Connection readCon, Partition partition) throws PssInternalException
    {
        Statement stmt = null;
        ResultSet rs = null;
        // Looks for rows of any other instance at the same range end, to decide whether the range
        // is still shared.
        String sqlText =
            "SELECT DISTINCT 1 FROM PS_PWPR_PARTITION_RANGE " +
            "WHERE PWPR_TABLE_NAME = '" + m_tableName + "' AND " +
            "PWPR_END_TIMESTAMP = " + OracleDateUtil.getOracleToDate(partition.getEndDate()) + " AND PWPR_PWII_ID <> " + partition.getInstance();
        try
        {
            stmt = readCon.createStatement();
            rs = stmt.executeQuery(sqlText);
            // If another instance remains, only this instance's subpartition is dropped, e.g. P_S2
            // for instance 2. Otherwise the whole partition P is dropped, since this instance is
            // its last user.
            if (rs.next())
            {
                rs.close();
                stmt.close();
                return "ALTER TABLE " + m_tableName + " " + "DROP SUBPARTITION " + partition.getPartitionName() + SUBPARTITION_SPLITTER + partition.getInstance();
            }
            else
            {
                rs.close();
                stmt.close();
                return "ALTER TABLE " + m_tableName + " " + "DROP PARTITION " + partition.getPartitionName();
            }
        }
        catch (SQLException sqle)
        {
            try
            {
                if(stmt != null)
                {
                    stmt.close();
                }
                if(rs != null)
                {
                    rs.close();
                }
            }
            catch (SQLException exp)
            {
                m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null, exp);
            }
            // Both statement and result set are closed before the failure is rethrown with the
            // query text.
            throw new InfraException(sqle, m_logger.getMSGTranslation("2050323", null, new Object[]{sqlText}));
        }
    }

    /**
     * Return the alter text to be run on Oracle db, in order to exchange
     * the partition's instance subpartition with the given table.
     *
     * @return the alter text.
     */
     protected String getExchangePartitionAlterText(Partition currentPartition, String tempTableName)
     {
        // The subpartition name follows the same pattern, e.g. P_S5, so only this instance's slice
        // is swapped with the given table, indexes included.
        String subpartitionName = currentPartition.getPartitionName() + SUBPARTITION_SPLITTER + currentPartition.getInstance();
        return "ALTER TABLE "+m_tableName+" EXCHANGE SUBPARTITION "+subpartitionName+" WITH TABLE "+tempTableName+" INCLUDING INDEXES";
    }

    /*
     * rebuild local indexes on all subpartitions of this partition
     * @param alterCon, connection on which the alter commands are executed
     * @param partitionName
     * @param readCon
     * @param partitionEndDate
     */
    protected void rebuildIndexes(Connection alterCon, String partitionName,
                             Connection readCon, Timestamp partitionEndDate) {

        PreparedStatement pstmt = null;
        ResultSet rset = null;
        String sqlToRun = null;


        try {
            // Lists the subpartition names recorded for the range end, and each name gets one
            // rebuild below.
            sqlToRun = "SELECT PWPR_SUBPARTITION_NAME FROM "
                        + "PS_PWPR_PARTITION_RANGE "
                        + "WHERE PWPR_TABLE_NAME= ? AND PWPR_END_TIMESTAMP = ? ";

            pstmt = readCon.prepareStatement(sqlToRun);
            pstmt.setString(1, m_tableName);
            DBUtilities.setPwNotNullableTimestamp(pstmt,2, partitionEndDate);

            rset = pstmt.executeQuery();
            while (rset.next()) {
                String subPartitionName = rset.getString(1);
                // The per-subpartition result is not checked, because failures are logged inside
                // that method and the loop goes on to the next name.
                rebuildIndexes(alterCon, partitionName, subPartitionName);
            }

            pstmt.close();
            rset.close();
        }
        catch(SQLException sqle)
        {
            // SQL errors are only logged; the method never throws, so a failed rebuild does not
            // undo a merge that has already committed.
            m_logger.log(Level.SEVERE, "2050323", null, new Object[]{sqlToRun}, sqle);
        }
        finally
        {
            try
            {
                if(pstmt != null)
                {
                	pstmt.close();
                }
                if(rset != null)
                {
                    rset.close();
                }
            }
            catch (SQLException exp)
            {
                // ignore
            }
        }
    }

    /*
     * rebuild local indexes on this subpartition
     * @param alterCon, connection on which the alter commands are executed
     * @param partitionName
     * @param subPartitionName
     */
    public boolean rebuildIndexes(Connection alterCon, String partitionName, String subPartitionName) {

        // Stays false unless one of the two attempts below succeeds.
        boolean rebuilt = false;
        String sqlToRun = null;
        Statement rebuild = null;


        PartitionLockManagerHolder partitionLockManagerHolder = new PartitionLockManagerHolder();
        try
        {
           rebuild = alterCon.createStatement();
           // A share lock on the table lets rebuilds run alongside subpartition adds but not
           // during an exclusive template change or merge.
           partitionLockManagerHolder.addOnePartitionNameForShare(m_tableName, m_tableName);
           partitionLockManagerHolder.aquireShare();
           // Only index partitions already marked unusable for this one subpartition are rebuilt.
           sqlToRun = "ALTER TABLE " + m_tableName + " MODIFY SUBPARTITION " + subPartitionName + " REBUILD UNUSABLE LOCAL INDEXES";
           try
           {
               // The first attempt; a failure falls through to exactly one retry.
               rebuild.execute(sqlToRun);
               rebuilt = true;
           }
           catch(SQLException sqle)
           {
               // try once more
               try
               {
                   // If the retry also fails, the method logs and returns false without a third
                   // try.
                   rebuild.execute(sqlToRun);
               }
               catch(SQLException sqle2)
               {
                   m_logger.log(Level.SEVERE, "2050323", null, new Object[]{sqlToRun}, sqle2);
                   return false;
               }
               // The statement is also closed by the finally block below, which runs after this.
               rebuild.close();
               rebuilt = true;
           }
       }
       catch(SQLException sqle)
       {
           m_logger.log(Level.SEVERE, "2050323", null, new Object[]{sqlToRun}, sqle);
           return false;
       }
       finally
       {
       	   // The share lock is released on every exit, including the early false returns.
       	   partitionLockManagerHolder.releaseShare();
           try
           {
               if(rebuild != null)
               {
                   rebuild.close();
               }
           }
           catch (SQLException exp)
           {
               // ignore
           }
       }

        return rebuilt;
    }

    /**
     * Always reports success and never issues a statement.
     */
    public boolean defragIndexes(Connection alterCon,
                         String partitionName,String subPartitionName) {
        return true;
    }
}
