package com.sydalia.shared.dbms.snapshots;

import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.loader.LoadedInstanceInformation;
import com.sydalia.shared.pw.DBType;
import com.sydalia.shared.pw.TimestampController;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * This class should be used for any snapshot other than SYST_STATISTICS.
 */
public class SnapshotOtherTable extends SnapshotTable
{

	/**
	 * Read by executeSnapshot to choose between a parameterised insert (statistics tables) and a
	 * plain statement, and by getSpecificDbmsRowidSelect.
	 */
	Table m_table = null;
	//if not null is the table the input is coming from (instead of using the source attribute). 
	protected String m_temporaryTable = null;
	//if the insert is done over temporary table commit is not allowed
	protected boolean commitAllowed = true;
	//the loaded table whose name is replaced by the temporary table in the source
	private String m_loadedTable = null;
	/**
	 * Only the first element supplies the job's data start and end times; exactly one element ties
	 * the job history to that instance id, otherwise -1 is used.
	 */
	private LoadedInstanceInformation[] m_lii = null;
	private TimestampController m_tc = TimestampController.getInstance();
	/**
	 * Fixed when the object is built, so every run of this snapshot binds the same time into the '
	 * ? ' placeholders of the received timestamp columns.
	 */
	protected Timestamp now = new Timestamp(I3Time.getTime());
	
	/**
	 * Constructor
	 * 
	 * @param temporaryTable is not null for aggregation, in this case no commit is allowed
	 * @param table the table for the snapshot
	 * @param loadedTable
	 * @param con the connection
	 * @param jobGroup
	 * @param lii the loadedInstanceInformation
	 * @throws SQLException
	 * @throws PssInternalException
	 */
	public SnapshotOtherTable(String temporaryTable, Table table,String loadedTable,
			Connection con, JobGroup jobGroup,LoadedInstanceInformation[] lii)
			throws SQLException, PssInternalException
	{
		// The connection must be a ConnectionTimestamp, otherwise the cast throws
		// ClassCastException.
		super(con,jobGroup);
		((ConnectionTimestamp) con).setActivatePres(true);
		this.m_temporaryTable = temporaryTable;
		this.m_loadedTable = loadedTable;
		this.m_lii = lii;
		
		// A temporary table source means the insert is part of a larger transaction, so neither
		// executeSnapshot nor performSnapshot may commit.
		if (temporaryTable != null)
		{
			commitAllowed = false;
		}
		this.m_table = table;
		// lii must not be null; an empty array gives instance id -1 here.
		jh = jobGroup.getNewJobHistory((lii.length == 1)?lii[0].getInstanceID():JobHistory.NO_INSTANCE,
				table.getName(), "SNAPSHOT");
		logger.finer("aggregation for table " + table.getName() + " job id :" + jh.getJobId());
		// Built in the constructor, so m_temporaryTable, m_loadedTable and m_table must all be set
		// before this call.
		insertText = getSelectStatement();

	}



	/**
	 * Perform the snapshot and update the job history with the inserted rows
	 * 
	 * @throws PssInternalException
	 */
	@Override
	protected void executeSnapshot() throws PssInternalException
	{
		PreparedStatement pstmt = null;
		Statement stmt = null;
		try
		{
			// Only statistics tables bind parameter 1; the insert is assumed to hold exactly one '
			// ? ', which holds when a single _RECIEVED_TIMESTAMP column exists.
			if (	m_table instanceof StatisticsTable	)
			{
				pstmt = m_con.prepareStatement(insertText);
				pstmt.setTimestamp(1, now);
				int rows = pstmt.executeUpdate();
				if (rows > 0)
				{
					m_rowsInserted += rows;
				}
				pstmt.close();
			}
			else
			{
				stmt = m_con.createStatement();
				int rows = stmt.executeUpdate(insertText);
				if (rows > 0)
				{
					m_rowsInserted += rows;
				}
				stmt.close();
			}

			jh.setRowsProcessed(m_rowsInserted);
			logger.finer("select: " +  insertText);
			logger.finer("aggregation on table " + m_table.getName() + " "
					+ m_rowsInserted + " rows were inserted");

			//update the last record in the PRES which was handled in the snapshot.
			if (m_rowsInserted > 0 && m_table instanceof StatisticsTable 
					&& ddml.getTable(m_loadedTable,true) instanceof StatisticsTable)
			{
				// Characters 3 to 6 of the loaded table name are taken as the table prefix; names
				// shorter than 7 characters throw StringIndexOutOfBoundsException.
				m_tc.addSameEntry(m_con, m_loadedTable.substring(3, 7), m_temporaryTable, m_table.getName());
			}
			// Skipped under aggregation over a temporary table, leaving the commit to the caller.
			if (commitAllowed)
			{
				m_con.commit();
			}
		}
		catch (SQLException e)
		{
			if (pstmt != null )
			{
				try
				{
					pstmt.close();
				}
				catch (Exception e2)
				{
				}
			}
			if (stmt != null )
			{
				try
				{
					stmt.close();
				}
				catch (Exception e2)
				{
				}
			}
			if (jh != null)
			{
				jh.updateJobFailed(e.getMessage());
			}
			// Set before the rethrow so a thread started through run() can still report the
			// failure.
			jobFailed = true;
			// Commits whatever the connection holds, so any earlier work in the transaction is
			// kept even though the snapshot failed.
			if (commitAllowed)
			{
				try
				{
					m_con.commit();
				}
				catch (Exception e2)
				{
				}
			}
			logger.finer("select: " +  insertText);
			logger.finer("aggregation on table " + m_table.getName()
					+ "has failed");
			throw new InfraException(e, "snapshot failed");
		}

	}
	
	/**
	 * 
	 * @return the insert part of select statement
	 * @throws PssInternalException
	 */
	@Override
	protected String getSelectStatement() throws PssInternalException 
	{
		String sqlText = null;
		// A table without a SOURCE attribute must supply full text, otherwise
		// buildSelectForFullText throws.
		if (m_table.getSource() == null)
		{
			sqlText = buildSelectForFullText();
		}
		else
		{
			sqlText = buildSelectForSource();
		}
		return sqlText;
	}
	
	
	

	/**
	 * The method builds insert statement for
	 * the snapshot for those tables who have SOURCE attribute
	 * 
	 * @return the insert action for the snapshot
	 */
	private String buildSelectForSource()
	{
		String insertTable = m_table.getName();
		errorInformationProps.put("Insert table aggregation is : ",insertTable);
		String selectList = null;
		String insertColumns = null;
		String fromList = m_table.getSource();
		String whereClause = m_table.getJoin();
		String groupBy = m_table.getGroupBy();

		for (int i = 0; i < m_table.getColumnsNumber(); i++)
		{
			String colName = m_table.getColumn(i).getName();

			// Column names are matched by suffix only, and the received timestamp check comes
			// first, so such a column is never treated as a rowid or source column.
			if (colName.endsWith("_RECIEVED_TIMESTAMP") && m_table instanceof StatisticsTable)
			{
				//the received timestamp is filled with the snapshot time parameter
				if (selectList == null)
				{
					// Each received timestamp column adds its own ' ? ' placeholder, so the number
					// of such columns decides how many parameters the statement needs.
					selectList = this.getSpecificDbmsSysdate();
					insertColumns = colName ;
				}
				else
				{
					selectList = selectList + "," + getSpecificDbmsSysdate();
					insertColumns = insertColumns + "," + colName ;
				}
			}
			else if (colName.endsWith("_ROWID"))
			{
				//no rowid select is available, so the column is left out of the insert
				if (getSpecificDbmsRowidSelect().length() == 0)
				{
					continue;
				}
				//the rowid is taken as the minimum when grouping
				if (selectList == null)
				{
					// On databases other than mssql this returns an empty string; such columns are
					// skipped above.
					String rowid = getSpecificDbmsRowidSelect();
					if (groupBy != null)
					{
						// With GROUP BY, a column that is not aggregated is not allowed, so the
						// rowid is wrapped in MIN.
						rowid = " MIN(" + rowid +") ";
					}
					selectList = rowid;
					insertColumns = colName ;
				}
				else
				{
					String rowid = getSpecificDbmsRowidSelect();
					if (groupBy != null)
					{
						rowid = " MIN(" + rowid +") ";
					}
					selectList = selectList + "," + rowid;
					insertColumns = insertColumns + "," + colName ;
				}
			}
			else if (m_table.getColumn(i).getSource() != null)
			{
				if (selectList == null)
				{
					selectList = m_table.getColumn(i).getSource();
					insertColumns = colName;
				}
				else
				{
					selectList = selectList + "," + m_table.getColumn(i).getSource();
					insertColumns = insertColumns + ","  + colName ;
				}
			}
		}

		// The loaded table name inside the SOURCE text is swapped for the temporary table.
		// Example: a SOURCE of "PW_ABCD_X a" with loaded table PW_ABCD_X and temporary table TMP_1
		// gives "TMP_1 a".
		if (m_temporaryTable != null)
		{
			int startInd = fromList.indexOf(m_loadedTable);
			if (startInd == -1)
			{
				// Falls back to the name without its last character. The later cut still skips the
				// full loaded name's length, so one extra character of the source text is dropped.
				startInd = fromList.indexOf(m_loadedTable.substring(0,m_loadedTable.length()-1));
			}

			fromList = fromList.substring(0,startInd) + m_temporaryTable +
			fromList.substring(startInd + m_loadedTable.length());
		}
		if (whereClause != null)
		{
			whereClause = " WHERE " + whereClause;
		}
		else
		{
			whereClause = "";
		}
		String insertStmt = "INSERT INTO " + insertTable +
		" (" + insertColumns + ")" + " SELECT " + selectList + " FROM " +
		fromList + whereClause;
		if (groupBy != null)
		{
			insertStmt += " GROUP BY " + groupBy;
		}
		logger.finer(insertStmt);
		errorInformationProps.put("aggregation select is : ",insertStmt);
		return insertStmt;

	}

	/**
	 * The method builds the insert for the
	 * snapshot. It is used for those tables without SOURCE attribute:
	 * "INSERT INTO <table> (<list_of_columns>) <full_text>"
	 * 
	 * @return the insert action for the snapshot
	 */
	private String buildSelectForFullText()
       throws PssInternalException
	{
		String insertColumns = null;

		for (int i = 0; i< m_table.getColumnsNumber(); i ++)
		{
			if (insertColumns == null)
			{
				insertColumns = m_table.getColumn(i).getName();
			}
			else
			{
				insertColumns = insertColumns + "," + m_table.getColumn(i).getName();
			}
		}

		String fullText = m_table.getFullText();
		if (fullText == null)
		{
			throw new InfraException(null,logger.getMSGTranslation("2050055",null,
					new Object[] {m_table.getName()} ));
		}
		return "INSERT INTO " + m_table.getName() + " (" + insertColumns + ") " + fullText ;
	}

	/**
	 * if needed truncates, then calls executeSnapshot (actual snapshot) and
	 * finishes the job.
	 *
	 * @throws SQLException is thrown when the truncate operation fails
	 * @throws PssInternalException when snapshot fails
	 */
	@Override
	public void performSnapshot() throws SQLException, PssInternalException
	{
		Statement stmt = null;

		try
		{
			// Truncate is committed at once, before the insert, so it cannot run inside an
			// aggregation transaction; hence the check above it.
			if (m_table.getTruncate())
			{
				if (!commitAllowed)
				{
					throw new InfraException(null,logger.getMSGTranslation("2050053",null,
							new Object[]{m_table.getName()}));
				}
				stmt = m_con.createStatement();
				// The name is joined straight into the SQL text, so it must already be a valid
				// table identifier.
				stmt.execute("truncate table " + m_table.getName());
				stmt.close();
				m_con.commit();
			}

			executeSnapshot();

			if (m_lii.length > 0)
			{
				//the data times are taken from the first loaded instance
				jh.setDataStartTime(m_lii[0].getStartTime());
				jh.setDataEndTime(m_lii[0].getEndTime());
			}
			jh.finishJob();
		}
		catch (SQLException e)
		{
			if (stmt != null)
			{
				stmt.close();
			}
			throw e;
		}
	}

	
	protected String getSpecificDbmsRowidSelect()
	{
		//in mssql the rowid of statistics tables is the <prefix>_ROWID column of the source table
		if (	DBType.getPWDBType().equalsIgnoreCase("mssql") 
				&& m_table instanceof StatisticsTable)
		{
			// Characters 3 to 6 of the SOURCE text are taken as the column prefix, so the source
			// must start with a table name whose prefix sits in that position.
			String selectTablePrefix = m_table.getSource();
			selectTablePrefix = selectTablePrefix.substring(3,7);
			return " " + selectTablePrefix + "_ROWID ";
		}
		return "";
	}
	
	protected String getSpecificDbmsSysdate()
	{
		// JDBC placeholder, bound to the snapshot time in executeSnapshot.
		return " ? ";
	}

}
