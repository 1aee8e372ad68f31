/*
 * Gathers library cache statistics, collector states and system statistics for one instance over a
 * date range, by running predefined PW queries and storing the returned rows in one Hashtable.
 * collect() runs the three private steps in a fixed order. Each step binds the instance id and the
 * two dates, runs its query through QueriesBuilder, and hands the reply document to saveState.
 * saveState turns each row into a CollectedObject and files it through addStateObject. The
 * instance id and dates must be set, through the three-argument constructor or the setters, before
 * collect() is called, and a failing step throws SmtException, which stops the steps after it.
 */
package com.sydalia.smartune.collection;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmarTuneMain;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.PwErrorException;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;
import com.sydalia.smartune.util.XMLManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 
 * Class StatisticsCollector Collects statistics data from PW
 */

public class StatisticsCollector extends CollectorImpl {

	/*
	 * Holds the collector name 
	 */
	private final static String _name = "Statistics";

	/*
	 * if this collector depends on a PW job to run and finish properly,
	 * otherwise it should be equal to 'none'
	 */
	private final static String _PWJobName = "'none'";


	/*
	 * Holds the dates to collect information from. 
	 */
	private String _fromDate;
	/**
	 * Upper bound of the range, sent as the third, timestamp-typed bind of every query here.
	 */
	private String _toDate;


	/*
	 * Holds the instance id which will contain the data 
	 */
	private String _instanceID;

	/*
	 * Holds the database id which will contain the data 
	 */
	private String _databaseID;


	/**
	 * Logger category for every log call in this class; it is passed together with the instance id
	 * to SmtLogger.getLogger, or alone to getMainLogger in the no-argument constructor.
	 */
	private static String	_logger_name = "com.sydalia.smartune.collection";




	/**
	 * Holds the collected data
	 */
	private Hashtable	_state;


	/********************************************************************
	 *
	 * 					Constructors
	 *
	 ********************************************************************/

	public StatisticsCollector(String fromDate, String toDate, String instanceID){
		super();
		// Both constructors create the table, so getCollectedData never returns null, even before
		// collect() runs.
		_state = new Hashtable();
		// Logs the instanceID parameter, because the field is only assigned a few lines below.
		SmtLogger.getLogger(_logger_name, instanceID).log(Level.FINEST,"-1","Creating new StatisticsCollector instance with parameters." +
				" Instance ID: %s, from date: %s, to date: %s", new Object[]{instanceID, fromDate, toDate});
		_fromDate = fromDate;
		_toDate = toDate;
		_instanceID = instanceID;
	}


	/**
	 * Leaves the dates and the instance id null, so the setters must be called before collect();
	 * otherwise the binds carry null values.
	 */
	public StatisticsCollector(){
		super();
		_state = new Hashtable();
		// Uses the main logger because no instance id is known yet.
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST,"-1","Creating new StatisticsCollector instance without parameters",null);

	}




	/********************************************************************
	 *
	 * 					Public methods
	 *
	 ********************************************************************/


	/**
	 * @return Returns name of the collector
	 */
	public String getName() {return _name;}

	/**
	 * Collects information of the Statistics
	 * 
	 * @throws SmtException
	 */
	public void collect() throws SmtException {
		
		SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINE,"-1","Collecting statistics data for instance %s", new Object[]{_instanceID});
		
		// Order is library cache, collector states, then system statistics; if one step throws,
		// the later steps are skipped and _state keeps only what was saved before the failure.
		collectLibraryCacheStats();
		collectStates();
		collectSysStats();
	}

	/**
	 * @return Returns the saved data
	 */
	public Hashtable getCollectedData(){
		// Returns the live table, not a copy: "SysStat" maps to a nested Hashtable of statistic
		// NAME to CollectedObject, and every other key maps straight to a single CollectedObject.
		return _state;
	}

	
	/********************************************************************
	 *
	 * 				Private methods
	 *
	 ********************************************************************/


	/**
	 * Gets the statistics information from PW - library cache statistics 
	 * 
	 * @throws SmtException
	 */
	private void collectLibraryCacheStats() throws SmtException {

		Clocker.getInstance().setStartTime("collect", "physical collect", this.getClass().toString(), "collectLibraryCacheStats");
		List binds = new ArrayList();
		// Binds are positional: 1 is the instance id as a String, and 2 and 3 are the from and to
		// bounds typed as timestamps; the same three are built in each collect step.
		binds.add(new BindVariable(1,_instanceID,"String"));
		binds.add(new BindVariable(2,_fromDate,"timestamp"));
		binds.add(new BindVariable(3,_toDate,"timestamp"));

		QueriesBuilder qb = new QueriesBuilder("pw", true, false, false);
		String filename = new String("psor_smt_collection_predefined_queries.xml");
		// Registers the library_cache_stats query from the shared predefined-queries file with
		// these binds; runRequestInFocal below executes the request and returns the reply
		// document.
		qb.addPreDefinedRequest("270","library_cache_stats", filename, null, null, binds);
		
		String queryName = new String("library_cache_stats");
		
		Document doc;
		try {
			SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINER,"-1",
					"Calling PW. Query: %s, Filename: %s to get library cache statistics." +
					" Parameters are instance id: %s, from date: %s, to date: %s",
					new Object[]{queryName, filename, _instanceID, _fromDate, _toDate});
			doc = qb.runRequestInFocal();
			// Rows are stored under the object name "LibraryCacheStats"; queryName only appears in
			// error text.
			saveState(doc,"LibraryCacheStats", queryName);	
			doc =  null;
		}
		catch (Exception e) {
			// Any failure, including the PwErrorException or SmtException raised inside saveState,
			// is logged with the exception and rethrown as a new SmtException that carries only
			// the message text.
			SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE,"5080043", null, new Object[]{"library cache statistics", _instanceID}, e); 
			throw new SmtException("Exception occured while trying to collect library cache statistics data for instance: " +
					_instanceID+". Message is: "+e.getMessage());
		}
		binds = null;
		qb = null;

		Clocker.getInstance().setEndTime("collect", "physical collect", this.getClass().toString(), "collectLibraryCacheStats");

	}


	/**
	 * Collects system statistics with a query chosen by database version; saveState stores these
	 * rows under "SysStat", which addStateObject groups by statistic name.
	 */
	private void collectSysStats() throws SmtException {

		Clocker.getInstance().setStartTime("collect", "physical collect", this.getClass().toString(), "collectSysStats");
		List binds = new ArrayList();
		binds.add(new BindVariable(1,_instanceID,"String"));
		binds.add(new BindVariable(2,_fromDate,"timestamp"));
		binds.add(new BindVariable(3,_toDate,"timestamp"));

		QueriesBuilder qb = new QueriesBuilder("pw", true, false, false);
		String filename = new String("psor_smt_collection_predefined_queries.xml");
		String queryName = null;
		try{
			// The version string is parsed as an integer: "81" or lower selects sysstat8, and for
			// example "92" selects sysstat; a non-numeric or null version makes parseInt throw,
			// and the catch falls back to sysstat.
			if (Integer.parseInt(SmarTuneMain.getDbVersionForInstance()) <= 81) {
				queryName = new String("sysstat8");
			}
			else{
				queryName = new String("sysstat");
			}
		}
		catch (Exception e) {
			queryName = new String("sysstat");
		}

		qb.addPreDefinedRequest("271", queryName, filename, null, null, binds);
		Document doc;
		try {
			SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINER,"-1", "Calling PW. Query: sysstat, Filename: %s to get system statistics." +
					" Parameters are instance id: %s, from date: %s, to date: %s", new Object[]{filename, _instanceID, _fromDate, _toDate});
			doc = qb.runRequestInFocal();
			// The "SysStat" name is what makes addStateObject build the nested per-statistic
			// table.
			saveState(doc,"SysStat", queryName);
			doc =  null;
		}
		catch (Exception e) {
			SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE,"5080043", null, new Object[]{"sysstat", _instanceID}, e); 
			throw new SmtException("Exception occured while trying to collect sysstat data for instance: " +
					_instanceID+". Message is: "+e.getMessage());
		}
		binds = null;
		qb = null;
		Clocker.getInstance().setEndTime("collect", "physical collect", this.getClass().toString(), "collectSysStats");
	}

	/**
	 * Gets the statistics information from PW - collector states
	 * 
	 * @throws SmtException
	 */
	private void collectStates() throws SmtException {

		// Same bind and run pattern as the library cache step, using the collector_states query.
		Clocker.getInstance().setStartTime("collect", "physical collect", this.getClass().toString(), "collectStates");
		List binds = new ArrayList();
		binds.add(new BindVariable(1,_instanceID,"String"));
		binds.add(new BindVariable(2,_fromDate,"timestamp"));
		binds.add(new BindVariable(3,_toDate,"timestamp"));

		QueriesBuilder qb = new QueriesBuilder("pw", true, false, false);
		String filename = new String("psor_smt_collection_predefined_queries.xml");
		String queryName = new String("collector_states");
		qb.addPreDefinedRequest("272","collector_states", filename, null, null, binds);

		Document doc;
		try {
			SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINER,"-1",
					"Calling PW. Query: %s, Filename: %s to get collector states data." +
					" Parameters are instance id: %s, from date: %s, to date: %s",
					new Object[]{queryName, filename, _instanceID, _fromDate, _toDate});
			doc = qb.runRequestInFocal();
			saveState(doc,"CollectorStates", queryName);	
			doc =  null;
		}
		catch (Exception e) {
			SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE,"5080043", null, new Object[]{"collector states", _instanceID}, e); 
			throw new SmtException("Exception occured while trying to collect collector states data for instance: " +
					_instanceID+". Message is: "+e.getMessage());
		}
		binds = null;
		qb = null;
		Clocker.getInstance().setEndTime("collect", "physical collect", this.getClass().toString(), "collectStates");
	}


	/**
	 * Wraps the reply root in a PwRowset, rejects replies flagged with an error at either rowset
	 * level, then converts each row into a CollectedObject with the given name.
	 */
	private void saveState(Document doc, String collectedObjectName, String queryName) throws SmtException{

		
		Clocker.getInstance().setStartTime("collect", "logical collect", this.getClass().toString(), "saveState");
		PwRowset pwr = null;
		try{
			pwr = new PwRowset(doc.getRootElement());
			// The PwErrorException thrown here is caught by the catch below, so callers only ever
			// see SmtException, and both the 5080042 and 5080044 entries get logged.
			if (pwr.hasRowsetsError()||pwr.hasRowsetError()){
				SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE,"5080042", null, new Object[]{"statistics", _instanceID});
				throw new PwErrorException("Error returned from PW for query: "+queryName+". XML is: "+ XMLManager.getInstance().getXML(doc));
			}
			Iterator i = pwr.getRowIterator();
			while (i.hasNext()){
				Element row = (Element) i.next();
				CollectedObject co2 = new CollectedObject(collectedObjectName,row);
				addStateObject(co2);
			}
		}
		catch (Exception e) {
			SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE,"5080044", null, new Object[]{"statistics", _instanceID}, e);
			throw new SmtException("Exception occured while trying to Save statistics data for instance: "+
					_instanceID+". Message is: " +e.getMessage());
		}
		pwr = null;
		Clocker.getInstance().setEndTime("collect", "logical collect", this.getClass().toString(), "saveState");


	}

	/**
	 * Files one object into _state: system statistics are nested by their NAME field, and all
	 * others are stored flat under their own key.
	 */
	private void addStateObject(CollectedObject co){

		//SysStat rows are grouped in one table keyed by statistic name
		if (co.getCollectedObjectKey().equals("SysStat")){
			Hashtable s ;
			if (_state.containsKey("SysStat")){
				s = (Hashtable)_state.get("SysStat");
			}
			else{
				s =new Hashtable();
				_state.put("SysStat",s);
			}
			// Entries are keyed by the row's NAME field, so two rows with the same NAME leave only
			// the later one in the nested table.
			s.put(co.getFieldValue("NAME"),co);
			SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINEST,"-1",
					"Saving %s data - statistic name: %s. ", 
					new Object[]{"SysStat",co.getFieldValue("NAME")});
		}
			else{
			// A flat put replaces any earlier object with the same key, so if several rows share a
			// key, only the last row read survives.
			_state.put(co.getCollectedObjectKey(),co);
			SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINEST,"-1",
					"Saving %s data - statistic name: %s. ", 
					new Object[]{"SysStat",co.getCollectedObjectKey()});
		}


	}


	/********************************************************************
	 *
	 * 					Parameters setting methods
	 *
	 ********************************************************************/


	/**
	 *
	 * Returns the PW job name 
	 * 
	 * @return Returns the PW job name where this 
	 * collector depends on information from
	 */
	public String getPWJobName(){
		// The single quotes are part of the returned string.
		return _PWJobName;
	}

	/**
	 * 
	 * @return Returns true if new data is available 
	 * for this collector to collect
	 */
	public boolean isNewDataAvailable(){
		//For statistics there is no logic to determine if there are new statistics or not
		SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINER,"-1",
				"Checking if new Statistics data is available: Statistics have no job so always true",null);
		// No query is run; the collector always reports new data.
		return true;
	}


	public void setToDate(String toDate){
		_toDate = toDate;
	}

	public void setFromDate(String fromDate){
		_fromDate = fromDate;
	}

	/**
	 * Changes the instance bound in later queries and the logger used for later messages.
	 */
	public void setInstanceID(String instanceID){
		_instanceID = instanceID;
	}

	public void setDatabaseID(String databaseID){
		_databaseID = databaseID;
	}


}
