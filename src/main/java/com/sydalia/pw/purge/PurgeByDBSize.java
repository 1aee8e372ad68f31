package com.sydalia.pw.purge;

import com.sydalia.pw.purge.profile.PurgeProfile;
import com.sydalia.pw.summary.SummarizePartition;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.dataTyps.DataType;
import com.sydalia.shared.ddml.dataTyps.DataTypes;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.pw.DBType;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class will delete partitions from the PW tables when the PW database will exceed the defined limit of size.
 * Deletions will be performed by profiles.
 * Each profile contain data types of products (technology) and summary level.
 * The algorithm that distributes the free space amongst the profiles is described below:
 * - Calculate the minimum size allocated size for each profile.
 * - Find the profile that exceed the allocated size the most.
 * - If the exceed value is more than a sample period delete the oldest sample period.
 * - Else delete partition that contains only samples of the summary level or higher (depends on the profile)
 * 		and saved the oldest data.
 */
public abstract class PurgeByDBSize {
	
	/**
	 * DBMS connection.
	 */
	protected Connection m_con=null;

	/**
	 * The limit of PW database size in KB.
	 */
	protected int m_limitSize;
	
	/**
	 * The minimum of free space in PW database in percent.
	 */
	protected int m_minimumFreeSpace;
	
	/**
	 * Sum of the save priorities of all profiles.
	 */
	protected int m_profilesNumber=0;
	
	/**
	 * The maximum allowed size of the PW database (m_limitSize minus the minimum free space).
	 */
	protected int m_PWMaxSize=0;
	
	/**
	 * PW database current size in KB.
	 */
	protected double m_PWCurSize=0;

	/**
	 * PW database stat tables current size in KB.
	 */
	protected double m_StatTablesCurSize=0;

	/**
	 * PW database non stat tables size in KB.
	 */
	protected double m_OtherTablesSize=0;

	/**
	 * The default size of profile.
	 */
	protected double m_unitSize=0;

	/**
	 * During the cycle of finding and purging profiles, 
	 * it will occur more than once per purge:
	 * 	yes/no
	 */
	protected boolean m_summarizedData=false;

	/**
	 * PW ddml reader.
	 */
	protected DdmlFilesReader m_ddmlReader;

	/**
	 * Run summer.
	 */
	protected SummarizePartition m_sumPartition;

	/**
	 * Technology name and save priority.
	 * 	technology name - the key
	 * 	save priority - the value
	 */
	protected Map<String, Integer> m_techPriority = null;

	/**
	 * The current purged profile.
	 */
	protected PurgeProfile m_selectedPurgeProfile = null;

	/**
	 * The profiles to check in the next round.
	 */
	protected Set<PurgeProfile> m_nextPurgeProfiles = null;	
	
	/**
	 * The free space of the PW database in KB.
	 */
	protected double m_freeSpace = 0;	

	public static final String STRING_RAPPER = "'";
	public static final String LIST_DELIMITER = ",";
	public static final boolean END_LIST = true;

	/**
	 * SQL statement for retrieving technology priority.
	 */	
	public static final String GET_TECH_PRIORITY = 	"SELECT PWTP_TECHNOLOGY, PWTP_SAVE_PRIORITY "+
	"FROM PS_PWTP_TECHNOLOGY_PRIORITY";

	protected SortedSet<PurgeProfile> m_purgeProfileList=null;
	protected Map<String, PurgeProfile> m_purgeProfileHashList=null;	
	
	/**
	 * comparing method for compare two profiles, using the profiles' own ordering.
	 */
	protected Comparator<PurgeProfile> m_comparator = new Comparator<PurgeProfile>()
	{
		public int	compare( PurgeProfile profile1, PurgeProfile profile2 ) {
			return profile1.compareTo(profile2);
		}		
	};
	
	protected static Logger logger = LogService.loadLogger("com.sydalia.pw.purge", null, "PW",
			"FP", null, null, false,
			null, InstanceServersController.getInstance() );  
	
	private boolean m_endProcess=false; // end process signal
	
	/**
	 * Job group.
	 */
	protected JobGroup m_jobGroup=null;	
	/**
	 * Constructor.
	 * 
	 * @param con 			DB connection.
	 * @param jobGroup 		Job group.
	 * @param ddmlReader 	DDML files reader.
	 * @param sumPartition 	Run summer.
	 */
	public PurgeByDBSize(Connection con, JobGroup jobGroup, DdmlFilesReader ddmlReader,
			   SummarizePartition sumPartition) {
		m_con = con;
		m_ddmlReader = ddmlReader;	
		m_sumPartition = sumPartition;
		m_jobGroup = jobGroup;
	}
	
	/**
	 * initialize default profile size.
	 */	
	protected void calculateUnitSize(){
		//calculate the default profile size: Maximum size of the PW database minus the size of the system tables.
		m_unitSize = (m_PWMaxSize-m_OtherTablesSize) / m_profilesNumber;
		//set the default profile size
		for(PurgeProfile curProfile : m_purgeProfileList) {
			// Every profile receives the same unit figure here; any weighting by priority must
			// happen inside PurgeProfile.
			curProfile.setAllowedSize(m_unitSize);
		}
	}
	
	/**
	 * the main method that controls purge actions.
	 * - Shrink database.
	 * - Check if currenr PW database size allowed.
	 * - Calculate default profile size.
	 * - Build all profiles.
	 * - Purge data from profiles that exceed.
	 * 
	 * @throws Exception	Critical failure.
	 */
	protected void purgeHandler() throws Exception {
		JobHistory job=null;
		try{
			job = m_jobGroup.getNewJobHistory(0, "PURGE BY DB SIZE HANDLER");
			
			// the PW limit size in KB and the minimum free space in percent.
			m_limitSize    = 665600;
			m_minimumFreeSpace = 10;
			
			//the maximum allowed size of the PW database
			m_PWMaxSize = m_limitSize-(m_limitSize*m_minimumFreeSpace)/100;

			//shrink database
			shrinkDatabase();
			
			// This call also sets m_freeSpace, so it has to run before the subtraction below reads
			// that field.
			m_PWCurSize=getDBSizeInKB(); //current size of the PW database.
			m_StatTablesCurSize=getAllStatTableSizeInKB(); //current total size of the stat tables.
			// size of PW database without statistics table.
			m_OtherTablesSize=m_PWCurSize-m_freeSpace-m_StatTablesCurSize;
			
			//PW limit size is too small to contains PW data.
			if (m_limitSize < m_OtherTablesSize || m_PWMaxSize < m_OtherTablesSize) {
				logger.log(Level.WARNING, "2000363", "", null);
				throw new Exception("The given limit size it too small to contains PW data.");
			}
			
			getAllTechPriority(); //get all technologies priors.
			createProfilesInformation(); //create all profiles.
			
			/*
			 * Purge while the database exceeds its allowed size
			 * and a profile to purge can still be found.
			 */ 
			while(isExceededSize() && !m_endProcess) {
				purgeData();
				//update profile information after purge data.
				if(m_selectedPurgeProfile != null) {
					// Sizes are refreshed only for profiles touched in this round, so the running
					// totals stay in step with the deletions without querying every profile again.
					updateProfileInList(m_selectedPurgeProfile);
					if(m_nextPurgeProfiles !=null) {
						updateProfileInList(m_nextPurgeProfiles);
					}
				}
			}

			//shrink (in order to use the freed data).
			shrinkDatabase();
			job.finishJob();
		}
		catch (Exception e){
			if(job!=null){
				job.updateJobFailed(e.getMessage());
			}
			throw e;
		}		
	}
	
	/**
	 * Update the list of the profiles.
	 * @param profiles					The profile list to be updated.
	 * @throws SQLException				if the profiles can't be retrieve from the database.
	 * @throws PssInternalException		if the free space size can't be retrieved from the PW database. 
	 */
	private void  updateProfileInList(Set<PurgeProfile> profiles) throws SQLException, PssInternalException {
		for(PurgeProfile curProfile : profiles) {
			updateProfileInList(curProfile);
		}
	}

	/**
	 * Update the list of the profiles with one profile.
	 * @param curProfile				The profile to be updated.
	 * @throws SQLException				if the profiles can't be retrieve from the database.
	 * @throws PssInternalException		if the free space size can't be retrieved from the PW database. 
	 */
	private void  updateProfileInList(PurgeProfile curProfile) throws SQLException, PssInternalException {
		//generate the profile hash key.
		StringBuffer key = null;
		// The key joins instance, data type and summary level with a ':' separator and must be built
		// exactly as in createProfilesInformation, or lookups will miss.
		key = new StringBuffer(String.valueOf(curProfile.getInstanceId()));
		key.append(':').append(curProfile.getDataTypeResource()).append(':');
		key.append(curProfile.getSummaryLevel());			

		//remove the profile from te list and from the hash list.
		m_purgeProfileList.remove(curProfile);
		boolean listed = m_purgeProfileHashList.remove(key.toString()) != null;
		// The size is read before and after the update so that only the difference is taken from
		// the cached database and stat-table totals.
		double profileOldSize = curProfile.getProfileSize(); //get the profile current size.
		curProfile.updateProfileAfterPurge();
		// get the profile new size
		double profileNewSize = curProfile.getProfileSize(); 
		double sizeDifference = profileOldSize - profileNewSize; //the saved space
		// These totals are kept in memory rather than queried again, so isExceededSize works from
		// them between rounds.
		m_PWCurSize -= sizeDifference;
		m_StatTablesCurSize -= sizeDifference;  
		//the profile may be empty after the purge.
		if(!curProfile.isEmpty()) {
			//update information and return to profile list.
			if(!listed) {
				m_profilesNumber += curProfile.getPriority();
			}
			m_purgeProfileList.add(curProfile);
			m_purgeProfileHashList.put(key.toString(), curProfile);					
		}
		else {//the profile is empty 
			// An empty profile drops out of the priority sum, so the next calculateUnitSize
			// spreads the space over fewer units.
			if(listed) {
				m_profilesNumber -= curProfile.getPriority();
			}
		}
	}
	
	/**
	 * Delete partitions from the PW database according the profile that was found.
	 * @throws Exception				if find profile to purge failed.
	 */
	protected void purgeData() throws Exception{
		//Calculate the size of the profile that eligible for purging.
		calculateUnitSize();
		//Found profile that exceed the most.
		m_selectedPurgeProfile = findProfileToPurge();
		if(m_selectedPurgeProfile!=null) { //a profile was found.
			//run profile purge.
			m_selectedPurgeProfile.purgeProfile(m_sumPartition);
			// Summarizing moves data to other summary levels, so those target profiles are
			// gathered for the next size update.
			if(m_selectedPurgeProfile.isRunSummary() ) {//profile was summarized
				findNextSummerizedProfile(m_selectedPurgeProfile);
			}
			else {//profile was just purged.
				m_nextPurgeProfiles = null;
			}
		}
		else{
			//can't find profile to purge.
			logger.log(Level.WARNING, "2000365", "", null );
			// Stops the purge loop in purgeHandler even while the size is still over the limit.
			m_endProcess=true;
		}
	}

	/**
	 * Retrieve from the DB all technology priors.
	 * @throws SQLException			Data access error.
	 */
	protected void getAllTechPriority() throws SQLException{
		m_techPriority = new HashMap<String, Integer>();
		Statement stmt =null;
		ResultSet rs=null;
		try{
			stmt = m_con.createStatement();
			rs = stmt.executeQuery(GET_TECH_PRIORITY);
			while (rs.next()) {
				m_techPriority.put(rs.getString("PWTP_TECHNOLOGY"), new Integer( rs.getInt("PWTP_SAVE_PRIORITY") ) );
			}		
		}
		catch(SQLException e){
			logger.log(Level.SEVERE, "2000364", null, new Object[] {e.getMessage()}, e);
			throw e;
		}		
		finally {
			if (rs != null) 
				try { rs.close(); } catch (Exception ignore) { }
			if (stmt != null)
				try { stmt.close(); } catch (Exception ignore) { }		
		}		
	}	
	
	/**
	 * Find the technology priority.
	 * 
	 * @param tech 		Technology.
	 * @return The tech priority or 0 if not found.
	 */
	protected int getTechPriority(String tech){
		Integer priority = m_techPriority.get(tech);
		if(priority==null){
			// A technology missing from the priority table gets priority 0 and does not fail.
			return 0;
		}
		return priority.intValue();
	}
	
	/**
	 * Create the purge profile list.
	 * Also create a hash list of the profiles in order to access them faster.
	 * The hash key build from:
	 * 	- Instance ID
	 * 		- data type
	 * 			- summary level
	 * 
	 * @throws Exception			Data access error.
	 */
	protected void createProfilesInformation() throws Exception{
		m_purgeProfileList= new TreeSet<PurgeProfile>(m_comparator); 
		m_purgeProfileHashList = new HashMap<String, PurgeProfile>();
		QueriesBuilder qb=null;
		m_profilesNumber = 0;
		ResultSet rs = null;
		PurgeProfile curProfile = null;
		DataTypes dataTypes=null;
		Set<Integer> dependencies=null;
		StringBuffer hashKey=null;		
		try{
			qb = new QueriesBuilder( "pw", true);
			//if using partitions - run the normal query, else run the no partition query.
			if (ConnectionManager.getInstance().isUsingPartitions("pw", null)) {
				qb.addPreDefinedRequest("select_purge_information", "select_purge_information", null, null , "ps_pw_predefined_queries.xml", null, null, null);
			}
			else {
				qb.addPreDefinedRequest("select_purge_information_no_partitions", "select_purge_information_no_partitions", null, null , "ps_pw_predefined_queries.xml", null, null, null);
			}
			rs = qb.executeQueryInFocalNoParse();
			while (rs.next()) { //get all profiles from the pw.
				String tech = rs.getString("TECHNOLOGY");
				int instance = rs.getInt("INSTANCE_ID");
				int summaryLevel = rs.getInt("SUMMARY_LEVEL");
				String summaryLevelStr = rs.getString("SUMMARY_LEVEL_STR");
				int savePriority = rs.getInt("SAVE_PRIORITY");
				dataTypes = m_ddmlReader.getTables().getProductDataTypes(tech); //get data types of the specific tech.
				// A technology with no data types in the DDML stops the whole profile build with
				// an exception.
				if(dataTypes == null) {
					throw new Exception("Can't get products tables.");
				}
				HashMap<Integer, DataType> dataTypesList = dataTypes.getDataTypes();
				for(Map.Entry<Integer, DataType> curDataType : dataTypesList.entrySet()){
					int dataType = curDataType.getKey();
					List<String> tablesNames = curDataType.getValue().getTablesNames();
					int dtSsvePriority = curDataType.getValue().getSavePriority(); //the data type save priority.
					dependencies= curDataType.getValue().getDependencies(); //get the data type dependencies (can be null).
					//create the purge profile.
					curProfile = PurgeProfile.handlerFactory(DBType.getPWDBType());
					curProfile.initProfile(m_jobGroup, m_ddmlReader, tech, getTechPriority(tech),
							instance, summaryLevel, summaryLevelStr, savePriority, dataType,
							dtSsvePriority, m_con, tablesNames, dependencies);
					// Empty profiles stay out of the list and the map, so dependency and
					// next-level lookups never return them.
					if(!curProfile.isEmpty()) { //if size equal 0 then there's no reason to add it to the list.
						m_purgeProfileList.add(curProfile);
						//generate the key.
						hashKey = new StringBuffer(String.valueOf(instance));
						hashKey.append(':').append(dataType).append(':');
						hashKey.append(summaryLevel);
						m_purgeProfileHashList.put(hashKey.toString(), curProfile);
						// The total adds the row's save priority and the data type's priority; the
						// empty-profile branch in updateProfileInList subtracts getPriority(),
						// which has to equal this sum for the total to stay consistent.
						m_profilesNumber+=savePriority+dtSsvePriority;
					}
				} //do for all data types of this technology.
			} //do for all technologies.
		}	
		catch(Exception e){
			logger.log(Level.SEVERE, "2000364", null, new Object[] {e.getMessage()}, e);
			throw e;
		}
		finally {
			if (qb != null) {
				qb.freeQueryResultSet();
			}			
		}		
	}

	/**
	 * Look if there is data type which saves the oldest data who are in the cuurent profile resource dependency.
	 * @param curProfile		the current profile.
	 * @return 					the selected profile for purging.
	 */
	private PurgeProfile findProfileToPurge(PurgeProfile curProfile) {
		StringBuffer hashKey=null;
		Set<Integer> dependencies = curProfile.getDependencies(); //get profile dependencies.
		PurgeProfile selectedProfile = curProfile; //by default 
		PurgeProfile curDepProfile=null;
		// This assumes dependencies is not null; the public overload checks for null before
		// calling.
		for (int curDataType : dependencies) {
			hashKey = new StringBuffer(String.valueOf(curProfile.getInstanceId()));
			hashKey.append(':').append(curDataType).append(':');
			hashKey.append(curProfile.getSummaryLevel());
			//there is the exact profile at list as same as this profile summary level (same summary level and instance).
			curDepProfile = m_purgeProfileHashList.get(hashKey.toString());
			if(curDepProfile != null) { //if profile exist (is not empty).
				// Only a dependent profile with strictly older data takes over; on a tie the
				// profile that exceeds keeps its place.
				if(curDepProfile.getOldestStartTimestamp().before(selectedProfile.getOldestStartTimestamp())){
					selectedProfile=curDepProfile;				
				}
			}
		}	
		return selectedProfile;
	}
	
	/**
	 * Found profile that exceed the capacity the most.
	 * 
	 * @return The profile that found for purging or null if there is no.
	 */
	protected PurgeProfile findProfileToPurge(){		
		Set<Integer> dependencies = null;
		// Iteration follows the comparator order, so the first profile that exceeds is the one the
		// ordering ranks highest.
		for(PurgeProfile curProfile : m_purgeProfileList) {
			if(curProfile.isExceedAllowedSize()){
				dependencies = curProfile.getDependencies();
				if(dependencies==null) {
					//no dependencies
					return curProfile;
				}					
				// The profile returned may be a dependency that does not itself exceed its allowed
				// size, chosen because it holds older data.
				return findProfileToPurge(curProfile);
			}
		}
		return null;
	}

	/**
	 * Find summarized profiles, for the purged profile, for the next round.
	 * @param purgedProfile							The purged profile.
	 * @throws SQLException							DB error.
	 * @throws PssInternalException					Cam't get free space information.
	 */
	protected void findNextSummerizedProfile(PurgeProfile purgedProfile) throws SQLException, PssInternalException{	
		//get the summary level that in the purged profile.
		Set<String> nextSummaryLevels = purgedProfile.getNextSummaryLevel();
		// A fresh set each round, so profiles from earlier rounds are not updated again.
		m_nextPurgeProfiles = new HashSet<PurgeProfile>();
		for(String curSummaryLevel : nextSummaryLevels) {
			addNextProfile(curSummaryLevel, purgedProfile); // for each summary level - add next profile.
		}
	}

	/**
	 * Add next profile.
	 * This method can be in more then one round,
	 * so in most cases the next profile will be return from the hash list.
	 * 
	 * @param nextSummaryLevel			Summary level
	 * @param purgedProfile				The purged profile.
	 * @throws SQLException				DB error.
	 * @throws PssInternalException		Cam't get free space information.
	 */
	private void addNextProfile(String nextSummaryLevel, PurgeProfile purgedProfile) throws SQLException, PssInternalException {		
		PurgeProfile nextProfile=null;
		//generate the key
		StringBuffer hashKey=null;
		hashKey = new StringBuffer(String.valueOf(purgedProfile.getInstanceId()));
		hashKey.append(':').append(purgedProfile.getDataTypeResource()).append(':');
		// This key uses the level enum where the other keys use getSummaryLevel(); the two have to
		// produce the same text for a profile already listed to be found.
		hashKey.append(StatisticsTable.getLevelEnum(nextSummaryLevel));
		nextProfile = m_purgeProfileHashList.get(hashKey.toString());
		if(nextProfile==null) {
			DataTypes productDataTypes = m_ddmlReader.getTables().getProductDataTypes(purgedProfile.getTechnology()); //get data types of the specific tech.
			HashMap<Integer, DataType> dataTypesList = productDataTypes.getDataTypes();
			DataType curDataType = dataTypesList.get(new Integer(purgedProfile.getDataTypeResource()));
			List<String> tablesNames = curDataType.getTablesNames();			
			//does not have appropriate profile - create it.
			nextProfile = PurgeProfile.handlerFactory(DBType.getPWDBType());
			// A profile made here is not in the list or the map until updateProfileInList adds it,
			// and only if it is not empty.
			nextProfile.initProfile(m_jobGroup, purgedProfile, nextSummaryLevel, tablesNames);			
		}	
		m_nextPurgeProfiles.add(nextProfile);	
	}
	
	/**
	 * The allocated size of the PW database in KB; also updates the free space.
	 * @return									The allocated size of the PW database in KB.
	 * @throws PssInternalException				Cam't create query builder.
	 * @throws SQLException						Error reading data from the database.
	 */
	protected abstract double getDBSizeInKB() throws SQLException, PssInternalException;
	
	/**
	 * Shrink tables.
	 * @throws SQLException							if shrink action failed.
	 * @throws ConnectionPoolException				if can't get DB connection.
	 */
	protected abstract void shrinkDatabase() throws SQLException, ConnectionPoolException;	

	/**
	 * Get rototal size in KB of all tables that maintained as stat tables.
	 * 
	 * @return 									The size in KB
	 * @throws SQLException						Error getting the size.
	 * @throws ConnectionPoolException			Error getting connection.
	 */
	protected abstract double getAllStatTableSizeInKB() throws SQLException, ConnectionPoolException;
	
	/**
	 * Find if now need to erase data.
	 * 
	 * @return 									Yes/no.
	 */
	protected abstract boolean isExceededSize();
}
