/*
 * Reads init parameter change records for a database over a date range from PW and groups them by
 * operation and object name. isNewDataAvailable runs a check query bound to the database id and
 * the from date, and answers true when the reply row has a NEW_DATA child. collect() runs
 * structure_initparams_changes with the database id and both dates, and saveState keys each row by
 * its OPERATION field before addStateObject nests it. The database id is only set through
 * setDatabaseID and the dates must also be set before either call; the instance id appears only in
 * logs and error messages.
 */
package com.sydalia.smartune.collection;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.PwErrorException;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 
 * Class StructureChangeCollector Collects data of the Structure changes from PW
 */

public class StructureChangeCollector extends CollectorImpl {

	/*
	 * Holds the collector name 
	 */
	private final static String _name = "StructureChange";

	/*
	 * if this collector depends on a PW job to run and finish properly,
	 * otherwise it should be equal to 'none'
	 */
	private final static String _PWJobName = "'DBSTR'";

	
	/*
	 * Holds the dates to collect information from. 
	 */
	private String _fromDate;
	/**
	 * Read only by the collect query; the availability check does not bind it.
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
	 * Logger category, paired with the instance id in getLogger calls.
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

	public StructureChangeCollector(String fromDate, String toDate, String instanceID){
		super();
		// Created in both constructors, so getCollectedData never returns null.
		_state = new Hashtable();
		SmtLogger.getLogger(_logger_name, instanceID).log(Level.FINEST,"-1",
				"Creating new StructureChangeCollector instance with parameters." +
				" Instance ID: %s, from date: %s, to date: %s",new Object[]{instanceID, fromDate, toDate});
		_fromDate = fromDate;
		_toDate = toDate;
		// The database id is not set here, so setDatabaseID must be called before any query, or
		// bind 1 is null.
		_instanceID = instanceID;
	}


	public StructureChangeCollector(){
		super();
		_state = new Hashtable();
		// Uses the main logger because no instance id exists yet.
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST,"-1","Creating new StructureChangeCollector instance without parameters",null);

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
	 * Collects information of the Structure changes
	 * 
	 * @throws SmtException
	 */
	public void collect() throws SmtException {
		
		SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINE,"-1",
				"Collecting structure changes data for instance %s",new Object[]{_instanceID});

		// The only collection step; it fills _state through saveState.
		getInitParametersChanges();

	}

	/**
	 * @return Returns the saved data
	 */
	public Hashtable getCollectedData(){
		// Returns the live table, not a copy: each OPERATION value maps to a Hashtable of
		// OBJECT_NAME to CollectedObject.
		return _state;
	}

	
	/********************************************************************
	 *
	 * 				Private methods
	 *
	 ********************************************************************/


	/**
	 * Gets the structure information from PW - init parameter changes
	 * 
	 * @throws SmtException
	 */
	private void getInitParametersChanges() throws SmtException {

		Clocker.getInstance().setStartTime("collect", "physical collect", this.getClass().toString(), "getInitParametersChanges");

		List binds = new ArrayList();
		// Bind 1 is the database id, with both dates as timestamps in positions 2 and 3.
		binds.add(new BindVariable(1,_databaseID,"String"));
		binds.add(new BindVariable(2,_fromDate,"timestamp"));
		binds.add(new BindVariable(3,_toDate,"timestamp"));

		QueriesBuilder qb = new QueriesBuilder("pw", true, false, false);
		String filename = new String("psor_smt_collection_predefined_queries.xml");
		qb.addPreDefinedRequest("231","structure_initparams_changes", filename, null, null, binds);

		Document doc;
		try {
			SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINER,"-1",
					"Calling PW. Query: structure_initparams_changes," +
					" Filename: %s to get the init parameter changes for the instance: %s." +
					" Parameters are database id: %s, from date: %s, to date: %s"
					, new Object[]{filename, _instanceID, _databaseID, _fromDate, _toDate});
			doc = qb.runRequestInFocal();
			// The second argument only appears in error text.
			saveState(doc,"structure_initparams_changes");	
			doc =  null;
		}
		catch (Exception e) {
			// Every failure, including the PwErrorException raised inside saveState, is logged and
			// rethrown as SmtException with the message only.
			SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE,"5080043", null, new Object[]{"init parameter changes", _instanceID}, e);
			throw new SmtException("Exception occured while trying to collect init parameter changes data for instance: " +
					_instanceID+". Message is: "+e.getMessage() +" maybe collected data has bad charecter in it");
		}
		binds = null;
		qb = null;
		
		Clocker.getInstance().setEndTime("collect", "physical collect", this.getClass().toString(), "getInitParametersChanges");

	}	

	
	
	/**
	 * Saves the rows returned from PW, keyed by their operation
	 * 
	 * @throws SmtException
	 */
	private void saveState(Document doc, String queryName) throws SmtException{

		Clocker.getInstance().setStartTime("collect", "logical collect", this.getClass().toString(), "saveState");
		PwRowset pwr = null;
		try{
			pwr = new PwRowset(doc.getRootElement());
			if (pwr.hasRowsetsError()||pwr.hasRowsetError()){
				SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE,"5080042", null, new Object[]{"structure", _instanceID});
				// The error text embeds the PwRowset's string form rather than the raw document.
				throw new PwErrorException("Error returned from PW, for query: "+queryName+". XML is: "+pwr.toString());
			}
			Iterator i = pwr.getRowIterator();
			while (i.hasNext()){
				Element row = (Element) i.next();
				CollectedObject sc = new CollectedObject();
				// The row element becomes the object's XML, so getFieldValue can read OPERATION
				// from it on the next line.
				sc.setObjectXML(row);
				sc.setCollectedObjectKey(sc.getFieldValue("OPERATION"));
				addStateObject(sc);
			}
		}
		catch (Exception e) {
			SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE,"5080044", null, new Object[]{"structure", _instanceID},e);
			throw new SmtException("Exception occured while trying to save structure data for instance: "+
					_instanceID+". Message is: " +e.getMessage());
		}
		pwr = null;
		Clocker.getInstance().setEndTime("collect", "logical collect", this.getClass().toString(), "saveState");


	}

	/**
	 * Groups the object by operation, keyed by object name
	 */
	private void addStateObject(CollectedObject sc){
		SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINEST,"-1",
				"Saving %s data - %s. ",
				new Object[]{sc.getFieldValue("OPERATION"),sc.getFieldValue("OBJECT_NAME")});
		Hashtable op;
		// Rows (ALTER, P1), (ALTER, P2) and (SET, P1) give {ALTER: {P1, P2}, SET: {P1}}; a
		// repeated OBJECT_NAME within one operation replaces the earlier row, and a null OPERATION
		// or OBJECT_NAME makes Hashtable throw NullPointerException, which saveState turns into
		// SmtException.
		if (_state.containsKey(sc.getFieldValue("OPERATION"))){
			op = (Hashtable)_state.get(sc.getFieldValue("OPERATION"));
		}
		else{
			op = new Hashtable();
		}
		op.put(sc.getFieldValue("OBJECT_NAME"),sc);
		// Putting the group back is harmless when it already existed and is what registers a newly
		// created group.
		_state.put(sc.getFieldValue("OPERATION"),op);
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
	 * @throws SmtException 
	 */
	public boolean isNewDataAvailable() throws SmtException{
		
		// Unlike the statistics collector, this runs a query to decide.
		Clocker.getInstance().setStartTime("collect", "physical collect", this.getClass().toString(), "isNewDataAvailable");

		boolean retVal;
		
		List binds = new ArrayList();
		binds.add(new BindVariable(1,_databaseID,"String"));
		binds.add(new BindVariable(2,_fromDate,"timestamp"));
		// Bind 3 repeats the database id; the to date is not used by this check.
		binds.add(new BindVariable(3,_databaseID,"String"));

		QueriesBuilder qb = new QueriesBuilder("pw", true, false, false);
		String filename = new String("psor_smt_collection_predefined_queries.xml");
		qb.addPreDefinedRequest("222","structure_data_available", filename, null, null, binds);

		Document doc;
		PwRowset pwr = null;
		try {
			SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINER,"-1",
					"Calling PW. Query: structure_data_available, Filename: %s to get indication whether new structure changes data exists " +
					"(from structure changes job) for instance: %s. Parameters are database ID: %s, from date: %s",
					new Object[]{filename, _instanceID, _databaseID, _fromDate});
			doc = qb.runRequestInFocal();
			pwr = new PwRowset(doc.getRootElement());
			if (pwr.hasRowsetsError()||pwr.hasRowsetError()){
				SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE,"5080048", null, new Object[]{"Structure changes", _instanceID, pwr.toString()});
				throw new PwErrorException("Error returned from PW, for query: structure_data_available. Xml is: "+pwr.toString());
			}			
			// Only the row from getRow is examined: no row gives false, and a row gives true
			// whenever it has a NEW_DATA child, even an empty one, because JDOM's getChildText
			// returns null only when the child is missing.
			Element row = pwr.getRow();
			if (row == null){
				retVal=false;
			}
			else{
				String  newData = row.getChildText("NEW_DATA");
				if (newData == null){
					retVal= false;
				}
				else{
					retVal = true;
				}
			}
			
		}
		catch (Exception e) {
			// Any failure here, including an error reply, becomes SmtException, so a failed check
			// never reports false silently.
			SmtLogger.getLogger(_logger_name, _instanceID).log(Level.SEVERE,"5080049", null ,new Object[]{"Structure changes", _instanceID},e);
			throw new SmtException("Exception occured while trying to "+
					"check if new Structure changes data is available, for instance:  "+_instanceID+"." +
					" Message is: "+e.getMessage());
		}
		pwr = null;
		binds = null;
		qb = null;
		Clocker.getInstance().setEndTime("collect", "physical collect", this.getClass().toString(), "isNewDataAvailable");

		return retVal;
	}


	public void setToDate(String toDate){
		_toDate = toDate;
	}

	public void setFromDate(String fromDate){
		_fromDate = fromDate;
	}

	public void setInstanceID(String instanceID){
		_instanceID = instanceID;
	}

	/**
	 * Needed before isNewDataAvailable or collect, since both bind this value first.
	 */
	public void setDatabaseID(String databaseID){
		_databaseID = databaseID;
	}


}
