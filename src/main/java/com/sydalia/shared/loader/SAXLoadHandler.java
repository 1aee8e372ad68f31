/*
 * Loads rows parsed from an input document into a database table. The per-row column names, value
 * types, normalization caches and values are kept in parallel lists that share one index. Callers
 * register each column with addLoadType and then addColumnToList. For each row they feed values in
 * column order through addValueToList, and renullValuesList clears them for the next row. For
 * tables with snapshots, or statistics tables loaded with SINGLE_COMMIT, createTemporaryTable
 * redirects tableName to a temporary table and copyValuesFromTemporaryTable later moves the rows
 * into the real table, so the two work as a pair.
 */
package com.sydalia.shared.loader;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.dbms.normalize.NormalizedCache;
import com.sydalia.shared.dbms.snapshots.SnapshotHandler;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.columns.Column;
import com.sydalia.shared.ddml.tables.NormalizedTable;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.partition.PartitionLockManagerHolder;
import com.sydalia.shared.pw.ErrorCodesHolder;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.string.EnhancedString;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public abstract class SAXLoadHandler
{
	protected Connection m_conn = null;
	protected String tableName = null;
	/**
	 * SINGLE_COMMIT (0) combined with a StatisticsTable routes the load through a temporary table;
	 * NO_COMMIT is -1.
	 */
	protected int m_commitInterval = 1000;
	/**
	 * Index of the next value to fill in the current row; addValueToList advances it, and
	 * renullValuesList and resetColumnCounter set it back to 0.
	 */
	private int columnCounter = 0;
	protected final PartitionLockManagerHolder partitionLockManagerHolder= new PartitionLockManagerHolder();
	/**
	 * Second lock holder, passed only to the SnapshotHandler, so snapshot locks stay apart from
	 * the holder returned by getPartitionLockManagerHolder.
	 */
	protected final PartitionLockManagerHolder partitionLockManagerHolderForSnapshot= new PartitionLockManagerHolder();

	/**
	 * columnsList, typesList, cacheList and valuesList grow together and are read by the same
	 * index; columnsLoadTypeList is filled only by addLoadType.
	 */
	protected List<String> columnsList = new ArrayList<String>();
	protected List<String> typesList = new ArrayList<String>();
	protected List<String> columnsLoadTypeList = new ArrayList<String>();
	protected List<String> valuesList = new ArrayList<String>();	
	protected List<NormalizedCache> cacheList = new ArrayList<NormalizedCache>();
	/**
	 * Unique index column lists, set by getUniqueColumnsWhereClause, which must run before
	 * addDuplicateColumnsToQuery reads them.
	 */
	protected List<?> uniqueIndexColumns = null;
	protected int uniqueIndexColumnsSize = 0;
	protected boolean isColumnListFull = false;

	protected Table m_table = null;
	protected String tableShortCut = null;
	protected int timestampLocation = -1;
	protected Logger log  = LogService.loadLogger("com.sydalia.shared.loader", null, "IN", "INBA", null, null, false, null, InstanceServersController.getInstance());

	protected boolean m_ignoreDups = false;
	protected boolean m_ignoreForeign = false;

	protected JobHistory m_jh = null;
	protected String m_poolName = null;
	protected String dbmsType = null;
	protected String dbmsVer = null;
	protected static final int SINGLE_COMMIT = 0;
	protected static final int NO_COMMIT = -1;
	public static final String TYPE = "type";

	public SAXLoadHandler(Connection conn, int commitInterval, Table table, boolean ignoreDups, boolean ignoreForeign, JobHistory jh, String poolName) throws ConnectionPoolException
	{
		m_conn = conn;
		tableName = table.getName();
		m_commitInterval = commitInterval;
		m_table = table;
		m_ignoreDups = ignoreDups;
		m_jh = jh;
		m_ignoreForeign = ignoreForeign;
		m_poolName = poolName;
		// Pooled connections carry their pool's DBMS type and version; any other connection falls
		// back to the pool registered under poolName.
		if(conn instanceof ConnectionTimestamp){
			dbmsType = ((ConnectionTimestamp) conn).getPoolType();
			dbmsVer = ((ConnectionTimestamp) conn).getPoolVersion();
		}
		else {
			dbmsType = ConnectionManager.getInstance().getPoolType(poolName);
			dbmsVer = ConnectionManager.getInstance().getPoolVersion(poolName);
		}
		tableShortCut = table.getShortcut();
	}

	/**
	 * Registers a loaded column by appending its name, type, normalization cache and a null value
	 * slot, keeping the lists aligned. The load type for this column must already have been added
	 * through addLoadType, because it is read as the last entry of columnsLoadTypeList.
	 */
	public void addColumnToList(String name) throws LoaderException, PssInternalException, SQLException
	{
		this.columnsList.add(name);
		Column column = m_table.getColumn(name);

		//verify that the column that we got from the file exists in the table.
		//if not we don't know how to handle it
		if(null == column)
		{
			throw new LoaderException(log.getMSGTranslation("2050082" , null, new Object[]{name, tableName}));
		}

		String type = EnhancedString.upper(column.getDataType());

		//widen integer types according to the declared length
		if(type.equals("INTEGER"))
		{
			// A declared length of 20 or more gives BIGDECIMAL, 10 to 19 gives LONG, and 9 or less
			// keeps INTEGER; for example, length 12 becomes LONG.
			if(column.getDataLength().intValue() > 19)//Long.MAX_VALUE = 9,223,372,036,854,775,807 (19 digits.)
				type = "BIGDECIMAL";

			else if(column.getDataLength().intValue() > 9)//Integer.MAX_VALUE = 2,147,483,647 (10 digits.)
				type = "LONG";
		}

		this.typesList.add(type);

		// Load type "2", or a column with no normalized value, gets no cache, so its text is
		// stored as is. Otherwise the normalized table whose name matches case-insensitively
		// supplies the cache, and when no table matches, null is stored as well.
		if(column.getNormalizedValue()==null || this.columnsLoadTypeList.get(this.columnsLoadTypeList.size()-1).equals("2"))
		{
			this.cacheList.add(null);
		}
		else
		{
			NormalizedCache nc = null;
			ArrayList<?>  tables = DdmlFilesReader.getInstance("pw").getNormalizedTables();

			for(int i=0;i<tables.size();i++)
			{
				NormalizedTable table = (NormalizedTable)tables.get(i);	
				if(table.getName().equalsIgnoreCase(column.getNormalizedValue()))
				{
					nc = NormalizedCache.getCache(table);
					break;
				}
			}
			this.cacheList.add(nc);
		}
		this.valuesList.add(null);
	}

	/**
	 * Fills the slot at columnCounter and advances it, so values must arrive in the order the
	 * columns were added; null and empty strings are stored as null.
	 */
	public void addValueToList(String value) throws SQLException, ConnectionPoolException
	{
		if(null != value && !value.equals(""))
		{
			NormalizedCache nc = cacheList.get(columnCounter);
			if(nc != null)
			{
				// With a cache, the stored value becomes the sequence the cache returns for the
				// input. The marker ***EMPTY is looked up as an empty string, and load type "3"
				// looks the value up as a number.
				if(value.equals("***EMPTY"))
					value="";
				if(this.columnsLoadTypeList.get(this.columnCounter).equals("3"))
					value = nc.getSequance(Long.parseLong(value)).toString();
				else
					value = nc.getSequance(value).toString();
			}
			valuesList.set(columnCounter,value);
		}
		else
		{
			valuesList.set(columnCounter,null);
		}
		columnCounter++;
	}

	/**
	 * Appends text to the value most recently set by addValueToList, so columnCounter must be
	 * above 0; null or empty input changes nothing.
	 */
	protected void concatValueToList(String value)
	{
		if(null != value && !value.equals(""))
		{
			String oldString = valuesList.get(columnCounter - 1);
			valuesList.set(columnCounter - 1,oldString + value);
		}
		return;
	}

	/**
	 * Clears every value slot and restarts the column position, keeping names, types and caches
	 * for the next row.
	 */
	protected void renullValuesList()
	{
		int size = valuesList.size();
		for(int counter = 0; counter < size; counter++)
		{
			valuesList.set(counter,null);				
		}
		resetColumnCounter();
	}

	protected void resetColumnCounter()
	{
		columnCounter = 0;
	}

	/**
	 * Returns the index of colName, first appending it with a null value and no cache when it is
	 * not yet listed, so repeated calls return the same index. The type is widened as in
	 * addColumnToList. columnsLoadTypeList is not extended, and addValueToList never reads it for
	 * this column because the column has no cache.
	 */
	protected int addAdditionalColumn(String colName , String colType, int length) throws LoaderException
	{
		int ind = columnsList.indexOf(colName);

		if(-1 == ind)
		{
			//add the column with an empty value
			columnsList.add(colName);

			//widen integer types according to the given length
			if(colType.equals("INTEGER"))
			{
				if(length > 19)//Long.MAX_VALUE = 9,223,372,036,854,775,807 (19 digits.)
					colType = "BIGDECIMAL";
				else if(length > 9)//Integer.MAX_VALUE = 2,147,483,647;
					colType = "LONG";
			}
			typesList.add(colType);

			valuesList.add(null);
			cacheList.add(null);
			ind = columnsList.indexOf(colName);
		}
		return ind;

	}
	
	/**
	 * Builds a NOT EXISTS condition with one parenthesized AND group per unique index, joined by
	 * OR, and stores the index lists for later binding. For indices [[A,B],[C]] on table T the
	 * result reads NOT EXISTS (SELECT 1 FROM T WHERE (A = ?  AND B = ? ) OR (C = ? )). Returns
	 * null when no index has any column.
	 */
	protected StringBuffer getUniqueColumnsWhereClause(String tabName)
	{
		boolean found = false;
		StringBuffer sqlText = new StringBuffer();
		uniqueIndexColumns = m_table.getColumnsOfUniqueIndices();
		uniqueIndexColumnsSize = uniqueIndexColumns.size();
		
		if(uniqueIndexColumnsSize > 0)
		{
			sqlText.append(" NOT EXISTS (SELECT 1 FROM ");
			sqlText.append(tabName);
			sqlText.append(" WHERE ");
			String colName = null;
			//add the columns of the unique indices
			for(int listIdx = 0; listIdx < uniqueIndexColumnsSize; listIdx++)
			{
				ArrayList<?> currColumns = (ArrayList<?>)uniqueIndexColumns.get(listIdx);
				for(int counter = 0; counter < currColumns.size(); counter++)
				{
					if(listIdx == 0 && counter == 0)
					{
						sqlText.append("(");
					}
					else if(counter == 0)
					{
						sqlText.append(" OR (");
					}
					found = true;
					colName = (String)currColumns.get(counter);
					sqlText.append(colName);
					sqlText.append(" = ? ");
					if(counter + 1 < currColumns.size())
					{
						sqlText.append(" AND ");
					}
				}
				sqlText.append(")");
			}

			sqlText.append(")");
		}
		return found ? sqlText : null;
	}
	
	/**
	 * Binds the unique-index values after the row's own columnsList.size() parameters. When
	 * tableName is a temporary table rather than the real one, the same values are bound a second
	 * time after the first set. With 5 columns and one index [A,B], parameters 6 and 7 are bound,
	 * plus 8 and 9 for a temporary table.
	 */
	protected void addDuplicateColumns(PreparedStatement pstmt) throws PssInternalException, SQLException {

		int counter = addDuplicateColumnsToQuery(pstmt, columnsList.size());
		
		if (!tableName.equals(m_table.getName())) {
				addDuplicateColumnsToQuery(pstmt, counter);
		}
	}

	/**
	 * Walks the index columns in the same order getUniqueColumnsWhereClause wrote their
	 * placeholders, binding each value from valuesList at JDBC parameter counter + 1, and returns
	 * the next free offset. A unique column missing from the loaded columns raises InfraException.
	 * A value that fails numeric conversion becomes a PssInternalException naming the value, type,
	 * column and table.
	 */
	protected int addDuplicateColumnsToQuery(PreparedStatement pstmt, int startCol) throws PssInternalException, SQLException {
		String colName = null;
		int colLocation = -1;
		int counter = startCol;
		
		for(int i = 0; i < uniqueIndexColumnsSize; i++) 
		{
			List<?> currColumns = (List<?>)uniqueIndexColumns.get(i);
			int uCounter = 0;
			while (uCounter < currColumns.size())
			{
					colName = (String)currColumns.get(uCounter);
					colLocation = columnsList.indexOf(colName);
					if(colLocation == -1)
					{
						throw new InfraException(null,
								log.getMSGTranslation("2050086"  ,null, new Object[]{colName, m_table.getName()} ));
					}
					try 
					{
						DBUtilities.addVarToStatement(dbmsType , pstmt, counter + 1 ,valuesList.get(colLocation) , typesList.get(colLocation));
						counter++;
						uCounter++;
					}
					catch (NumberFormatException nfe)
					{
						throw new PssInternalException(log.getMSGTranslation("2050081"  ,null, new Object[]{valuesList.get(colLocation) , typesList.get(colLocation), columnsList.get(colLocation), m_table.getName()} ));
					}
				}
			}
		return counter;
	}
	
	/**
	 * Acts only for tables with snapshots or statistics tables loaded with SINGLE_COMMIT: it
	 * switches tableName to the temporary table name so later statements write there, then creates
	 * the table and commits.
	 */
	public void createTemporaryTable() throws PssInternalException {
		Statement stmt = null;

		try {
			DdmlFilesReader dfr = DdmlFilesReader.getInstance("pw");
			if (dfr.getSnapshotHolder().doesTableHasSnapshot(m_table.getName()) ||
					(m_commitInterval == SINGLE_COMMIT && m_table instanceof StatisticsTable))
			{
				tableName = m_table.getTmpTableName(dbmsType);
				String createTableStr = m_table.generateTemporaryTableRequest(dbmsType, dbmsVer);
				stmt = m_conn.createStatement();
				try {
					log.fine("Going to create temporary table for table: " +
							m_table.getName() + ". statement text is: " + createTableStr);
					stmt.executeUpdate(createTableStr);
					m_conn.commit();
					log.fine("Temporary table " + m_table.getName() + " was created and commited.");
				}
				catch(SQLException e) {
					log.fine("Exception occurd while trying to create temporary table: " +
							m_table.getName() + "Exception was: " + e.getMessage());
					// An existing temporary table is reused; on mssql it is truncated first so
					// rows already in it are not copied again.
					if(ErrorCodesHolder.getInstance().isTableExistsSqlCode(dbmsType, "pw", e.getErrorCode())) {
						if(dbmsType.equalsIgnoreCase("mssql")) {
							stmt.executeUpdate("TRUNCATE TABLE " + tableName); 
						}
					} else {
						throw e;
					}
				}
				stmt.close();
			}
		}
		catch (Throwable th){
			try {
				if ( stmt != null ) {
					stmt.close();
				}
			}
			catch ( SQLException sqlE ) {
			}
			throw new InfraException(th, "Error creating temporary table: " + tableName + " for table: " + m_table.getName());
		}
	}

	
	/**
	 * Must follow createTemporaryTable, since it reads from tableName under the same conditions.
	 * Snapshots are built from the temporary table first, then every table column is copied with
	 * one INSERT ... SELECT.
	 */
	public void copyValuesFromTemporaryTable() throws PssInternalException {
		Statement stmt = null;

		DdmlFilesReader dfr = DdmlFilesReader.getInstance("pw");
		if(dfr.getSnapshotHolder().doesTableHasSnapshot(m_table.getName())) {
			try {
				log.fine("Creating snapshots for table: " + m_table.getName());
			SnapshotHandler sh = new SnapshotHandler(partitionLockManagerHolderForSnapshot);
			sh.loadSnapshots(m_conn, m_table.getName(), tableName, getLoadedInstances(),
					m_jh.getJobGroup(), dfr);
			} catch (Throwable th){
			throw new InfraException(th, log.getMSGTranslation("2050084",null, new Object[]{m_table.getName()}));
			}
		}
		//Do the insert from the temporary table to the original one
		if ((dfr.getSnapshotHolder().doesTableHasSnapshot(m_table.getName())) ||
				(m_commitInterval == SINGLE_COMMIT && m_table instanceof StatisticsTable))
		{
			try {
				StringBuffer columnsBuff = new StringBuffer();
				// Columns are listed in declared order; for columns A and B this gives INSERT INTO
				// T (A,B) SELECT A,B FROM the temporary table.
				for(int currentColumn=0; currentColumn < m_table.getColumnsNumber(); currentColumn++) {
					if (currentColumn > 0) {
						columnsBuff.append(",");
					}
					Column currColumn = m_table.getColumn(currentColumn);
					columnsBuff.append(currColumn.getName());
				}

				String sql = null;
				log.fine("Inserting values from temporary table: " +
						tableName + " to table: " + m_table.getName());
				stmt = m_conn.createStatement();
				sql = "INSERT INTO " + m_table.getName() + " (" + columnsBuff + ") SELECT "
				+ columnsBuff + " FROM " + tableName;
				int numInserted = stmt.executeUpdate(sql);
				log.fine("Inserted " + numInserted + " rows into " + m_table.getName());
				
				// On mssql the temporary table is emptied after the copy, and also on failure, so
				// it holds no rows for the next load. Errors during that cleanup are ignored and
				// the original failure is rethrown.
				if(dbmsType.equals("mssql")) {
					stmt.executeUpdate("TRUNCATE TABLE " + tableName); 
				}
				stmt.close();
			}
			catch (Throwable th){
				try {
					if ( stmt != null ) {
						if(dbmsType.equals("mssql")) {
							stmt.executeUpdate("TRUNCATE TABLE " + tableName); 
						}	
						stmt.close();
					}
					else {
						stmt = m_conn.createStatement();
						if(dbmsType.equals("mssql")) {
							stmt.executeUpdate("TRUNCATE TABLE " + tableName); 
						}
						stmt.close();
					}
				}
				catch ( SQLException sqlE ) {
				}
				throw new InfraException(th, log.getMSGTranslation("2050085",null, new Object[]{m_table.getName()}));
			}
		}
	}
	
	/**
	 * Commit the data handled until now
	 * @throws SQLException in case of any DBMS Error
	 * @throws PssInternalException in case of an infrastructure error
	 */
	protected abstract void performCommit() throws SQLException, PssInternalException;

	/**
	 * call this function at the end of the parsing of the columns
	 * @throws SQLException in case of any DBMS Error
	 * @throws PssInternalException in case of an infrastructure error
	 */
	public abstract void handleEndOfColumns() throws SQLException, PssInternalException;

	/**
	 * call this function at the end of the parsing of one row
	 * @throws SQLException in case of any DBMS Error
	 * @throws PssInternalException in case of an infrastructure error
	 */
	public abstract void handleEndOfRow() throws SQLException, PssInternalException;

	/**
	 * Executes the insert or update
	 * @throws SQLException in case of any DBMS Error
	 * @throws PssInternalException in case of an infrastructure error
	 */
	protected abstract void doExecute() throws SQLException, PssInternalException;
	
	/**
	 * Supplies the instances passed to snapshot loading in copyValuesFromTemporaryTable.
	 */
	protected abstract LoadedInstanceInformation[] getLoadedInstances();

	/**
	 * Forces execution of the pending work.
	 *
	 * @throws SQLException in case of any DBMS Error
	 * @throws PssInternalException in case of an infrastructure error
	 */
	public abstract void forceExecute() throws SQLException, PssInternalException;

	/**
	 * call this function when the table is done
	 * @throws PssInternalException in case of an infrastructure error
	 * @throws SQLException in case of any DBMS Error
	 */
	public abstract void closeHandler() throws PssInternalException, SQLException;

	/**
	 * Holder that subclasses fill with partition names while loading.
	 */
	public PartitionLockManagerHolder getPartitionLockManagerHolder()
	{
		return partitionLockManagerHolder;
	}
	
	/**
	 * Records the load type of the next column and must be called before addColumnToList for that
	 * column, which reads the last entry. Load type "2" skips normalization and "3" looks up
	 * normalized values as numbers.
	 */
	public void addLoadType(String value){
		this.columnsLoadTypeList.add(value);
	}
}
