package com.sydalia.shared.loader.productDirectLoad;

import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.loader.LoadColumn;
import com.sydalia.shared.loader.LoadController;
import com.sydalia.shared.loader.LoaderError;
import com.sydalia.shared.loader.RowsetsHandler;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.I3Time;

import java.io.OutputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.jdom.Document;
import org.xml.sax.SAXException;

/**
 * Drives the loading of product rowsets through the inherited handler; the expected order of calls
 * is startLoadProcess, then per table startTableLoading, addRow and endTableLoading, then
 * endLoadProcess or endLoadProcessWithError.
 */
public class ProductDirectLoader extends RowsetsHandler
{
	public static final String PW_PRODUCT_LOAD = "pw-product-load";
	public static final String NO_ERROR = "0";
	public static final String ERROR_ELM = "<Error>";
	public static final String END_ERROR_ELM = "</Error>";
	public static final String ERROR_MESSAGE_ELM = "<Error-Message>";
	public static final String END_ERROR_MESSAGE_ELM = "</Error-Message>";
	// objects defining the properties of the dom and it's data.
	private Document m_pwEndProcResponse = null;

	/**
	 * 	do the first steps in the flow of the load process.
	 * @param poolName - pool name to get connections from
	 * @param jobGroup - job group the loading process belongs to
	 * @throws PwLoadException - in case an internal exception was encountered.
	 */
	public void startLoadProcess(String poolName, JobGroup jobGroup) throws PwLoadException
	{
		try
		{
			// The job group and pool name have to be set before initConnection and the DDML reader
			// lookup, because both read these fields.
			m_jobGroup = jobGroup;
			m_poolName = poolName;
			initConnection();  
			m_dfr = DdmlFilesReader.getInstance(m_poolName);
			m_lc = LoadController.getInstance();
			// This resets every option to its default, so the option setters only take effect when
			// they are called after startLoadProcess.
			initTableOptions();
		}
		catch (PssInternalException e)
		{
			// Every PssInternalException is logged and wrapped, so callers only ever see a
			// PwLoadException.
			PwLoadException le = createInternalException(e);
			log.severe("2050156", le);
			throw le;
		}
	}
	
	/**
	 * 	do the last steps in the flow of the load process.
	 * @throws PwLoadException - in case an internal exception was encountered.
	 * 
	 */
	public void endLoadProcess() throws PwLoadException
	{
		// free localy allocated connection.
		if (m_conn != null)
		{
			// The connection goes back to the pool only once, because the field is nulled
			// afterwards and a second call is then a no-op.
			m_cm.freeConnection(m_poolName, m_conn);
			m_conn = null;
		}
	}
	/**
	 *  do the last steps in the flow of the load process in case of an error during the load process.
	 *  the connection is freed, the exception is handled and then rethrown as a PwLoadException.
	 * @param e - the encountered exception.
	 * @throws PwLoadException - always.
	 */
	public void endLoadProcessWithError(Exception e) throws PwLoadException
	{
		// free localy allocated connection.
		if (m_conn != null)
		{
			m_cm.freeConnection(m_poolName, m_conn);
			m_conn = null;
		}

		// The connection is freed before handleException runs, so the handler cannot use it.
		try
		{
			handleException(e);
			// This throw is the normal exit; the method never returns.
			throw createInternalException(e);
		}
		catch (SAXException se) 
		{
			// A SAXException from handleException replaces the original exception as the cause
			// that gets reported.
			PwLoadException le = createInternalException(se);
			log.severe("2050156", le);
			throw le;
		}
	}
	
	/**
	 * 	do the first steps in the parsing of a table.
	 * @param tableName - table name
	 * @param columns - list of table column.
	 * @throws PwLoadException - in case an internal exception was encountered.
	 */
	public void startTableLoading(String tableName, List<Object> columns) throws PwLoadException
	{
		// 1. increment rowset number
		m_rowsetNum++;
		// The row counter restarts for each table, while the rowset counter keeps growing across
		// tables.
		m_rowNum = 0;
		// Table names are kept in upper case, so a mixed-case name maps to the same job history
		// name.
		m_tableName = EnhancedString.upper(tableName);
		// 2. create JobHistory to be used by table.
		// 3. create handler to be used by the table.
		try				
		{		// init the job to be used by this table
			// Each table gets its own job history, which endTableLoading finishes or marks as
			// failed.
			m_jobHistory = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, m_tableName, "LOAD");
			m_loadError = new LoaderError(null, false, null, m_jobHistory);
			createLoadHandler();
			// The batch size is read per table, after the handler has been created.
			m_batchSize = m_lp.getBatchSize();
			for (Object column : columns)
			{
				// Plain objects that are not LoadColumn get load type "1", and every column is
				// registered by its toString value.
				if(column instanceof LoadColumn)
				{
					m_handler.addLoadType(((LoadColumn)column).getLoadType());
				}
				else
					m_handler.addLoadType("1");
				m_handler.addColumnToList(column.toString());
			}
				
			// The temporary table can only be created after every column has been added, so the
			// column loop must come first.
			m_handler.createTemporaryTable();
			m_handler.handleEndOfColumns();			

		}
		catch (Throwable e)
		{
			PwLoadException le = createInternalException(e);
			log.severe("2050156", le);
			throw le;
		}
	}

	/**
	 * update the timestamp and instanceid of a table.
	 * @param tableName - table name.
	 * @param instanceId - table instance id.
	 * @param timestamp
	 * @throws PwLoadException
	 */
	public void setTableTimestamp(String tableName, int instanceId, Timestamp timestamp) throws PwLoadException
	{
		// 1. increment rowset number
		m_rowsetNum++;

		// 2. create JobHistory to be used by table, if there is none yet.
		try
		{
			// This reuses the job history left over from a previous table, if there is one.
			if (m_jobHistory == null)
				m_jobHistory = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, EnhancedString.upper(tableName), "LOAD");
			updateTableTimestamp(timestamp, instanceId, tableName);
		}
		catch (Throwable e)
		{
			PwLoadException le = createInternalException(e);
			log.severe("2050156", le);
			throw le;
		}
	}

	/**
	 * 	do the next steps in the parsing of a row.
	 * @param values - list of values without types and null 
	 * @throws PwLoadException - in case an internal exception was encountered.
	 */
	public void addRow(List<String> values) throws PwLoadException
	{
		try
		{
			// The counter is raised before the values are handed over, so a failing row is still
			// counted.
			m_rowNum++;
			// set values
			for (String value : values)
				m_handler.addValueToList(value);
			// The handler may run a batch at this point, which is why database failures can
			// surface from addRow.
			m_handler.handleEndOfRow();
		}
		catch (Throwable e)
		{
			PwLoadException le = createInternalException(e);
			log.severe("2050156", le);
			throw le;
		}
	}

	/**
	 * 	do the last steps in the parsing of a table.
	 * @throws PwLoadException - in case an internal exception was encountered.
	 * 
	 * in this method all the data in the statament must be cleaned and executed.
	 */
	public void endTableLoading() throws PwLoadException
	{
		try
		{
			// handle the last temp objects.
			m_handler.forceExecute();
			// m_performCommit is false by default from initTableOptions, and nothing shown here
			// sets it, so the commit only happens when the superclass changes it.
			if (m_performCommit)
				m_conn.commit();
			// The load controller entry is keyed by this instance's hashCode string.
			m_lc.removeEntry(Integer.toString(this.hashCode()));
			m_jobHistory.finishJob();
		}
		catch (Throwable e)
		{
			// If marking the job as failed also throws, that second exception becomes the reported
			// cause instead of the first.
			try {
				PwLoadException le = createInternalException(e);
				log.severe("2050156", le);
				m_jobHistory.updateJobFailed("Exception encountered:" + e.getMessage());
				throw le;
			}
			catch (Exception e1) {
				PwLoadException le = createInternalException(e1);
				log.severe("2050156", le);
				throw le;				
			}
		}
	}

	/**
	 * 	allows to add statements to the load procedure
	 * @param statment - string of the statement.
	 * @throws PwLoadException - in case an internal exception was encountered.
	 * 
	 */
	public void addStatement(String statment) throws PwLoadException
	{
		try
		{
			handleStatementValue(statment);
		}
		catch (SQLException e) 
		{
			PwLoadException le = createInternalException(e);
			log.severe("2050156", le);
			throw le;
		}
	}
	
	/**
	 * update the load options before the loading.
	 */
	private void initTableOptions()
	{
		// The commit length starts at the configured interval; setNoCommit sets it to -1 and
		// setSingleCommit sets it to 0.
		m_commitLength = m_lp.getInterval();
		m_continueOnError = false;
		m_ignoreDups = false;
		m_ignoreForeign = false;
		m_singleInserts = false;
		m_rowNum = 0;
		m_performCommit = false;
	}

	/**
	 * set the loaded data client properties.
	 * @param noCommit - if true, the commit length is set to -1 (no commit).
	 */
	public void setNoCommit(boolean noCommit)
	{
		// Passing false leaves the current value unchanged, and never restores the interval.
		if (noCommit)
			m_commitLength = -1;
	}

	/**
	 * if true, the commit length is set to 0 (single commit).
	 * @param singleCommit
	 */
	public void setSingleCommit(boolean singleCommit)
	{
		// Passing false leaves the current value unchanged.
		if(singleCommit)
            m_commitLength = 0;
	}

	/**
	 * if true, continue with the load even after an error was encountered.
	 * @param continueOnError
	 */
	public void setContinueOnError(boolean continueOnError)
	{
		m_continueOnError = continueOnError;
	}

	/**
	 * if true, ignore duplicate primary keys and continue to load.
	 * @param ignoreDups
	 */
	public void setIgnoreDups(boolean ignoreDups)
	{
		m_ignoreDups = ignoreDups;
	}

	/**
	 * if true, ignore foreign keys and continue to load.
	 * @param ignoreForeign
	 */
	public void setIgnoreForeign(boolean ignoreForeign)
	{
		m_ignoreForeign = ignoreForeign;
	}
	
	/**
	 * if true, handle each row separately (do not run inserts that are executed as one batch).
	 * @param singleInserts
	 */
	public void setSingleInserts(boolean singleInserts)
	{
		m_singleInserts = singleInserts;
	}
	
	/**
	 * request to delete the table data before the loading.
	 * @param delete
	 * @throws PwLoadException
	 */
	public void deleteTableBeforeLoad(boolean delete) throws PwLoadException
	{
		if (delete)
		{
			try
			{
				// The argument false means delete; truncateTableBeforeLoad passes true.
				cleanTableBeforeLoad(false);
			}
			catch (Throwable e) {
				PwLoadException le = createInternalException(e);
				log.severe("2050156", le);
				throw le;
			}
		}
	}

	/**
	 * request to truncat the table data before the loading.
	 * @param truncate
	 * @throws PwLoadException
	 */
	public void truncateTableBeforeLoad(boolean truncate) throws PwLoadException
	{
		if (truncate)
		{
			try 
			{
				cleanTableBeforeLoad(true);
			}
			catch (Throwable e) 
			{
				PwLoadException le = createInternalException(e);
				log.severe("2050156", le);
				throw le;
			}
		}
	}

	/**
	 * set the retry time to the given number of minutes from now (0 leaves it unchanged).
	 * @param retryTime - minutes
	 */
	public void setRetryTime(int retryTime)
	{
		// Minutes are converted to milliseconds, for example 5 gives 5*60*1000 = 300000 added to
		// the current time. The product is int arithmetic and overflows above about 35791 minutes.
		if (retryTime != 0)
			m_retryTime = I3Time.getTime() + retryTime * 60 * 1000;
	}
	/**
	 * Updates AbstractJobHistory with the sub-class's appropriate exception message.
	 * @param exceptionMsg - exception message
	 */
	@Override
	protected void updateLoadedFilesFailed(String exceptionMsg)
	{
	}

	/**
	 * Updates AbstractJobHistory with the sub-class's appropriate exception message.
	 * @param se - the encountered exception
	 */
	@Override
	protected void updateLoaderError(Throwable se)
	{
	}
	
	/**
	 * send response to PW after an exception was encountered during the loading process
	 * @param data
	 * @param success
	 * @param e
	 * @throws PssInternalException
	 */
	public void sendResponseToPW(ServerClassDataInterface data, boolean success, Exception e) throws PssInternalException
	{
		try
		{
			// The response is written and flushed, but the stream is not closed, so the connection
			// stays owned by the caller.
			OutputStream outputStream = new EnhancedOutputStream(
					data.getOutputStream()).getUtf8PrintStream();
				outputStream.write(getResponseStr(success,e).getBytes("UTF-8"));
			outputStream.flush();
		}
		catch (Exception e1)
		{
			log.severe("2050156", e1);
			// The PssInternalException that is thrown carries the original load exception as its
			// cause, while e1 is only logged.
			throw new PssInternalException("ERROR unable to send response via communication", e);
		}
	}

	/**
	 * create the response error element.
	 * @param succeed
	 * @param e
	 * @return
	 */
	private String getResponseStr(boolean succeed, Exception e)
	{
		// The leading "1" is written before the element. On success the result is
		// "1<Error>0</Error>"; on failure it is
		// "1<Error><Error-Message>msg</Error-Message></Error>", with an empty message when there
		// is none.
		StringBuffer res = new StringBuffer("1");
		res.append(ERROR_ELM);
		if(succeed)
			res.append(NO_ERROR);
		else
		{
			res.append(ERROR_MESSAGE_ELM);
			if(e != null && e.getMessage() != null)
				res.append(e.getMessage());
			res.append(END_ERROR_MESSAGE_ELM);
		}
		res.append(END_ERROR_ELM);
		return res.toString();
	}
	
	/**
	 * for debug load. 
	 * @return
	 */
	public Document getPWResponse()
	{
		// Nothing in this class assigns this field, so the value returned here is null.
		return m_pwEndProcResponse;
	}
	
	/**
	 * PwLoadException factory.
	 * @param t - Throwable object
	 * @return
	 */
	private PwLoadException createInternalException(Throwable t)
	{
		return new PwLoadException("Encountered an exception while trying to directly loading data to PMDB.", t);
	}
}
