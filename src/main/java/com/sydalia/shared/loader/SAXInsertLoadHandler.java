package com.sydalia.shared.loader;

import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.pw.ErrorCodesHolder;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This class is the child of the Load handler that issue an insert command each row.
 */
class SAXInsertLoadHandler extends SAXLoadHandler
{
	// The prepared insert statement for this handler
	protected PreparedStatement    pstmt       = null;

	protected int 				   rowsCounter = 0;    // Counter keeping the amount of rows read
	protected int				   loops       = 1;	   // label the out commits 
	protected ErrorCodesHolder     ec          = null;
	
	/**
	 * Constructor
	 * @param conn - the connection to use
	 * @param commitInterval - the commit interval 
	 * @param table - the table to load from
	 */ 
    public SAXInsertLoadHandler(Connection conn, int commitInterval, Table table, boolean ignoreDups,  boolean ignoreForeign, JobHistory jh, String poolName) throws ConnectionPoolException{
        super(conn, commitInterval, table, ignoreDups,  ignoreForeign, jh, poolName);
        // Set again after the super call so that the error-code lookups below use this pool name.
        m_poolName = poolName;
        
        try
		{
			// If the holder cannot be created, ec stays null and every SQL error is rethrown,
			// whatever the ignore flags are.
			ec = ErrorCodesHolder.getInstance();
		}
		catch(Exception cpe){}
    }
         
    //abstract method in super class
	public void handleEndOfColumns() throws SQLException, PssInternalException
	{
		buildSQLText();
		isColumnListFull = true;
	}
		
	public void handleEndOfRow() throws SQLException, PssInternalException
	{
		//need to check if the values are suppose to be numbers and if they are not 
		//then need to null them.
		int counter = 0;
		int listSize =  valuesList.size();
		while(counter <  listSize)
		{
			try 
			{
			    DBUtilities.addVarToStatement(dbmsType, pstmt, counter + 1, valuesList.get(counter), typesList.get(counter));
				counter ++;
			}
			catch (NumberFormatException nfe)
			{
				throw new PssInternalException(log.getMSGTranslation("2050081", null,
						new Object[] { valuesList.get(counter),typesList.get(counter), columnsList.get(counter), m_table.getName() }));
			}
		}
		// The parameters added here match the extra ones in the duplicate-check statement; this
		// class always uses the plain INSERT built in buildSQLText.
		if ( m_ignoreDups)
		{	
			addDuplicateColumns(pstmt);
		}
		
		try
		{
			pstmt.executeUpdate();
		}
		catch (SQLException sqlE)
		{	
			// rethrow unless the error is one we were asked to ignore
		
			if(m_ignoreDups)
			{	
				// ignore only unique index violations
				if ((null == ec) || (!ec.isUniqueIndexSqlCode(dbmsType, m_poolName, sqlE.getErrorCode())))
				{	
					// we did not catch it, meaning that the exception is thrown.
					renullValuesList();
					// Values are cleared before rethrowing so a caller that carries on starts the
					// next row empty.
					throw sqlE;
				}
			}
			else if (!m_ignoreForeign)
			{
				// neither duplicates nor foreign key errors are ignored
				renullValuesList();
				throw sqlE;
			}
			else if ((null == ec) || (!ec.isForeignKeySqlCode(dbmsType, m_poolName, sqlE.getErrorCode())))
            {   
                // we did not catch it, meaning that the exception is thrown.
                renullValuesList();
                throw sqlE;
            }
		}
		
		// A swallowed error still counts the row, so the rows processed count includes rows that
		// were skipped.
		rowsCounter ++;
		doExecute();
		renullValuesList();
	}
	
	/*
	 * builds the sql text of the no duplicate command
	 */ 
	protected void buildSQLText() throws SQLException, PssInternalException
	{
		buildNoDuplicateSQLText();
	
	}
	
	/**
	 * This method builds the sql text for a sql where there no duplicate entry is 
	 * expected and therefor there is no need to check this entry exist.
	 */ 
	protected void buildNoDuplicateSQLText() throws SQLException
	{
		String sqlText = "INSERT INTO " +tableName +"(";
		String vars = "";
		String seperator = "";
		//here starts the for block
		int colSize = columnsList.size();
		for (int counter=0;counter<colSize;counter++)
		{
			if(counter>0)
				seperator=", ";
			sqlText += seperator +columnsList.get(counter);
			vars+= seperator+"?";
			
		}
		// here we have the columns names and the value "?" for the columns
		sqlText+=")"+ " VALUES ("+vars+ ")";
		log.fine("the sql text to perform : "  +sqlText);
		pstmt = m_conn.prepareStatement(sqlText);	
	}
	
	
	/**
	 * Method called from handleEndOfRow after each inserted row.
	 * Commits when the commit interval is reached, never when it is 0 or -1.
	 */
	protected void doExecute() throws SQLException, PssInternalException
	{
		// Commit once the commit interval is reached; 0 (single commit) and -1 (no commit) do not
		// commit here.
		if (m_commitInterval > 0 && rowsCounter >= m_commitInterval)
			performCommit();	
	}
	
    /**
	 * This method is called when all columns and values were set, which
	 * means that no more data is to be expected.
	 * The action it takes is if the commit is -1
	 * then do nothing otherwise look at the ROWScounter to see if there
	 * are some remaining uncommitted data
	 */ 
	 public void forceExecute() throws SQLException, PssInternalException
	 {
		//the condition is for ones that doNotCommit
		if(m_commitInterval == NO_COMMIT)
			return;
	
		//commit in the other case
		if (rowsCounter > 0)
		{
			// Rows counted since the last interval commit are committed here and the
			// statement is closed.
			performCommit();
			closeHandler();
		}
	 }
	 
	 /**
	  * The performCommit method is called from the inner method doExecute
	  * method.  It copies the values from the temporary table, updates the
	  * processed rows count, resets the counter and commits.
	  */  
	 protected void performCommit() throws SQLException, PssInternalException
	 {	 	 
		 // we now need to copy the values from the temporary table.
		 copyValuesFromTemporaryTable();
		 
		// set the amount of rows that were processed.
		 m_jh.setRowsProcessed(m_jh.getRowsProcessed() + rowsCounter);		 
		loops++;
		rowsCounter = 0;
		m_conn.commit();
	 }
	 
	/**
	* This method closes the statement and sets it to null.
	* @throws SQLException
	*/
	public synchronized void closeHandler() throws SQLException
	{
		if ( null != pstmt )
		{
			pstmt.close();
			pstmt = null;
		}
	}

	// this handler reports no loaded instances
	protected LoadedInstanceInformation[] getLoadedInstances()
	{
		LoadedInstanceInformation[] ret = {};
		return ret;
	}	
}
