package com.sydalia.shared.loader;

import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.downtime.DownTimeCache;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.partition.Partition;
import com.sydalia.shared.partition.PartitionHandler;
import com.sydalia.shared.partition.PartitionUtilitySQLServer;
import com.sydalia.shared.pw.HourGroupsManager;
import com.sydalia.shared.pw.TimestampController;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public abstract class SAXStatisticsBatchLoaderHandler extends SAXLoadHandler
{ 

	/** Prepared statement: final sql text */
	protected PreparedStatement 					pstmt = null;
	
	/** number of rows.	*/
	protected int 									rowsCounter = 0;
	
	/** batch size */
	protected int 									m_batchSize = 100;
	
	/** instance id.	*/
	protected int 									instanceId = -1;
	
	/** hour groups manager handler.	*/
	protected HourGroupsManager 					hgm = null;
	
	/** downtime cache	*/
	protected DownTimeCache 						dtc = null;

	/** Sqltext - base text of insert records 	*/
	protected StringBuffer 							sqlText = null;

	/** Loaded instance information */
	protected HashMap<Integer,LoadedInstanceInformation>	m_loadedInstances =
		new HashMap<Integer,LoadedInstanceInformation>();

	/** default values of a row, restored after each row	*/
	protected ArrayList<String>						defaultsList = new ArrayList<String>();

	/** column index of instance id	*/
	protected int 									instanceIdColumnIndex = 0;

	/** column index of timestamp	*/
	protected int 									timestampColumnIndex = 0;

	/** current timestamp	*/
	protected Timestamp								currentTime = null;
	
	/** LoadedInstanceInformation kept here */
	protected LoadedInstanceInformation 			m_lii = null;
	
	/** current real availability.	*/
	protected int 									currentRealAvail = -1;

	/** current real unavailability.	*/
	protected int 									currentRealUnavail = -1;
	
	/** pwhg_id column name	*/
	protected static final String 					PWHG_ID = "_PWHG_ID";
	
	/** pwii_instance_id column name	*/
	protected static final String 					PWII_ID = "_PWII_INSTANCE_ID";
	
	/** timestamp column name	*/
	protected static final String 					TIMESTAMP = "_TIMESTAMP";
	
	/** _RECIEVED_TIMESTAMP column name */
	protected static final String 					RECIEVED_TIMESTAMP = "_RECIEVED_TIMESTAMP";
	
	/** real availability column name	*/
	protected static final String  					REAL_AVAILABILITY_COL = "_REAL_AVAILABILITY_AVG";
	
	/** real availability with downtime column name	*/
	protected static final String  					AVAIL_WITH_DOWNTIME_COL = "_AVAIL_WITH_DOWNTIME_AVG";
	
	/** real unavailability column name	*/
	protected static final String  					REAL_UNAVAILABILITY_COL = "_REAL_UNAVAILABILITY_SUM";
	
	/** unavailability column name	*/
	protected static final String  					UNAVAIL_WITH_DOWNTIME_COL = "_UNAVAIL_WITH_DOWNTIME_SUM";
	
	/** _RECIEVED_TIMESTAMP column name */
	protected String recievedTimestampColumnName = 		tableShortCut + RECIEVED_TIMESTAMP;
	
	/** hour group column name		*/
	protected String 								hourGroupColumnName = tableShortCut + PWHG_ID;
	
	/** instance id column name		*/
	protected String 								instanceIdColumnName = tableShortCut + PWII_ID;

	/** timestamp column name		*/
	protected String 								timestampColumnName = tableShortCut + TIMESTAMP;

	/** real avail column name		*/
	protected String 								realAvailColumnName = tableShortCut + REAL_AVAILABILITY_COL;

	/** real avail with downtime column name	*/
	protected String 								availWithDownTimeColumnName = tableShortCut + AVAIL_WITH_DOWNTIME_COL;

	/** real unavail column name		*/
	protected String 								realUnavailColumnName = tableShortCut + REAL_UNAVAILABILITY_COL;

	/** unavail with downtime column name	*/
	protected String								unavailWithDownTimeColumnName = tableShortCut + UNAVAIL_WITH_DOWNTIME_COL;
	
	/** hour group id column index	*/
	private int 									hourGroupIdColumnIndex= -1;

	/** avail with downtime column index	*/
	private int 									availWithDownTimeColumnIndex = -1;

	/** realAvailColumnIndex  */
	private int										realAvailColumnIndex  = -1;
	
	/** unavailWithDownTimeColumnIndex column index	*/
	private int 									unavailWithDownTimeColumnIndex = -1;
	
	/** realUnavailColumnIndex column index	*/
	private int 									realUnavailColumnIndex = -1;
	
	/** recieved timestamp column index	*/
	private int 									recievedTimestampIndex = -1;

	/** recieved Timestamp */
	private final String 							recievedTimestamp = new Timestamp(I3Time.getTime()).toString();
				
	/** local time zone	*/
	protected TimeZone 								tz = TimeZone.getDefault();
	
	/** the minimum timestamp to load min (today - 7 years)	*/
	protected static Timestamp 						minDateToLoad = DateUtil.addYearsTimeStamp(new Timestamp(I3Time.getTime()), -7);
	
	/** get table range info sql text 	*/
	private static final String GET_TABLE_RANGE_INFO =
		"SELECT PWTR_END_TIMESTAMP "										+ 
		"FROM PS_PWTR_TABLE_RANGE "											+
		"WHERE PWTR_PWII_ID = ? "											+
		"AND PWTR_TABLE_NAME = ?";
		
	/** PWTR_END_TIMESTAMP	*/
	private static final String PWTR_END_TIMESTAMP = "PWTR_END_TIMESTAMP";
	
	/** get tech of instance sql text	*/
	private static final String GET_TECH_OF_INSTANCE =
		"SELECT INCE_INTE_CODE "											+
		"FROM PS_INCE_INSTANCE "										+ 
		"WHERE INCE_ID = ?"; 
	
	/** INCE_INTE_CODE  */
	private static final String INCE_INTE_CODE = "INCE_INTE_CODE";
		
	/** Millis of slices 15 MINUTES	*/
	private static final int MillisInTimeslice15 = 900000;
	
	/** Millis of slices 5 MINUTES	*/
	private static final int MillisInTimeslice5 = 300000;
	
	/** m_endTime */
	private Timestamp m_endTime = null;
	
	/** m_techCode */
	private String m_techCode = "";
	
	/** latest row time handled by fillHoles, per instance */
	private HashMap<Integer,Long> m_filledEnds = new HashMap<Integer,Long>();

	
	public SAXStatisticsBatchLoaderHandler(
			Connection 		conn, 
			int 			commitInterval,
			int				batchSize,
			Table			table, 
			boolean 		ignoreDups,
			boolean					 		ignoreForeign, 
			JobHistory 		jh,
			String poolName
						   ) throws PssInternalException, ConnectionPoolException
	{
		super(conn, commitInterval, table, ignoreDups, ignoreForeign, jh,poolName);
		m_batchSize = batchSize;
		hgm = HourGroupsManager.getInstance();
		dtc = DownTimeCache.getInstance();
	} 

	/** 
	 * A specific handleEndOfRow for SAX handler used when parsing "records" elements (select statement result set)
	 * @throws PssInternalException 
	 */
	@Override
	public void handleEndOfRow() throws SQLException, PssInternalException
	{ 
		// Rows older than minDateToLoad, and rows in an hour that is already loaded, are skipped
		// but still reset to the defaults below.
		if (saveInformation())
		{
			// Commit before the new row is bound, so a commit triggered by an hour change covers
			// only the rows of earlier hours.
			this.doExecute();
			// Must run before binding. For availability tables it may also batch synthetic
			// downtime rows into pstmt ahead of this row.
			addAdditionalColumnsValues();
			int counter = 0;
			int valSize = valuesList.size();
			while (counter < valSize)
			{
				try
				{
					DBUtilities.addVarToStatement(dbmsType, pstmt,
							counter + 1, valuesList.get(counter), typesList
							.get(counter));
					counter ++;
				}
				catch (NumberFormatException nfe)
				{
					throw new PssInternalException(log.getMSGTranslation("2050081",
							null, new Object[]
							{
									valuesList.get(counter), typesList.get(counter), columnsList.get(counter), m_table.getName()
							}));
				}
			}
			if (m_ignoreDups) {
				this.addDuplicateColumns(pstmt);
			}
			
			rowsCounter ++;
			
			this.dbmsBatchUpdate();
			
		}
		// Defaults are restored after every row, loaded or skipped, so values never carry over
		// from one row to the next.
		resetDefaultValues();
	}

	/** handle the end of the columns definition	*/
	@Override
	public void handleEndOfColumns() throws SQLException,PssInternalException
	{
		addAdditionalColumnsNames();
		buildSQLText();
		// Columns must be complete before any row is handled, because the column indexes and pstmt
		// are set up here.
		isColumnListFull = true;
	}

	/** reset the default values	*/
	private void resetDefaultValues()
	{
		valuesList.clear();
		valuesList.addAll(defaultsList);
		resetColumnCounter();
	}

	/** add aditional columns	*/
	private void addAdditionalColumnsNames() throws SQLException,PssInternalException	
	{
		// Use the hour group column when it is sent; otherwise append it with a null default so it
		// can be computed for each row.
		hourGroupIdColumnIndex = columnsList.indexOf(hourGroupColumnName);
		if (hourGroupIdColumnIndex == -1)
		{
			hourGroupIdColumnIndex = 
				addAdditionalColumn(hourGroupColumnName,"INTEGER", 4);				 
		}

		recievedTimestampIndex = 
			addAdditionalColumn(recievedTimestampColumnName,"TIMESTAMP", 0);
		
		String tableType = m_table.getTableType();
		if (tableType.equals("AVAILABILITY"))
		{ 
			realAvailColumnIndex = columnsList.indexOf(realAvailColumnName); 
			if (realAvailColumnIndex < 0)
			{
				// Availability tables need the real availability value to derive availability with
				// downtime.
				throw new PssInternalException("ERROR _REAL_AVAILABILITY_AVG column was not received for availability table");
			}
			availWithDownTimeColumnIndex = 
				addAdditionalColumn(availWithDownTimeColumnName,"INTEGER", 3);
			
			realUnavailColumnIndex = columnsList.indexOf(realUnavailColumnName);
			if (realUnavailColumnIndex > -1)
			{
				unavailWithDownTimeColumnIndex = 
					addAdditionalColumn(unavailWithDownTimeColumnName,"INTEGER", 3);
			}
		}	 
		// The defaults snapshot is taken after every additional column is appended, so each row
		// starts with one slot per column.
		addDbmsAdditionalColumnsNames();
		defaultsList.clear();
		defaultsList.addAll(valuesList);
		
			
	}
	
	/** offset of the local time zone from GMT at the given time, one hour added in daylight time	*/
	public long getOffset(long millis) {
		long ret = tz.getRawOffset();
		if (tz.inDaylightTime(new Date(millis)))
			ret += 3600000;
		return ret;
	}
	
	/** additional columns values	*/
	private void addAdditionalColumnsValues() throws SQLException,PssInternalException
	{ 
		long millis = currentTime.getTime();
		
		// A slice in downtime counts as fully available: 100 with downtime, and a null
		// unavailability with downtime.
		String dt = "100";
		String unavaildt = null; 

		String tableType = m_table.getTableType();
		if (tableType.equals("AVAILABILITY"))
		{				
			this.fillHoles();
			
			try
			{ 
				if (!dtc.isSliceInDownTime(instanceId,currentTime))
				{
					dt = String.valueOf(currentRealAvail);
					if (unavailWithDownTimeColumnIndex > -1) {
						unavaildt = String.valueOf(currentRealUnavail);
					}
				}
			}
			catch (Exception ex)
			{
				throw new InfraException(ex, log.getMSGTranslation("2050088",
						null, null));
			}
			
			valuesList.set(availWithDownTimeColumnIndex, dt);
			
			if (unavailWithDownTimeColumnIndex > -1)
				valuesList.set(unavailWithDownTimeColumnIndex, unavaildt);
		}

		if (valuesList.get(hourGroupIdColumnIndex) == null)
		{
			long millisOffset = 0;
			String tableSuffix =  m_table.getSuffix();
			// Daily, weekly and monthly tables take the hour group straight from the GMT
			// timestamp; the other levels shift it to local time first.
			if (!(tableSuffix.equalsIgnoreCase("D") || tableSuffix.equalsIgnoreCase("W") || tableSuffix.equalsIgnoreCase("M")))
			{
				millisOffset = this.getOffset(millis); 
			}
			int hgId = hgm.getHourGroupIdOfGMT(millis + millisOffset);
			valuesList.set(hourGroupIdColumnIndex,Integer.toString(hgId));	  
		}
		// Every row of this handler shares the one received timestamp taken when the handler was
		// created.
		valuesList.set(recievedTimestampIndex, recievedTimestamp);
	}
	
	/**Fill downtime holes			*/
	private void fillHoles() throws SQLException, PssInternalException
	{
		PreparedStatement pstmtRange = null;
		PreparedStatement pstmtTech = null;
		ResultSet rsRange = null;
		ResultSet rsTech = null;
		try
		{
			pstmtRange = m_conn.prepareStatement(GET_TABLE_RANGE_INFO);
			pstmtRange.setInt(1, instanceId);
			pstmtRange.setString(2, m_table.getName());
			rsRange = pstmtRange.executeQuery();
			if (rsRange.next()){
				m_endTime = rsRange.getTimestamp(PWTR_END_TIMESTAMP);
				if (m_endTime != null){
					int MillisInTimeslice = MillisInTimeslice15; 
					pstmtTech = m_conn.prepareStatement(GET_TECH_OF_INSTANCE);
					pstmtTech.setInt(1, instanceId);
					rsTech = pstmtTech.executeQuery();
					if (rsTech.next()){
						m_techCode = rsTech.getString(INCE_INTE_CODE);
						if (m_techCode.equalsIgnoreCase("SP"))
							MillisInTimeslice = MillisInTimeslice5;
					}
					long currentTimeInMillis = currentTime.getTime();
					long m_endTimeInMillis = m_endTime.getTime();
					Long filledEnd = m_filledEnds.get(instanceId);
					if (filledEnd != null && filledEnd.longValue() > m_endTimeInMillis)
						m_endTimeInMillis = filledEnd.longValue();
					if (currentTimeInMillis > m_endTimeInMillis)
						m_filledEnds.put(instanceId, currentTimeInMillis);
					int hgId = 0;
					// Gap filling runs only when the new row is more than one slice past the
					// stored range end, or the latest row already handled if that is later.
					// For SP instances a slice is 5 minutes (300000 ms); for all
					// others it is 15 minutes (900000 ms).
					if ((currentTimeInMillis - m_endTimeInMillis) > MillisInTimeslice)
					{
						// Take a snapshot of the real row before its values are overwritten for
						// the synthetic rows. It is put back after the loop, so the caller binds
						// the real row's own values.
						List<String> valuesListOriginal = new ArrayList<String> (valuesList);
						// Walk forward one slice at a time from the stored range end up to, but
						// not including, the current row's slice. Only slices that fall in downtime
						// get a synthetic row; the others are skipped by the continue. Example: with
						// a 15 minute slice, an end of 10:00 and a current row at 11:00, the slices
						// 10:15, 10:30 and 10:45 are checked.
						while (m_endTimeInMillis + MillisInTimeslice < currentTimeInMillis)
						{
							m_endTimeInMillis+=MillisInTimeslice;
							try
							{
								if (!dtc.isSliceInDownTime(instanceId,new Timestamp(m_endTimeInMillis)))
									continue;
							}
							catch (Exception e){
								// A failed downtime check is logged and does not skip the slice,
								// so a synthetic 100 percent row is still written for it.
								log.log(Level.SEVERE, "Unable to check isSliceInDownTime for instance: "	+ instanceId + " and timeslice: " + new Timestamp(m_endTimeInMillis), e);							}
							valuesList.set(timestampColumnIndex, new Timestamp(m_endTimeInMillis).toString());
							valuesList.set(availWithDownTimeColumnIndex, "100");
							// For a synthetic row the received timestamp is the slice time rather
							// than the load time, which keeps these rows distinguishable from
							// received data.
							valuesList.set(recievedTimestampIndex, new Timestamp(m_endTimeInMillis).toString());
							hgId = hgm.getHourGroupIdOfGMT(m_endTimeInMillis + this.getOffset(m_endTimeInMillis));
							valuesList.set(hourGroupIdColumnIndex, Integer.toString(hgId));
							
							int counter = 0;

							while (counter < valuesList.size())
							{
								try
								{
									DBUtilities.addVarToStatement(dbmsType, pstmt,
											counter + 1, valuesList.get(counter), typesList
											.get(counter));
									counter ++;
								}
								catch (NumberFormatException nfe)
								{
									throw new PssInternalException(log.getMSGTranslation("2050081",
											null, new Object[]
											{
													valuesList.get(counter), typesList.get(counter), columnsList.get(counter), m_table.getName()
											}));
								}
							}
							if (m_ignoreDups) {
								this.addDuplicateColumns(pstmt);
							}
							
							rowsCounter ++;
							// Extend the loaded range over the synthetic slice so that the table
							// range and the partition creation cover it at commit time.
							m_lii.updateTime(new Timestamp(m_endTimeInMillis));
							this.dbmsBatchUpdate();
						}
						valuesList.clear();
						// A new list replaces the field, so any reference to the old valuesList
						// held elsewhere still points at the list cleared above.
						valuesList = new ArrayList<String> (valuesListOriginal);
					}
				}
			}

		}
		catch (SQLException sqle)
		{
			log.log(Level.SEVERE, "Unable to get a result for the query", sqle);
			throw sqle;
		}
		finally 
		{
			if (pstmtRange != null)
			{
				pstmtRange.close();
			}
			if (rsRange != null)
			{
				rsRange.close();
			}
			if (pstmtTech != null)
			{
				pstmtTech.close();
			}
			if (rsTech != null)
			{
				rsTech.close();
			}
		}
	}

	/** Saves needed information from this row for LoadInfo	*/
	private boolean saveInformation() throws SQLException,PssInternalException
	{
		boolean save = true;
		
		// save current timestamp
		String value = valuesList.get(timestampColumnIndex);
		
		// Timestamp.valueOf requires the yyyy-mm-dd hh:mm:ss[.f...] format and throws
		// IllegalArgumentException for any other format.
		currentTime = Timestamp.valueOf(value);
		
		if (currentTime.before(minDateToLoad))
		{
			log.fine("not loading record with timestamp: " + currentTime + " because it before: " + minDateToLoad);
			return false;
		}
		
		// save  real availability
		if (m_table.getTableType().equals("AVAILABILITY"))
		{
			currentRealAvail = Integer.parseInt(
				valuesList.get(this.realAvailColumnIndex));
			
			if (realUnavailColumnIndex > -1)
				currentRealUnavail = Integer.parseInt(
						valuesList.get(this.realUnavailColumnIndex));

		}
		// if current instance is different from previous instance
		int currInstance;
		
		// environment table doesn't mantain an instance
		if (!m_table.getTableType().equals("ENVIRONMENT"))
		{
			// save instance id
			value = valuesList.get(instanceIdColumnIndex);
			currInstance = Integer.parseInt(value);
		}
		else
		{
			// Environment tables have no instance column, so all their rows are kept under
			// instance 0.
			currInstance = 0;
		}
		
		
		// On a change of instance the previous instance's rows are committed and its table range
		// is closed, so only one instance at a time is kept in m_loadedInstances whenever a commit
		// interval is set.
		if (currInstance != instanceId)
		{
			instanceId = currInstance;
			if (m_lii != null && m_commitInterval != SINGLE_COMMIT)
			{
				m_lii.updatePrevTime();
				
				if (rowsCounter > 0)
				{
					performCommit();
				}
				m_lii.closeTableRange();
				m_loadedInstances.clear();
			}
			m_jh.setInstanceId(currInstance);
		}

		// The info object is created lazily for each instance and reused while rows keep the same
		// instance id.
		if ((m_lii = m_loadedInstances.get(new Integer(instanceId))) == null)
		{
			m_lii = new LoadedInstanceInformation(m_conn, m_table.getName(), instanceId);
			m_loadedInstances.put(new Integer(instanceId), m_lii);
		}
		
		
		
		save = true;
		
		// With a commit interval of 0 the loaded hour check is skipped, so every row in range is
		// saved.
		if (m_commitInterval != SINGLE_COMMIT && m_lii.isHourLoaded(currentTime))
		{
			save = false;
		}
		else
		{
			save = true;
			m_lii.updateTime(currentTime);
		}
		
		return save;
	}

	/** build sql text for insert records		*/
	protected void buildSQLText() throws SQLException, PssInternalException
	{

		if (m_ignoreDups)
			buildDuplicateSQLText();
		else
			buildNoDuplicateSQLText();

		log.fine("the sql text to perform : " + sqlText.toString());

		pstmt = m_conn.prepareStatement(sqlText.toString());

		setDriverBatchParameters();
			
		// environment tables have no instance id column
		if (!m_table.getTableType().equals("ENVIRONMENT"))
		{
			instanceIdColumnIndex = columnsList.indexOf(instanceIdColumnName);
			if (instanceIdColumnIndex < 0)
			{ 
				throw new PssInternalException(
						log.getMSGTranslation(
								"2050089",null, new Object[] { instanceIdColumnName }));
			}
		}
		timestampColumnIndex = columnsList.indexOf(timestampColumnName);
		if (timestampColumnIndex < 0)
		{
			throw new PssInternalException(
					log.getMSGTranslation(
							"2050089",null, new Object[] { timestampColumnName }));
		}
	}
	
	/** build sql text no duplicate records		*/
	protected void buildNoDuplicateSQLText()
		throws SQLException 
	{
		sqlText = new StringBuffer();
		sqlText.append("INSERT INTO ");
		sqlText.append(tableName);
		sqlText.append(" (");

		String vars = "";
		for (int counter = 0 ; counter < columnsList.size() ;counter ++ )
		{
			String columnName = columnsList.get(counter);
			if (counter < columnsList.size() - 1)
			{
				sqlText.append(columnName + ",");
				vars = vars + "?,";
			}
			else
			{
				sqlText.append(columnName);
				vars = vars + "?";
			}
		}

		sqlText.append(") VALUES (");
    	sqlText.append(vars);         
		sqlText.append(")");
	}

	/** build sql text duplicate records	*/
	protected void buildDuplicateSQLText()
		throws SQLException
	{
		sqlText = new StringBuffer();
		sqlText.append("INSERT INTO ");
		sqlText.append(tableName);
		sqlText.append(" (");
		
		String vars = "";
		for (int counter = 0 ; counter < columnsList.size() ;counter ++ )
		{
			String columnName = columnsList.get(counter);
			if (counter < columnsList.size() - 1)
			{
				sqlText.append(columnName + ",");
				vars = vars + "?,";
				
			}
			else
			{
				sqlText.append(columnName);
				vars = vars + "?";
			}
		}
		// Inserting through a SELECT lets a WHERE clause drop rows that already exist. The
		// subquery on the general information table supplies the row that the SELECT is made from.
		sqlText.append(")(SELECT ");
		sqlText.append(vars);
		sqlText.		
		append(" from (select PWGI_VERSION from PW_PWGI_GENERAL_INFORMATION) SUB1");
 
		StringBuffer tmp = getUniqueColumnsWhereClause(m_table.getName());
		 			
		 if (tmp != null)
		 {
			sqlText.append(" WHERE " + tmp);
			
			// When loading into a table other than the logical one, such as a temporary table,
			// uniqueness is checked against both of them.
			if (!tableName.equals(m_table.getName()))
			{
				sqlText.append(" AND " + 
						getUniqueColumnsWhereClause(tableName));				
			}
		 }
		sqlText.append(")");
	}

	public int getInstanceId()
	{
		return instanceId;
	}

	/** perform close handler	*/
	@Override
	public synchronized void closeHandler()
		throws PssInternalException, SQLException
	{	
		this.closePreparedStatement();
		
		log.finer("releasing loaded instances " + m_loadedInstances.size());
		
		for (LoadedInstanceInformation lii : m_loadedInstances.values())
    	{
    		lii.closeTableRange();
    	}
		m_loadedInstances.clear();
	     
		// Partition locks are released only after the table ranges are closed.
		getPartitionLockManagerHolder().releaseShareAndExclusive();
	}
	
	/**	 
	 *  Close prepared statement.*/
	public void closePreparedStatement() throws SQLException
	{
		if (pstmt != null)
		{
			pstmt.close();
			pstmt = null;
		}
	}

	/** perform execute    @see com.sydalia.shared.loader.SAXHandler */
	@Override
	public void doExecute()
		throws SQLException, PssInternalException
	{
		// A commit interval of 0 or -1 turns off commits on hour change; -1 also turns off the
		// forced commit.
		if (m_commitInterval == SINGLE_COMMIT)
			return;
		if (m_commitInterval == NO_COMMIT)
			return;
		
		boolean hourEndChanged = m_lii.wasHourChanged();

		if (hourEndChanged)
		{
			performCommit();
		}
	}
	
	/**	 
	 *  Force execute        @see com.sydalia.shared.loader.SAXHandler */
	@Override
	public void forceExecute()
		throws SQLException,PssInternalException
	{
		// With -1 only the remaining batch is sent; it is not committed.
		if (m_commitInterval == NO_COMMIT)
		{
			dbmsExecuteUpdate();
			return;
		}
		
		if (rowsCounter > 0) 
		{    	  log.finer("forcing execution, number of rows: " + rowsCounter);
			// The previous time is recorded before the commit so that the summary entries and
			// table range see the prior window.
			m_lii.updatePrevTime();
			performCommit(); 
			rowsCounter = 0;
		}
		// A forced execute always closes the handler, even when no rows are pending.
		this.closeHandler();
	}
	
	/*	 Perform commit */
	@Override
	protected void performCommit()
		throws SQLException, PssInternalException
	{

		String tname = m_table.getName();
		String ttype = m_table.getTableType();
		// The casts require m_table to be a StatisticsTable, and later m_conn to be a
		// ConnectionTimestamp; anything else is caught below and turned into a rollback.
		String pfName = ((StatisticsTable)m_table).getPartitionFunctionName();
		
		String nltName = ((StatisticsTable)m_table).getNextLevelTableName();
		
		List<Partition> partitionsList;
		PartitionHandler ph;

		// Try to commit
		try{			 
			// Set rows processed inside job history object
			m_jh.setRowsProcessed(m_jh.getRowsProcessed() + rowsCounter);

			String poolType = ((ConnectionTimestamp)m_conn).getPoolType();
			// Create partitions if neccersary
			ph = PartitionHandler.handlerFactory(m_table, poolType);
			if (ph != null)
			{
				for (LoadedInstanceInformation lii : m_loadedInstances.values())
		    	{				
					log.finer("Checking if need to create partition for: " +
							"tableName: " + tname +
							" instanceID: " + lii.getInstanceID() + 
							" with startTime: " + lii.getPrevStartTime() + 
							"and endTime: " + lii.getEndTime());
	               
		    		partitionsList = ph.createPartition(lii.getInstanceID(),
		    				m_conn,
							lii.getPrevStartTime(),lii.getEndTime(),
							((StatisticsTable)m_table).getSummaryLevel());
		    		
		    		if (!ttype.equals("ENVIRONMENT") &&
		    				poolType.equals("mssql") &&
		    					PartitionUtilitySQLServer.isCompositePartition(
		    										((ConnectionTimestamp)m_conn).
		    										getPoolVersion(),poolType))
		 	        {

		 	        	// On SQL Server with composite partitions, the partition function is share
		 	        	// locked as well.
		 	        	partitionLockManagerHolder.addOnePartitionNameForShare(pfName,pfName);
		 	        	
		 	        }

		    		// Share lock on the partitions
		    		partitionLockManagerHolder.fillPartitionNamesForShare(partitionsList, tname);

		    		// Share lock on the table
		    		if (!ttype.equals("ENVIRONMENT"))
		 	        {
		 	        	partitionLockManagerHolder.addOnePartitionNameForShare(tname,tname);
		 	        }

		    	}
			}
			
			// Execute preparedStatement
			
			dbmsExecuteUpdate();
			
			if (!tname.equals(tableName))
			{
				partitionLockManagerHolder.aquireShare();
				this.copyValuesFromTemporaryTable();
			}
			
			log.finer("commiting loaded instances " + m_loadedInstances.size());
			
			
			
		   // add values to pwsc_summary_controller and update pwtr_table_range
			TimestampController  tsc = TimestampController.getInstance();

			// Both summary controller entries share one timestamp so they belong to the same job.
			Timestamp timeBeforeUpdate = new Timestamp(I3Time.getTime());
            
			for (LoadedInstanceInformation lii : m_loadedInstances.values())
	    	{
            	log.finer("updating PWSC_SUMMARY_CONTROLLER and PWTR_TABLE_RANGE for instance:" +
            			lii.getInstanceID() + " next level " + nltName);

            	// Tables with no next level add no summary controller entries.
            	if (nltName != null)
            	{
            	   // add entries for the current job
            	
            	   tsc.addEntry(m_conn,
		                		tname,
		                		lii.getInstanceID(),
		                		timeBeforeUpdate,		
		                		lii.getPrevStartTime());
		
            	   // add entries for the prev job (if exists)
	    		   tsc.addEntry(m_conn,
	        				tname,
	        				lii.getInstanceID(),
	        				timeBeforeUpdate,		
	        				lii.getPrevEndTime());
            	}
					
	    		lii.updateTableRange();
	    		
	    		m_jh.setDataStartTime(lii.getStartTime());
	    		m_jh.setDataEndTime(lii.getEndTime());

	    	}
            
            // Commit
            m_conn.commit();
            // The counter is reset only after a successful commit. On failure the transaction is
            // rolled back, the counter keeps its value, and an InfraException is thrown.
            rowsCounter = 0;
            log.finer("after commiting");		
		}	      
	   catch(Exception exp)
	   {
		    if (m_conn != null)
		        m_conn.rollback();
		    
		    throw new InfraException(exp, "commit failed");
	   }
	   
	   finally
	   {
		   // Share locks are released whether the commit succeeds or fails.
		   partitionLockManagerHolderForSnapshot.releaseShare();
		   partitionLockManagerHolder.releaseShare();
	   }

	}
	
	@Override
	protected LoadedInstanceInformation [] getLoadedInstances(){
		int i = 0;
		LoadedInstanceInformation [] ret = new LoadedInstanceInformation[m_loadedInstances.size()];
		for (LoadedInstanceInformation lii : m_loadedInstances.values())
        	ret[i++] = lii;

		return ret;
	}

	/**
	 * Called from buildSQLText to set the driver parameters for batch loading.
	 * @throws SQLException
	 */
	protected abstract void setDriverBatchParameters() throws SQLException;
	
	
	/**
	 *  Adds the current row to the dbms batch.
	 * @throws PssInternalException
	 */
	protected abstract void dbmsBatchUpdate() throws SQLException,PssInternalException;
	
	/**
	 *  Adds the dbms specific additional columns.
	 * @throws PssInternalException
	 */
	protected abstract void addDbmsAdditionalColumnsNames() throws SQLException, PssInternalException;
	
	
	/**
	 *  Executes the preparedStatement (executeBatchUpdate)
	 */
	protected abstract void dbmsExecuteUpdate() throws SQLException;
	
	
}
