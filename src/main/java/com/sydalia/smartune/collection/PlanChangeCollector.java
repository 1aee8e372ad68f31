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
 * This class retrieves plan information.
 */
public class PlanChangeCollector extends CollectorImpl {
	
// constants:
	
	/** Name of the collector */
	private static final String _name = "PlanChange";
	/** Name of PW job which collects the data */
	private static final String _PWJobName = "'EXPLN'";
	
	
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
	 * Gets name of collected data */
    public String getName() {
        return _name;
    }	
	
	/**
	 * Constructor which gets from date, to date and instance id.
	 * @param fromDate Starting date/time defining the period of input events 
	 * @param toDate End date/time defining the period of input
	 * @param instanceID
	 */
	public PlanChangeCollector(String fromDate, String toDate, String instanceID) {
		_state = new Hashtable();
		SmtLogger.getLogger(_logger_name, instanceID).log(Level.FINEST, "-1", "Creating new PlanChangeCollector instance with parameters. Instance ID: %s, from date: %s, to date: %s", new Object[] {instanceID, fromDate, toDate});
		_fromDate = fromDate;
		_toDate = toDate;
		_instanceID = instanceID;
	}
	
	/**
	 * Empty constructor
	 */
	public PlanChangeCollector() {
		_state = new Hashtable();
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1", "Creating new PlanChangeCollector instance without parameters", null);
	}
	
	
	/**
	 * Collects the data from PW and saves it into the state of this collector.
	 */
	 public void collect() throws SmtException {
		 SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1", "Collecting Plan Changes data for instance %s", new Object[] {_instanceID});
		 // This is the only query. Its failure leaves _state with whatever earlier collect() calls
		 // stored.
		 getPlanWithSort();
	 }

	 
	 public Hashtable getCollectedData() {
		 return _state;
	 }
	 
	
	 /**
		 * This method collects statements with sort in their plan from PW
		 * and sets the data object per instance ID.
		 * If some error occurs during collection, no data will be set and exception is thrown.
		 */	
		private void getPlanWithSort()  throws SmtException {
			Clocker.getInstance().setStartTime("collect", "physical collect", this.getClass().toString(), "getPlanWithSort");
			 
			// Create list of bind variables:
			List binds = new ArrayList();
			// Bind positions must follow the predefined query's placeholders: instance, period
			// start, period end.
			binds.add(new BindVariable(1,_instanceID,"integer"));
			binds.add(new BindVariable(2,_fromDate,"timestamp"));
			binds.add(new BindVariable(3,_toDate,"timestamp"));
			
			QueriesBuilder qb = new QueriesBuilder("pw", true, false,false);		
			String filename = new String("psor_smt_collection_predefined_queries.xml");
			String queryName = new String("plan_with_sort");	
			// Use PreDefined:		
			qb.addPreDefinedRequest("263", "plan_with_sort", filename, null, null,  binds);
			// run the request:
			try { 
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to get statements with sort in plan data. Parameters are instance ID: %s, from date: %s, to date: %s", new Object[] {queryName, filename, _instanceID, _fromDate, _toDate});
				Document doc = qb.runRequestInFocal();
				// "plan with sort" only labels log and error messages. The rows are grouped by
				// their own OPERATION field.
				saveState(doc, "plan with sort", queryName);
				doc = null;

			}
			catch (Exception e) {
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"statements with sort in plan", _instanceID}, e);
				// Throw exception:
				throw new com.sydalia.smartune.util.SmtException("Exception occured while trying to collect statements with sort in plan for instance: " + _instanceID + ". Message is: " + e.getMessage());
			}
			binds = null;
			qb = null;
			Clocker.getInstance().setEndTime("collect", "physical collect", this.getClass().toString(), "getPlanWithSort");		
		}

	 
	/**
	 * Sets the retrieved document in the _state member 
	 * @param d data retrieved from PW
	 * @param dataType - type of data that are saved to collector: used for error message. 
	 * @param queryName - name of query: used for error message.
	 */
	private void saveState(Document d, String dataType, String queryName) throws SmtException {
		Clocker.getInstance().setStartTime("collect", "logical collect", this.getClass().toString(), "saveState");
		PwRowset pwr;
		try {	
			pwr = new PwRowset(d.getRootElement());			
			// This is checked before any row is read, so an error response stores no rows.
			if ((pwr.hasRowsetsError()) || (pwr.hasRowsetError())) {
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080042", null, new Object[] {dataType, _instanceID});				
				// Throw exception:
				throw new PwErrorException("Error returned from PW, for query: " + queryName + ". XML is: " + pwr.toString());	
			}
			// Go over the rows and save the objects:
			Iterator i = pwr.getRowIterator();
			while (i.hasNext()) {
				// Create new CollectedObject 
				// get the element and set it to the new object:
				Element row = (Element)i.next();
				CollectedObject pc = new CollectedObject();
				pc.setObjectXML(row);
				// Rows are grouped by OPERATION. Inside a group they are keyed by STATEMENT_SHV,
				// so a repeated hash value keeps only the last row.
				pc.setCollectedObjectKey(pc.getFieldValue("OPERATION")); // the operation is used as the collected object key
				addStateObject(pc);		
			}	
		}
		catch (Exception e) {
			SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080044", null, new Object[] {dataType, _instanceID}, e);
			// This also wraps the PwErrorException thrown above, so one PW error is logged under
			// both message ids.
			throw new com.sydalia.smartune.util.SmtException("Exception occured while trying to Save " + dataType + " for instance: " + _instanceID + ". Message is: " + e.getMessage());
		}
		pwr = null;
		Clocker.getInstance().setEndTime("collect", "logical collect", this.getClass().toString(), "saveState");
	}
	
	
	
	/**
	 * Adds a CollectedObject to the state.
	 * The state is a hashtable indexed by operation.
	 * Each operation has another hashtable, which is indexed by statement hash value.
	 * @param pc The collected object.
	 */
	 private void addStateObject(CollectedObject pc) {
		SmtLogger.getLogger(_logger_name, _instanceID).log(Level.FINEST, "-1", "Saving %s data - statement hash value: %s. ", new Object[] {pc.getFieldValue("OPERATION"), pc.getFieldValue("STATEMENT_SHV")});
		Hashtable op;
		// Hashtable throws NullPointerException for a null key or value. A row without OPERATION
		// or STATEMENT_SHV ends in the wrapped SmtException from saveState.
		if (_state.containsKey(pc.getFieldValue("OPERATION"))) {
			op = (Hashtable)_state.get(pc.getFieldValue("OPERATION"));
		}
		else {
			op = new Hashtable();
		}
		op.put(pc.getFieldValue("STATEMENT_SHV"), pc);			
		_state.put(pc.getFieldValue("OPERATION"), op);						
		return;
	}
	
	 
	
	 /**
	 * Gets PW job name which is relevant for this data.
	 * @return PW job name which is relevant for this data.
	 */
	 public String getPWJobName() {
		 return _PWJobName;
	 }
	
	 /**
		 * This method checks if new data is available in new explain tables. 
		 * @return true if new data is available from PW and false otherwise
		 */	
		public boolean isNewDataAvailable() throws SmtException {
			Clocker.getInstance().setStartTime("collect", "physical collect", this.getClass().toString(), "isNewDataAvailable");
			boolean retVal;
			// Create list of bind variables:
			List binds = new ArrayList();
			binds.add(new BindVariable(1,_instanceID,"String"));
			// Only the period start is bound. The check asks whether data newer than _fromDate
			// exists, whatever _toDate is.
			binds.add(new BindVariable(2,_fromDate,"timestamp"));
			
			QueriesBuilder qb = new QueriesBuilder("pw", true, false,false);		
			String filename = new String("psor_smt_collection_predefined_queries.xml");
			String queryName = new String("plan_data_available");
			// Use PreDefined:		
			qb.addPreDefinedRequest("262", "plan_data_available", filename, null, null,  binds);
			// run the request:
			Document doc;
			PwRowset pwr;
			try { 
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: plan_data_available, Filename: %s to get indication whether new plan data exists (from Explain job). Parameters are instance ID: %s, from date: %s", new Object[] {filename, _instanceID, _fromDate});
				doc = qb.runRequestInFocal();			
				pwr = new PwRowset(doc.getRootElement());			
				if ((pwr.hasRowsetsError()) || (pwr.hasRowsetError())) {
					SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080048", null, new Object[] {"Explain", _instanceID, pwr.toString()});				
					// Throw exception:
					throw new PwErrorException("Error returned from PW, for query: " + queryName + ". XML is: " + pwr.toString());	
				}	
				else {
					// Error check was OK. Returning check result:
					Element row = pwr.getRow();
					if (row == null) {
						retVal = false;
					}
					else {
						// getChildText returns null only when the NEW_DATA child is missing. A
						// present but empty element still counts as new data.
						String newData = row.getChildText("NEW_DATA");
						if (newData == null) {
							retVal = false;
						}
						else {
							retVal = true;
						}
					}
				}
			}
			catch (Exception e) {
				SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080049", null, new Object[] {"Explain", _instanceID}, e);
	    		// Throw exception:
	    		throw new com.sydalia.smartune.util.SmtException("Exception occured while trying to check if new Explain data is available, for instance:  " + _instanceID + ". Message is: " + e.getMessage());
	    	}
	    	// These lines run only on success. Every error path throws, so retVal is always
	    	// assigned before it is returned.
	    	doc = null;
	    	pwr = null;
			binds = null;
			qb = null;
			Clocker.getInstance().setEndTime("collect", "physical collect", this.getClass().toString(), "isNewDataAvailable");	 
			return(retVal);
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
