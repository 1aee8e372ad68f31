package com.sydalia.shared.loader;

import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Load handler that inserts the loaded rows using JDBC batches.
 */
class SAXBatchLoadHandler extends SAXLoadHandler
{
	// The prepared insert statement for this handler
	protected PreparedStatement pstmt         = null;

	/**
	 * Counts rows added since the last commit; performCommit resets it, so it is not a running
	 * total.
	 */
	protected int               rowsCounter   = 0; // Counter keeping the amount of rows read
	/**
	 * Incremented on every commit and never read inside this class.
	 */
	protected int               loops         = 1; // label the out commits
	// the size of the batch
	protected int	m_batchSize=100;

	/**
	 * Constructor, passes the values to the super class.
	 * 
	 * @param conn -
	 *            the connection to use
	 * @param commitInterval
	 *            the commit interval (0 or -1 disable intermediate commits, -1 also disables the final commit)
	 * @param table
	 *            the table to load from
	 * @param ignoreDups
	 *            a flag to ignore duplicates
	 * @throws ConnectionPoolException
	 */
	 public SAXBatchLoadHandler(Connection conn, int commitInterval, Table table, boolean ignoreDups, boolean ignoreForeign,
			 JobHistory jh, String poolName) throws ConnectionPoolException
	 {
		 super(conn, commitInterval, table, ignoreDups, ignoreForeign, jh, poolName);
	 }

	// abstract method in super class
	public void handleEndOfColumns() throws SQLException, PssInternalException
	{
		// The statement can be prepared only once all column names are known; rows before this
		// point cannot be bound.
		buildSQLText( );
		isColumnListFull = true;
	}

	public void handleEndOfRow() throws SQLException, PssInternalException
	{
		// need to check if the values are suppose to be numbers and if they are
		// not
		// then need to null them.
		int counter = 0;
		int listSize = valuesList.size( );
		while(counter < listSize)
		{
			try
			{
				// Parameters are 1-based in JDBC, hence counter + 1; valuesList, typesList and
				// columnsList are indexed in parallel.
				DBUtilities.addVarToStatement(dbmsType, pstmt, counter + 1, valuesList.get(counter), typesList.get(counter));
				counter++;
			}
			catch(NumberFormatException nfe)
			{
				// A value that does not parse for its column type aborts the whole load and names
				// the value, type, column and table.
				throw new PssInternalException(log.getMSGTranslation("2050081", null, new Object[]
						{ valuesList.get(counter), typesList.get(counter), columnsList.get(counter), m_table.getName( ) }));
			}
		}
		if(m_ignoreDups)
		{
			// The duplicate-check statement repeats key values in its WHERE clause, so those extra
			// parameters are bound after the column values.
			addDuplicateColumns(pstmt);
		}

		pstmt.addBatch( );

		rowsCounter++;
		doExecute( );
		// Values are cleared only after a successful add, so a failure above leaves this row's
		// values in place.
		renullValuesList( );

	}

	/*
	 * builds the sql text of the insert command
	 * @throws SQLException
	 */
	protected void buildSQLText() throws SQLException, PssInternalException
	{
		if(m_ignoreDups)
		{
			// The choice is fixed when the statement is prepared; m_ignoreDups must not change
			// afterwards or the bound parameter count will not match.
			buildDuplicateSQLText( );
		}
		else
		{
			buildNoDuplicateSQLText( );
		}
	}

	/**
	 * This method builds the sql text for a sql where there no duplicate entry is expected and therefor there is no need to check this
	 * entry exist.
	 */
	protected void buildNoDuplicateSQLText() throws SQLException
	{
		String sqlText = "INSERT INTO " + tableName + "(";
		String vars = "";
		String seperator = "";
		// here starts the for block
		int colSize = columnsList.size( );
		for(int counter = 0; counter < colSize; counter++)
		{
			if(counter > 0)
			{
				seperator = ", ";
			}
			sqlText += seperator + columnsList.get(counter);
			vars += seperator + "?";

		}
		// here we have the columns names and the value "?" for the columns
		sqlText += ") VALUES (" + vars + ")";
		log.fine("the sql text to perform : " + sqlText);
		pstmt = m_conn.prepareStatement(sqlText);
	}

	/**
	 * This method builds the sql text for a sql where there is a duplicate entry is expected and therefor there is a need to check this
	 * entry exist.
	 */

	protected void buildDuplicateSQLText() throws SQLException
	{

		// for this sql we should have a checkup on the existence of the file
		// initially it should look something like this
		// INSERT INTO TABLE(COMP_NAME_SID,SERVER_NAME_SID)(SELECT 1,2 from (select PWGI_VERSION from PW_PWGI_GENERAL_INFORMATION) SUB1 WHERE NOT EXISTS
		// ( SELECT COMPONENT_SID, SERVER_SID FROM TABLE WHERE COMPONENT_SID = 1 AND SERVER = 2))
		StringBuffer sqlText = new StringBuffer( );
		sqlText.append("INSERT INTO ");
		sqlText.append(tableName);
		sqlText.append(" (");
		String vars = "";
		String seperator = "";
		for(int counter = 0; counter < columnsList.size( ); counter++)
		{
			String columnName = columnsList.get(counter);
			if(counter > 0)
			{
				seperator = ", ";
			}
			sqlText.append(seperator + columnName);
			vars += seperator + "?";

		}
		// Rows are inserted through a SELECT of the bound values so that the WHERE clause can skip
		// rows already present. For columns A, B this gives "INSERT INTO T (A, B)(SELECT ?, ? from
		// (...) SUB1 WHERE ...)".
		sqlText.append(")(SELECT ");
		sqlText.append(vars);
		// The sub-select only supplies a row source for the SELECT; it returns at most one row per
		// row in PW_PWGI_GENERAL_INFORMATION, so each row is inserted at most once only if that
		// table holds exactly one row.
		sqlText.append(" from (select PWGI_VERSION from PW_PWGI_GENERAL_INFORMATION) SUB1");
		// now we need to get the columns for this table that have
		// for characteristic, unique functional
		StringBuffer tmp = getUniqueColumnsWhereClause(m_table.getName( ));
		// With no unique columns there is no WHERE clause, and every row is inserted without any
		// duplicate check.
		if(tmp != null)
		{
			sqlText.append(" WHERE " + tmp);
			// when inserting into a table other than the loaded one, check its unique columns too
			if(!tableName.equals(m_table.getName( )))
			{// builds a WHERE clause based on the uniqueIndex Columns for the
				// table name also inserted into.
				sqlText.append(" AND " + getUniqueColumnsWhereClause(tableName));
			}
		}
		// end the stament
		sqlText.append(")");

		log.fine("the sql text to perform : " + sqlText.toString( ));
		pstmt = m_conn.prepareStatement(sqlText.toString( ));
	}

	/**
	 * Method called from handleEndOfRow to perform the execute on this statement. The batch statement will perform the commit
	 * 
	 * @throws SQLException
	 */
	protected void doExecute() throws SQLException, PssInternalException
	{
		// execute the batch whenever it reaches the batch size.
		if((rowsCounter % m_batchSize) == 0)
		{
			// With a batch size of 100, rows 100, 200 and so on trigger an execute; rows in
			// between stay queued until the next multiple or a commit.
			int res[] = pstmt.executeBatch();
			if(log.isLoggerLevelEnabled(Level.FINER))
			{
				String s = "batch result - length: " + res.length + " ";
				for(int i = 0; i < res.length; i++)
				{
					s += i + ":" + res[i] + ",";
				}
				log.finer(s);
			}
			pstmt.clearBatch( );

        }    	//if the commit interval is 0 or -1 do not commit here
		// Intermediate commits are off here, so queued rows are executed only by a full batch or
		// by forceExecute.
		if((m_commitInterval == SINGLE_COMMIT) || (m_commitInterval == NO_COMMIT))
		{
			return;
		}
		// need to check if we need to commit
		if(rowsCounter >= m_commitInterval)
		{
			performCommit( );
		}
	}

	/**
	 * This method is called when all columns and values were set, which means that no more data is to be expected.
	 * The action it takes is if the commit is -1 then only execute the remaining batch, without committing
	 * otherwise look at the ROWScounter to see if there are some remaining uncommitted data
	 * 
	 * @throws SQLException
	 */
	public void forceExecute() throws SQLException, PssInternalException
	{
		// the condition is for ones that doNotCommit
		if(m_commitInterval == NO_COMMIT)
		{
			// With -1 the last partial batch is executed but not committed; the caller commits.
			if((rowsCounter % m_batchSize) != 0)
			{
				pstmt.executeBatch( );
				pstmt.clearBatch( );
			}
			return;
		}
		// commit in the other case
		if(rowsCounter > 0)
		{
			performCommit( );
			// The statement is closed only when rows were pending; otherwise it stays open for the
			// caller to close.
			closeHandler( );
		}
	}

	/**
	 * The performCommit method is called from the inner method doExecute method. since the logic by which we decide whether to commit is
	 * inside the above, than its only logical that we perform also the rounds, and reset them after that so in the next batch we'll be able
	 * to start over.
	 */
	protected void performCommit() throws SQLException, PssInternalException
	{
		// set the amount of rows that were processed (for reporting).
		
		m_jh.setRowsProcessed(m_jh.getRowsProcessed() + rowsCounter);

		// we perform the execute on this object (the batch)
		loops++;
		// Pending rows must be sent before the temporary table copy and the commit, or they would
		// miss both.
		pstmt.executeBatch();
        pstmt.clearBatch();
        // copy values from temoporary table
		copyValuesFromTemporaryTable();
		//reset the rows counting
		rowsCounter = 0;
		// The commit comes last so that the batch and the copy from the temporary table are
		// committed together.
		m_conn.commit( );
	}

	/**
	 * This method closes the statement and sets it to null.
	 */
	public synchronized void closeHandler() throws SQLException
	{
		if(null != pstmt)
		{
			pstmt.close( );
			pstmt = null;
		}
	}

	// this handler reports no loaded instances
	protected LoadedInstanceInformation[] getLoadedInstances()
	{
		// Always returns an empty array.
		LoadedInstanceInformation[] ret = {};
		return ret;
	}
}
