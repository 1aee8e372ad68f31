package com.sydalia.shared.partition;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.dbms.utils.InvalidVersionException;
import com.sydalia.shared.dbms.utils.MultiLevelVersion;
import com.sydalia.shared.ddml.DatabaseEntity;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.pw.ErrorCodesHolder;
import com.sydalia.shared.pw.OracleDateUtil;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Common oracle functionality for partitions.
 */
@SuppressWarnings("deprecation")
public abstract class PartitionOracle extends PartitionHandler {

	protected boolean m_isOracleVersionHigherThan9;

	/**
	 * Builds a handler only when the pool reports partitions in use, and returns null otherwise,
	 * so callers must handle a null result. If the partition check itself fails it is logged and
	 * treated as not partitioned.
	 */
	protected static final PartitionHandler oracleHandlerFactory(Table table, ConnectionManager cm) {
		PartitionOracle instance = null;
		boolean isPartitioned = false;
		try {
			isPartitioned = cm.isPWUsePartitions(null);
		} catch (Exception e) {
			m_logger.log(Level.SEVERE, "2050350", null, null, e);
		}
		if (isPartitioned){
			// Environment tables get the one-level layout; every other table type gets two levels.
			if (table.getTableType().equals("ENVIRONMENT")){
				instance = new PartitionOracleOneLevel(table, cm);
			} else{
				instance = new PartitionOracleTwoLevels(table, cm);
			}
			
			try {
				// Any pool version comparing equal to or above "100" counts as higher than 9. A
				// version string that cannot be parsed falls back to the older behaviour, with
				// explicit index rebuilds and no UPDATE INDEXES.
				MultiLevelVersion mlv = new MultiLevelVersion(cm.getPoolVersion(getConnectionPoolName()));
				instance.setOracleVersionHigherThan9(mlv.compareTo(new MultiLevelVersion(
						"100")) != -1);
			} catch (InvalidVersionException e) {
				instance.setOracleVersionHigherThan9(false);
			}			
		} 
		return instance;
	}

	/**
	 * Splitting a partition in Oracle.
	 * From Oracle 10 on the indexes are maintained by the split statement itself (UPDATE INDEXES);
	 * on older versions the indexes of both resulting partitions are rebuilt after the split.
	 * @return false if the split was not done because the partitions were changed concurrently
	 * @throws PssInternalException 
	 */
	protected boolean splitPartition(Connection alterCon, Connection writeCon, Partition newPartition, Partition originalPartition) throws PssInternalException {
		PartitionLockManagerHolder partitionLockManagerHolder = new PartitionLockManagerHolder();
		PreparedStatement[] pstmtVec = null;
		Statement alterStmt = null;

		boolean result = true;
		// Split the original partition at the end date of the new partition; the lower part
		// becomes the new partition and the upper part keeps the original name.
		String sqlText = "ALTER TABLE " + m_tableName + " SPLIT PARTITION "
			+originalPartition.getPartitionName()
			+" AT ("
			+ OracleDateUtil.getOracleToDate(newPartition.getEndDate()) 
			+ ")"
			+" INTO ( PARTITION "
			+newPartition.getPartitionName() 
			+", PARTITION "
			+originalPartition.getPartitionName()
			+")";
		
		// With UPDATE INDEXES the split keeps the indexes usable, so the rebuild branch below runs
		// only when this clause is absent.
		if (isOracleVersionHigherThan9()){
			sqlText += " UPDATE INDEXES";
		}

//		Lock the partition
		String lockVal = getLockVal(m_tableName, originalPartition.getPartitionName());
		// The Java lock key comes from the table name and the end-date part of the original
		// partition name. Splits and exchanges on the same partition therefore serialize inside
		// this JVM.
		synchronized(m_partitionLockManager.syncObject(lockVal, true)){

			//		Insert the partition in the partition range table.
			try{
				// The range rows are written on writeCon first and are not committed. The commit
				// further down covers both these rows and the outcome of the DDL, so a failed
				// split can still roll them back.
				pstmtVec = getSplitStatement(newPartition,originalPartition, writeCon );
				for(int i = 0; i < pstmtVec.length; i++)
					pstmtVec[i].execute();
				
		} catch (SQLException sqle) {
				//		We working against the pwpr table here using a transaction. No need to
				//		try to run a rollback, the non-execution will do that for us.  DDML transactions
				//		are unfortunately irreversible.
				throw new InfraException(sqle, m_logger.getMSGTranslation("2050309", null, new Object[] {m_tableName, originalPartition.getPartitionName()}));				
			} 

			//		The actual partition split statement
			try {
				m_logger.fine("Splitting partition :"+sqlText);
	
				alterStmt = alterCon.createStatement();	
				//lock share m_tableName for splitPartition
				partitionLockManagerHolder.addOnePartitionNameForShare(m_tableName, m_tableName);
				// The shared table lock is held only around the DDL itself. It is released again
				// in finally, so the shared lock is released twice on the success path.
				partitionLockManagerHolder.aquireShare();
				alterStmt.execute(sqlText);
				partitionLockManagerHolder.releaseShare();
				//			Before Oracle 10 the indexes are rebuilt explicitly.
				if (!isOracleVersionHigherThan9()){ 
					m_logger.fine("Rebuilding indexes for partition: "+originalPartition.getPartitionName());
					// Both resulting partitions are rebuilt: the upper one keeps the original
					// name, and the lower one takes the new name.
					rebuildIndexes(alterCon, originalPartition.getPartitionName(), writeCon, originalPartition.getEndDate());
					m_logger.fine("Rebuilding indexes for partition: "+newPartition.getPartitionName());	
					rebuildIndexes(alterCon, newPartition.getPartitionName(), writeCon, newPartition.getEndDate());
				}
				for(int index = 0 ;index < pstmtVec.length ; index++)
					pstmtVec[index].close();
				//			If no exception was thrown all's well and done.
				writeCon.commit();
				alterStmt.close();
			} catch (SQLException sqe){
				//rollback if the statement failed
				try{
					writeCon.rollback();
				} catch(SQLException exp){
					m_logger.log(Level.CONFIG, "Unable to rollback", exp );
				}

				// These error codes are treated as a non-fatal collision: the range rows are
				// rolled back and false is returned, so the caller may retry later. Any other code
				// is rethrown.
				if (sqe.getErrorCode() == 14074 || sqe.getErrorCode() == 14080 || sqe.getErrorCode() == 2149 || sqe.getErrorCode() == 54 ){		
					m_logger.log(Level.FINE, null, "2050323", new Object[]{sqlText}, sqe);			
	
					result = false; //		Partitions changed or busy meanwhile: report that the split was not done.
				}
				else {
					throw new InfraException(sqe, m_logger.getMSGTranslation("2050323", null,new Object[]{sqlText}));
				}	
			} finally{
				//TODO: Close both alterstmt and pstmt. What happens if first fails?
				try{
					// If getSplitStatement threw before assigning pstmtVec, this loop runs on a
					// null array.
					for(int index = 0 ;index < pstmtVec.length ; index++)
						pstmtVec[index].close();
					if (alterStmt!= null) {
						alterStmt.close();	
					}
					
				} catch (SQLException exp) {
					m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null, exp);
				}
				partitionLockManagerHolder.releaseShare();
			}
		} //lock share for split partition 
		return result;
	}
	
	protected String getLockVal(String tableName, String partitionName){
		// Partition names have the form "P" + DDMMYYYY + "_" + DDMMYYYY. Everything from index 10
		// onward is the end-date part, so the key is table + "P" + end date. The name must be at
		// least 10 characters long.
		return tableName + "P" + partitionName.substring(10);
	}

	/**
	 * Returns the array of statements for split partition operation. This method is implemented differently in the two derived classes. 
	 * Some derived class will override this one and add another statement to the array. 
	 * 
	 * @param newPartition The new partition
	 * @param originalPartition The existing partition that predated the new one
	 * @param writeCon The write connection
	 * @return The array of prepared statements
	 */
	protected abstract PreparedStatement[] getSplitStatement(
			Partition newPartition, Partition originalPartition, Connection writeCon) throws PssInternalException;

	/**
	 * Inserts the range row, then runs the ADD PARTITION DDL and commits both. Returns false when
	 * the DDL reports a collision, and the partition list is refreshed so the engine can retry.
	 */
	protected boolean addPartition(Connection alterCon, Connection writeCon, Partition partition) throws PssInternalException {
		boolean result = true;
		PreparedStatement pstmt = null;
		Statement alterStmt = null;
		//		The relevant line entry
		try {
			//		We are adding a new line in partition range. 
			pstmt = getAddPartitionStatement(writeCon, partition);
			pstmt.execute();

		} catch (SQLException sqle) {
			//rollback if the statement failed
			try{
				writeCon.rollback();
			} 
			catch(SQLException exp){
				m_logger.log(Level.CONFIG, "Unable to rollback", exp );
			}
			//Anything but a duplicate key is fatal.
			if (sqle.getErrorCode() != 1) {
				throw new InfraException(sqle, m_logger.getMSGTranslation("2050304", null, new Object[] {m_tableName, new Integer(partition.getInstance())})); 				
			}
			
			//		Attempted to enter an existing key.
			m_logger.log(Level.WARNING, "2050323", null, new Object[]{"INSERT INTO PS_PWPR_PARTITION_RANGE " +
				"(PWPR_TABLE_NAME," +
				"PWPR_PARTITION_NAME, " +
				"PWPR_START_TIMESTAMP, " +
				"PWPR_END_TIMESTAMP, " +
				"PWPR_PWII_ID," +
				"PWPR_SUMMARY_LEVEL, " +
				"PWPR_SUBPARTITION_NAME) " +
				"VALUES (?,?,?,?,?,?,?)"},sqle);	

			//		It may be we got here because the SinglePartitionList derived itself
			//		from an inconsistency with the server state. In this case, we would like to
			//		retry sending the query, but in order to allow this, we must not attempt to cancel
			//		the already existing partition.
			//		Ie the call should now pass beyond here normally - except that this was not
			//		what we wished for....
			try {
				//		Refresh the results. The partition is still added below.
				//TODO: new Exception here - should not be in the class!!!!
				SinglePartitionList.refresh();
			} catch (Exception exp) {
				//			Could not communicate with the engine. Throw that one.
				throw new InfraException(exp, m_logger.getMSGTranslation("2050304", null, new Object[] {m_tableName, new Integer(partition.getInstance())}));
			}
		}
//		The actual partition add statement
		String alterText = null;
		PartitionLockManagerHolder partitionLockManagerHolder = new PartitionLockManagerHolder();
		try {
			alterText = getAddPartitionAlterText(partition);

			alterStmt = alterCon.createStatement();
			//lock share for m_tableName for add  partition
			partitionLockManagerHolder.addOnePartitionNameForShare(m_tableName, m_tableName);
			partitionLockManagerHolder.aquireShare();
			alterStmt.execute(alterText);
			partitionLockManagerHolder.releaseShare();
//			No exception thrown - all's well and done.
			writeCon.commit();
			alterStmt.close();
		} catch (SQLException sqe) {
			//rollback after failed creation of partition
			try{
				writeCon.rollback();
			} 
			catch(SQLException exp){
				m_logger.log(Level.CONFIG, "Unable to rollback", exp );
			}

			// Only this error code is tolerated here. The row insert is rolled back and false is
			// returned after the list refresh, while the finally block still closes the statements
			// and releases the lock.
			if (sqe.getErrorCode() == 14074){
				result = false;
				m_logger.log(Level.FINE, "2050323", null, new Object[]{alterText}, sqe);	
				//		It may be we got here because the SinglePartitionList derived itself
				//		from an inconsistency with the server state. In this case, we would like to
				//		retry sending the query, but in order to allow this, we must not attempt to cancel
				//		the already existing partition.
				try {
					//		Refresh the results and report the non-execution. The engine will (hopefully) try again.
					//TODO: new Exception here - should not be in the class!!!!
					SinglePartitionList.refresh();
					return result;
				} catch (Exception exp) {
					//			Could not communicate with the engine. Throw that one.
					throw new InfraException(exp, m_logger.getMSGTranslation("2050304", null, new Object[] {m_tableName, new Integer(partition.getInstance())}));
				}
			} else{		
				m_logger.log(Level.CONFIG, "2050323", null, new Object[]{alterText}, sqe);
				throw new InfraException(sqe, m_logger.getMSGTranslation("2050304", null, new Object[] {m_tableName, new Integer(partition.getInstance())}));
			}
			
		}finally {
			try {
				// pstmt is non-null here only if getAddPartitionStatement returned a statement; if
				// it threw, the exception propagated before this point.
				pstmt.close();
				if (alterStmt != null) {
					alterStmt.close();
				}
			} catch (SQLException exp) {
				m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null, exp);
			} 
			partitionLockManagerHolder.releaseShare();
		}
		return result;
	}

	protected abstract String getAddPartitionAlterText(Partition partition);

	protected abstract PreparedStatement getAddPartitionStatement(
		Connection writeCon, 
		Partition partition) 
		throws PssInternalException;

	/**
	 * If the partition name of the given partition is null, set the partition name.
	 * @param partition The given partition
	 */
	protected static void setPartitionName(Partition partition) {
		// An existing name is kept, so names assigned elsewhere are not overwritten by the
		// date-derived form.
		if (partition.getPartitionName() == null)
			partition.setPartitionName(getPartitionName(partition.getStartDate(), partition.getEndDate()));
	}
	
	/**
	 * Constructs the partition table name according to start date and end date.
	 * @param startDate
	 * @param endDate
	 * @return The constructed partition name.
	 */
	protected static String getPartitionName(Timestamp startDate, Timestamp endDate) {
		// Uses the default time zone. The same Timestamp can yield different day digits under
		// different JVM zone settings.
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(endDate);

		String partStartDay = Integer.toString(startCal.get(Calendar.DAY_OF_MONTH));
		if (partStartDay.length() == 1)
			partStartDay = "0" + partStartDay;
			
		String partEndDay = Integer.toString(endCal.get(Calendar.DAY_OF_MONTH));
		if (partEndDay.length() == 1)
			partEndDay = "0" + partEndDay;
		
		String partStartMon = Integer.toString(startCal.get(Calendar.MONTH) + 1); // january is 0, december is 11 in java calendar
		if (partStartMon.length() == 1)
			partStartMon = "0" + partStartMon;
		
		String partEndMon = Integer.toString(endCal.get(Calendar.MONTH) + 1); // january is 0, december is 11 in java calendar
		if (partEndMon.length() == 1)
			partEndMon = "0" + partEndMon;
		
		String partStartYear = Integer.toString(startCal.get(Calendar.YEAR));
		
		String partEndYear = Integer.toString(endCal.get(Calendar.YEAR));
		
		// Days and months are zero-padded to two digits and years are not padded. A start of day
		// 5, month 3, year 2024 and an end of day 12, month 3, year 2024 give
		// "P05032024_12032024", which is 18 characters long. getTimestampFromName and getLockVal
		// rely on these offsets.
		return "P" 
			+ partStartDay
			+ partStartMon
			+ partStartYear 
			+ "_"
			+ partEndDay
			+ partEndMon
			+ partEndYear;
	}

	/* 
	 * MERGE: If it's only one - not much merge. If it's two, do it.
	 * If it's more than two, split in half, merge the halves, then merge the result.
	 */
	@Override
	public Partition mergePartitions(Connection alterCon, Connection writeCon, Object[] partitionList) throws PssInternalException {
		// An empty array is not handled, because element 0 is read. Callers must pass at least one
		// partition.
		int length = partitionList.length;
		
		if (length < 2){
			return (Partition)partitionList[0];
		} 
		if (length > 2){
			// The first half takes the extra element when the length is odd. For example, 5 splits
			// into 3 and 2, and then into 2 and 1 recursively, so adjacent partitions are always
			// merged in order.
			int secondListLength = length/2;
			int firstListLength = length - secondListLength;
			Object[] firstList = new Partition[firstListLength];
			Object[] secondList = new Partition[secondListLength];
			
			for (int i=0; i<firstListLength; i++){
				firstList[i] = partitionList[i];
			}
			
			for (int i=0; i<secondListLength; i++){
				secondList[i] = partitionList[i + firstListLength];
			}
			
			Partition firstPartition = mergePartitions(alterCon, writeCon, firstList);
			Partition secondPartition = mergePartitions(alterCon, writeCon, secondList);
			
			return mergePartitions(alterCon, writeCon, new Partition[]{firstPartition, secondPartition});
		}
		Partition firstPartition = (Partition)partitionList[0];
		Partition nextPartition = (Partition)partitionList[1];
		return mergeTwoPartitions(alterCon, writeCon ,firstPartition, nextPartition);
	}

	protected abstract Partition mergeTwoPartitions(Connection alterCon, Connection writeCon, Partition firstPartition, Partition secondPartition) throws PssInternalException;

	protected abstract PreparedStatement[] getMergePartitionStatements(Connection alterCon, Partition firstPartition, Partition secondPartition, String newPartitionName) throws PssInternalException;
	
	/**
	 * @return The ALTER statement for merging the two given partitions to a single partition named newPartitionName.
	 */
	protected String getMergePartitionsAlterText(
		Partition firstPartition, 
		Partition secondPartition, 
		String newPartitionName) {
		
		String returnedSql =  "ALTER TABLE " + m_tableName + " MERGE PARTITIONS "
			+ firstPartition.getPartitionName() + ", "
			+ secondPartition.getPartitionName()
			+ " INTO PARTITION " + newPartitionName;
		
		// Same version rule as the split: without UPDATE INDEXES, subclasses are expected to
		// handle the indexes themselves.
		if (isOracleVersionHigherThan9()){
			returnedSql += " UPDATE INDEXES";
		}
		return returnedSql;
			
	}

	/**
	 * The method for purging the partition differs between the derived classes.
	 * 
	 * @param writeCon
	 * @param currentPartition
	 * @return the purge partition alter statement
	 * @throws PssInternalException
	 */
	protected abstract String getPurgePartitionAlterText(
		Connection writeCon,
		Partition currentPartition) throws PssInternalException;

	//TODO could turn it into an insert/trunc/import: statement too long/ OLTP
	@Override
	public int exchangePartition(
		int inst,
		Connection writeCon, 
		Timestamp startDate, 
		int newSummaryLevel,
		String sqlText,
		String columns,
		ArrayList<BindVariable> sqlBindVars
	) throws PssInternalException {
		
		// The partition must start exactly at startDate. Matching only by containment is rejected
		// as a range inconsistency.
		Partition currentPartition = getPartitionByDate(writeCon, startDate, inst);
		int rowsNum = 0;
		//		No partition starts at the given date: the partition range is inconsistent.
		if (currentPartition == null || !currentPartition.getStartDate().equals(startDate)){
			throw new PssInternalException(m_logger.getMSGTranslation("2050318", null, new Object[] {startDate ,m_tableName, Integer.toString(inst)}));	//Partition Inconsistency Error - start/end dates don't match
		}
		currentPartition.setSummaryLevel(newSummaryLevel);

		Connection alterCon = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtForTempTable = null;

		//		All exchanges on this partition are serialized through the lock manager.
		String lockVal = getLockVal(m_tableName, currentPartition.getPartitionName());
		int updatedRows;
		// The range update, temp table build, exchange and commit all run under the per-partition
		// Java lock, so a concurrent split on the same partition waits.
		synchronized(m_partitionLockManager.syncObject(lockVal, true)){

			try{
				((ConnectionTimestamp)writeCon).setActivatePres(true);
				//		Update the partition range row with the new summary level.
				pstmt = writeCon.prepareStatement(
					"UPDATE PS_PWPR_PARTITION_RANGE " +
					"SET PWPR_PARTITION_NAME = ?, " +
					"PWPR_START_TIMESTAMP = ?, " +
					"PWPR_SUMMARY_LEVEL = ? " +
					"WHERE PWPR_TABLE_NAME = {pss cast(VARCHAR,?)} " +
					"AND PWPR_END_TIMESTAMP = ? " +
					"AND (PWPR_PWII_ID = ? OR ? = 0)");
				
				int bindIndex = 0;
				
				// The bind order must follow the placeholders: name, start, level, table, end,
				// instance, instance.
				bindIndex++;
				pstmt.setString(bindIndex, currentPartition.getPartitionName());

				bindIndex++;
				DBUtilities.setPwNotNullableTimestamp(pstmt, bindIndex, currentPartition.getStartDate());
				
				bindIndex++;
				pstmt.setInt(bindIndex, currentPartition.getSummaryLevel());
				
				bindIndex++;
				pstmt.setString (bindIndex, m_tableName);
				
				bindIndex++;
				DBUtilities.setPwNotNullableTimestamp(pstmt, bindIndex, currentPartition.getEndDate());
				
				bindIndex++;
				pstmt.setInt(bindIndex, currentPartition.getInstance());
				
				bindIndex++;
				pstmt.setInt(bindIndex, currentPartition.getInstance());

				pstmt.execute();

				((ConnectionTimestamp)writeCon).setActivatePres(false);
			} catch (SQLException sqle){
				((ConnectionTimestamp)writeCon).setActivatePres(false);
				m_logger.log(Level.CONFIG, "2050323", null, new Object[]{"UPDATE PS_PWPR_PARTITION_RANGE " +
								"SET PWPR_PARTITION_NAME = ?, " +
								"PWPR_START_TIMESTAMP = ?, " +
								"PWPR_SUMMARY_LEVEL = ? " +
								"WHERE PWPR_TABLE_NAME = {pss cast(VARCHAR,?)} " +
								"AND PWPR_END_TIMESTAMP = ? " +
								"AND (PWPR_PWII_ID = ? OR ? = 0)"}, sqle);
				throw new InfraException(sqle, m_logger.getMSGTranslation("2050328", null, new Object[] {currentPartition.getPartitionName(), m_tableName}));
			} 

			//		Connection for the duration of the main exchange operation
			alterCon = m_cm.getConnection(connectionPoolName);
			((ConnectionTimestamp)alterCon).setActivatePres(true);
			Statement alterStmt = null;
			Statement createTempTableStmt = null;
			// The counter wraps at 9999, so concurrent exchanges get distinct temp names only
			// while fewer than 9999 are in flight. A stale table with the same name is dropped
			// first.
			String tempTableName = "EX_" + getEnumeratorForTempTableName();

			DdmlFilesReader dfr = DdmlFilesReader.getInstance(connectionPoolName);
			StatisticsTable table = (StatisticsTable)dfr.getTable(m_tableName, true);
			
			boolean usePartition = false;
			try {
				usePartition = m_cm.isPWUsePartitions(null);
			} catch (Exception e) {
				m_logger.log(Level.SEVERE, "2050350", null, null, e);
			} 
			String createTempTableText = table.getDDL(
				"oracle", 
				((ConnectionTimestamp)writeCon).getPoolVersion(),  
				usePartition, 
				" ", 
				" ", 
				true, 
				tempTableName, 
				true, 
				null);
			createTempTableText = DdmlFilesReader.getSubstituted(createTempTableText);
			
			try {		
				createTempTableStmt = alterCon.createStatement();
				// A failed drop is expected when no leftover table exists, so it is only logged.
				createTempTableStmt.execute("DROP TABLE " + tempTableName);
			} catch (SQLException e) {
				//this may happened only in case it did not been dropped by previous invokation if any exception, lets log it and continue
				m_logger.fine("Unable to drop table " + tempTableName + " before exchange", e);
			}			
			
			StringTokenizer stringTokenizer = new StringTokenizer(createTempTableText);
			String tempSqlText = null;
			try {		
					while (stringTokenizer.hasMoreTokens()){				
						// The DDL may contain several statements joined by the Oracle
						// end-of-statement indicator. Blank fragments between separators are
						// skipped.
						tempSqlText = stringTokenizer.nextToken(DatabaseEntity.getEndOfStatementIndicator("oracle"));
						if (createTempTableStmt!=null && !tempSqlText.equals(" ")){
							createTempTableStmt.execute(tempSqlText);
						}
					}
					
				if (createTempTableStmt!=null){
					createTempTableStmt.close();
				}
			} 
			catch (SQLException sqle) {
				ConnectionManager.closeStatement(createTempTableStmt);
				ConnectionManager.closeStatement(pstmt);
				m_cm.freeConnection(alterCon);
				throw new InfraException(sqle, m_logger.getMSGTranslation("2050323", null, new Object [] {tempSqlText}));
			}
			
			String insertString = null;
			//calc the values from a given query and save them to temporary table.
			try {

				// columns and sqlText are concatenated verbatim. The INSERT runs on alterCon, not
				// on writeCon, so the rollback in the catch below does not undo it.
				insertString = "INSERT INTO " + tempTableName + " (" + columns + ") " + sqlText;
				m_logger.fine("Inserting text for exchange partition :"+insertString);

				pstmtForTempTable = alterCon.prepareStatement(insertString);

				//Sets the bind variables to the prepared statement.
				Iterator<BindVariable> bindVarsIterator = sqlBindVars.iterator();
				while (bindVarsIterator.hasNext()){
					BindVariable bindVar = bindVarsIterator.next();
					DBUtilities.addVarToStatement(pstmtForTempTable, bindVar.getVarID(), bindVar.getVarValue(), bindVar.getVarType());
				}

				rowsNum = pstmtForTempTable.executeUpdate(); 
				pstmtForTempTable.close();
			} catch (SQLException sqe) {
				//rollback if the statement failed
				try {
					writeCon.rollback();
				} 
				catch(SQLException exp){
					m_logger.log(Level.CONFIG, "Unable to rollback", exp );
				}
				try {
					alterStmt = alterCon.createStatement();
					alterStmt.execute("DROP TABLE " + tempTableName);
				} catch (SQLException dropExp) {
					m_logger.log(Level.SEVERE, "2050319", null, new Object[]{tempTableName}, dropExp);
				}
				ConnectionManager.closeStatement(alterStmt);
				ConnectionManager.closeStatement(pstmtForTempTable);
				ConnectionManager.closeStatement(pstmt);
				m_cm.freeConnection(alterCon);
				throw new InfraException(sqe, m_logger.getMSGTranslation("2050323", null, new Object[] {insertString}));
			}
			String alterText = null;
			PartitionLockManagerHolder partitionLockManagerHolder = new PartitionLockManagerHolder();

//			The actual partition exchange statement
			try {
				//		Alter specifically the relevant partition
				alterText =  getExchangePartitionAlterText(currentPartition, tempTableName);

				alterStmt = alterCon.createStatement();
				//lock share for m_tableName for exchangePartition
				partitionLockManagerHolder.addOnePartitionNameForShare(m_tableName, m_tableName);
				partitionLockManagerHolder.aquireShare();
				alterStmt.execute(alterText);
				partitionLockManagerHolder.releaseShare();
				// pstmt is closed here and again in finally through closeStatement.
				pstmt.close();
				
				//		If no exception was thrown all's well and done.
				writeCon.commit();
				// The return value is the number of rows loaded into the temp table, not a count
				// of changed range rows.
				updatedRows = rowsNum;
				
			} catch (SQLException sqe) {
				//rollback if transaction failed
				try{
					writeCon.rollback();
				} 
				catch(SQLException exp){
					m_logger.log(Level.CONFIG, "Unable to rollback", exp );
				}
				throw new InfraException(sqe, m_logger.getMSGTranslation("2050323", null, new Object[]{alterText}));
			} finally {
				partitionLockManagerHolder.releaseShare();
				//remove temp table and close stmts
					try {
						if (alterStmt!=null){
							// The temp table is dropped on both success and failure; after a
							// successful exchange it holds the partition's previous data.
							alterStmt.execute("DROP TABLE " + tempTableName);
						}
					} catch (SQLException sqe) {
						m_logger.log(Level.SEVERE, "2050319", null, new Object[]{tempTableName}, sqe);
					} 
					ConnectionManager.closeStatement(createTempTableStmt);
					ConnectionManager.closeStatement(alterStmt);
					ConnectionManager.closeStatement(pstmtForTempTable);
					ConnectionManager.closeStatement(pstmt);
					m_cm.freeConnection(alterCon);					
			} 
		}// - synchronized
		return updatedRows;
	}
	
	@Override
	public int insertDataToOtherPartition(
			int inst,
			Connection writeCon,
			Timestamp startDate, 
			String sqlText,
			String columns,
			ArrayList<BindVariable> sqlBindVars) throws PssInternalException{
		
		PreparedStatement pstmt = null;
		String insertString = "";
		String bindVarMsg = "";
		PartitionLockManagerHolder partitionLockManagerHolder = new PartitionLockManagerHolder();
		
		try{
			((ConnectionTimestamp)writeCon).setActivatePres(true);
			
			// The rows go straight into the partitioned base table under the shared table lock.
			// Every bind variable is logged with its value at fine level.
			insertString =  "INSERT INTO " + m_tableName + " (" + columns + ") " + sqlText;
			m_logger.fine("Inserting text for summary process:"+insertString);
			
			pstmt = writeCon.prepareStatement(insertString);
			
			//Sets the bind variables to the prepared statement
			Iterator<BindVariable> bindVarsIterator = sqlBindVars.iterator();
			while (bindVarsIterator.hasNext()){
				BindVariable bindVar = bindVarsIterator.next();
				DBUtilities.addVarToStatement(pstmt, bindVar.getVarID(), bindVar.getVarValue(), bindVar.getVarType());
				bindVarMsg+= " bindVariable: " + bindVar.getVarID() + " value " + bindVar.getVarValue();
			}
			m_logger.fine(bindVarMsg);

			partitionLockManagerHolder.addOnePartitionNameForShare(m_tableName, m_tableName);
			partitionLockManagerHolder.aquireShare();
			int rowsNum = pstmt.executeUpdate();
			partitionLockManagerHolder.releaseShare();
			
			// If no exception was thrown all's well and done. 
			writeCon.commit();
			pstmt.close();
			return rowsNum;

		} catch (SQLException sqe) {
			//rollback if transaction failed
			try{
				writeCon.rollback();
			} 
			catch(SQLException exp){
				m_logger.log(Level.CONFIG, "Unable to rollback", exp );
			}
			m_logger.log(Level.CONFIG, "2050323", null, new Object[]{insertString}, sqe);
			throw new InfraException(sqe, m_logger.getMSGTranslation("2050337", null, new Object[]{m_tableName}));
		} finally {
			partitionLockManagerHolder.releaseShare();
			((ConnectionTimestamp)writeCon).setActivatePres(false);
			ConnectionManager.closeStatement(pstmt);
		}
	}

	
	protected abstract String getExchangePartitionAlterText(
			Partition currentPartition, String tempTableName);

	
	/**
	 * Set autocommit status to false
	 * @param writeCon write connection
	 * @throws PssInternalException 
	 */
	protected void setAutoCommitOff(Connection writeCon) throws PssInternalException {
		try {
			writeCon.setAutoCommit(false);
		} catch (SQLException exp) {
			throw new InfraException(exp, m_logger.getMSGTranslation("2050330", null, new Object[] {}));
		}
	}

	/**
	 * Rebuilds the indexes of the given partition.
	 */
	protected abstract void rebuildIndexes(
		Connection newCon, 
		String partitionName,
		Connection writeCon,
		Timestamp endDate);

	public static Timestamp getTimestampFromName(String partitionName, String type) {
		String time = null;
		if (type.equals("start")){
			// Offsets follow the getPartitionName format: characters 1 to 8 hold the start date
			// and 10 to 17 the end date, each as DDMMYYYY.
			time = partitionName.substring(1,9);
		} else { // end timestamp
			time = partitionName.substring(10,18);
		}

		
		int year = Integer.parseInt(time.substring(4, 8));
		int month = Integer.parseInt(time.substring(2, 4));
		int day = Integer.parseInt(time.substring(0, 2));
		//TODO Should probably throw an exception if the name is not in the expected format.
		Calendar cal = Calendar.getInstance();
		// Fields not set here, such as the time of day, come from the current time. getStartOfDay
		// then truncates the result to midnight.
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month-1);
		cal.set(Calendar.DAY_OF_MONTH, day);
		Timestamp t = new Timestamp (cal.getTimeInMillis());
		t = PartitionHandler.getStartOfDay(t);
		return t;

	}
	protected boolean isOracleVersionHigherThan9() {
		return m_isOracleVersionHigherThan9;
	}

	protected void setOracleVersionHigherThan9(boolean isOracleVersionHigherThan9) {
		this.m_isOracleVersionHigherThan9 = isOracleVersionHigherThan9;
	}
	
	
	private static int enumeratorForTempTableName = 1;
	
	/**
	 * @return the next number for a temporary exchange table name, wrapping to 1 after 9999
	 */
	synchronized private static int getEnumeratorForTempTableName() {
		// The first value returned is 2, because the counter is incremented before it is returned.
		// 9999 is followed by 1.
		if(enumeratorForTempTableName==9999) {
			enumeratorForTempTableName = 1;
		} else {
			enumeratorForTempTableName++;
		}
		return enumeratorForTempTableName;
	}
	
	@Override
	protected Object getSyncObject(String partitionName) {
		String lockVal = getLockVal(m_tableName, partitionName);
		return m_partitionLockManager.syncObject(lockVal, true);

	}

	@Override
	protected String getPartitionName(Partition newPartition, String tableName) {
		return PartitionOracle.getPartitionName(newPartition.getStartDate(), newPartition.getEndDate());
	}
	

	@Override
	protected void purgeSyncPartition(Partition currentPartition, Connection writeCon, Timestamp startDate, int inst, boolean deleteInstance) throws PssInternalException {
		Connection alterCon = null;
		// The range row is removed on writeCon before the DDL, and the commit after the DDL makes
		// both take effect together. A DDL failure rolls the row delete back.
		deletePartitionFromPRTable(currentPartition, currentPartition.getInstance(), writeCon);
//		Connection for the duration of the main purge operation
		alterCon = m_cm.getConnection(connectionPoolName);
		Statement alterStmt = null;
		String alterText = null;
		PartitionLockManagerHolder partitionLockManagerHolder = new PartitionLockManagerHolder();
		
//		The actual partition purge statement
		try{
			//		Alter specifically the relevant partition
			alterText = getPurgePartitionAlterText(writeCon, currentPartition);

			alterStmt = alterCon.createStatement();
			//lock share for m_tableName for purge
			partitionLockManagerHolder.addOnePartitionNameForShare(m_tableName, m_tableName);
			partitionLockManagerHolder.aquireShare();
			alterStmt.execute(alterText);
			partitionLockManagerHolder.releaseShare();
			
			//		Here we update the table range table so the next time around the query
			//		will refresh we will get nulls instead of zombie dates.
			//		When the whole instance is deleted the table range is not updated.
			if (!deleteInstance){
				updateTableRange(m_tableName, currentPartition.getSummaryLevel(),
					inst,
					writeCon);
			}

//			If no exception was thrown all's well and done.
			writeCon.commit();

			alterStmt.close();
		} catch (SQLException sqe) {
			try{
				writeCon.rollback();
			} 
			catch(SQLException exp){
				m_logger.log(Level.CONFIG, "Unable to rollback", exp );
			}
			m_logger.log(Level.CONFIG, "2050323", null, new Object[]{alterText}, sqe);
			throw new InfraException(sqe, m_logger.getMSGTranslation("2050327", null, new Object[]{currentPartition.getPartitionName(), m_tableName}));
		} finally{
			try {
				if(alterStmt != null) {
					alterStmt.close();
				}
			} catch (SQLException exp){
				m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null, exp);
			}
			partitionLockManagerHolder.releaseShare();
			if (alterCon!=null) {m_cm.freeConnection(alterCon);}
		}
	}

	@Override
	protected void importStatisticsForPartition(Partition requestedPartition, Connection readConnection) throws PssInternalException {
		String tableName = requestedPartition.getTableName();
		String newPartitionName = requestedPartition.getPartitionName();
		m_logger.fine ("Going to import statistics for new partition. table name: " + requestedPartition.getTableName() + " partition name: " + requestedPartition.getPartitionName());
		Connection writeCon = m_cm.getConnection("pw");
		Statement stmt = null;
		Statement createUserStatsTableStmt = null;
		Statement exportStatsStmt = null;
		Statement importStatsStmt = null;
		// With no earlier partition there are no statistics to copy, so the method returns without
		// any work.
		Partition lastPartition = SinglePartitionList.getLastPartition(requestedPartition);
		if (lastPartition == null) {
			m_cm.freeConnection(writeCon);
			return;
		}
		String lastPartitionName = lastPartition.getPartitionName(); 
		String userName = m_cm.getPoolUserName("pw");
		// The stats table name drops the first 8 characters of the table name, so table names must
		// be at least 8 characters long.
		String statsTableName = "STATS_" + tableName.substring(8);
		
		int rows = 0;
		try {
			stmt = readConnection.createStatement();
			ResultSet rownum = null;
			try {
				// A missing stats table is recognised only by the pool's table-not-exists code and
				// then created. A failed creation is logged, and the export below will fail and be
				// logged too.
				rownum = stmt.executeQuery("SELECT COUNT(*) FROM " + statsTableName);
			} catch (SQLException sqle) {
				m_logger.fine ("Exception occurred when trying to check if " + statsTableName+ " exists.", sqle);
				if (!ErrorCodesHolder.getInstance().isTableNotExistsSqlCode(m_cm.getPoolType("pw") , "pw", sqle.getErrorCode())) {
					throw sqle;
				} else {
					m_logger.fine ("table " + statsTableName + " does not exist; going to create it.");
					createUserStatsTableStmt = writeCon.createStatement();
					try {
						createUserStatsTableStmt.execute("{CALL dbms_stats.create_stat_table(ownname => '"+userName+"', stattab => '"+statsTableName+"')}");
					} catch (SQLException sExp){
						m_logger.config("2050362", "Failed to create the "+statsTableName+" table.", null, sExp);
					}
				}
			}
			if (rownum != null && rownum.next()) {
				rows = rownum.getInt(1);
			}
			
			// Only a non-empty stats table is truncated, so the update below rewrites only rows
			// from this export.
			if (rows > 0) {
				m_logger.fine ("table " + statsTableName + " exist; going to truncate it.");
				createUserStatsTableStmt = writeCon.createStatement();
				createUserStatsTableStmt.execute("TRUNCATE TABLE " + statsTableName);
			}
			m_logger.fine ("Going to export statistics of table: " + tableName + " partition name: " + lastPartitionName);
			exportStatsStmt = writeCon.createStatement();
			exportStatsStmt.execute("{CALL dbms_stats.export_table_stats(" + 
					"ownname => '"+userName+"', " +
					"tabname => '"+tableName+"', " +
					"partname => '"+lastPartitionName+"', " +
					"stattab => '"+statsTableName+"'" +
					")}");
			m_logger.fine ("Going to update " + statsTableName + " with the new partition name: " + newPartitionName);
			// The exported rows carry the last partition's name. c2 and c3 are rewritten to the
			// new name so that the import applies them to the new partition.
			exportStatsStmt.execute("UPDATE " + statsTableName + " SET c2='"+newPartitionName+ "', c3=replace(c3,'"+lastPartitionName+"','"+newPartitionName+"')");
			m_logger.fine ("Going to import statistics of table: " + tableName + " partition name: " + newPartitionName);
			importStatsStmt = writeCon.createStatement();
			importStatsStmt.execute("{CALL dbms_stats.import_table_stats(" + 
					"ownname => '"+userName+"', " +
					"tabname => '"+tableName+"', " +
					"partname => '"+newPartitionName+"', " +
					"stattab => '"+statsTableName+"'" +
					")}");
			writeCon.commit();
			m_cm.freeConnection(writeCon);
			writeCon = null;
		} catch (SQLException e) {
			// Statistics import failures are logged and not rethrown, so partition creation does
			// not fail because of them.
			m_logger.config("2050361", "Fail to import statistics to new partition. table name: " + tableName + ", partition name: " + newPartitionName, new Object[] {tableName, newPartitionName}, e);
			try{
				writeCon.commit();
			} catch (SQLException e1){
				m_logger.fine ("Exception occurred when tried to commit.", e1);
			}
		} finally{
			ConnectionManager.closeStatement(createUserStatsTableStmt);
			ConnectionManager.closeStatement(exportStatsStmt);
			ConnectionManager.closeStatement(importStatsStmt);
			ConnectionManager.closeStatement(stmt);
			if (writeCon != null) {
				m_cm.freeConnection(writeCon);
			}
		}
	}
	

}
