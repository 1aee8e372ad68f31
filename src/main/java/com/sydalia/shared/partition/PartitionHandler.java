package com.sydalia.shared.partition;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.pw.DBType;
import com.sydalia.shared.pw.HashMapLockManager;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.pw.TimeRangeTableManager;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * This abstract class controls the management of the partitions.
 * It also allows to perform operations such as create partitions, drop
 * partitions and move data from one partition to the other. These
 * operations are implemented in its children, implementing vendor
 * specific operations
 */
public abstract class PartitionHandler
{

	//SQL statements for INSERTING, DELETING and UPDATING a PR statement
	protected final static String INSERT_PARTITION_RANGE = "INSERT INTO PS_PWPR_PARTITION_RANGE" +
	" (PWPR_TABLE_NAME,PWPR_PARTITION_NAME, "+
	"PWPR_START_TIMESTAMP, PWPR_END_TIMESTAMP, "+
	"PWPR_PWII_ID,PWPR_SUMMARY_LEVEL, "+
	"PWPR_SUBPARTITION_NAME) VALUES (?,?,?,?,?,?,?)";

	protected final static String DELETE_PARTITION_RANGE = "DELETE FROM PS_PWPR_PARTITION_RANGE" +
	" WHERE PWPR_TABLE_NAME = {pss cast(VARCHAR,?)} AND PWPR_END_TIMESTAMP = ?"+
	" AND (PWPR_PWII_ID = ? OR ? = 0)";

	// Changing date for update
	protected final static String UPDATE_PARTITION_RANGE = "UPDATE PS_PWPR_PARTITION_RANGE SET "+
	"PWPR_PARTITION_NAME = ?, PWPR_START_TIMESTAMP = ?, "
	+ "PWPR_SUMMARY_LEVEL = ? WHERE PWPR_TABLE_NAME = {pss cast(VARCHAR,?)} AND "+
	"PWPR_END_TIMESTAMP = ? AND (PWPR_PWII_ID = ? OR ? = 0)";

	//SQL statement to insert the purge start information
	public final static String PURGE_INFO =
	"INSERT INTO PS_PWPI_PURGE_INFORMATION ("
	+ "PWPI_PWII_ID,"
	+ "PWPI_SUMMARY_LEVEL,"
    + "PWPI_TIME_TO_KEEP, "
    + "PWPI_TECHNOLOGY,"
    + "PWPI_PARTITION_LEVEL) VALUES (?,?,?,?,?)";

	//Return the next partition of this table for this instance that starts after the given time
	private final static String GET_NEXT_PARTITION_BY_DATE_AND_INSTANCE =
		"SELECT PWPR_TABLE_NAME, " +
		"PWPR_PARTITION_NAME, " +
		"PWPR_START_TIMESTAMP, " +
		"PWPR_END_TIMESTAMP "+
    	"FROM PS_PWPR_PARTITION_RANGE T1 " +
		"WHERE PWPR_TABLE_NAME = {pss cast(VARCHAR,?)} "+
		"AND PWPR_START_TIMESTAMP > ? " +
		"AND (PWPR_PWII_ID = ? OR ? = 0) "+
		"AND PWPR_END_TIMESTAMP = " +
				"(SELECT MIN(PWPR_END_TIMESTAMP) " +
				"FROM PS_PWPR_PARTITION_RANGE T2 " +
				"WHERE T1.PWPR_TABLE_NAME = T2.PWPR_TABLE_NAME " +
				"AND (T2.PWPR_PWII_ID = ? OR ? = 0) "+
				"AND T2.PWPR_START_TIMESTAMP > ?)";

	public static final String GET_PARTITION_BY_TIME =
		"SELECT 1 FROM PS_PWPR_PARTITION_RANGE"
		+ " {pss dbms_specific(mssql, 8, WITH (NOLOCK))} WHERE PWPR_TABLE_NAME = {pss cast(VARCHAR,?)} "
		+ "AND (PWPR_PWII_ID = ? OR ? = 0) AND "
		+ "PWPR_END_TIMESTAMP = ?";

	public static final String SELECT_TABLE_RANGE_INSTANCES = "select PWTR_PWII_ID from  PS_PWTR_TABLE_RANGE where "+
					"PWTR_TABLE_NAME = ? ";

	protected static int partitionFactor =0;
	protected String m_checkSubPartition="";
	protected static final Logger m_logger = LogService.loadLogger("com.sydalia.shared.partition",null,
	"IN", "INBA",null,null,false,null,InstanceServersController.getInstance());
	/** Name of the connection pool to use */
	protected static String connectionPoolName = "pw";

	/** Connection manager used by this class */
	protected ConnectionManager m_cm = null;
	/** the statistics table for which this PartitionHandler was configured */
	protected String m_tableName = null;
	/** The technology for which this handler is configured */
	protected String m_technology = null;
	/** this is used to log repetitive messages */
	protected static int lastSqlCode=-1;
	protected static long lastSqlErrorTime = 0;

	private static final String PARTITION_URL = "registry/products/pw/partition/parameters";
	private static final String TMP_PARTITION_URL = "products/dbms/files/tmp/partitionparam.backup";

	protected int m_instance;
	protected String m_sqlExceptionText = null;

	/**
	 * A lock manager that holds the lock for the partition.
	 * Each time a thread wants to work on a partition, it must employ this lock manager
	 */
	protected final static HashMapLockManager m_partitionLockManager = new HashMapLockManager();


	/** This is used for performance. For each technology/level, we store the
     * partition period in days. This gives a hash of :
	 * technology_level -> partition period in days
     */
   protected static HashMap<String, Integer> partitionPeriodsHash = new HashMap<String, Integer>();
    /**
     * Constructor
     */
    protected PartitionHandler()
    {
    }

    /**
     * Factory method for creating the appropriate partition handler according to
     * the DBMS type (currently ORACLE)
     * @param table StatisticTable - the table that we are going to use with this partition handler
     * @param dbType String representing the DB type
     * @return An instance of the PartitionOracle
     */
    public static PartitionHandler handlerFactory(Table table, String dbType)
    {
    	try
    	{
    		PartitionHandler instance = null;
    	    ConnectionManager cm = null;
    		cm = ConnectionManager.getInstance();
    		if (dbType.equals("oracle"))
    			instance = PartitionOracle.oracleHandlerFactory(table, cm);
    		return instance;
    	}
    	catch (ConnectionPoolException e)
    	{
    		return null;
    	}
    }

    /**
	 * Checks if the requested partition exists, if not it will be created.
	 * Note that this method may return a partition which is completely different from the
	 * passed date (but is inside its range). The returned partition will always have
	 * a table name that matches the passed table
	 *
	 * @param readConnection Connection - A connection to the DBMS
	 * @param rowDate Timestamp - Representing a time of a row in the table
	 * @return A Partition object representing the partition which match the row's time.
	 * @throws PssInternalException
	 */
    public Partition createPartition(int instance, Connection readConnection, Timestamp rowDate, int summaryLevel) throws PssInternalException
    {
    	// Stores the instance on the handler so the lookups, the locked re-check and the new
    	// partition's instance all use the same value; the handler is therefore not safe to share
    	// across threads calling with different instances.
    	setInstance(instance);

    	// A null connection or row time is rejected before any lookup, so both lookups and the
    	// boundary computation can assume non-null input.
    	if (readConnection == null || rowDate == null )
    	{
    		throw new PssInternalException(m_logger.getMSGTranslation("2050315",null,new Object[]{rowDate, m_tableName}));
    	}

    	Partition requestedPartition = getPartitionByDate(readConnection, rowDate, m_instance);

        // if partition exists, return the partition
    	if (requestedPartition!=null)
        {
    		return requestedPartition;
        }
        // otherwise, create the partition with the appropriate boundaries
    	else
    	{
    		requestedPartition = new Partition();

    		//set start and end dates
    		setPartitionBoundaries(requestedPartition, rowDate, summaryLevel, 0, readConnection);
    		requestedPartition.setSummaryLevel(summaryLevel);

    		// set database specific properties, in which the sub class implements
    		requestedPartition.setInstance(m_instance);
    		// The name must be set before locking, since the lock object is derived from it and
    		// two threads creating the same range must get the same name to serialize.
    		requestedPartition.setPartitionName(getPartitionName(requestedPartition, m_tableName));

    		requestedPartition.setTableName(m_tableName);

    		// we use the synchronized object to lock on the partition name
    		synchronized (getSyncObject(requestedPartition.getPartitionName()))
    		{
	    		// Re-checked under the per-name lock because another thread may have created the
	    		// same partition between the first lookup and entering the lock; without it the
	    		// vendor creation would run twice for one range.
	    		if (getPartitionByDate(readConnection, rowDate, m_instance) == null)
	    		{
	    			// call the vendor specific creation method
	    		    try
	    			{
	    		    	createSyncPartition (requestedPartition, readConnection, rowDate, summaryLevel);

	                    // add the current partition to the local memory hash
						SinglePartitionList.addPartition(requestedPartition);
						// for non-daily partitions, check if we need to import
						// statistics from previous partition.
						if (!StatisticsTable.getPartitionLevel(summaryLevel).equals("D"))
						{
							int lastPartitionSize = SinglePartitionList.getLastPartitionMapSize(requestedPartition);
							int currentPartitionSize =  SinglePartitionList.getCurrentPartitionMapSize(requestedPartition);

							// Statistics are imported only when the previous partition holds at
							// least one entry and no more entries than the new one; an empty
							// previous partition, or one larger than the current, skips the
							// import.
							if (lastPartitionSize > 0 && lastPartitionSize <= currentPartitionSize)
							{
								m_logger.fine("-1","Going to import the statistics of table: "+m_tableName, null);
								importStatisticsForPartition(requestedPartition, readConnection);
							}
						}
	    			}
	    		    catch (Exception exp)
					{
	    		    	// Any failure inside creation, including the in-memory registration or
	    		    	// statistics import, is rethrown as an InfraException, so the partition
	    		    	// may already exist in the DBMS while this call reports failure.
	    		    	throw new InfraException(exp, "create partition failed");
					}
	    		}
    		}

    		return requestedPartition;
    	}
    }
    protected void setInstance(int instance)
    {
    	m_instance = instance;
    }
    protected abstract String getPartitionName (Partition partition, String tableName);

    /**
     * Create a single partition. The operation might be done in one of two ways
     * (depending on the system parameters):
     * 1) The main partition can be created with a list of subpartitions;
     * 2) Only the main partition will be created
     * When creating the partition, we first want to determine the range of
     * the partition that will contain the given time. In case of
     * DAY/WEEK/MONTH a day will be changed to a week and a week to a month if needed
     * @param con Connection - a connection to the DBMS
     * @param date Timestamp - the time as it is represented in the row
     * @param summaryLevel int - the summary level as it is represented in the row
     * @throws PssInternalException For any database error
     */
    protected abstract void createSyncPartition(Partition requestedPartition, Connection con, Timestamp date,  int summaryLevel) throws PssInternalException;

    /**
     * Removes the information (if any) from the partition statistics table. Note that when
     * we import data into a new partition, we must get yesterday information before dropping
     * the partition. Note that this operation must be performed in the same transaction as
     * the partition drop operation, but it is performed only if the partition and table name exist
     * @param partition the partition for which we want to drop the level information
     * @param con Connection - a connection to the management DBMS
     */
    protected abstract void purgeSyncPartition(Partition partition,Connection con, Timestamp date, int inst, boolean deleteInstance) throws PssInternalException;

    /**
     * Returns an object to synchronize for a partition. If the partition is
     * a one-level structure, the name should be passed as is to the lock manager.
     * If the partition is a two-level structure, a non-null sub-partition should
     * be passed to the lock manager.
     * @param partitionName the name of the partition
     */
    protected abstract Object getSyncObject(String partitionName);

	/**
	 * Returns a list of partitions that cover the date range given, creating the partitions if needed.
	 * @param con Connection to the DBMS
	 * @param startDate Timestamp representing the start time
	 * @param endDate Timestamp representing the end time
	 * @return A list of partition objects, assuring each time range from the startDate and endDate have an existing partition
	 * @throws PssInternalException
	 */
	public List<Partition> createPartition(int inst, Connection con, Timestamp startDate, Timestamp endDate, int summaryLevel)
	throws PssInternalException
	{
		// Walks forward one partition at a time, starting each step at the previous partition's
		// end, until a partition reaches past endDate. For daily partitions and a range of Monday
		// 10:00 to Wednesday 10:00 this yields three partitions.
		Timestamp tempDate = startDate;
		boolean createMore = true;

		ArrayList<Partition> returnedPartitionList = new ArrayList<Partition>();
		// If a created partition's end never moves past endDate, for example a zero-length range,
		// this loop does not terminate.
		while (createMore)
		{
			Partition newPartition = createPartition(inst, con, tempDate,summaryLevel);
			returnedPartitionList.add(newPartition);

			//if a part of the partition is outside of the range, then there is no real reason to refetch
			//partitions - therefore the partition is the last which is valid
			if (endDate.before(newPartition.getEndDate()))
				createMore = false;
			else
				tempDate = newPartition.getEndDate();
		}
		return returnedPartitionList;
	}

	/**
	 * Logs a SQL exception that needs to be made. Applies a logic for
	 * repetitive messages
	 * @param e
	 */
	static protected synchronized void logError(Exception e,String tableName,int inst)
	{
		// Stays -1 when neither the exception nor its direct cause is an SQLException; such errors
		// are always logged at SEVERE and never update the repeat state.
		int sqlCode=-1;
		// log the error or a repetitive message
		if (e instanceof SQLException)
			sqlCode = ((SQLException)e).getErrorCode();
		else if (e.getCause() instanceof SQLException)
			sqlCode = ((SQLException)e.getCause()).getErrorCode();

		if (sqlCode==-1) // we couldn't get a SQL code from the exception
		{
			m_logger.log(Level.SEVERE,"2050301", null,null, e);
		}
		else if (lastSqlCode == sqlCode && lastSqlErrorTime >=
			(System.currentTimeMillis() - m_logger.getMsgCycle()) )
		{
			m_logger.log(Level.FINE,"Got repetitive log: " + m_logger.getMSGTranslation("2050301", null,null),e);
		}
		else
		{
			// A new code
			m_logger.log(Level.SEVERE,"2050301",null, null,e);
			lastSqlCode = sqlCode;
			lastSqlErrorTime = System.currentTimeMillis();
		}

	}

	/**
	 * Set the boundaries of this partition. It consists of a start time and an end time
	 * @param partition The partition itself
	 * @param date a Timestamp Representing one of the table's time measurements
	 * @param summaryLevel the given summary level of table (and date)
	 * @throws PssInternalException
	 */
	protected void setPartitionBoundaries(Partition partition, Timestamp date, int summaryLevel, int instance, Connection con)
	throws PssInternalException
	{
		// Only levels D, W and M are supported; any other level throws, so each summary level must
		// map to one of these three.
		String partitionLevel = StatisticsTable.getPartitionLevel(summaryLevel);
		if (partitionLevel.equals("D"))
		{
		    partition.setStartDate(DateUtil.getStartOfDay(date));
            // A day partition is a half-open range of exactly one day: a row at 23:59 on day N
            // goes to [N 00:00, N+1 00:00).
            Timestamp endDate = DateUtil.addDays(partition.getStartDate(), 1);
            partition.setEndDate( endDate );
            m_logger.fine("partition start time: "+partition.getStartDate() + " partition end time: "+ partition.getEndDate());
		}
		else if (partitionLevel.equals("W"))
		{
			partition.setStartDate(DateUtil.getFirstDayOfWeekTimestamp(date));
			partition.setEndDate(DateUtil.addWeeks(partition.getStartDate(), 1));
		}
		else if (partitionLevel.equals("M"))
		{
			partition.setStartDate(DateUtil.getFirstDayOfMonthTimestamp(date));
			partition.setEndDate(DateUtil.addMonths(partition.getStartDate(), 1));
		}
		else
		    throw new InfraException(null,"partition level "+partitionLevel+" is not supported for this load");
	}


	/**
	 * Returns the partition period, in DAYS, for a given summary level. The period is
	 * derived from the retention period divided by the partition factor.
	 * @param summaryLevel int - the summary level
	 * @return  the number of days that constitutes this level of partition period
	 */
	public synchronized int getPartitionPeriodInDays(int summaryLevel, int instance, Connection readCon) throws PssInternalException
	{
		// First check if we have already computed it
		String hashKey = m_technology + "_" + summaryLevel;
		// Cached per technology and summary level, not per instance, so the first instance queried
		// decides the period for all; refreshPurgeInformation clears the cache.
		if (partitionPeriodsHash.containsKey(hashKey))
		{
			return partitionPeriodsHash.get(hashKey);
		}
		String selectRetention = getRetentionText(summaryLevel);
		Statement stmt = null;
		ResultSet rs = null;
		// Stays 0 when the retention query returns no row, which yields a period of 0 and falls
		// back to the minimum period.
		int timeTokeep = 0;
		try
		{
			stmt = readCon.createStatement();
			rs = stmt.executeQuery(selectRetention);
			if (rs.next())
				timeTokeep = rs.getInt(1);
			rs.close();
			stmt.close();
		}
		catch (SQLException sqle)
		{
			try
			{
				if ( rs != null )
					rs.close();
				if ( stmt != null )
					stmt.close();
			}
			catch ( SQLException sexp )
			{
				m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null,sexp);
			}
			m_logger.log(Level.CONFIG, "2050323", null,new Object[]{selectRetention}, sqle);
			throw new InfraException(sqle, m_logger.getMSGTranslation("2050335",null, new Object[]{m_tableName,Integer.toString(instance),Integer.toString(summaryLevel)}));
		}

		// use the partition factor to compute the partition time and round it to a solid number
		double partitionPeriod = Math.floor((timeTokeep*1.0) * 1.0) / (double)(1*getPartitionFactor());
		partitionPeriod = Math.round (partitionPeriod);
	    int minPartitionPeriod = getMinPartitionPeriod(summaryLevel);

		// we don't allow a partition to be smaller than the minimal period
		if (partitionPeriod<minPartitionPeriod)
		{
			partitionPeriodsHash.put(hashKey, new Integer(minPartitionPeriod));
			return minPartitionPeriod;
		}
		// Converts the rounded value to int; values beyond int range are clamped by the
		// double-to-int conversion.
		int returnedValue = new Double(partitionPeriod).intValue();
		partitionPeriodsHash.put(hashKey, new Integer(returnedValue));

		return returnedValue;
	}

    /**
     * Return the SQL statement which returns the retention period (in days) for a
     * given level.
     * @return the SQL to retrieve retention period for a given level in days
     */
    protected abstract String getRetentionText(int summaryLevel);

	/**
	 * Returns the start of the day of the given date
	 * @param d Timestamp
	 * @return another Timestamp object, representing the start of the day of the given date
	 */
    public static Timestamp getStartOfDay(Timestamp d)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        return new Timestamp(c.getTimeInMillis());
    }

	/**
	 * Returns the next existing partition starting from the given timestamp, or null if there is no existing
	 * partition
	 * @param con Connection - the DBMS connection
	 * @param date Timestamp the date to begin counting
	 * @return the partition object, or null if there is no such partition
	 * @throws PssInternalException
	 */
	protected Partition getNextPartitionByDate(Connection con, Timestamp date, int instance) throws PssInternalException
	{
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		Partition partition = null;
		try
		{
		    ((ConnectionTimestamp)con).setActivatePres(true);
			pstmt = con.prepareStatement(GET_NEXT_PARTITION_BY_DATE_AND_INSTANCE);
			// Seven parameters in order: table name, start time, instance twice for the outer
			// filter, instance twice and start time again for the subselect; instance 0 matches
			// every instance.
			int i = 0;
			// the WHERE clauses
	    	pstmt.setString(++i, m_tableName);
	    	DBUtilities.setPwNotNullableTimestamp(pstmt, ++i, date);
	    	pstmt.setInt(++i, instance);
	    	pstmt.setInt(++i, instance);
	    	// The subselect
	    	pstmt.setInt(++i, instance);
	    	pstmt.setInt(++i, instance);
	    	DBUtilities.setPwNotNullableTimestamp(pstmt, ++i, date);

			rset = pstmt.executeQuery();
			// Only the first row is used; with several instances sharing the same earliest end
			// time under instance 0, which one is returned is not fixed.
			if (rset.next())
			{
				partition = new Partition();
				partition.setEndDate(rset.getTimestamp(4));
				partition.setStartDate(rset.getTimestamp(3));
				partition.setPartitionName(rset.getString(2));

			}
			rset.close();
			pstmt.close();
			((ConnectionTimestamp)con).setActivatePres(false);
			return partition;
		}
		catch (SQLException sqle)
		{
			((ConnectionTimestamp)con).setActivatePres(false);
			try
			{
				if ( rset != null )
					rset.close();
				if ( pstmt != null )
					pstmt.close();
			}
			catch ( SQLException exp )
			{
				m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null,exp);
			}
			m_logger.log(Level.CONFIG, "2050323", null,new Object[]{GET_NEXT_PARTITION_BY_DATE_AND_INSTANCE}, sqle);
			throw new InfraException(sqle, m_logger.getMSGTranslation("2050324",null, new Object[]{m_tableName, date,Integer.toString(instance)}));
		}
	}


	/**
	 * Returns true if a partition of the given table and instance ending at the given time exists.
	 * Otherwise, return false.
	 * @param con Connection - an established connection
	 * @param tableName String - the name of the table
	 * @return true if such a partition is found, otherwise false
	 * @throws PssInternalException
	 */
	protected boolean isPartitionExist(Connection con, String tableName, int instance, Timestamp time) throws PssInternalException
	{
		((ConnectionTimestamp)con).setActivatePres(true);
		PreparedStatement pstmt = null;
		boolean exists = false;
		ResultSet rset = null;
		try
		{
			// the WHERE clauses
			pstmt = con.prepareStatement(GET_PARTITION_BY_TIME);
			pstmt.setString(1, tableName);
	    	pstmt.setInt(2, instance);
	    	pstmt.setInt(3, instance);
	    	DBUtilities.setPwNotNullableTimestamp(pstmt, 4, time);

			rset = pstmt.executeQuery();
			if (rset.next())
				exists = true;
			pstmt.close();
			rset.close();

			((ConnectionTimestamp)con).setActivatePres(false);
		}
		catch (SQLException sqle)
		{
			try
			{
				if ( rset != null )
					rset.close();
				if ( pstmt != null )
					pstmt.close();
			}
			catch ( SQLException exp )
			{
				m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null,exp);
			}
			m_logger.log(Level.CONFIG, "2050323", null,new Object[]{GET_PARTITION_BY_TIME}, sqle);
			((ConnectionTimestamp)con).setActivatePres(false);
			throw new InfraException(sqle , m_logger.getMSGTranslation("2050324",null, new Object[]{m_tableName, time,Integer.toString(instance)}));
		}
		return exists;
	}

	/**
	 * Return a <code>Partition</code> object that matches the given date.
	 * This is done mostly to get the partition name which contains the given row
	 * @param con Connection - the connection to the DBMS
	 * @param date Timestamp - Representing a time measurement
	 * @return the partition which matches the given date
	 * @throws PssInternalException
	 */
	public Partition getPartitionByDate(Connection con, Timestamp date, int instance) throws PssInternalException
	{
		// The level comes from the handler's table, not from any summary level of the caller, so
		// the lookup key depends on m_tableName only.
		int summaryLevel = StatisticsTable.getEnumSummaryLevel(m_tableName);
		Timestamp startDate=null, startDateOfWeek=null;
		String partitionLevel = StatisticsTable.getPartitionLevel(summaryLevel);
		// compute the start date of the partition that contains the given date
		if (partitionLevel.equals("D"))
		{
			startDate = DateUtil.getStartOfDay(date);
			// For daily tables the week start is kept as a second key, since a daily-level table
			// may hold a partition that begins at the start of the week and spans several days.
			startDateOfWeek = DateUtil.getFirstDayOfWeekTimestamp(startDate);
		}
		else if (partitionLevel.equals("W"))
			startDate = DateUtil.getFirstDayOfWeekTimestamp(date);
		else if (partitionLevel.equals("M"))
			startDate = DateUtil.getFirstDayOfMonthTimestamp(date);

		Partition part = null;

		try
		{
			// Looks only in the in-memory partition list, never in the DBMS; a partition created
			// by another process is not seen here.
			part = SinglePartitionList.getPartition(m_tableName,instance,startDate);
			// This partition doesn't exist, but this could be a day covered by a partition starting at the week start
			if (part == null && startDateOfWeek!=null)
			{
				part = SinglePartitionList.getPartition(m_tableName,instance,startDateOfWeek);
				// make sure part actually covers the day, if part is not null
				if (part!=null && ! (part.getEndDate().after(startDate)))
					part =null;
			}
		}
		catch (Exception exp)
		{
			throw new InfraException(exp, "get partition failed");
		}
		return part;
	}

	/**
	 * Returns the name of the connection pool to use to connect to this DBMS
	 * @return the connectionPoolName
	 */
	public static String getConnectionPoolName()
	{
		return connectionPoolName;
	}

	/**
	 * Sets the name of the connection pool to use to connect to this DBMS
	 * @param connection_pool_name the connectionPoolName to set
	 */
	public static void setConnectionPoolName(String connection_pool_name)
	{
		connectionPoolName = connection_pool_name;
	}


	/**
	 * Merges all of the passed partitions into one partition inside the DBMS. The partitions
	 * will be dropped and a new partition will be created
	 * @param partitionList a list of at least two partitions to merge
	 * @return the new partition object
	 */
	public Partition mergePartitions(Connection alterCon,Connection writeCon, Collection<Partition> partitionList) throws PssInternalException
	{
		return mergePartitions(alterCon, writeCon, partitionList.toArray());
	}

	/**
	 * Merges all of the passed partitions into one partition inside the DBMS. The partitions
	 * will be dropped and a new partition will be created
	 * @param partitions a list of at least two partitions to merge
	 * @return the new partition object
	 */
	public abstract Partition mergePartitions(Connection alterCon,Connection writeCon, Object[] partitions) throws PssInternalException;

    /**
     * Drops an existing partition while keeping the transaction open
     * @throws PssInternalException For any database error
     */
    public void purgePartition(int inst, Connection writeCon, Timestamp startDate, boolean deleteInstance) throws PssInternalException
    {
		Partition currentPartition = getPartitionByDate(writeCon, startDate, inst);
      	// Purges only when the found partition begins exactly at startDate; a time inside a
      	// partition, or a day covered by a week-start partition, purges nothing.
      	if ( currentPartition != null && currentPartition.getStartDate().equals(startDate) )
		{
    		// lock on the partition name, to ensure consistency
			synchronized (getSyncObject(currentPartition.getPartitionName()))
			{
	    		// Re-checked under the lock with m_instance rather than inst, so the two checks
	    		// use the same instance only when they are equal.
	    		if (getPartitionByDate(writeCon, startDate, m_instance) != null)
	    		{
	    			try
					{
	    				purgeSyncPartition(currentPartition, writeCon, startDate, inst, deleteInstance);
	    				// Removed from the in-memory list only after the DBMS purge succeeded, so
	    				// a failing purge leaves the list unchanged.
	    				SinglePartitionList.dropPartition(currentPartition);
					}
	    			catch (Exception exp)
					{
	    				throw new InfraException(exp, "purge failed");
					}
	    		}
			}
		}
    }


    /**
     * This method allows to insert entries to other partitions that are
     * relevant to the partition synced by the partition handler.
     * These entries might be derived by the already inserted information
     */
    public abstract int insertDataToOtherPartition(int instance, Connection writeCon, Timestamp date,
    		String sourceTable, String targetTable, ArrayList<BindVariable> bindVariables) throws PssInternalException;

    /**
     * Exchange data from write table to partition table
     * @throws PssInternalException
     */
    public abstract int exchangePartition(int instance, Connection writeCon, Timestamp date, int summaryLevel, String partitionName, String tableName, ArrayList<BindVariable> bindVariables) throws PssInternalException;

	/**
	 * Returns the minimum amount of days that we can have in a partition for this summary level
	 * @param summaryLevel
	 */
    protected int getMinPartitionPeriod(int summaryLevel) throws PssInternalException
    {
    	// The registry is queried on every call, unlike the partition factor, which is cached.
    	RegistryRequestBuilder rrb = new RegistryRequestBuilder(TMP_PARTITION_URL);
    	rrb.addGet(91, PARTITION_URL);
    	RegistryResponseHandler rh = rrb.sendRequestToFocal();

    	Element parameters = rh.getResponse(91);
    	parameters = parameters.getChild("parameters");
    	Element periodDefs = parameters.getChild("period-definition");
    	String strSummaryLevel = StatisticsTable.getLevelString(summaryLevel);
    	Iterator<Element> periodDefsIterator =  XmlUtility.getChildren(periodDefs).iterator();
    	while (periodDefsIterator.hasNext())
    	{
    		Element periodDef  =  periodDefsIterator.next();
    		// Each period definition must carry a summary-level attribute; one without it fails
    		// with a NullPointerException.
    		if (periodDef.getAttribute("summary-level").getValue().equals(strSummaryLevel))
    		{
    			int minPeriodInDays =0;
    			try
				{
					minPeriodInDays = periodDef.getAttribute("period-in-days").getIntValue();
				}
				catch (DataConversionException dce)
				{
					throw new InfraException(dce,m_logger.getMSGTranslation("2050322",null, new Object[]{strSummaryLevel}));
				}
    			return minPeriodInDays;
    		}
    	}
    	// With no definition for this summary level the minimum is one day.
    	return 1;
    }

	/**
	 * Returns the partition factor which represents how many partitions do we want to store
	 * on the retention period
	 */
    protected int getPartitionFactor() throws PssInternalException
    {
    	// Zero means not yet fetched; the value is cached in a static field shared by every
    	// handler and never refreshed, even by refreshPurgeInformation.
    	if (partitionFactor==0) // we didn't fetch it yet
    	{
    		RegistryRequestBuilder rrb = new RegistryRequestBuilder(TMP_PARTITION_URL);
    		rrb.addGet(91, PARTITION_URL);
    		RegistryResponseHandler rh = rrb.sendRequestToFocal();

    		Element parameters = rh.getResponse(91);
    		parameters = parameters.getChild("parameters");
    		Element partitionFactorEl = parameters.getChild("partition-factor");
    		// A non-numeric partition-factor value throws NumberFormatException here.
    		partitionFactor = new Integer(partitionFactorEl.getText());
    		return partitionFactor;
    	}

    	return partitionFactor;
    }

    /**
     * Try to rebuild the indexes of the given partition if they are unusable.
     * @param alterCon Connection - a connection to the DBMS
     * @return true if the operation succeeded or wasn't needed, otherwise false
     */
    public boolean rebuildIndexes(Connection alterCon,String partitionName,String subPartitionName)
    {
    	return true;
    }

    /**
     * Defragments the indexes of the given partition if needed
     * @param alterCon Connection - a connection to the DBMS
     * @return true if the operation succeeded or wasn't needed, otherwise false
     */
    public boolean defragIndexes(Connection alterCon, String partitionName, String subPartitionName)
    {
    	return true;
    }

    /**
     * We clear the internal hash table that holds the period of partitions.
     * This is to make sure that next time we perform
     * a partition operation, we'll start from fresh
     */
    public synchronized void refreshPurgeInformation()
    {
    	// Replaces the map rather than clearing it; the method synchronizes on this instance while
    	// the map is static, so handlers on other instances are not excluded.
    	partitionPeriodsHash = new HashMap<String, Integer>();
    }


   	/**
     * Checks a given partition's sub-partition exists.
     * @param partition Partition
     * @param readCon Connection - a connection to the DBMS
     * @return true if the sub-partition already exists, false if it doesn't
     */
    protected boolean isSubpartitionExists(Partition partition, Connection readCon) throws PssInternalException
    {

    	PreparedStatement pstmt = null;
    	ResultSet rs = null;
    	try
    	{
    		pstmt = readCon.prepareStatement(m_checkSubPartition);
    		prepareStmtIsSubPartitionExists(pstmt, partition);
    		rs = pstmt.executeQuery();
			if (rs.next())
	    	{
	    		rs.close();
	    		pstmt.close();
	    		return true;
	    	}
			rs.close();
    		pstmt.close();
    		return false;
    	}
    	catch (SQLException sqe)
    	{
    		try
			{
				if ( rs != null )
					rs.close();
				if ( pstmt != null )
					pstmt.close();
			}
			catch ( SQLException exp )
			{
				m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null,exp);
			}
    		throw new InfraException(sqe , m_logger.getMSGTranslation("2050323",null, new Object[]{m_checkSubPartition}));
    	}
    }

    protected void prepareStmtIsSubPartitionExists(PreparedStatement pstmt, Partition partition)
			throws SQLException
	{
	}

    /**
     * get the sql statement according to the old configuration style as one level statement.
     * @param summaryLevel
     */
    protected String getRetentionOneLevel(int summaryLevel)
	{
		// Converts retention to days with week as 7 and month as 30 days, e.g. 3 months of
		// retention gives 90 days. Only the global rows with instance 0 are read.
		String selectRetention =
		    new StringBuilder().append( "SELECT (PWPI_TIME_TO_KEEP" +
			" * (CASE PWPI_PARTITION_LEVEL when 'D' then 1 when 'W' then 7 when 'M' then 30 end)), " +
			"PWPI_PARTITION_LEVEL" +
		     " FROM PS_PWPI_PURGE_INFORMATION" +
		    " WITH (NOLOCK) WHERE PWPI_PWII_ID" +
			" = 0 AND PWPI_TECHNOLOGY" +
			" = '" )
			.append( m_technology ).append( "' AND "
			).append( "PWPI_SUMMARY_LEVEL = "
			).append( summaryLevel ).toString();
		return selectRetention;
	}


    /**
     * Get the sql statement according to the new configuration style as a two level statement.
     * @param summaryLevel
     */
    protected String getRetentiontTwoLevel(int summaryLevel)
	{
		// Averages retention days across global and per-instance rows, keeping only rows for which
		// more than a quarter of rows have retention at most that value and more than a quarter
		// have at least that value, which drops the extremes.
		return new StringBuilder()
			.append("SELECT AVG(days) FROM ( ")
			.append("SELECT PWPI_TIME_TO_KEEP")
			.append(" * (CASE PWPI_PARTITION_LEVEL").append(
				" when 'D' then 1 when 'W' then 7 when 'M' then 30 end) days ")
			.append("FROM  ")
			.append("PS_PWPI_PURGE_INFORMATION T1, ")
			.append("PW_PWII_INSTANCE_ID")
			.append(" T2 ")
			.append("WHERE  ")
			.append("(PWPI_PWII_ID")
			.append(" = PWII_ID")
			.append(" OR PWPI_PWII_ID")
			.append(" = 0) AND PWPI_TECHNOLOGY")
			.append(" = '").append(m_technology).append("'  ")
			.append("AND PWPI_SUMMARY_LEVEL")
			.append(" = ").append(summaryLevel)
			.append("AND (")
			.append("SELECT COUNT(*) FROM ")
			.append("PS_PWPI_PURGE_INFORMATION T3, ").append(" PW_PWII_INSTANCE_ID T4 ")
			.append("WHERE (T3.PWPI_PWII_ID")
			.append(" = T4.PWII_ID OR ")
			.append("T3.PWPI_PWII_ID = 0) ")
			.append("AND T3.PWPI_TECHNOLOGY = T1.")
			.append("PWPI_TECHNOLOGY ")
			.append("AND T3.PWPI_SUMMARY_LEVEL")
			.append(" = T1.PWPI_SUMMARY_LEVEL")
			.append(" AND ")
			.append("T3.PWPI_TIME_TO_KEEP")
			.append(" * (CASE T3.PWPI_PARTITION_LEVEL")
			.append(" when 'D' then 1 when 'W' then 7 when 'M' then 30 end)  "
				).append("<=  ").append
				("T1.PWPI_TIME_TO_KEEP")
				.append(" * (CASE T1.PWPI_PARTITION_LEVEL")
				.append(" when 'D' then 1 when 'W' then 7 when 'M' then 30 end)")
				.append(") ")
				.append("> ")
				.append("(SELECT count(*) * 0.25 FROM PS_PWPI_PURGE_INFORMATION")
				.append(" T3,  PW_PWII_INSTANCE_ID")
				.append(" T4  ").append("WHERE  (T3.")
				.append("PWPI_PWII_ID")
				.append(" = T4.PWII_ID")
				.append(" OR ").append("T3.")
				.append("PWPI_PWII_ID")
				.append(" = 0) AND T3.PWPI_TECHNOLOGY")
				.append(" = T1.PWPI_TECHNOLOGY")
				.append("  AND T3.PWPI_SUMMARY_LEVEL")
				.append(" = T1.PWPI_SUMMARY_LEVEL")
				.append(") ")
				.append("AND ")
				.append("(SELECT COUNT(*) FROM PS_PWPI_PURGE_INFORMATION")
				.append(" T3,  PW_PWII_INSTANCE_ID")
				.append(" T4 ").append("WHERE (T3.")
				.append("PWPI_PWII_ID")
				.append(" = T4.PWII_ID")
				.append(" OR ").append("T3.")
				.append("PWPI_PWII_ID")
				.append(" = 0) ").append("AND T3.")
				.append("PWPI_TECHNOLOGY")
				.append(" = T1.PWPI_TECHNOLOGY")
				.append("  AND T3.PWPI_SUMMARY_LEVEL")
				.append(" = T1.PWPI_SUMMARY_LEVEL")
				.append(" AND ").append("T3.")
				.append("PWPI_TIME_TO_KEEP")
				.append(" * (CASE T3.")
				.append("PWPI_PARTITION_LEVEL")
				.append(" when 'D' then 1 when 'W' then 7 when 'M' then 30 end) ")
				.append(">=  ").append
				("T1.PWPI_TIME_TO_KEEP")
				.append(" * (CASE T1.PWPI_PARTITION_LEVEL")
				.append(" when 'D' then 1 when 'W' then 7 when 'M' then 30 end)")
				.append(") ")
				.append("> ")
				.append("(SELECT COUNT(*) * 0.25 FROM PS_PWPI_PURGE_INFORMATION")
				.append(" T3, PW_PWII_INSTANCE_ID")
				.append(" T4 WHERE (T3.")
				.append("PWPI_PWII_ID")
				.append(" = T4.PWII_ID")
				.append(" OR ").append("T3.")
				.append("PWPI_PWII_ID")
				.append(" = 0) ").append("AND T3.PWPI_TECHNOLOGY")
				.append(" = T1.PWPI_TECHNOLOGY")
				.append(" AND T3.PWPI_SUMMARY_LEVEL")
				.append(" = T1.PWPI_SUMMARY_LEVEL").append(" )")
				.append(") days_avg")
				.toString();
	}

    /**
     * Updates the time range table for the given table.
     * If the system is not using composite partition on SQL Server, the time range
     * of every instance listed for the table is updated; otherwise only the given instance.
     * SQL errors are ignored.
     * @param tableName
     * @param summaryLevel
     * @param instance
     * @param con
     */
    protected static void updateTableRange(String tableName, int summaryLevel, int instance, Connection con) throws PssInternalException
    {
    	ResultSet rs = null;
    	PreparedStatement stmt = null;
    	try
    	{
    		// Autocommit is switched off and not restored here; the caller is left to commit or
    		// roll back.
    		con.setAutoCommit(false);
    		// Per-instance update of every instance listed for the table applies only on SQL
    		// Server without composite partitioning; otherwise only the given instance is updated.
    		if (!PartitionUtilitySQLServer.isCompositePartition(((ConnectionTimestamp)con).getPoolVersion(),
    				((ConnectionTimestamp)con).getPoolType()) && DBType.getPWDBType().equalsIgnoreCase("mssql"))
    		{
    			stmt = con.prepareStatement(SELECT_TABLE_RANGE_INSTANCES);
    			stmt.setString(1, tableName);
				rs = stmt.executeQuery();
				while (rs.next())
				{
					int currentInstance = rs.getInt(1);
					TimeRangeTableManager purgeTrtm = new TimeRangeTableManager(con, currentInstance, tableName, summaryLevel);
		    		purgeTrtm.updateMinMaxFromTable();
				}
    		}
    		else
    		{
	    		TimeRangeTableManager purgeTrtm = new TimeRangeTableManager(con, instance, tableName, summaryLevel);
	    		purgeTrtm.updateMinMaxFromTable();
    		}
    	}
    	catch (SQLException sqlE)
		{
			// SQL errors while updating the time range are ignored
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch (SQLException e)
			{
			}
		}
    }

    /**
     * The same static lock manager serves every handler and table.
     */
    public static HashMapLockManager getPartitionLockManager()
	{
		return m_partitionLockManager;
	}

    protected void deletePartitionFromPRTable(Partition requestedPartition, int inst, Connection writeCon) throws PssInternalException
    {
    	Partition[] pList = new Partition[1];
    	pList[0] = requestedPartition;
    	deletePartitionFromPRTable(pList,inst,writeCon);
    }
    /**
     * Delete the partitions from the PR table after they have been dropped.
     * @param partitionList
     * @param inst
     * @param writeCon
     */
    protected void deletePartitionFromPRTable(Partition[] partitionList, int inst, Connection writeCon) throws PssInternalException
    {
    	PreparedStatement pstmt = null;
    	String curPartitionName = null;
    	try
    	{
	    	((ConnectionTimestamp)writeCon).setActivatePres(true);
	    	pstmt = writeCon.prepareStatement(DELETE_PARTITION_RANGE);
	    	m_sqlExceptionText = DELETE_PARTITION_RANGE;

	    	// All rows are deleted through one prepared statement on the same connection; an error
	    	// aborts the loop, leaving earlier deletions in the caller's open transaction.
	    	for(int k = 0; k<partitionList.length;k++)
	    	{
	    		int i = 0;
		    	curPartitionName = partitionList[k].getPartitionName();
		    	// The row is matched on table and end time only, so the partition's end date must
		    	// equal the stored PWPR_END_TIMESTAMP; instance 0 deletes the entries of all
		    	// instances.
		    	pstmt.setString(++i, m_tableName);
	    		DBUtilities.setPwNotNullableTimestamp(pstmt, ++i, partitionList[k].getEndDate());
		    	pstmt.setInt(++i, inst);
		    	pstmt.setInt(++i, inst);

		    	pstmt.execute();
	    	}
    	}
    	catch (SQLException sqle)
		{
			m_logger.log(Level.CONFIG, "2050323", null,new Object[]{DELETE_PARTITION_RANGE}, sqle);
			throw new InfraException(sqle , m_logger.getMSGTranslation("2050327",null, new Object[]{curPartitionName, m_tableName}));
		}
		finally
		{
			((ConnectionTimestamp)writeCon).setActivatePres(false);
			if ( pstmt != null )
				try
				{
					pstmt.close();
				}
				catch (SQLException sqle)
				{
					m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null,sqle);
					// A failure to close the statement is also reported as a failed delete, even
					// when all deletions succeeded.
					throw new InfraException(sqle , m_logger.getMSGTranslation("2050327",null, new Object[]{curPartitionName, m_tableName}));
				}
		}
    }

    /**
     * Imports the statistics of the latest summary period from previous partition to the
     * given partition. Does nothing by default; subclasses may override it.
     * @param requestedPartition
     */
    protected void importStatisticsForPartition(Partition requestedPartition, Connection con)  throws PssInternalException{}

}
