package com.sydalia.db.shared.storage;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.PwDbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes storage agents and unit loader rows through named queries in the storage
 * predefined queries file.
 */
public class UnitLoaderDAO implements UnitLoaderDAOSetupAPI, UnitLoaderDAOLoadAPI
{
	public static String OR = "OR";
	public static String SQ = "SQ";
	public static String ST = "ST";
	
	/** table name of storage collectors */
	public static String STORAGE_COLLECTOR = "SYC";

	/** Storage loader xml queries file */
	private static final String STORAGE_PREDEFINED_QUERIES_FILE_NAME = "ps_st_predefined_queries.xml";

	/** query id to get a list of storage agents */
	private static final String GET_STORAGE_AGENTS 					= "GET_STORAGE_AGENTS";
	private static final String GET_LOADER 							= "GET_LOADER";
	private static final String GET_LOADER_UNIT_IDS 				= "GET_LOADER_UNIT_IDS";
	private static final String INSERT_LOADER_ROW 					= "INSERT_LOADER_ROW";
	private static final String UPDATE_LOADER_ROW 					= "UPDATE_LOADER_ROW";

	/**
	 * Created eagerly when the class loads; getSetupInstance always returns this one object.
	 */
	private static UnitLoaderDAO instance = new UnitLoaderDAO();

	/**
	 * Set once at class load, so UnitTakeCharge must be able to give a logger by the time this
	 * class is first used.
	 */
	private static Logger logger = UnitTakeCharge.getLogger();
	
	/**
	 * Constructor 
	 */
	public UnitLoaderDAO()
    {
		
    }
	
	public static UnitLoaderDAOSetupAPI getSetupInstance()
	{
		return instance;
	}
	

	/**
	 * Get all storage agents keyed by server name
	 * @return the agents, or null if the query failed
	 */
	@SuppressWarnings("unchecked")
	public Map<String, StorageCollectorAgent> getStorageAgents()
	{
		// Keyed by server name, so when two agents share a server the later row replaces the
		// earlier one.
		Map<String, StorageCollectorAgent> storageCollectorAgents = new HashMap<String, StorageCollectorAgent>();
		
		try {
			I3DbQuery query = new I3DbQuery(GET_STORAGE_AGENTS, STORAGE_PREDEFINED_QUERIES_FILE_NAME);
			while (query.skipToNextRow()) {
				StorageCollectorAgent aStorageAgent = new StorageCollectorAgent(query.getCurrentRowValues()); 
				storageCollectorAgents.put(aStorageAgent.getServerName(), aStorageAgent);
			}
		} catch (PssInternalException e) {
			logger.severe("7900453", null, null, e);
			// Null rather than an empty map, so callers can tell a failed query from a server with
			// no agents.
			return null;
		}
		
		if (logger.isLoggerLevelEnabled(Level.FINER))
			logger.finer("getStorageAgents: got storage agents list: "+storageCollectorAgents);
		return storageCollectorAgents;
	}

	/***
	 * Get a loader by unit ID
	 * 
	 * @param unitId
	 * @return the loader for this unit if exists (or null if not)
	 */
	@SuppressWarnings("unchecked")
	public  UnitLoader getLoaderByUnitId(String unitId)
	{
		UnitLoader loader = null;
		Hashtable<String, String> parms = new Hashtable<String, String>();
		// add the parms to the hash
		parms.put(UnitLoader.UNIT_ID, unitId);
		
		PwDbResultSetQuery query = null;
		try {
			query = new PwDbResultSetQuery(GET_LOADER,STORAGE_PREDEFINED_QUERIES_FILE_NAME,parms, null);
			HashMap<String,String> row = null;
			row = query.getNext();
			
			// A null or empty first row means no loader for this unit; only the first row is read.
			if(row == null || row.isEmpty()){
				// The catch below skips query.free().
				query.free();
				return null;
			}
			
			// should be only one row for a unit_id
			//if there was unit loader found
			else{
				// The row parser can throw IllegalArgumentException on malformed dates, which is
				// not caught here.
				loader = new UnitLoader(row); 
			}
			
			//return resources
			query.free();
		} catch (PssInternalException e) {
			logger.severe("7900450", null, new Object[] {GET_LOADER}, e);
			return null;
		}	
		
		return loader;
	}
	
	/**
	 * insert new unit loader to the DB 
	 * @param unitLoader 
	 * @return boolean if successfully inserted the unit loader
	 */
	public boolean insertNewLoader(UnitLoader unitLoader){
		
		// no named parameters, the values are passed as bind variables
		Hashtable<String, String> parms = new Hashtable<String, String>();
		
		List<BindVariable> bindVariables = new ArrayList<BindVariable>();
		// add the bind variables in the query's order
		bindVariables.add(new BindVariable(1, unitLoader.getUnitId(), "string"));
		
		bindVariables.add(new BindVariable(2, unitLoader.getPrevLoaderHost(), "string"));
		
		bindVariables.add(new BindVariable(3, unitLoader.getCurrLoaderHost(), "string"));
		
		// Dates are sent as Timestamp.toString() text; a null date throws NullPointerException
		// here before any query runs.
		bindVariables.add(new BindVariable(4, unitLoader.getLastLoaderChangeDate().toString(), "timestamp"));
		
		bindVariables.add(new BindVariable(5, unitLoader.getLastPerfLoadDate().toString(), "timestamp"));
		
		try {
			PwDbResultSetQuery query = new PwDbResultSetQuery(INSERT_LOADER_ROW,STORAGE_PREDEFINED_QUERIES_FILE_NAME, parms, bindVariables);
			query.free();
		} catch (PssInternalException e) {
			logger.severe("7900450", null, new Object[] {INSERT_LOADER_ROW}, e);
			return false;
		}
			
		return true;
	}
	
	/**
	 * update record in unit loader in DB 
	 * @param unitLoader 
	 * @return boolean if successfully updated the unit loader
	 */
	public boolean updateLoader(UnitLoader unitLoader){
		
		// no named parameters, the values are passed as bind variables
		Hashtable<String, String> parms = new Hashtable<String, String>();
		
		List<BindVariable> bindVariables = new ArrayList<BindVariable>();
		// add the bind variables in the query's order
		bindVariables.add(new BindVariable(1, unitLoader.getPrevLoaderHost(), "string"));
		
		bindVariables.add(new BindVariable(2, unitLoader.getCurrLoaderHost(), "string"));
		
		bindVariables.add(new BindVariable(3, unitLoader.getLastLoaderChangeDate().toString(), "timestamp"));
		
		bindVariables.add(new BindVariable(4, unitLoader.getUnitId(), "string"));
		
		PwDbResultSetQuery query = null;
		try {
			query = new PwDbResultSetQuery(UPDATE_LOADER_ROW,STORAGE_PREDEFINED_QUERIES_FILE_NAME,parms, bindVariables);
			query.free();
		} catch (PssInternalException e) {
			logger.severe("7900450", null, new Object[] {UPDATE_LOADER_ROW}, e);
			return false;
		}
			
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> getLoaderUnitIds(String serverName) {
		List<String> unitIds = new ArrayList<String>();
		
		Hashtable<String, String> parms = new Hashtable<String, String>();
		// set the parameters - the current loader server name
		parms.put(UnitLoader.CURR_LOADER_HOST, serverName);
		
		// make the query
		PwDbResultSetQuery query = null;
		HashMap<String,String> row = null;
		try {
			query = new PwDbResultSetQuery(GET_LOADER_UNIT_IDS,STORAGE_PREDEFINED_QUERIES_FILE_NAME,parms, null);
	
			String unitId;
			// collect the unit id of each row
			while ((row = query.getNext()) != null){
				
				unitId = row.get(UnitLoader.UNIT_ID);
				unitIds.add(unitId);			
			}
			
			//return resources
			query.free();
			
		} catch (PssInternalException e) {
			logger.severe("7900450", null, new Object[] {GET_LOADER_UNIT_IDS}, e);
			// The query is not freed on this path.
			return unitIds;
		}	
		
		return unitIds;
	}
	

}
