/*
 * Models one purge candidate: the partitioned statistics and environment tables of a single
 * instance, technology and summary level, with their combined size and oldest partition range.
 * initProfile stores the settings and calls createProfile, which runs a subclass-supplied query
 * over the partition range table and fills the table set, the size and the oldest timestamps.
 * compareTo ranks profiles for purge order, and setAllowedSize with isExceedAllowedSize tests the
 * size budget. purgeProfile summarizes and purges each table's partitions, passing the oldest
 * range end to the partition lookup. updateProfileAfterPurge resets the accumulated state and
 * rebuilds the profile for the next round.
 */
package com.sydalia.pw.purge.profile;

import com.sydalia.pw.purge.PurgeDB;
import com.sydalia.pw.purge.PurgeUtilities;
import com.sydalia.pw.summary.SummarizePartition;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.EnvironmentTable;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.partition.PartitionHandler;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.pw.TimeRangeTableManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.string.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class PurgeProfile {

	protected String 	m_technology;
	protected int 		m_instanceId;
	protected int 		m_summaryLevel;
	protected int 		m_dataTypeResource;
	protected int 		m_instancePriority;
	protected int 		m_dataTypePriority;
	/**
	 * Whole days between the oldest range start and the purge-until time; it is the second key in
	 * compareTo.
	 */
	protected long		m_dateDifference = 0l;
	protected int 		m_techPriority;
	/**
	 * Size budget: the unit size times the sum of instance and data type priorities, set by
	 * setAllowedSize.
	 */
	protected double	m_allowedSize;
	protected double	m_unitSize;		//unit size of all profiles
	/**
	 * createProfile adds to this with +=, so it must be zeroed before a rebuild.
	 */
	protected double	m_currentSize;
	/**
	 * Both sets are recreated on every createProfile call.
	 */
	protected Set<Table>	m_tables;
	protected Set<String>	m_tableNames;

	//start and end timestamp of the oldest partition range in this profile
	protected Timestamp m_oldestStartTimestamp = null; 
	protected Timestamp m_oldestEndTimestamp = null;
	protected Timestamp m_NextPurge = null;		//indicates in which time start to purge
	protected Connection	m_con = null;
	protected boolean 		m_empty = false;	//indicates if the profile is empty
	protected int			m_purgeCounter = 0;	// number of time that this profile was purge in this run
	protected String						m_tableNameStrList = null; //list of tables in profile
	protected DdmlFilesReader 	m_ddmlReader = null;
	protected boolean					m_runSummary = false; //indicate if summary ran while purging this profile
	protected Set<Integer> m_dependencies;
	/**
	 * Holds the last characters of table names returned by summaries run in purgeProfile;
	 * updateProfileAfterPurge does not clear it.
	 */
	protected Set<String> m_nextSummaryLevel = new HashSet<String>(); //levels that can be summary after purge

	/**
	 * Parameters in order: instance id, summary level and technology, bound by
	 * getInstancePriority.
	 */
	public static final String GET_INSTANCE_PRIORITY = 
        "SELECT PWPI_SAVE_PRIORITY FROM PS_" +
        "PWPI_PURGE_INFORMATION " +
        "WHERE PWPI_PWII_ID = ? AND " +
        "PWPI_SUMMARY_LEVEL = ? AND " +
        "PWPI_TECHNOLOGY = ?";

	protected static Logger logger = LogService.loadLogger("com.sydalia.pw.purge", null, "PW", "FP", null, null, false, null, InstanceServersController.getInstance());
	/*	JobHistory*/
	protected JobGroup m_jobGroup = null;
	/**
	 * Job history of the table currently being purged; purgeProfile replaces it for every table,
	 * so failure handling marks the latest one.
	 */
	protected JobHistory jh = null;
 
	/**
	 * Stores the settings and builds the table list string before calling createProfile, which
	 * needs the connection, reader and list already set.
	 */
	public void initProfile(
			JobGroup jobGroup, 
			DdmlFilesReader ddmlReader, 
			String tech, 
			int techPriority, 
			int id, 
			int level, 
			String levelStr, 
			int priority,
			int dataType, 
			int dataTypePriority, 
			Connection con, 
			List<String> tables, 
			Set<Integer> dependencies) throws SQLException, PssInternalException{
		m_jobGroup=jobGroup;
		m_technology = tech;
		m_techPriority = techPriority;
		m_instanceId = id;
		m_summaryLevel = level;
		m_instancePriority = priority;
		m_dataTypeResource = dataType;
		m_dataTypePriority = dataTypePriority;
		m_con = con;
		m_tableNameStrList = getTableList(tables, levelStr);
		m_ddmlReader = ddmlReader;
		m_purgeCounter = 0;
		m_dependencies = dependencies;
		createProfile();
	}
	
	/**
	 * Builds a profile for another summary level of the same instance and technology, copying the
	 * shared settings from prevProfile. The instance priority is looked up again because its query
	 * is keyed by summary level.
	 */
	public void initProfile(
			JobGroup jobGroup,
			PurgeProfile prevProfile,
			String levelStr,
			List<String> tables) throws SQLException, PssInternalException{
		m_jobGroup=jobGroup;
		m_technology = prevProfile.m_technology;
		m_techPriority = prevProfile.m_techPriority;

		m_instanceId = prevProfile.m_instanceId;
		m_summaryLevel = StatisticsTable.getLevelEnum(levelStr);
		m_dataTypeResource = prevProfile.m_dataTypeResource;
		m_dataTypePriority = prevProfile.m_dataTypePriority;
		m_con = prevProfile.m_con;
		m_tableNameStrList = getTableList(tables, levelStr);
		m_ddmlReader = prevProfile.m_ddmlReader;
		m_purgeCounter = 0;
		// Must follow the assignments of m_con, m_instanceId, m_summaryLevel and m_technology,
		// which the query binds.
		m_instancePriority = getInstancePriority();
		createProfile();
	}	
	
	/**
	 * Returns the saved priority of the first matching row, or 3 when no row matches; SQL errors
	 * are logged and rethrown.
	 */
	private int getInstancePriority() throws SQLException {
	       
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try 
        {
            pstmt = m_con.prepareStatement(GET_INSTANCE_PRIORITY);
            
            pstmt.setInt(1, m_instanceId);
            pstmt.setInt(2, m_summaryLevel);
            pstmt.setString(3, m_technology);
            
            rs = pstmt.executeQuery();
            
            if (rs.next())
            {
                return rs.getInt("PWPI_SAVE_PRIORITY");
            }
            
            else
            {
                return 3;
            }
        }
        
        catch (SQLException e)
        {
            logger.log(Level.SEVERE, "2000367", null, new Object[] {e.getMessage()}, e);
            throw e;
        }
        
        finally
        {
            // Under JDBC, closing the statement also closes its result set.
            if (pstmt != null) pstmt.close();
        }
    }

	/**
	 * The query must contain the ~tabList~ placeholder and four parameters in the order
	 * createProfile binds them: instance id, the value 0 as a second instance id, summary level
	 * and a lower start-timestamp bound.
	 */
	protected abstract String createProfile_getQuery();
	protected abstract String createProfile_getStatTableRealName(ResultSet rs) throws SQLException;
	protected abstract String createProfile_getEnvTableRealName(ResultSet rs) throws SQLException;
	/**
	 * The default size hooks add nothing; subclasses override them to count table or whole-profile
	 * sizes.
	 */
	protected double createProfile_getAllProfileSize() throws SQLException, ConnectionPoolException {return 0.0;}
	protected double createProfile_getTableSize(String tableName) throws SQLException, ConnectionPoolException {return 0.0;}
	
	/**
	 * Counts this purge, clears the fields that createProfile accumulates or compares against,
	 * then rebuilds. Without the resets the size would be added twice, and the old oldest
	 * timestamp would keep the purged range as the oldest.
	 */
	public void updateProfileAfterPurge() throws SQLException, PssInternalException{
		m_purgeCounter++;
		m_currentSize = 0.0;
		m_oldestStartTimestamp = null;
		m_dateDifference = 0l;
		m_runSummary = false;
		createProfile();
	}
	
	/**
	 * Creates a new instance of the specified technology profile.
	 * 
	 * @param dbType
	 * @return PurgeProfile
	 */
	public static PurgeProfile handlerFactory(String dbType) {
		
		// Any value other than "oracle" or "mssql" yields null.
		PurgeProfile instance = null;
		
		if (dbType.equals("oracle")) {
			instance = new OraclePurgeProfile();
		}
		else if (dbType.equals("mssql")){
			instance = new SQLServerPurgeProfile();
		}		
        return instance;
	}


	public Set<Table> getTables()		{return m_tables;}
	/**
	 * @param size - current size of profile
	 */
	public void setCurrentSize(double size)		{m_currentSize = size;}
	/**
	 * Example: a unit size of 100 with instance priority 3 and data type priority 2 gives an
	 * allowed size of 500.
	 */
	public void setAllowedSize(double unitSize)		{m_unitSize = unitSize; m_allowedSize = m_unitSize*(m_instancePriority+m_dataTypePriority);}
	/**
	 * Orders ascending by instance priority, then day difference, data type priority, technology
	 * priority, summary level, instance id and finally technology name. It returns 0 only when all
	 * of these match. Example: with equal instance priorities, day differences of -5 and 2 put the
	 * first profile before the second.
	 */
	public int compareTo (PurgeProfile profile) {

		if (m_instancePriority == profile.m_instancePriority){  //compare by instance priority
			if (m_dateDifference == profile.m_dateDifference) { //compare by oldest timestamp difference
				if (m_dataTypePriority == profile.m_dataTypePriority){ //compare by data type priority
					if (m_techPriority == profile.m_techPriority){ //compare by technology priority
						if (m_summaryLevel == profile.m_summaryLevel){ //compare by level
							if (m_instanceId == profile.m_instanceId) { //compare by instance id
								return m_technology.compareTo(profile.m_technology); //compare by technology
							}
							else{
								if (m_instanceId< profile.m_instanceId) return -1;
								else return 1;
							}								
						}
						else{
							if (m_summaryLevel< profile.m_summaryLevel) return -1;
							else return 1;
						}
					}
					else{
						if (m_techPriority< profile.m_techPriority) return -1;
						else return 1;
					}
				}
				else{
					if (m_dataTypePriority < profile.m_dataTypePriority) return -1;
					else return 1;
				}
			}
			else{
				if (m_dateDifference < profile.m_dateDifference) return -1;
				else return 1;
			}
		}
		else{
			if(m_instancePriority < profile.m_instancePriority) return -1;
			else return 1;
		}
	}

	public boolean isExceedAllowedSize(){
		// The test is strict, so a size equal to the budget does not exceed it.
		return (this.m_currentSize > this.m_allowedSize);
	}

    /**
     * Lists each table's partitions through PurgeUtilities using the oldest range end, and opens a
     * job history for each table. For each partition it runs a summary when one is required, then
     * purges the partition. A failure on one partition is logged and marks that table's job
     * failed, and the loop moves on. Any other error closes the open statement and result set,
     * marks the current job failed and is rethrown.
     */
    public void purgeProfile(SummarizePartition sumPartition) throws Exception
    {    
        Timestamp  pStartDate = null;
        Timestamp  pEndDate = null;
        PreparedStatement pstmtNames = null;
        String summedTable = null;
        ResultSet rsetPartitions = null;
        
        try
        {
        	pstmtNames=m_con.prepareStatement(
	        		"SELECT PWPR_PARTITION_NAME, PWPR_END_TIMESTAMP, PWPR_PWII_ID, PWPR_START_TIMESTAMP " +
	        		"FROM PS_PWPR_PARTITION_RANGE " +
	        		"WHERE PWPR_END_TIMESTAMP <= ? AND PWPR_END_TIMESTAMP > ?  AND PWPR_PWII_ID = ?  AND PWPR_TABLE_NAME =? " +
	        		"ORDER BY PWPR_END_TIMESTAMP");

        	for (Table curTable : m_tables){
        		jh = m_jobGroup.getNewJobHistory(m_instanceId, curTable.getName());
                PartitionHandler pHandler = PartitionHandler.handlerFactory(curTable, ConnectionManager.getInstance().getPoolType("pw"));
                
            	rsetPartitions = PurgeUtilities.getPartitionList(pstmtNames, curTable.getName(), m_instanceId, m_oldestEndTimestamp);
                
                while (rsetPartitions.next())
                {
                    try
                    {
                        pStartDate = rsetPartitions.getTimestamp("PWPR_START_TIMESTAMP");
                        pEndDate = rsetPartitions.getTimestamp("PWPR_END_TIMESTAMP");
                        
                        // The summarizer is pointed at the current table and connection before
                        // each check, so one instance serves every table.
                        sumPartition.setStatisticTable((StatisticsTable)curTable);
                        sumPartition.setConnection(m_con);
                        // Summarizing happens before purgePartition in the same iteration, and the
                        // returned table name feeds getNextSummaryLevel.
                        if(sumPartition.isSummaryRequire(curTable.getName(), m_instanceId, pStartDate, pEndDate)){
                        	m_runSummary = true;
                        	summedTable = sumPartition.runSummary(m_instanceId, pStartDate, pEndDate);
                        	setNextSummaryLevel(summedTable);
                        }
                        
                        pHandler.purgePartition(m_instanceId, m_con, pStartDate, false);
                    }
                    
                    catch (Exception e)
                    {
                        logger.log(Level.SEVERE, "2000323", null , new Object[]{curTable.getName(),new Integer(m_instanceId)}, e);
                        if (jh!=null){
                        	jh.updateJobFailed(e.getMessage());
                        }
                    }
                }
                rsetPartitions.close();
                // status 1 means the job has failed
                if(jh.getJobStatus()!=1)
                	jh.finishJob();               
            }
        	pstmtNames.close();
        }
        
        catch (Exception e)
        {
            if (rsetPartitions != null)
                rsetPartitions.close();
            if (pstmtNames != null)
            	pstmtNames.close();
            if (jh!=null){
            	jh.updateJobFailed(e.getMessage());
            }
        	throw e;
        }
    }

	/**
	 * True when createProfile found no rows for a known table type.
	 */
	public boolean isEmpty(){
		return (m_tables.size() == 0);
	}

	public double getProfileSize(){
		return m_currentSize;
	}

	/**
	 * Joins the level-specific names into the quoted, comma-separated list that replaces
	 * ~tabList~. An empty list gives the literal null, so IN (null) matches no rows.
	 */
	private String getTableList(List<String> tabList, String level){
		if (!tabList.isEmpty()){
			StringBuffer sb = new StringBuffer("");
			sb.append(getTableName(tabList.get(0), level));
			for (String curTable : tabList){
				sb.append(",");
				sb.append(getTableName(curTable, level));					
			}
			return (sb.toString());				
		}
		else{
			return("null");
		}
	}

	/**
	 * Keeps the name up to and including its last underscore, appends the level and quotes the
	 * result. Example: ABC_STAT_H with level D gives 'ABC_STAT_D'. A name with no underscore
	 * becomes just the quoted level.
	 */
	private String getTableName(String tableName, String level){
		StringBuffer sb = new StringBuffer("");
		sb.append("'");
		sb.append(tableName.substring(0, tableName.lastIndexOf("_")+1));
		sb.append(level);
		sb.append("'");
		return sb.toString();
	}

	/**
	 * Rebuilds the table sets from the partition range rows of this instance and level, tracking
	 * the oldest start range and summing sizes. m_currentSize and the oldest fields are reset only
	 * by the caller, so they carry over between calls.
	 */
	public void createProfile() throws SQLException, PssInternalException {

		m_tables = new HashSet<Table>();
		m_tableNames = new HashSet<String>();
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String curTableName = null;
		Table curTable = null;
		Timestamp curTimestamp = null;
		String query = createProfile_getQuery();
		
		try {
			// ~tabList~ is replaced as text rather than bound, since an IN list cannot be a single
			// parameter.
			pstmt = m_con.prepareStatement( StringUtil.findAndReplace(query, "~tabList~", m_tableNameStrList) );
			pstmt.setInt(1, m_instanceId);
			pstmt.setInt(2, 0); // this is not instance level line, just look for environment tables at this stage
			pstmt.setInt(3, m_summaryLevel);
			pstmt.setTimestamp(4, Timestamp.valueOf("1970-01-01 00:00:00.0")); //  start from minimum valid date

			rs = pstmt.executeQuery();
			while (rs.next()){

				curTableName = rs.getString("PWPR_TABLE_NAME");
				// Rows that name tables unknown to the reader, or tables of neither type, are
				// skipped.
				curTable = m_ddmlReader.getTable(curTableName, false);
				if (curTable!=null){
					if (curTable instanceof StatisticsTable){
						// get table
						m_tables.add(curTable);
						// add to names list
						if (m_tableNames.contains(createProfile_getStatTableRealName(rs)) == false){
							m_tableNames.add(createProfile_getStatTableRealName(rs));
						}
						
						// check for oldest start timestamp of range
						curTimestamp = rs.getTimestamp("PWPR_START_TIMESTAMP");
						// A missing start timestamp falls back to the time range table's start
						// date for this table and level.
						if (curTimestamp == null){
							TimeRangeTableManager tr = new TimeRangeTableManager(m_con, m_instanceId, curTableName, m_summaryLevel);
							curTimestamp = tr.getStartDate();
						}
						 
						// Only a strictly older start replaces the oldest range, so on a tie the
						// first row seen is kept.
						if ((m_oldestStartTimestamp == null) || curTimestamp.before(m_oldestStartTimestamp)){
							m_oldestStartTimestamp = curTimestamp;
							m_oldestEndTimestamp = rs.getTimestamp("PWPR_END_TIMESTAMP");				
							// get the time to start purge
							m_NextPurge = PurgeDB.getUntilTime(m_con, m_instanceId, (StatisticsTable)curTable);
							// Gives whole days, truncated toward zero: a start 36 hours after the
							// purge-until time gives 1, and one 36 hours before gives -1.
							m_dateDifference = (m_oldestStartTimestamp.getTime() - m_NextPurge.getTime())/(24 * 3600 * 1000);
							
						}
						
						m_currentSize += createProfile_getTableSize(curTableName);
					}
					else if (curTable instanceof EnvironmentTable){
						// get table
						m_tables.add(curTable);
						// add to names list
						if (m_tableNames.contains(createProfile_getEnvTableRealName(rs)) == false){
							m_tableNames.add(createProfile_getEnvTableRealName(rs));
						}
						m_currentSize += createProfile_getTableSize(curTableName);
					}
				}
			}
			
			// The whole-profile size is added once, and only when at least one table matched.
			if (m_tables.size()>0){
				m_currentSize += createProfile_getAllProfileSize();
			}
			
		}
		catch (PssInternalException e) {
			logger.log(Level.SEVERE, "2000364", null, new Object[] {e.getMessage()}, e);
			throw e;
		}
		catch (SQLException e) {
			logger.log(Level.SEVERE, "2000364", null, new Object[] {e.getMessage()}, e);
			throw e;
		}
		finally
		{
			// Close errors are ignored so they cannot mask the original exception.
			if (rs != null) try {rs.close();} catch (Exception e){}
			if (pstmt != null) try {pstmt.close();} catch (Exception e){}
		}
	}

	/**
	 * This is the same sum that scales the unit size in setAllowedSize.
	 */
	public int getPriority(){
		return (m_dataTypePriority + m_instancePriority);
	}
	
	public boolean isRunSummary(){
		return m_runSummary;
	}

	/**
	 * True when curProfile is at the given level and shares this profile's technology, instance,
	 * data type resource and instance priority.
	 */
	public boolean isNextSummaryProfile(PurgeProfile curProfile, int nextSummarylevel){
			
			if ((curProfile.m_summaryLevel == nextSummarylevel) &&
			(m_technology.equals(curProfile.m_technology))&&
			(m_instanceId == curProfile.m_instanceId)&&
			(m_dataTypeResource == curProfile.m_dataTypeResource)&&
			(m_instancePriority == curProfile.m_instancePriority)){
				return true;
			}
			else{
				return false;
			}
	}
	
	public void setNextSummaryLevel(String summedTable){
		// Keeps only the last character of the summed table name; for example, ABC_STAT_D adds D.
		m_nextSummaryLevel.add(summedTable.substring(summedTable.length()-1));
	}
	public String getTechnology(){
		return m_technology;
	}
	
	public Set<String> getNextSummaryLevel(){
		return m_nextSummaryLevel;
	}
	public int getDataTypeResource(){
		return m_dataTypeResource;
	}
	
	public Set<Integer> getDependencies(){
		return m_dependencies;
	}
	public int getInstanceId(){
		return m_instanceId;
	}
	public int getSummaryLevel(){
		return m_summaryLevel;
	}
	
	public Timestamp getOldestStartTimestamp(){
		return m_oldestStartTimestamp;
	}
	
	public void printProfile(){
		System.out.print(m_technology); System.out.print(" ");
		System.out.print(m_instanceId); System.out.print(" ");
		System.out.print(m_summaryLevel); System.out.print(" ");
		System.out.print(m_dataTypeResource); System.out.print(" ");
		System.out.print(m_dataTypeResource); System.out.print(" ");
		System.out.print(m_dataTypePriority); System.out.print(" ");
		System.out.print(m_dateDifference); System.out.print(" ");
		System.out.print(m_oldestStartTimestamp); System.out.print(" ");
		System.out.print(m_oldestEndTimestamp); System.out.print(" ");
		System.out.print(m_techPriority); System.out.print(" ");
		System.out.print(m_allowedSize); System.out.print(" ");
		System.out.print(m_currentSize); System.out.print(" ");
		System.out.print(m_purgeCounter); System.out.println(" ");
	}
}
