/*
 * Loads the rows for one table and time slice into the PW database in batches over a connection
 * supplied by the caller. getLoader picks the generated LoadClassInterface for the table and
 * columns, opens a job history in the job group registered for the table's alarm id, and builds
 * the loader. The constructor prepares the slice's insert statement. Callers call addRow for each
 * row and then commitRows, which flushes the last batch, runs the extra DML statements, commits
 * and finishes the job. DIMENSION unique-constraint failures get one delayed retry, and SQL errors
 * can trigger a purge run when they mean a partition is missing.
 */
package com.sydalia.shared.dbms.nrt.loader;

import com.sydalia.infra.sts.core.i3fp.loader.StsLoaderInternal;
import com.sydalia.infra.sts.core.i3fp.loader.StsLoaderTypeNoMemory;
import com.sydalia.pw.purge.StsPurge;
import com.sydalia.pw.summary.StsSummaryController;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.dbms.jobHistory.CurrentInMemoryJobGroupsHolder;
import com.sydalia.shared.dbms.jobHistory.InMemoryJobGroup;
import com.sydalia.shared.dbms.jobHistory.InMemoryJobHistory;
import com.sydalia.shared.pw.ErrorCodesHolder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.sts.StsEntryProperties;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Random;

public class StsLoaderPW extends StsLoaderInternal {
    /**
     * The batch is sent to the database each time the count of added rows reaches a multiple of
     * this value.
     */
    private static final int BATCH_SIZE = 2000;
    
	protected static final Logger logger =  LogService.loadLogger("com.sydalia.shared.dbms.nrt.loader",
	            null, "PW", "PWFP", null, null, false, null, null);
	/**
	 * This field is static, so it holds the table logger of whichever loader was constructed last.
	 */
	protected static Logger tableLogger;
	protected static String m_pwDbmsType = null;
	protected final LoadClassInterface m_lci;
	protected final Connection m_conn;
	protected PreparedStatement m_insertStatement = null;
	private final Timestamp m_receivedTimestamp;
	protected final long m_receivedTime;
	protected final long m_sliceStartTime;
	protected final String m_tableType;
	protected final String m_tableName;
	protected final InMemoryJobHistory m_jobHistory;
	protected final InMemoryJobGroup m_jobGroup;
	private int m_rowsAdded = 0;	
	private final long m_startTime = System.currentTimeMillis();
	private final int m_context;
	/**
	 * This flag is shared by all loaders and stays set while a purge started by
	 * checkMissingPartition is running.
	 */
	private static Boolean m_isAddPartitionActive = false;
	protected static ErrorCodesHolder m_ech = null;
	/**
	 * m_conn, m_lci, m_jobHistory and m_sliceStartTime must be assigned before
	 * prepareInsertStatement runs, because it reads all four.
	 */
	protected StsLoaderPW(Connection conn,
			StsEntryProperties properties, String[] columns,
			LoadClassInterface lci, InMemoryJobHistory imjh) throws PssInternalException {
		super(false);
		m_conn = conn;
		m_tableName = properties.getTableName();
		tableLogger =  LogService.loadLogger("com.sydalia.shared." + m_tableName + ".dbms.nrt.loader",
		            null, "PW", "PWFP", null, null, false, null, null); 
		m_context = properties.getEntityId();
		m_jobHistory = imjh;
		m_jobGroup = (InMemoryJobGroup)imjh.getJobGroup();
		m_lci = lci;
		m_tableType = m_lci.getTableType();
		m_sliceStartTime = properties.getTimeslice();
		m_insertStatement = prepareInsertStatement();
		// Drops the milliseconds; for example 12345 becomes 12000, so every row of this load gets
		// a whole-second receive time.
		m_receivedTime = I3Time.getTime()/1000*1000;
		m_receivedTimestamp = getReceivedTimestamp(m_receivedTime);
	}
	/**
	 * Return the loader for the table type of the given table and columns.
	 * STATISTICS and ENVIRONMENT tables get an instance of
	 * StsLoaderStatisticPW, all other tables an instance of StsLoaderPW.
	 * @param conn
	 * @param properties
	 * @param columns
	 * @return 
	 */
	public static StsLoaderPW getLoader(Connection conn,
			StsEntryProperties properties, String[] columns) throws PssInternalException {
		// Called for its side effect: it caches the DBMS type and the error-code holder that
		// checkMissingPartition reads later.
		getPwDbmsType();
		String tableName = properties.getTableName();
        // The job group is expected to have been registered already by the pull task for this
        // alarm id.
        InMemoryJobGroup imjg = CurrentInMemoryJobGroupsHolder.getCurrentJobGroup(getAlarmId(tableName));
        InMemoryJobHistory jobHistory = (InMemoryJobHistory)imjg.getNewJobHistory(
                properties.getEntityId(), properties.getTableName(), "LOAD");
		try{
	        LoadClassInterface lci = LoadClasses.getSharedLoader(tableName, columns);
	        // STATISTICS and ENVIRONMENT tables both get the statistic loader.
	        if(lci.getTableType().equals("STATISTICS")) {
				return new StsLoaderStatisticPW(conn, properties, columns, lci, jobHistory);
			}
	        else if(lci.getTableType().equals("ENVIRONMENT")) {
	            return new StsLoaderStatisticPW(conn, properties, columns, lci, jobHistory);
	        }
			return new StsLoaderPW(conn, properties, columns, lci, jobHistory);
		}catch(Throwable t){
		    jobHistory.updateJobFailed(t.getMessage());
			throw new InfraException(t, "get loader failed");
		}
	}
	protected PreparedStatement prepareInsertStatement() throws PssInternalException{
		// Prepare insert statement
		PreparedStatement ps = null;
		try{
			// build insert statement for the slice
			String sqlInsert = m_lci.getSqlInsertStatementText(m_sliceStartTime);
			tableLogger.fine(sqlInsert);
			ps = m_conn.prepareStatement(sqlInsert);
			return ps;
		} catch (SQLException se) {
		    m_jobHistory.updateJobFailed(se.getMessage());
		    // An SQL failure at prepare time may mean the slice's partition is missing, so a purge
		    // may be started before the exception is rethrown.
		    checkMissingPartition(se);
			throw new InfraException(se, "prepare insert failed");
		}
		catch (Throwable re) {
		    m_jobHistory.updateJobFailed(re.getMessage());
			throw new InfraException(re, "prepare insert failed");
		}
	}
	
	public void addRow(String[] data) throws PssInternalException {

		try {
			// Parameter 1 is the receive time, which is the same for every row of this load. The
			// generated loader then binds the row's own values.
			m_insertStatement.setTimestamp(1, m_receivedTimestamp);
			m_lci.setParameters(m_insertStatement, data);
			if(tableLogger.isLoggerLevelEnabled(Level.FINE)){
				tableLogger.fine("The data is: " + Arrays.toString(data));
			}
			m_insertStatement.addBatch();

			m_rowsAdded++;
			// For example, rows 2000 and 4000 each trigger an executeBatch, while row 2001 is only
			// queued.
			if(m_rowsAdded % BATCH_SIZE == 0) {
				m_insertStatement.executeBatch();
			}
		}catch(Exception e) {
			logger.warning("2000910", 
			         "Adding a row to table: " + m_tableName + " failed.", new String[] {m_tableName}, e);
			logger.warning("2050037", "%s", new Object[]{"The data that failed: " + Arrays.toString(data)}, new Object[]{e});
			
			// in case of DIMENSION table
			// we can fail in insert due to index constraint
			// check if the failure came from the batch execution (row count at a batch boundary)
			// and it is index constraint violation (SQL error code is 1)
			// in this case go around the exception and retry to perform batch execution,
			// there are good chances that the retry will succeed
			if( m_rowsAdded % BATCH_SIZE == 0 &&
				m_tableType.equals("DIMENSION") &&
				(e instanceof SQLException) && 
				(((SQLException)e).getErrorCode() == 1)){
				
				// ORA-00001: unique constraint (string.string) violated
				retryExecuteBatch(false);
			}else{
    			// Any other failure is final: the job is marked failed, the insert statement is
    			// closed, and the exception is wrapped and thrown.
    			m_jobHistory.updateJobFailed(e.getMessage());
    			try {
    				m_insertStatement.close();
    			} catch (SQLException se) {}
    			if(e instanceof SQLException){
    				checkMissingPartition((SQLException)e);
    			}
    			throw new InfraException(e, "add failed");
			}
		}
	}
	
	@Override
	public void commitRows() throws PssInternalException {
		Statement st = null;
		try {
			m_jobHistory.setRowsProcessed(m_rowsAdded);
			// Sends the rows still queued: after 4500 rows the last 500 go here, while exactly
			// 4000 rows leaves nothing to send. With zero rows no batch is executed.
			if(m_rowsAdded % BATCH_SIZE > 0) {
				m_insertStatement.executeBatch();
			}
			// These statements run on the same connection before the commit, so they share the
			// insert's transaction.
			String[] additionalStatementsText = m_lci.getAdditionalDMLsTexts(m_sliceStartTime);
			if(additionalStatementsText != null){
			    for(String statementText: additionalStatementsText){
    				st = m_conn.createStatement();		
    				st.executeUpdate(statementText);
    				st.close();
			     }
			    st = null;
			}
			// This is a hook that runs just before the commit; the base version does nothing.
			doPreCommit();
			m_conn.commit();
			m_jobHistory.finishJob();
			logger.fine("Successful load of " + m_rowsAdded + " rows into table " + m_tableName);
		} catch (SQLException se) {
			// The retry runs inside the catch, before the finally block closes m_insertStatement,
			// so the pending batch can still be re-executed and committed.
			if( m_tableType.equals("DIMENSION") && (se.getErrorCode() == 1)){
                retryExecuteBatch(true);
                return;
			}
			try{
				m_conn.rollback();
			}catch(SQLException sExp){
			    ;
			}
			m_jobHistory.updateJobFailed(se.getMessage());
			checkMissingPartition(se);
			throw new InfraException(se, se.getMessage() + " in table: " + m_tableName);
		}
		catch (RuntimeException re) {
			m_jobHistory.updateJobFailed(re.getMessage());
			throw new InfraException(re, re.getMessage() + " in table: " + m_tableName);
		}finally {
			// Setting the statement to null makes a later cleanup call do nothing.
			try {
				m_insertStatement.close();
				m_insertStatement = null;
			} catch (SQLException se) {}
			if (st != null) {
				try{
					st.close();
				}catch(SQLException se){}
			}
			long endTime = System.currentTimeMillis();
			long duration = endTime - m_startTime;
			logger.fine("Loading table " + m_tableName + " for slice " + PsDateFormat.formatGMT(m_sliceStartTime) + " and instance " + m_context + 
					" started at " + PsDateFormat.formatGMT(m_startTime) + " finished at " + PsDateFormat.formatGMT(endTime) + " duration " + duration);
		}
	}
	/**
	 * Waits 0 to 199 ms and then runs the pending batch again. With shouldCommit it also runs the
	 * extra DML, the pre-commit hook, the commit and finishJob. On failure it rolls back, marks
	 * the job failed and throws. It closes the insert statement itself only when not committing,
	 * because on the commit path the finally block of commitRows closes it.
	 */
	private void retryExecuteBatch(boolean shouldCommit)throws PssInternalException{
        long randomWait = new Random().nextInt(200);
        try{
            Thread.sleep(randomWait);
        }catch(Exception e){
        }
        try{
            m_insertStatement.executeBatch();
            if(shouldCommit){
                String[] additionalStatementsText = m_lci.getAdditionalDMLsTexts(m_sliceStartTime);
                if(additionalStatementsText != null){
                    for(String statementText: additionalStatementsText){
                        Statement st = m_conn.createStatement();
                        try{
                            st.executeUpdate(statementText);
                        }finally{
                            st.close();
                        }
                    }
                }
                doPreCommit();
                m_conn.commit();
                m_jobHistory.finishJob();
                logger.fine("Successful load of " + m_rowsAdded + " rows into table " + m_tableName);
            }
            logger.fine("Successful load of " + m_rowsAdded + " rows into table " + m_tableName);
        } catch (Exception re) {
            if(!shouldCommit){
                try {
                    m_insertStatement.close();
                } catch (SQLException se) {}
            }
            try{
                m_conn.rollback();
            }catch(SQLException sExp){
                ;
            }
            m_jobHistory.updateJobFailed(re.getMessage());
            throw new InfraException(re, re.getMessage() + " in table: " + m_tableName);
        }
    }
	
	protected void doPreCommit() throws SQLException, PssInternalException{
	    return;
	}
	
	/**
	 * Builds a suffix from the GMT end time of the partition that holds the slice. Taking fixed
	 * character positions, a formatted time shaped yyyy-MM-dd HH:mm gives _yyyyMMdd_HHmm.
	 */
	public static String getPartitionName(long sliceStartTime){
		long partEndTime = StsSummaryController.getPartitionEndTime(sliceStartTime);
		String partitionEndTime = PsDateFormat.formatGMT(partEndTime);
		StringBuffer sb = new StringBuffer("_");
		sb.append(partitionEndTime.substring(0, 4)); // copy the year YYYY
		sb.append(partitionEndTime.substring(5, 7)); // copy the month MM
		sb.append(partitionEndTime.substring(8, 10)); // copy the day DD
		sb.append('_');
		sb.append(partitionEndTime.substring(11, 13)); // copy the hour HH
		sb.append(partitionEndTime.substring(14, 16)); // copy the minute mm
		return sb.toString();
	}
	
	/**
	 * Acts only while the insert statement is still open, meaning commitRows has not reached its
	 * finally block. In that case it records the job as failed and closes the statement.
	 */
	public void cleanup() {
		if(m_insertStatement != null) {
			try {
			    m_jobHistory.updateJobFailed("Unhandled Exception");
				m_insertStatement.close();
			} catch (Exception ignored) {}
		}
	}
	
	protected void checkMissingPartition(SQLException se){
		checkMissingPartition(se, m_tableName);
	}
	
	/**
	 * Opens its own pw connection for the purge and always frees it. Errors in this method are
	 * only logged, so the caller's original exception is still the one thrown. This relies on
	 * getPwDbmsType having set m_ech and m_pwDbmsType.
	 */
	protected void checkMissingPartition(SQLException se, String tableName){
		logger.fine("Failed to load into table " + tableName + " due to: " + se.getMessage() +
				". SQL Code: " + se.getErrorCode());
		ConnectionManager cm = null;
		Connection con = null;
		try{
			cm = ConnectionManager.getInstance();
			con= cm.getConnection("pw");
			con.setAutoCommit(false);
			// Only error codes that the ErrorCodesHolder lists under partition-not-exists for this
			// DBMS type lead to a purge.
			if(!m_ech.isInListSqlCode(m_pwDbmsType, null, se.getErrorCode(), 
			        "partition-not-exists")){
				return;		// the error is not related to missing partition
			}
			// cheap way to check if purge is active now
			if(m_isAddPartitionActive){
				return;
			}
			synchronized (m_isAddPartitionActive) {
				// The flag is checked again under the lock before purging. The finally block
				// clears it even if the purge throws.
				if(!m_isAddPartitionActive){
					try{
						m_isAddPartitionActive = true;
						StsPurge.stsPurge(m_jobGroup, tableName, 1, false, con); // purge is expected to add the missing partitions
					}finally{
						m_isAddPartitionActive = false;
					}
					return;
				}
			}
		}catch(Throwable t){
		    logger.warning("2000910", 
                    "Check missing partition for table: " + m_tableName + " failed.", new String[] {m_tableName}, t);
            return;
		}finally{
			freeConnection(cm, con);
		}
	}
	
	private void freeConnection(ConnectionManager cm, Connection con){
		if(con == null){
			return;
		}
		cm.freeConnection(con);
	}
	
    /**
     * Cuts text to at most maxChars chars without splitting a surrogate pair. With maxChars 10,
     * lengths 4 and 8 come back unchanged. For a 12-char text it returns the first 10 chars, or
     * the first 9 if char 9 is a high surrogate.
     */
    public static String truncate(String text, int maxChars) {
        if (text.length() <= maxChars / 2) {
            return text;
        }

        char[] charArray = text.toCharArray();

        if (charArray.length <= maxChars) {
            return text;
        }

        if (Character.isHighSurrogate(charArray[maxChars - 1])) {
            return new String(charArray, 0, maxChars - 1);
        }

        return new String(charArray, 0, maxChars);
    }
    
	/**
	 * Caches the DBMS type of the pw pool together with the ErrorCodesHolder. If the lookup fails,
	 * the type is reset so the next call tries again, and a RuntimeException is thrown.
	 */
	public static String getPwDbmsType(){
		if(m_pwDbmsType != null){
			return m_pwDbmsType;
		}
		try{
			ConnectionManager cm = ConnectionManager.getInstance();
			m_pwDbmsType = cm.getPoolAttribute("pw", "type");
	        m_ech = ErrorCodesHolder.getInstance();
		}catch(Exception e){
			m_pwDbmsType = null;  // set it back to null so next time we will try to read it again
			throw new RuntimeException(
					"Failed to get PW DBMS type due to: " + e.getMessage(), e);
		}
		return m_pwDbmsType;
	}
    /**
     * Correlation tables map to alarm 74 and all other tables to 73. These are the ids under which
     * the two pull tasks register their job groups.
     */
    protected static int getAlarmId(String tableName) throws PssInternalException {
        if(StsLoaderTypeNoMemory.isCorrelation(tableName)){
            return StsLoadSmartLinkPullProcess.ALARM_ID;
        }
        return StsLoadServersPullPwProcess.ALARM_ID;
    }  
    
    /**
     * Formats the time as GMT text and parses it back with PsDateFormat to get the Timestamp that
     * is bound to each row.
     */
    private Timestamp getReceivedTimestamp(long receivedTimeMillis) throws PssInternalException {
        Timestamp receivedTimestamp = null;
        try {
            receivedTimestamp = PsDateFormat.parse(PsDateFormat.formatGMT(receivedTimeMillis));
        } catch (ParseException pe) {
            throw new InfraException(pe, "parse failed");
        }
        return receivedTimestamp;
    }

}
