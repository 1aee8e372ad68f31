package com.sydalia.smartune.collection;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.PwErrorException;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class retrieves instance specific data. (Formally known as system stats) 
 * These are data structures that are relevant to the instance, and not to other 
 * common data structures of the database. 
 */
public class InstanceDataCollector extends CollectorImpl {
	
// constants:
	
	/** Name of the collector */
	private static final String _name = "InstanceData";
	/** Name of PW job which collects the data */
	private static final String _PWJobName = "'none'";
	
	
// instance variables:	

	/** Start date/time which defines the period of input */
	private String _fromDate;
	/** End date/time which defines the period of input */
	private String _toDate;
	/** Instance ID */
	private String _instanceID;
	/** Database ID */
	private String _databaseID;
	
	/** String containing the logger name */	
	private static String _logger_name = "com.sydalia.smartune.collection";

	/** Stores the state */
	private Hashtable _state;
	
	/** 
	 * Gets name of collected data 
	 * @return Name of collected data
	 */
    public String getName() {
        return _name;
    }	
	
	/**
	 * Constructor which gets from date, to date and instance id.
	 * @param fromDate Starting date/time defining the period of input events 
	 * @param toDate End date/time defining the period of input
	 * @param instanceID
	 */
	public InstanceDataCollector(String fromDate, String toDate, String instanceID) {
		_state = new Hashtable();
		SmtLogger.getLogger(_logger_name, instanceID).log(Level.FINEST, "-1", "Creating new InstanceDataCollector instance with parameters. Instance ID: %s, from date: %s, to date: %s", new Object[] {instanceID, fromDate, toDate});
		_fromDate = fromDate;
		_toDate = toDate;
		_instanceID = instanceID;
	}
	
	/**
	 * Empty constructor
	 */
	public InstanceDataCollector() {
		_state = new Hashtable();
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Creating new InstanceDataCollector instance without parameters", null);
	}
	
	
	/**
	 * Collects the data from PW and saves it into the state of this collector.
	 */
	 public void collect() throws SmtException {
		SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1", "Collecting system Event data for instance %s", new Object[] {_instanceID});
		// The steps run in this order and each one throws SmtException on failure, so one failure
		// skips all later steps. Rows already saved by earlier steps stay in _state.
		collectInstanceEvents();
		// This query and the redo log, init parameter and availability queries bind _databaseID or
		// _fromDate. Neither constructor sets _databaseID, so setDatabaseID must be called before
		// collect() when the queries need a database id.
		getControlFiles();
		getRedoLogGroups();
		getAvailability();
		getInitParametersCurrSettings();
		getInstanceInOracleSum();
		getParallelizmDiff();
	 }

	 
	 /**
	  * This returns the live table, not a copy, so later collect() calls keep adding to what a
	  * caller already holds. The outer key is OPERATION and the inner key is OBJECT_NAME, each
	  * mapping to a CollectedObject.
	  */
	 public Hashtable getCollectedData() {
		 return _state;
	 }
	 
	
	 /**
		 * This method collects system events data from PW
		 * and sets the data object per instance ID.
		 * If some error occurs during collection, no data will be set and exception is thrown.
		 */	
		private void collectInstanceEvents() throws SmtException {
			// The start mark is only closed at the end of the method. When the catch below
			// rethrows, setEndTime is never reached for this label.
			Clocker.getInstance().setStartTime("collect", "physical collect", this.getClass().toString(), "collectSysStats");
			
			// Create list of bind variables:
			List binds = new ArrayList();
			// Bind positions 1 to 3 must match the placeholders of the predefined query, in order:
			// instance, then the period start, then the period end.
			binds.add(new BindVariable(1,_instanceID,"String"));
			binds.add(new BindVariable(2,_fromDate,"timestamp"));
			binds.add(new BindVariable(3,_toDate,"timestamp"));
			
			QueriesBuilder qb = new QueriesBuilder("pw", true, false,false);		
			String filename = new String("psor_smt_collection_predefined_queries.xml");
			String queryName = new String("instance_events");
				
			// Use PreDefined:		
			qb.addPreDefinedRequest("271", "instance_events", filename, null, null,  binds);
			// run the request:
			try { 
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to get system events data. Parameters are instance ID: %s, from date: %s, to date: %s", new Object[] {queryName, filename, _instanceID, _fromDate,  _toDate});
				Document doc = qb.runRequestInFocal();
				// This call is inside the try, so a failure in saveState is logged and wrapped a
				// second time here.
				saveState(doc, "instance_events");
				doc = null;

			}
			catch (Exception e) {
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"System Events", _instanceID}, e);
				// Throw exception:
				throw new com.sydalia.smartune.util.SmtException("Exception occured while trying to collect System Events for instance: " + _instanceID + ". Message is: " + e.getMessage());
			}
			binds = null;
			qb = null;
			Clocker.getInstance().setEndTime("collect", "physical collect", this.getClass().toString(), "collectSysStats");	
	 }
		
		
	 /**
		 * This method collects the number of redo log groups
		 * and sets the data object per instance ID.
		 * If some error occurs during collection, no data will be set and exception is thrown.
		 */	
		private void getRedoLogGroups() throws SmtException {
			Clocker.getInstance().setStartTime("collect", "physical collect", this.getClass().toString(), "getRedoLogGroups");
			
			// Create list of bind variables:
			List binds = new ArrayList();
			// This binds a single database-scoped parameter, so the rows returned do not depend on
			// the date period.
			binds.add(new BindVariable(1,_databaseID,"String"));
			
			QueriesBuilder qb = new QueriesBuilder("pw", true, false,false);		
			String filename = new String("psor_smt_collection_predefined_queries.xml");
				
			// Use PreDefined:		
			qb.addPreDefinedRequest("233", "structure_redo_log_groups", filename, null, null,  binds);
			// run the request:
			try { 
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: structure_redo_log_groups, Filename: %s to get the number of redo log groups for the instance: %s. Parameters are database id: %s", new Object[] {filename, _instanceID, _databaseID});
				Document doc = qb.runRequestInFocal();
				saveState(doc, "structure_redo_log_groups");
				doc = null;

			}
			catch (Exception e) {
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"redo log groups", _instanceID}, e);
				// Throw exception:
				throw new com.sydalia.smartune.util.SmtException("Exception occured while trying to collect redo log groups data for instance: " + _instanceID + ". Message is: " + e.getMessage());
			}
			binds = null;
			qb = null;
			Clocker.getInstance().setEndTime("collect", "physical collect", this.getClass().toString(), "getRedoLogGroups");
	 }
	 
	 
	 /**
		 * This method collects the number of control files
		 * and sets the data object per instance ID.
		 * If some error occurs during collection, no data will be set and exception is thrown.
		 */	
		private void getControlFiles() throws SmtException {
			Clocker.getInstance().setStartTime("collect", "physical collect", this.getClass().toString(), "getControlFiles");
						 
			// Create list of bind variables:
			List binds = new ArrayList();
			binds.add(new BindVariable(1,_databaseID,"String"));
			
			QueriesBuilder qb = new QueriesBuilder("pw", true, false,false);		
			String filename = new String("psor_smt_collection_predefined_queries.xml");
				
			// Use PreDefined:		
			qb.addPreDefinedRequest("234", "structure_control_files", filename, null, null,  binds);
			// run the request:
			try { 
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: structure_control_files, Filename: %s to get the number of control files for the instance: %s. Parameters are database id: %s", new Object[] {filename, _instanceID, _databaseID});
				Document doc = qb.runRequestInFocal();
				saveState(doc, "structure_control_files");
				doc = null;

			}
			catch (Exception e) {
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"control files", _instanceID}, e);
				// Throw exception:
				throw new com.sydalia.smartune.util.SmtException("Exception occured while trying to collect control files data for instance: " + _instanceID + ". Message is: " + e.getMessage());
			}
			binds = null;
			qb = null;
			Clocker.getInstance().setEndTime("collect", "physical collect", this.getClass().toString(), "getControlFiles");
			
			
	 }
	 
		
		 /**
		 * This method collects the availability of the instance in the four hours before the from date
		 * and sets the data object per instance ID.
		 * If some error occurs during collection, no data will be set and exception is thrown.
		 */	
		private void getAvailability() throws SmtException {
			Clocker.getInstance().setStartTime("collect", "physical collect", this.getClass().toString(), "getAvailability");
			// Timestamp.valueOf accepts only "yyyy-mm-dd hh:mm:ss[.f...]". Any other format throws
			// IllegalArgumentException here. That happens before the try, so it escapes as an
			// unchecked exception and not as SmtException.
			Timestamp fromTime = Timestamp.valueOf(_fromDate);
			// 4*1000*60*60 = 14,400,000 ms, which fits in an int before it is widened to long. For
			// example, a from time of 10:00:00 gives 06:00:00 on the same day, and the day rolls
			// back when the from time is before 04:00.
			Timestamp last4Hours = new Timestamp(fromTime.getTime()-4*1000*60*60);
			 
			// Create list of bind variables:
			List binds = new ArrayList();
			binds.add(new BindVariable(1,_instanceID,"String"));
			// Timestamp.toString always adds a fractional part, so the window start is sent as
			// "hh:mm:ss.0". The end is _fromDate exactly as it was given.
			binds.add(new BindVariable(2,last4Hours.toString(),"Timestamp"));
			binds.add(new BindVariable(3,_fromDate,"Timestamp"));
			
			QueriesBuilder qb = new QueriesBuilder("pw", true, false,false);		
			String filename = new String("psor_smt_collection_predefined_queries.xml");
				
			// Use PreDefined:		
			qb.addPreDefinedRequest("234", "structure_availability", filename, null, null,  binds);
			// run the request:
			try { 
				// instance id appears twice on purpose: once to name the instance in the message
				// and once as the bound parameter.
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: structure_availability, Filename: %s to get the availability for the instance: %s. Parameters are instance id: %s, start timestamp %s, end timestamp %s", new Object[] {filename, _instanceID, _instanceID, last4Hours, _fromDate});
				Document doc = qb.runRequestInFocal();
				saveState(doc, "structure_availability");
				doc = null;

			}
			catch (Exception e) {
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"availability", _instanceID}, e);
				// Throw exception:
				throw new com.sydalia.smartune.util.SmtException("Exception occured while trying to collect availability data for instance: " + _instanceID + ". Message is: " + e.getMessage());
			}
			binds = null;
			qb = null;
			Clocker.getInstance().setEndTime("collect", "physical collect", this.getClass().toString(), "getAvailability");
		}	
		
		


	 
	 /**
		 * This method collects current value of init param
		 * and sets the data object per instance ID.
		 * If some error occurs during collection, no data will be set and exception is thrown.
		 */	
		private void getInitParametersCurrSettings() throws SmtException {
			Clocker.getInstance().setStartTime("collect", "physical collect", this.getClass().toString(), "getInitParametersCurrSettings");
						 
			// Create list of bind variables:
			List binds = new ArrayList();
			binds.add(new BindVariable(1,_databaseID,"String"));
			
			QueriesBuilder qb = new QueriesBuilder("pw", true, false,false);		
			String filename = new String("psor_smt_collection_predefined_queries.xml");
				
			// Use PreDefined:		
			qb.addPreDefinedRequest("232", "initparams_current", filename, null, null,  binds);
			// run the request:
			try { 
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: structure_initparams_current, Filename: %s to get the init parameters current value for the instance: %s. Parameters are database id: %s", new Object[] {filename, _instanceID, _databaseID});
				Document doc = qb.runRequestInFocal();
				saveState(doc, "initparams_current");
				doc = null;

			}
			catch (Exception e) {
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"init parameters current value", _instanceID}, e);
				// Throw exception:
				throw new com.sydalia.smartune.util.SmtException("Exception occured while trying to collect init parameters current value data for instance: " + _instanceID + ". Message is: " + e.getMessage() + " maybe collected data has bad character in it");
			}
			binds = null;
			qb = null;
			Clocker.getInstance().setEndTime("collect", "physical collect", this.getClass().toString(), "getInitParametersCurrSettings");
	 }
	 
	 
	 
	 
	 /**
		 * This method collects the in-Oracle summary of the instance from PW
		 * and sets the data object per instance ID.
		 * If some error occurs during collection, no data will be set and exception is thrown.
		 */	
		private void getInstanceInOracleSum() throws SmtException {
			Clocker.getInstance().setStartTime("collect", "physical collect", this.getClass().toString(), "getInstanceInOracleSum");
			
			// Create list of bind variables:
			List binds = new ArrayList();
			binds.add(new BindVariable(1,_instanceID,"String"));
			binds.add(new BindVariable(2,_fromDate,"timestamp"));
			binds.add(new BindVariable(3,_toDate,"timestamp"));
			
			QueriesBuilder qb = new QueriesBuilder("pw", true, false,false);		
			String filename = new String("psor_smt_collection_predefined_queries.xml");
			String queryName = new String("in_oracle_for_instance_timestamp");
				
			// Use PreDefined:		
			qb.addPreDefinedRequest("271", queryName, filename, null, null,  binds);
			// run the request:
			try { 
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to get system events data. Parameters are instance ID: %s, from date: %s, to date: %s", new Object[] {queryName, filename, _instanceID, _fromDate,  _toDate});
				Document doc = qb.runRequestInFocal();
				// The state is grouped by the OPERATION value of each row, not by queryName.
				// queryName only labels errors.
				saveState(doc, queryName);
				doc = null;

			}
			catch (Exception e) {
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {queryName, _instanceID}, e);
				// Throw exception:
				throw new com.sydalia.smartune.util.SmtException("Exception occured while trying to collect System Events for instance: " + _instanceID + ". Message is: " + e.getMessage());
			}
			binds = null;
			qb = null;
			Clocker.getInstance().setEndTime("collect", "physical collect", this.getClass().toString(), "getInstanceInOracleSum");	
	 }
	 
	 
	 /**
	     * This method performs the collection - parallelizm diff
		 * and sets the data object per instance ID.
		 * If some error occurs during collection, no data will be set and exception is thrown.
		 */	
		private void getParallelizmDiff() throws SmtException {
			Clocker.getInstance().setStartTime("collect", "physical collect", this.getClass().toString(), "getParallelizmDiff");
			
			// Create list of bind variables:
			List binds = new ArrayList();
			binds.add(new BindVariable(1,_instanceID,"String"));
			binds.add(new BindVariable(2,_fromDate,"timestamp"));
			binds.add(new BindVariable(3,_toDate,"timestamp"));
			
			QueriesBuilder qb = new QueriesBuilder("pw", true, false,false);		
			String filename = new String("psor_smt_collection_predefined_queries.xml");
			String queryName = new String("parallelizm_diff");
				
			// Use PreDefined:		
			qb.addPreDefinedRequest("271", queryName, filename, null, null,  binds);
			// run the request:
			try { 
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to get system events data. Parameters are instance ID: %s, from date: %s, to date: %s", new Object[] {queryName, filename, _instanceID, _fromDate,  _toDate});
				Document doc = qb.runRequestInFocal();
				saveState(doc, queryName);
				doc = null;

			}
			catch (Exception e) {
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {queryName, _instanceID}, e);
				// Throw exception:
				throw new com.sydalia.smartune.util.SmtException("Exception occured while trying to collect System Events for instance: " + _instanceID + ". Message is: " + e.getMessage());
			}
			binds = null;
			qb = null;
			Clocker.getInstance().setEndTime("collect", "physical collect", this.getClass().toString(), "getParallelizmDiff");	
	 }
	
		
	 
	 
	 
	/**
	 * Sets the retrieved document in the _state member 
	 * @param d data retrieved from PW
	 * @param queryName - name of query: used for error message.
	 */
	private void saveState(Document d, String queryName) throws SmtException {
		Clocker.getInstance().setStartTime("collect", "logical collect", this.getClass().toString(), "saveState");
		PwRowset pwr;
		try {		
			// The PW error flags are checked before any row is read, so a response with an error
			// saves nothing.
			pwr = new PwRowset(d.getRootElement());
			
			if ((pwr.hasRowsetsError()) || (pwr.hasRowsetError())) {
				// The PwErrorException thrown below is caught by this method's own catch. It is
				// logged again with the other message id and rethrown as SmtException, so one PW
				// error produces two SEVERE entries.
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080042", null, new Object[] {"structure", _instanceID});				
				// Throw exception:
				throw new PwErrorException("Error returned from PW, for query: " + queryName + ". XML is: " + pwr.toString());	
			}
			// Go over the rows and save the objects:
			Iterator i = pwr.getRowIterator();
			while (i.hasNext()) {
				// Create new CollectedObject 
				// get the element and set it to the new object:
				Element row = (Element)i.next();
				CollectedObject sc = new CollectedObject();
				sc.setObjectXML(row);
				// The key is the OPERATION field. Rows with the same OPERATION share one inner
				// table in _state.
				sc.setCollectedObjectKey(sc.getFieldValue("OPERATION")); // the operation is used as the collected object key
				// If an exception interrupts the loop, rows added before it stay in _state. The
				// rest of this result is dropped.
				addStateObject(sc);				
			}	
		}
		catch (Exception e) {
			SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080044", null, new Object[] {"structure", _instanceID}, e);
			throw new com.sydalia.smartune.util.SmtException("Exception occured while trying to save structure data for instance: " + _instanceID + ". Message is: " + e.getMessage());
		}
		pwr = null;
		Clocker.getInstance().setEndTime("collect", "logical collect", this.getClass().toString(), "saveState");
	}
	
	
	
	/**
	 * Adds a CollectedObject to the state.
	 * The state is a hashtable indexed by operation.
	 * Each operation has another hashtable, which is indexed by object name.
	 * @param sc The CollectedObject.
	 */
	 private void addStateObject(CollectedObject sc) {
		SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINEST, "-1", "Saving %s data - %s. ", new Object[] {sc.getFieldValue("OPERATION"), sc.getFieldValue("OBJECT_NAME")});
		Hashtable op;
		// Hashtable rejects null keys and values. A row that gives null for OPERATION or
		// OBJECT_NAME makes put throw NullPointerException, which saveState wraps as SmtException.
		if (_state.containsKey(sc.getFieldValue("OPERATION"))) {
			op = (Hashtable)_state.get(sc.getFieldValue("OPERATION"));
		}
		else {
			op = new Hashtable();
		}
		// A later row with the same OPERATION and OBJECT_NAME replaces the earlier one, so
		// duplicates keep only the last row.
		op.put(sc.getFieldValue("OBJECT_NAME"), sc);			
		// Putting the inner table back is harmless for an existing operation. For a new operation
		// it is what registers the new table.
		_state.put(sc.getFieldValue("OPERATION"), op);						
		return;
	}
	
	 
	 
	
	
	 /**
	 * Gets PW job name which is relevant for this data.
	 * @return PW job name which is relevant for this data.
	 */
	 public String getPWJobName() {
		 // The quote characters are part of the value.
		 return _PWJobName;
	 }
	
	 /**
	 * Checks whether new data is available.
	 * @return true/false
	 */
	 public boolean isNewDataAvailable() throws SmtException {
		 // System events has no job that it depends on, 
		 // So no check whereas data is available - it is automatically true
		 SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Checking if new System Events data is available: " +
				 		"Events have no job so always true", null);
		 // This always returns true and queries nothing, so collect() runs on every cycle.
		 return true;
	 }
	
	 
	/**
	* Sets the To Date
	* 
	* @param set To Date
	*/						
	public void setToDate(String toDate) {
		_toDate = toDate;
	}
	
	/**
	* Sets the From Date
	* 
	* @param set From Date
	*/						
	 public void setFromDate(String fromDate) {
		_fromDate = fromDate;
	}
	 
	 /**
	* Sets the instanceID. 
	* 
	* @param set instanceID 
	*/						
	public void setInstanceID(String instanceID) {
		_instanceID = instanceID;
	}
	 
	 /**
	* Sets the databaseID. 
	* 
	* @param set databaseID 
	*/						
	public void setDatabaseID(String databaseID) {
		_databaseID = databaseID;
	}
}
