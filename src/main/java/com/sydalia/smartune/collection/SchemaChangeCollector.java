/*
 * Collects schema-change data for one instance and exposes it as a two-level table keyed first by
 * operation and then by object name. collect first runs three predefined delete requests for the
 * instance. It then runs gather requests that bind the dates and, for some, a problem threshold,
 * and finally nine read requests that bind only the instance ID and feed their rows into
 * saveState. Every request goes through a fresh QueriesBuilder against the same predefined-query
 * XML file, and each reply is checked for row-set errors before use. The instance, database and
 * date fields are shared by all methods and must be set, by constructor or setters, before collect
 * or isNewDataAvailable runs.
 */
package com.sydalia.smartune.collection;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmarTuneMain;
import com.sydalia.smartune.engine.Problem;
import com.sydalia.smartune.knowledgebase.RegistryManager;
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
 * Holds one run's parameters and its results. No method takes the instance or dates as arguments;
 * each reads the fields, so one object serves a single instance and window at a time.
 */
public class SchemaChangeCollector extends CollectorImpl {
	
	/**
	 * Returned unchanged by getName as this collector's identifier.
	 */
	private static final String _name = "SchemaChange";
	/**
	 * Three single-quoted names joined by commas into one string. getPWJobName returns it exactly
	 * as written, with the quotes and commas as part of the value.
	 */
	private static final String _PWJobName = "'SCHMA','OR_SCHMA','SCHEMA_TRACK'";
	/**
	 * Start of the collection window. It is bound as a "timestamp" in the gather requests and in
	 * isNewDataAvailable, and is passed through as a string without any parsing or format check
	 * here.
	 */
	private String _fromDate;
	/**
	 * End of the window. It is bound by the gather requests that take a range; gatherObjectGrew
	 * and gatherIndexClusteringFactorWorsed bind only the start date.
	 */
	private String _toDate;
	/**
	 * Bound as "Integer" in every delete, gather and read request and also used to pick the
	 * logger. It must therefore be set before any request runs.
	 */
	private String _instanceID;
	/**
	 * Only setDatabaseID assigns this; neither constructor does. isNewDataAvailable therefore
	 * binds null unless the setter was called first.
	 */
	private String _databaseID;
	/**
	 * Logger category shared by every log call in the class; getLogger pairs it with the current
	 * instance ID.
	 */
	private static String _logger_name = "com.sydalia.smartune.collection";
	
	/**
	 * Results of the read requests: operation value mapped to an inner Hashtable of OBJECT_NAME to
	 * CollectedObject. Nothing in this class clears it, so a second collect on the same object
	 * merges into the earlier contents and replaces entries whose operation and object name match.
	 */
	private Hashtable _state = new Hashtable();
	
	public String getName() {
		return _name;
	}
	
	/**
	 * Sets the window and the instance but leaves _databaseID null until setDatabaseID is called.
	 */
	public SchemaChangeCollector(String fromDate, String toDate, String instanceID) {
		// The log runs before the assignments below, so it reports the parameters rather than the
		// fields.
		SmtLogger.getLogger( SchemaChangeCollector._logger_name,instanceID).log(Level.FINEST, "-1", "Creating new schemachangecollector instance with parameters. Instance ID: %s, from date: %s, to date: %s", new Object[] {instanceID, fromDate, toDate});
        _fromDate = fromDate;
		_toDate = toDate;
		_instanceID = instanceID;
	}
	
	
	/**
	 * Leaves every field null. The setters must supply instance, dates and, for
	 * isNewDataAvailable, the database ID before use. The main logger is used because no instance
	 * ID exists yet to pick a per-instance logger.
	 */
	public SchemaChangeCollector() {
		SmtLogger.getMainLogger( SchemaChangeCollector._logger_name).log(Level.FINEST, "-1", "Creating new SchemaChangeCollector instance without parameters" , null);
	}
	

		
    
	/**
	 * @see com.sydalia.smartune.collection.Collector#collect()
	 */
	public void collect() throws SmtException {
	    
		SmtLogger.getLogger( SchemaChangeCollector._logger_name,_instanceID).log(Level.FINE, "-1", "Collecting schema Changes data for instance %s" , new Object[] {_instanceID});
		// Clears the instance's previous working rows first, so the gather steps start from an
		// empty set for this instance. A failure here aborts the whole collect before anything is
		// gathered.
		deleteOldData();
		
		// The gather steps bind the dates and thresholds, while the read steps below bind only the
		// instance ID. Keep the delete, gather, read order.
		gatherDataForCollections();
		//get collection data
		getIndexDeleted();
		// Each read merges into _state by the OPERATION value of its rows. The first exception
		// stops every read after it, leaving _state with only what earlier reads stored.
		getIndexadded();
		getMvDeleted();
		getObjectMoved();
		getObjectGrew();
		getIndexClusteringFactorGotWorse();
		getTableIndexAltered();
		getObjectAltered();
		getTableMigration();
	}
	
	/**
	 * @see com.sydalia.smartune.collection.Collector#clean()
	 */
	public void clean() throws SmtException {
        
	    // Runs only the same three deletes that start collect. _state is not touched, so
	    // getCollectedData still returns the previous results after clean.
	    deleteOldData();
	    
	}
	
    /**
     * Runs the two statement gathers and then the change gathers. An error from either statement
     * gather always aborts, whereas each change gather tolerates a timeout and lets the next one
     * run.
     */
    private void gatherDataForCollections () throws SmtException {
        gatherTopStatements();
        gatherDeviatingStatements();
        gatherChanges();
        
    }

	
	/**
	 * Fixed order: changed objects, deviating statements, then top statements. The first failure
	 * throws and skips the remaining deletes.
	 */
	private void deleteOldData() throws SmtException {
	    
	    deleteChangedObjects();
	    deleteDeviatingStatements();
	    deleteTopStatements();		
	}
	
	

    /**
     * Sends predefined request "delete_changed_objects" with the instance ID as its only bind
     * value and treats any row-set error in the reply as failure. No rows are read from the reply.
     */
    private void deleteChangedObjects() throws SmtException {
        
	    List paraList = new ArrayList();
	    // Bind position 1 carries the instance ID string, typed "Integer" for the request.
	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 

	    // A new builder per request, so no bind list or registered request carries over from
	    // another method.
	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
	    String filename = new String("psor_smt_collection_predefined_queries.xml");
	    String queryName = new String("delete_changed_objects");
	    // This only registers the request on the builder; nothing is sent until runRequestInFocal
	    // is called inside the try.
	    qb.addPreDefinedRequest( "293",queryName, filename, null, null, paraList);
	    Document doc = null;
	    PwRowset pwr = null;

	    try {

	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query %s, Filename: %s to delete the changed objects for instance: %s. Parameters are instance id: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
	        // The reply is an XML Document; its root element is wrapped in PwRowset only for the
	        // error checks below.
	        doc = qb.runRequestInFocal();
			pwr = new PwRowset(doc.getRootElement());

			// Either error flag counts as failure. Unlike the change gathers, there is no timeout
			// exception here, so a timed-out delete also aborts.
			if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
                SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080042", null, new Object[] {"schema changes", _instanceID});
				// This SmtException is caught by the catch below, which logs again at SEVERE and
				// throws a new SmtException whose message embeds this one's text.
				throw new SmtException("PW returned error while trying to delete the changed objects");
			}
		} catch (Exception e) {
            // Every failure, including exceptions from sending the request, leaves as an
            // SmtException carrying only the message text. The original exception and its stack
            // reach only the log.
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080114", null, new Object[] {"delete the changed objects", _instanceID}, e);
			throw new SmtException("Exception occured while trying to delete the changed objects for instance: " 
			        + _instanceID  + ". Message is: " + e.getMessage());
		}
        
    }

    
    /**
     * Same pattern as deleteChangedObjects, using request "delete_deviating_statements" with the
     * instance ID as the sole bind value.
     */
    private void deleteDeviatingStatements() throws SmtException {
        
	    List paraList = new ArrayList();
	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 

	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
	    String filename = new String("psor_smt_collection_predefined_queries.xml");
	    String queryName = new String("delete_deviating_statements");
	    qb.addPreDefinedRequest( "294",queryName, filename, null, null, paraList);
	    Document doc = null;
	    PwRowset pwr = null;

	    try {

	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query %s, Filename: %s to delete the deviating statements for instance: %s. Parameters are instance id: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
	        doc = qb.runRequestInFocal();
			pwr = new PwRowset(doc.getRootElement());

			// Any error flag, timeout included, makes the delete fail and stops deleteOldData
			// before the top-statement delete.
			if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
                SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080042", null, new Object[] {"schema changes", _instanceID});
				throw new SmtException("PW returned error while trying to delete deviating statements");
			}
		} catch (Exception e) {
            // Logged under the same message key as the other deletes, with only the descriptive
            // phrase differing.
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080114", null, new Object[] {"delete the deviating statements", _instanceID}, e);
			throw new SmtException("Exception occured while trying to delete deviating statements for instance: " 
			        + _instanceID  + ". Message is: " + e.getMessage());
		}
        
    }

    
    /**
     * Third and last delete run by deleteOldData, using request "delete_top_statements" with the
     * instance ID alone.
     */
    private void deleteTopStatements() throws SmtException {

	    List paraList = new ArrayList();
	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 

	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
	    String filename = new String("psor_smt_collection_predefined_queries.xml");
	    String queryName = new String("delete_top_statements");
	    qb.addPreDefinedRequest( "295",queryName, filename, null, null, paraList);
	    Document doc = null;
	    PwRowset pwr = null;

	    try {

	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query %s, Filename: %s to delete the top statements for instance: %s. Parameters are instance id: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
	        doc = qb.runRequestInFocal();
			pwr = new PwRowset(doc.getRootElement());

			// Any error flag throws; the catch rewraps it, so clean and collect both stop here.
			if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
                SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080042", null, new Object[] {"schema changes", _instanceID});
				throw new SmtException("PW returned error while trying to delete top N statements");
			}
		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080114", null, new Object[] {"delete the top statements", _instanceID}, e);
			throw new SmtException("Exception occured while trying to delete top N statements for instance: " 
			        + _instanceID  + ". Message is: " + e.getMessage());
		}
        
    }

    
    /**
     * Sends "gather_top_statements" for the instance over the window. Positions 1 to 3 carry
     * instance ID, start and end, in that order.
     */
    private void gatherTopStatements() throws SmtException {

	    List paraList = new ArrayList();
	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 
	    // Dates go out as strings typed "timestamp"; their format is whatever the caller supplied.
	    paraList.add(new  BindVariable(2 , _fromDate ,"timestamp" )); 
	    paraList.add(new  BindVariable(3 , _toDate, "timestamp" ));

	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
	    String filename = new String("psor_smt_collection_predefined_queries.xml");
	    String queryName = new String("gather_top_statements");
	    qb.addPreDefinedRequest( "290",queryName, filename, null, null, paraList);
	    Document doc = null;
	    PwRowset pwr = null;

	    try {

	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to gather the top N statements ordered by sum in oracle time for instance: %s. Parameters are instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
	        doc = qb.runRequestInFocal();
			pwr = new PwRowset(doc.getRootElement());

			// A returned error is logged at WARNING here and, once the catch rewraps it, again at
			// SEVERE.
			if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
                SmtLogger.getLogger(_logger_name,_instanceID).log(Level.WARNING, "5080042", null, new Object[] {"top N statements ordered by sum in oracle time", _instanceID});
				throw new SmtException("PW returned error while trying to Gathers top N statements ordered by sum in oracle time");
			}
		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"top statements", _instanceID}, e);
			throw new SmtException("Exception occured while trying to collect top N statements by sum in oracle time for instance: " 
			        + _instanceID  + ". " + "Message is: " + e.getMessage());
		}
        
    }

    
    /**
     * Sends "gather_top_deviating_statements" with ten bind values. The deviation threshold comes
     * from RegistryManager rather than from the problem definitions used by the change gathers.
     */
    private void gatherDeviatingStatements() throws SmtException {

	    List paraList = new ArrayList();
	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 
	    // Positions 1 to 5 and 6 to 10 repeat the same pattern: instance, instance, start, end,
	    // threshold. The order must match the placeholders in the predefined query.
	    paraList.add(new  BindVariable(2 , _instanceID ,"Integer" ));
	    paraList.add(new  BindVariable(3 , _fromDate ,"timestamp" )); 
	    paraList.add(new  BindVariable(4 , _toDate, "timestamp" ));
	    // The threshold is read on every call and converted with String.valueOf. For example, an
	    // int of 30 becomes "30", which is then bound as "Integer" at positions 5 and 10.
	    String deviationFromBaselineThreshold = String.valueOf(RegistryManager.getInstance().getDeviationFromBaseline());
	    paraList.add(new  BindVariable(5 , deviationFromBaselineThreshold ,"Integer" )); 
	    paraList.add(new  BindVariable(6 , _instanceID ,"Integer" )); 
	    paraList.add(new  BindVariable(7 , _instanceID ,"Integer" ));
	    paraList.add(new  BindVariable(8 , _fromDate ,"timestamp" )); 
	    paraList.add(new  BindVariable(9 , _toDate, "timestamp" ));
	    paraList.add(new  BindVariable(10 , deviationFromBaselineThreshold ,"Integer" ));  

	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
	    String filename = new String("psor_smt_collection_predefined_queries.xml");
	    String queryName = new String("gather_top_deviating_statements");
	    qb.addPreDefinedRequest( "291",queryName, filename, null, null, paraList);
	    Document doc = null;
	    PwRowset pwr = null;

	    try {

	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to gather the top deviating statements for instance: %s. Parameters are instance id: %s, from date: %s, to date: %s, deviation from baseline threshold: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate, deviationFromBaselineThreshold});
	        doc = qb.runRequestInFocal();
			pwr = new PwRowset(doc.getRootElement());

			// No timeout exception here: any error makes collect fail before the change gathers
			// run.
			if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
                SmtLogger.getLogger(_logger_name,_instanceID).log(Level.WARNING, "5080042", null, new Object[] {"top deviating statements", _instanceID});
				throw new SmtException("PW returned error while trying to collect top deviating statements");
			}
		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"top deviating statements", _instanceID}, e);
			throw new SmtException("Exception occured while trying to collect top deviating statements for instance: " 
			        + _instanceID  + ". " + "Message is: " + e.getMessage());
		}
        
    }

    
    /**
     * Nine change gathers in a fixed order. A timeout in one is logged and the next still runs;
     * any other error throws and skips the rest.
     */
    private void gatherChanges() throws SmtException {
	    
    	gatherIndexDeleted();
    	
    	gatherIndexAdded();
    	
    	gatherMvDeleted();
    	
    	gatherObjectMoved();
    	
    	gatherObjectGrew();
    	
    	gatherIndexClusteringFactorWorsed();
    	
    	gatherTableIndexAltered();
    	
    	gatherObjectAltered();
    	
    	gatherTableMigration();
    	
    }

    
    /**
     * Sends "gather_index_dropped" with seven bind values: instance, start, end, instance, start,
     * end, instance.
     */
    private void gatherIndexDeleted() throws SmtException {
	    
    	List paraList = new ArrayList();
	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 
	    paraList.add(new  BindVariable(2 , _fromDate ,"timestamp" )); 
	    paraList.add(new  BindVariable(3 , _toDate, "timestamp" ));
	    paraList.add(new  BindVariable(4 , _instanceID ,"Integer" ));
	    paraList.add(new  BindVariable(5 , _fromDate ,"timestamp" )); 
	    paraList.add(new  BindVariable(6 , _toDate, "timestamp" ));
	    paraList.add(new  BindVariable(7 , _instanceID ,"Integer" ));
	     
	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
	    String filename = new String("psor_smt_collection_predefined_queries.xml");
	    String queryName = new String("gather_index_dropped");
	    qb.addPreDefinedRequest( "292",queryName, filename, null, null, paraList);
	    Document doc = null;
	    PwRowset pwr = null;

	    try {

	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to gather the changes that caused statements" + 
	        		"to deviate from the baseline for instance: %s. Parameters are instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
	        doc = qb.runRequestInFocal();
			pwr = new PwRowset(doc.getRootElement());

			if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
                // A timeout is logged at FINE and the method returns normally, so collect moves on
                // to the next gather. The caller is not told that this request produced nothing.
                if (pwr.timeoutOccurred()) {
                    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1", "PW. Query: %s, Filename: %s Timed out, continue collecting other problems" +
                            "Parameters were instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
                }
                else {
                    // Any error that is not a timeout throws. The catch rewraps it, which ends
                    // gatherChanges and the whole collect.
                    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.WARNING, "5080042", null, new Object[] {"changes that caused statements to deviate from the baseline", _instanceID});
                    throw new SmtException("PW returned error while trying to collect changes that caused statements to deviate from the baseline");
                }
			}
		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"objects changes", _instanceID}, e);
			throw new SmtException("Exception occured while trying to collect changes that caused statements to deviate from the baseline for instance: " 
			        + _instanceID  + ". " + "Message is: " + e.getMessage());
		}
	    
    }
    
    /**
     * Sends "gather_index_created" with instance, start, end and instance again at positions 1 to
     * 4.
     */
    private void gatherIndexAdded() throws SmtException {
    	List paraList = new ArrayList();
	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 
	    paraList.add(new  BindVariable(2 , _fromDate ,"timestamp" )); 
	    paraList.add(new  BindVariable(3 , _toDate, "timestamp" ));
	    paraList.add(new  BindVariable(4 , _instanceID ,"Integer" ));
	   
	     
	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
	    String filename = new String("psor_smt_collection_predefined_queries.xml");
	    String queryName = new String("gather_index_created");
	    qb.addPreDefinedRequest( "295",queryName, filename, null, null, paraList);
	    Document doc = null;
	    PwRowset pwr = null;

	    try {

	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to gather the changes that caused statements" + 
	        		"to deviate from the baseline for instance: %s. Parameters are instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
	        doc = qb.runRequestInFocal();
			pwr = new PwRowset(doc.getRootElement());

			if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
                // Same timeout rule as gatherIndexDeleted: log and continue on timeout, throw on
                // any other error.
                if (pwr.timeoutOccurred()) {
                    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1", "PW. Query: %s, Filename: %s Timed out, continue collecting other problems" +
                            "Parameters were instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
                }
                else {
                    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.WARNING, "5080042", null, new Object[] {"changes that caused statements to deviate from the baseline", _instanceID});
                    throw new SmtException("PW returned error while trying to collect changes that caused statements to deviate from the baseline");
                }
			}
		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"objects changes", _instanceID}, e);
			throw new SmtException("Exception occured while trying to collect changes that caused statements to deviate from the baseline for instance: " 
			        + _instanceID  + ". " + "Message is: " + e.getMessage());
		}
    	
    }
    
    
/**
 * Sends "gather_table_grew" with the instance twice and the start date, plus a threshold taken
 * from the "object-grew" problem definition. No end date is bound.
 */
private void gatherObjectGrew() throws SmtException {
    float threshold=0;
    Problem problem = null;
	    List paraList = new ArrayList();
	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 
	    paraList.add(new  BindVariable(2 , _instanceID ,"Integer" ));
	    paraList.add(new  BindVariable(3 , _fromDate ,"timestamp" ));
	    // The problem lookup and threshold read sit outside the try. A failure there propagates as
	    // is, neither logged by this method nor wrapped in SmtException.
	    problem = (Problem)SmarTuneMain.getPreciseInstance().getProblems().get("object-grew"); 
	    threshold = problem.getProblemDefinitionAndSettings().getThresholdValue();
	    // The float threshold is sent as text; for example, 25.0f becomes "25.0" and is bound as
	    // "float" at position 4.
	    paraList.add(new  BindVariable(4 , String.valueOf(threshold) ,"float" )); 
	    
	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
	    String filename = new String("psor_smt_collection_predefined_queries.xml");
	    String queryName = new String("gather_table_grew");
	    qb.addPreDefinedRequest( "296",queryName, filename, null, null, paraList);
	    Document doc = null;
	    PwRowset pwr = null;

	    try {

	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to gather the changes that caused statements" + 
	        		"to deviate from the baseline for instance: %s. Parameters are instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
	        doc = qb.runRequestInFocal();
			pwr = new PwRowset(doc.getRootElement());

			if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
                // A timeout is tolerated here as in the other change gathers, so a slow growth
                // query does not stop the later gathers.
                if (pwr.timeoutOccurred()) {
                    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1", "PW. Query: %s, Filename: %s Timed out, continue collecting other problems" +
                            "Parameters were instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
                }
                else {
                    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.WARNING, "5080042", null, new Object[] {"changes that caused statements to deviate from the baseline", _instanceID});
                    throw new SmtException("PW returned error while trying to collect changes that caused statements to deviate from the baseline");
                }
			}
		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"objects changes", _instanceID}, e);
			throw new SmtException("Exception occured while trying to collect changes that caused statements to deviate from the baseline for instance: " 
			        + _instanceID  + ". " + "Message is: " + e.getMessage());
		}
    }
    
    
    /**
     * Sends "gather_mv_deleted" with instance, start, end and instance at positions 1 to 4.
     */
    private void gatherMvDeleted() throws SmtException {
    	List paraList = new ArrayList();
 	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 
 	    paraList.add(new  BindVariable(2 , _fromDate ,"timestamp" )); 
 	    paraList.add(new  BindVariable(3 , _toDate, "timestamp" ));
 	    paraList.add(new  BindVariable(4 , _instanceID ,"Integer" ));
 	   
 	     
 	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
 	    String filename = new String("psor_smt_collection_predefined_queries.xml");
 	    String queryName = new String("gather_mv_deleted");
 	    qb.addPreDefinedRequest( "297",queryName, filename, null, null, paraList);
 	    Document doc = null;
 	    PwRowset pwr = null;

 	    try {

 	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to gather the changes that caused statements" + 
 	        		"to deviate from the baseline for instance: %s. Parameters are instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
 	        doc = qb.runRequestInFocal();
 			pwr = new PwRowset(doc.getRootElement());

 			if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
 	                // Timeout logged at FINE and skipped; any other error aborts collect via the
 	                // catch below.
 	                if (pwr.timeoutOccurred()) {
 	                    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1", "PW. Query: %s, Filename: %s Timed out, continue collecting other problems" +
 	                            "Parameters were instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
 	                }
             else {
                 SmtLogger.getLogger(_logger_name,_instanceID).log(Level.WARNING, "5080042", null, new Object[] {"changes that caused statements to deviate from the baseline", _instanceID});
                 throw new SmtException("PW returned error while trying to collect changes that caused statements to deviate from the baseline");
             }
 			}
 		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"objects changes", _instanceID}, e);
			throw new SmtException("Exception occured while trying to collect changes that caused statements to deviate from the baseline for instance: " 
			        + _instanceID  + ". " + "Message is: " + e.getMessage());
		}
    }

    
    /**
     * Sends "gather_object_moved" with the same four-value layout as gatherMvDeleted: instance,
     * start, end, instance.
     */
    private void gatherObjectMoved() throws SmtException {
	    
    	List paraList = new ArrayList();
  	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 
  	    paraList.add(new  BindVariable(2 , _fromDate ,"timestamp" )); 
  	    paraList.add(new  BindVariable(3 , _toDate, "timestamp" ));
  	    paraList.add(new  BindVariable(4 , _instanceID ,"Integer" ));
  	   
  	     
  	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
  	    String filename = new String("psor_smt_collection_predefined_queries.xml");
  	    String queryName = new String("gather_object_moved");
  	    qb.addPreDefinedRequest( "298",queryName, filename, null, null, paraList);
  	    Document doc = null;
  	    PwRowset pwr = null;

  	    try {

  	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to gather the changes that caused statements" + 
  	        		"to deviate from the baseline for instance: %s. Parameters are instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
  	        doc = qb.runRequestInFocal();
  			pwr = new PwRowset(doc.getRootElement());

  			if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
 	                // Timeout logged at FINE and skipped; any other error aborts collect via the
 	                // catch below.
 	                if (pwr.timeoutOccurred()) {
 	                    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1", "PW. Query: %s, Filename: %s Timed out, continue collecting other problems" +
 	                            "Parameters were instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
 	                }
             else {
                 SmtLogger.getLogger(_logger_name,_instanceID).log(Level.WARNING, "5080042", null, new Object[] {"changes that caused statements to deviate from the baseline", _instanceID});
                 throw new SmtException("PW returned error while trying to collect changes that caused statements to deviate from the baseline");
             }
 			}
 		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"objects changes", _instanceID}, e);
			throw new SmtException("Exception occured while trying to collect changes that caused statements to deviate from the baseline for instance: " 
			        + _instanceID  + ". " + "Message is: " + e.getMessage());
		}
  	    
    }

    
    /**
     * Binds the instance twice, the start date and a float threshold from the
     * "clustering-factor-got-worse" problem definition. No end date is bound.
     */
    private void gatherIndexClusteringFactorWorsed() throws SmtException {
	    float threshold=0;
        Problem problem = null;
	    List paraList = new ArrayList();
	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 
	    paraList.add(new  BindVariable(2 , _instanceID ,"Integer" ));
	    paraList.add(new  BindVariable(3 , _fromDate ,"timestamp" ));
	    // As in gatherObjectGrew, this lookup is outside the try, so its failures escape without
	    // the SmtException wrapping.
	    problem = (Problem)SmarTuneMain.getPreciseInstance().getProblems().get("clustering-factor-got-worse"); 
	    threshold = problem.getProblemDefinitionAndSettings().getThresholdValue();
	    // String.valueOf on the float gives text such as "1.5" for 1.5f, typed "float" at position
	    // 4.
	    paraList.add(new  BindVariable(4 , String.valueOf(threshold) ,"float" )); 	    	    

	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
	    String filename = new String("psor_smt_collection_predefined_queries.xml");
	    String queryName = new String("gather_clustering factor_got_worse");
	    qb.addPreDefinedRequest( "299",queryName, filename, null, null, paraList);
	    Document doc = null;
	    PwRowset pwr = null;

	    try {

	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to gather the changes that caused statements" + 
	        		"to deviate from the baseline for instance: %s. Parameters are instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
	        doc = qb.runRequestInFocal();
			pwr = new PwRowset(doc.getRootElement());

			if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
                // Timeout logged at FINE and skipped; any other error aborts collect via the catch
                // below.
                if (pwr.timeoutOccurred()) {
                    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1", "PW. Query: %s, Filename: %s Timed out, continue collecting other problems" +
                            "Parameters were instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
                }
                else {
                    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.WARNING, "5080042", null, new Object[] {"changes that caused statements to deviate from the baseline", _instanceID});
                    throw new SmtException("PW returned error while trying to collect changes that caused statements to deviate from the baseline");
                }
			}
		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"objects changes", _instanceID}, e);
			throw new SmtException("Exception occured while trying to collect changes that caused statements to deviate from the baseline for instance: " 
			        + _instanceID  + ". " + "Message is: " + e.getMessage());
		}

    }

    
    /**
     * Sends "gather_table_index_altered" with instance, start, end and instance at positions 1 to
     * 4.
     */
    private void gatherTableIndexAltered() throws SmtException {

    	List paraList = new ArrayList();
  	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 
  	    paraList.add(new  BindVariable(2 , _fromDate ,"timestamp" )); 
  	    paraList.add(new  BindVariable(3 , _toDate, "timestamp" ));
  	    paraList.add(new  BindVariable(4 , _instanceID ,"Integer" ));
  	   
  	     
  	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
  	    String filename = new String("psor_smt_collection_predefined_queries.xml");
  	    String queryName = new String("gather_table_index_altered");
  	    qb.addPreDefinedRequest( "300",queryName, filename, null, null, paraList);
  	    Document doc = null;
  	    PwRowset pwr = null;

  	    try {

  	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to gather the changes that caused statements" + 
  	        		"to deviate from the baseline for instance: %s. Parameters are instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
  	        doc = qb.runRequestInFocal();
  			pwr = new PwRowset(doc.getRootElement());

  			if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
 	                // Timeout logged at FINE and skipped; any other error aborts collect via the
 	                // catch below.
 	                if (pwr.timeoutOccurred()) {
 	                    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1", "PW. Query: %s, Filename: %s Timed out, continue collecting other problems" +
 	                            "Parameters were instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
 	                }
             else {
                 SmtLogger.getLogger(_logger_name,_instanceID).log(Level.WARNING, "5080042", null, new Object[] {"changes that caused statements to deviate from the baseline", _instanceID});
                 throw new SmtException("PW returned error while trying to collect changes that caused statements to deviate from the baseline");
             }
 			}
 		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"objects changes", _instanceID}, e);
			throw new SmtException("Exception occured while trying to collect changes that caused statements to deviate from the baseline for instance: " 
			        + _instanceID  + ". " + "Message is: " + e.getMessage());
		}

    }

    
    /**
     * Sends "gather_object_altered" with the same four-value layout as the other alteration
     * gather.
     */
    private void gatherObjectAltered() throws SmtException {

    	List paraList = new ArrayList();
  	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 
  	    paraList.add(new  BindVariable(2 , _fromDate ,"timestamp" )); 
  	    paraList.add(new  BindVariable(3 , _toDate, "timestamp" ));
  	    paraList.add(new  BindVariable(4 , _instanceID ,"Integer" ));
  	   
  	     
  	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
  	    String filename = new String("psor_smt_collection_predefined_queries.xml");
  	    String queryName = new String("gather_object_altered");
  	    qb.addPreDefinedRequest( "301",queryName, filename, null, null, paraList);
  	    Document doc = null;
  	    PwRowset pwr = null;

  	    try {

  	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to gather the changes that caused statements" + 
  	        		"to deviate from the baseline for instance: %s. Parameters are instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
  	        doc = qb.runRequestInFocal();
  			pwr = new PwRowset(doc.getRootElement());

  			if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
 	                // Timeout logged at FINE and skipped; any other error aborts collect via the
 	                // catch below.
 	                if (pwr.timeoutOccurred()) {
 	                    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1", "PW. Query: %s, Filename: %s Timed out, continue collecting other problems" +
 	                            "Parameters were instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
 	                }
             else {
                 SmtLogger.getLogger(_logger_name,_instanceID).log(Level.WARNING, "5080042", null, new Object[] {"changes that caused statements to deviate from the baseline", _instanceID});
                 throw new SmtException("PW returned error while trying to collect changes that caused statements to deviate from the baseline");
             }
 			}
 		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"objects changes", _instanceID}, e);
			throw new SmtException("Exception occured while trying to collect changes that caused statements to deviate from the baseline for instance: " 
			        + _instanceID  + ". " + "Message is: " + e.getMessage());
		}

    }

    
    /**
     * Last change gather. It binds the instance twice, then start and end twice, then a float
     * threshold from the "table-migration" problem definition at position 7.
     */
    private void gatherTableMigration() throws SmtException {
        float threshold=0;
        Problem problem = null;
        List paraList = new ArrayList();
        paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 
        paraList.add(new  BindVariable(2 , _instanceID ,"Integer" )); 
        paraList.add(new  BindVariable(3 , _fromDate ,"timestamp" )); 
        paraList.add(new  BindVariable(4 , _toDate ,"timestamp" )); 
        paraList.add(new  BindVariable(5 , _fromDate ,"timestamp" )); 
        paraList.add(new  BindVariable(6 , _toDate ,"timestamp" ));
        // The lookup is outside the try, so a failure here escapes without being logged or wrapped
        // by this method.
        problem = (Problem)SmarTuneMain.getPreciseInstance().getProblems().get("table-migration"); 
        threshold = problem.getProblemDefinitionAndSettings().getThresholdValue();
  	    paraList.add(new  BindVariable(7 , String.valueOf(threshold) ,"float" )); 

  	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
  	    String filename = new String("psor_smt_collection_predefined_queries.xml");
  	    String queryName = new String("gather_table_migration");
  	    qb.addPreDefinedRequest( "302",queryName, filename, null, null, paraList);
  	    Document doc = null;
  	    PwRowset pwr = null;

  	    try {

  	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to gather the changes that caused statements" + 
  	        		"to deviate from the baseline for instance: %s. Parameters are instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
  	        doc = qb.runRequestInFocal();
  			pwr = new PwRowset(doc.getRootElement());

  			if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
 	                // Timeout logged at FINE and skipped; since this is the last gather, collect
 	                // then proceeds straight to the reads.
 	                if (pwr.timeoutOccurred()) {
 	                    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1", "PW. Query: %s, Filename: %s Timed out, continue collecting other problems" +
 	                            "Parameters were instance id: %s, from date: %s, to date: %s", new Object[] {queryName, filename,_databaseID, _instanceID, _fromDate, _toDate});
 	                }
             else {
                 SmtLogger.getLogger(_logger_name,_instanceID).log(Level.WARNING, "5080042", null, new Object[] {"changes that caused statements to deviate from the baseline", _instanceID});
                 throw new SmtException("PW returned error while trying to collect changes that caused statements to deviate from the baseline");
             }
 			}
 		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"objects changes", _instanceID}, e);
			throw new SmtException("Exception occured while trying to collect changes that caused statements to deviate from the baseline for instance: " 
			        + _instanceID  + ". " + "Message is: " + e.getMessage());
		}    	    	
    }

    
	/**
	 * @see com.sydalia.smartune.collection.Collector#getCollectedData()
	 */
	public Hashtable getCollectedData() {		
		// Returns the live table, not a copy, so changes made by the caller show up in this
		// collector and later reads add to what the caller holds.
		return _state;
	}
	
	/**
	 * Times itself under "physical collect", sends "schema_index_deleted" with only the instance
	 * ID, and hands the reply to saveState, which checks errors and stores the rows.
	 */
	private void getIndexDeleted() throws SmtException {
	    // The matching end time is recorded at the bottom and only on success. The catch rethrows,
	    // so a failed read leaves this start time without an end.
	    Clocker.getInstance().setStartTime("collect", "physical collect", getClass().toString(), "getIndexDeleted");

        List paraList = new ArrayList();
	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 

	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
	    String filename = new String("psor_smt_collection_predefined_queries.xml");
	    String queryName = new String("schema_index_deleted");
	    qb.addPreDefinedRequest( "211","schema_index_deleted", filename, null, null, paraList);
	    Document doc = null;

	    try {

	            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to get list of deleted indexes for instance: %s. Parameters are instance id: %s", new Object[] {queryName, filename,_instanceID, _instanceID});
	            doc = qb.runRequestInFocal();
				// saveState throws SmtException on an error reply or bad row. That exception is
				// caught below and wrapped a second time, so the final message nests both texts.
				saveState(doc, queryName);
				// The rows now live in _state as CollectedObjects, so the reply document is
				// dropped.
				doc = null;
			
		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"deleted indexes", _instanceID}, e);
			throw new SmtException(("Exception occured while trying to collect deleted indexes data for instance: " 
			        + _instanceID  + ". Message is: " + e.getMessage()));
		}

        paraList = null;
        qb = null;
        // Reached only when no exception occurred.
        Clocker.getInstance().setEndTime("collect", "physical collect", getClass().toString(), "getIndexDeleted");
	}
	
	/**
	 * Sends "schema_index_added" with the instance ID alone and stores the rows through saveState;
	 * timed like the other reads.
	 */
	private void getIndexadded() throws SmtException {
	    Clocker.getInstance().setStartTime("collect", "physical collect", getClass().toString(), "getIndexadded");
        
        List paraList = new ArrayList();
	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 

	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
	    String filename = new String("psor_smt_collection_predefined_queries.xml");
	    String queryName = new String("schema_index_added");
	    qb.addPreDefinedRequest( "212",queryName, filename, null, null, paraList);
	    Document doc = null;

	    try {

	            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: schema_index_added, Filename: %s to get list of added indexes for instance: %s. Parameters are instance id: %s ", new Object[] {filename,_instanceID, _instanceID});
	            doc = qb.runRequestInFocal();
				// Rows are grouped by their own OPERATION field, not by this query name.
				saveState(doc, queryName);
				doc = null;
			
		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"added indexes", _instanceID}, e);
			throw new SmtException(("Exception occured while trying to collect added indexes data for instance: " 
			        + _instanceID  + ". Message is: " + e.getMessage()));
		}
        
        paraList = null;
        qb = null;
        Clocker.getInstance().setEndTime("collect", "physical collect", getClass().toString(), "getIndexadded");
		
	}
	
	/**
	 * Sends "schema_mv_deleted" with the instance ID alone and stores the rows through saveState.
	 */
	private void getMvDeleted() throws SmtException {
	    Clocker.getInstance().setStartTime("collect", "physical collect", getClass().toString(), "getMvDeleted");
        
        List paraList = new ArrayList();
	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 

	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
	    String filename = new String("psor_smt_collection_predefined_queries.xml");
	    String queryName = new String("schema_mv_deleted");
	    qb.addPreDefinedRequest( "214",queryName, filename, null, null, paraList);
	    Document doc = null;

	    try {

	            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to get list of deleted materialized views for instance: %s. Parameters are instance id: %s ", new Object[] {queryName, filename,_instanceID, _instanceID});
	            doc = qb.runRequestInFocal();
				// Error checking happens inside saveState; any failure there is rewrapped by the
				// catch below.
				saveState(doc, queryName);
				doc = null;
			
		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"deleted materialized views", _instanceID}, e);
			throw new SmtException(("Exception occured while trying to collect deleted materialized views data for instance: " 
			        + _instanceID  + ". Message is: " + e.getMessage()));
		}
        
        paraList = null;
        qb = null;
        Clocker.getInstance().setEndTime("collect", "physical collect", getClass().toString(), "getMvDeleted");
		
	}

	/**
	 * Sends "schema_object_moved_diff_tbs" with the instance ID alone and stores the rows through
	 * saveState.
	 */
	private void getObjectMoved() throws SmtException {
	    Clocker.getInstance().setStartTime("collect", "physical collect", getClass().toString(), "getObjectMoved");
        
        List paraList = new ArrayList();
	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 

	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
	    String filename = new String("psor_smt_collection_predefined_queries.xml");
	    String queryName = new String("schema_object_moved_diff_tbs");
	    qb.addPreDefinedRequest( "220",queryName, filename, null, null, paraList);
	    Document doc = null;

	    try {

	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to get list of objects moved to different tbs for instance: %s. Parameters are instance id: %s", new Object[] {queryName, filename, _instanceID, _instanceID});
	        doc = qb.runRequestInFocal();
			// Rows whose operation and object name match an existing entry replace it in _state.
			saveState(doc, queryName);
			doc = null;
		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"objects moved to different tbs", _instanceID}, e);
			throw new SmtException(("Exception occured while trying to collect objects moved to different tbs data for instance: " + 
			        _instanceID  + ". Message is: " + e.getMessage()));
		}
        
        paraList = null;
        qb  = null;
        Clocker.getInstance().setEndTime("collect", "physical collect", getClass().toString(), "getObjectMoved");
	}
	
	/**
	 * Sends "schema_object_grew" with the instance ID alone and stores the rows through saveState.
	 */
	private void getObjectGrew() throws SmtException {
	    Clocker.getInstance().setStartTime("collect", "physical collect", getClass().toString(), "getObjectGrew");
        
        List paraList = new ArrayList();
	    paraList.add(new  BindVariable(1 , _instanceID ,"integer" )); 

	    QueriesBuilder qb = new QueriesBuilder("pw" , true , false , false);
	    String filename = new String("psor_smt_collection_predefined_queries.xml");
	    String queryName = new String("schema_object_grew");
	    qb.addPreDefinedRequest("221",queryName , filename , null , null , paraList);
	    Document doc = null;

	    try {

	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to get list of objects that grew significantly for instance: %s. Parameters are instance id: %s", new Object[] {queryName, filename,_instanceID, _instanceID});
	        doc = qb.runRequestInFocal();
			// Error checking happens inside saveState; any failure there is rewrapped by the catch
			// below.
			saveState(doc, queryName);
			doc = null;
		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"objects that grew significantly", _instanceID}, e);
			throw new SmtException(("Exception occured while trying to collect objects that grew significantly data for instance: " 
			        + _instanceID  + ". Message is: " + e.getMessage()));
		}
        
        paraList = null;
        qb = null;
        Clocker.getInstance().setEndTime("collect", "physical collect", getClass().toString(), "getObjectGrew");
	}
	
	/**
	 * Sends "index_clustering_factor_got_worse" with the instance ID alone and stores the rows
	 * through saveState.
	 */
	private void getIndexClusteringFactorGotWorse() throws SmtException {
	    Clocker.getInstance().setStartTime("collect", "physical collect", getClass().toString(), "getIndexClusteringFactorGotWorse");
        
        List paraList = new ArrayList();
	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 

	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
	    String filename = new String("psor_smt_collection_predefined_queries.xml");
	    String queryName = new String("index_clustering_factor_got_worse");
	    qb.addPreDefinedRequest( "213",queryName, filename, null, null, paraList);
	    Document doc = null;

	    try {

	            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: index_clustering_factor_got_worse, Filename: %s to get list of indexes which clustering factor got worse for instance: %s. Parameters are instance id: %s", new Object[] {filename,_instanceID, _instanceID});
	            doc = qb.runRequestInFocal();
				// Error checking happens inside saveState; any failure there is rewrapped by the
				// catch below.
				saveState(doc, queryName);
				doc = null;
			
		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"indexes which clustering factor got worse", _instanceID}, e);
			throw new SmtException(("Exception occured while trying to collect indexes which clustering factor got worse data for instance: " 
			        + _instanceID  + ". Message is: " + e.getMessage()));
		}
		
		
        paraList = null;
        qb = null;
        Clocker.getInstance().setEndTime("collect", "physical collect", getClass().toString(), "getIndexClusteringFactorGotWorse");
	}
	
	/**
	 * Sends "index-table-altered" with the instance ID alone and stores the rows through
	 * saveState.
	 */
	private void getTableIndexAltered() throws SmtException {
	    Clocker.getInstance().setStartTime("collect", "physical collect", getClass().toString(), "getTableIndexAltered");

        List paraList = new ArrayList();
	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 

	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
	    String filename = new String("psor_smt_collection_predefined_queries.xml");
	    String queryName = new String("index-table-altered");
	    qb.addPreDefinedRequest( "217",queryName, filename, null, null, paraList);
	    Document doc = null;

	    try {

	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to get list of indexes/tables that were altered for instance: %s. Parameters are instance id: %s", new Object[] {queryName, filename,_instanceID, _instanceID});
	        doc = qb.runRequestInFocal();
			// Error checking happens inside saveState; any failure there is rewrapped by the catch
			// below.
			saveState(doc, queryName);
			doc = null;
		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"indexes/tables that were altered ", _instanceID}, e);
			throw new SmtException(("Exception occured while trying to collect indexes/tables that were altered " + 
			 		" data for instance: " + _instanceID  + ". Message is: " + e.getMessage()));
		}
		
        paraList = null;
        qb = null;
        Clocker.getInstance().setEndTime("collect", "physical collect", getClass().toString(), "getTableIndexAltered");
	}
	
	/**
	 * Sends "object-altered" with the instance ID alone and stores the rows through saveState.
	 */
	private void getObjectAltered() throws SmtException {
	    Clocker.getInstance().setStartTime("collect", "physical collect", getClass().toString(), "getObjectAltered");

        List paraList = new ArrayList();
	    paraList.add(new  BindVariable(1 , _instanceID ,"Integer" )); 

	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
	    String filename = new String("psor_smt_collection_predefined_queries.xml");
	    String queryName = new String("object-altered");
	    qb.addPreDefinedRequest( "218",queryName, filename, null, null, paraList);
	    Document doc = null;

	    try {

	        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to get list of objects that were altered for instance: %s. Parameters are instance id: %s", new Object[] {queryName, filename,_instanceID, _instanceID});
	        doc = qb.runRequestInFocal();
			// Error checking happens inside saveState; any failure there is rewrapped by the catch
			// below.
			saveState(doc, queryName);
			doc = null;
		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"objects that were altered ", _instanceID}, e);
			throw new SmtException(("Exception occured while trying to collect objects that were altered" + 
			 		" data for instance: " + _instanceID  + ". Message is: " + e.getMessage()));
		}
		
        paraList = null;
        qb = null;
        Clocker.getInstance().setEndTime("collect", "physical collect", getClass().toString(), "getObjectAltered");
	}
	
	/**
	 * Last read of collect. It sends "table-migration" with the instance ID alone and stores the
	 * rows through saveState.
	 */
	private void getTableMigration() throws SmtException {
	    Clocker.getInstance().setStartTime("collect", "physical collect", getClass().toString(), "getTableMigration");

        List paraList = new ArrayList();
	    paraList.add(new  BindVariable(1 , _instanceID ,"integer" )); 

	    QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
	    String filename = new String("psor_smt_collection_predefined_queries.xml");
	    String queryName = new String("table-migration");
	    qb.addPreDefinedRequest( "219",queryName, filename, null, null, paraList);
	    Document doc = null;

	    try {

	            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to get list of tables with increased chaining/migration for instance: %s. Parameters are instance id: %s", new Object[] {queryName, filename, _instanceID, _instanceID});
	            doc = qb.runRequestInFocal();
				// Any failure here ends collect after all earlier reads have already filled
				// _state.
				saveState(doc, queryName);
			
		} catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080043", null, new Object[] {"tables with increased chaining/migration ", _instanceID}, e);
			throw new SmtException(("Exception occured while trying to collect tables with increased chaining/migration " + 
			        " data for instance: " + _instanceID  + ". Message is: " + e.getMessage()));
		}

        paraList = null;
        qb  = null;
        Clocker.getInstance().setEndTime("collect", "physical collect", getClass().toString(), "getTableMigration");
	}
	
	/**
	 * Saves the state .
	 * Key is the operation
	 * Value is hashtable, containing object name - collected object pairs
	 */
	private void saveState(Document doc, String queryName) throws SmtException {
	    // Timed separately as "logical collect", so the parsing cost is reported apart from the
	    // request time of the caller.
	    Clocker.getInstance().setStartTime("collect", "logical collect", getClass().toString(), "saveState");
        PwRowset pwr = null;

	    try {
	        
	        pwr = new PwRowset(doc.getRootElement());
	        
			// A row-set error becomes a PwErrorException whose message holds the full reply XML.
			// The catch below turns it into SmtException, so callers only ever see SmtException.
			if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
                                SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080042", null, new Object[] {"schema changes", _instanceID});
				throw new PwErrorException("Error returned from PW, for query: " + queryName + ". XML is: " +  XMLManager.getInstance().getXML(doc.getRootElement()));
			}
		
			// An empty reply stores nothing and leaves _state unchanged.
			Iterator i = pwr.getRowIterator();
			Element row;
			
			while (i.hasNext()) {
			    
				row = (Element)i.next();
				CollectedObject sc = new CollectedObject();
				// The row XML is attached first so that getFieldValue can read OPERATION from it
				// on the next line.
				sc.setObjectXML(row);
				// The row's OPERATION value becomes the object's key and, in addStateObject, its
				// group in _state.
				sc.setCollectedObjectKey(sc.getFieldValue("OPERATION"));
				addStateObject(sc);
			}
			
		
		} catch (Exception e) {
            // Any row-level failure, including the null-key case in addStateObject, is reported
            // here under its own message key and ends this save. Rows already added stay in
            // _state.
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080044", null, new Object[] {"schema changes", _instanceID}, e);
			throw new SmtException("Exception occured while trying to Save schema changes for instance: " 
			        + _instanceID  + ". Message is: " + e.getMessage());
		}
		
		pwr = null;
		Clocker.getInstance().setEndTime("collect", "logical collect", getClass().toString(), "saveState");
	}

	/**
	 * Finds or creates the inner table for the row's OPERATION, stores the row under its
	 * OBJECT_NAME and puts the inner table back. Rows (OP1,T1), (OP1,T2), (OP1,T1) in that order
	 * leave {OP1: {T1: third row, T2: second row}}.
	 */
	private void addStateObject (CollectedObject sc) {
		Hashtable op;
        SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINEST, "-1", "Saving %s data - object name: %s. ", new Object[] {sc.getFieldValue("OPERATION"), sc.getFieldValue("OBJECT_NAME")});
		
		// OPERATION is fetched afresh for each lookup, so the value read must stay stable across
		// these calls.
		if (_state.containsKey(sc.getFieldValue("OPERATION"))) 
			op = (Hashtable)_state.get(sc.getFieldValue("OPERATION"));
		else {	
			op = new Hashtable();		
		}
		
		// Hashtable rejects null keys and values, so a null OBJECT_NAME or OPERATION throws
		// NullPointerException here, which saveState wraps.
		op.put(sc.getFieldValue("OBJECT_NAME"), sc); 
		// Re-putting changes nothing when the inner table already existed, and is what attaches a
		// newly created one.
		_state.put(sc.getFieldValue("OPERATION"), op);
	}
	
	/**
	 * @see com.sydalia.smartune.collection.Collector#getPWJobName()
	 */
	public String getPWJobName() {		
		// Returns the whole quoted, comma-joined list as one string.
		return _PWJobName;
	}
	
	/**
	 * Sends "schema_data_available" with database ID, start date and database ID. It returns true
	 * only if the reply has a row containing a NEW_DATA child; the child's value is never
	 * inspected.
	 */
	public boolean isNewDataAvailable() throws SmtException {
	    Clocker.getInstance().setStartTime("collect", "physical collect", getClass().toString(), "isNewDataAvailable");
	    boolean retVal = false;
	
        List paraList = new ArrayList();
        // The database ID is typed "String", whereas the instance ID elsewhere goes as "Integer".
        paraList.add(new  BindVariable(1 , _databaseID ,"String" ));
        paraList.add(new  BindVariable(2 , _fromDate,"timestamp" ));
        paraList.add(new  BindVariable(3 , _databaseID ,"String" ));
        
       
        QueriesBuilder qb = new QueriesBuilder("pw", true,false,false);
        String filename = new String("psor_smt_collection_predefined_queries.xml");
        String queryName = new String("schema_data_available");
        qb.addPreDefinedRequest( "216",queryName, filename, null,null,paraList);
        Document doc = null;
        PwRowset pwr = null;

        try {

                SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Calling PW. Query: schema_data_available, Filename: %s to get indication whether new schema changes data exists (from schema changes job) for instance: %s. Parameters are database ID: %s, from date: %s", new Object[] {filename, _instanceID, _databaseID, _fromDate});
                doc = qb.runRequestInFocal();
                pwr = new PwRowset(doc.getRootElement());
                
                // An error is logged with the row set's text and turned into PwErrorException. The
                // catch rewraps it as SmtException, so the method never returns false on error; it
                // throws.
                if(pwr.hasRowsetsError() || pwr.hasRowsetError()) {


                    SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080048", null, new Object[] {"Schema changes", _instanceID, pwr.toString()});
					throw new PwErrorException("Error returned from PW, for query: " + queryName + ". XML is: " +  
					        pwr.toString());
				
                }
                // Only the single row returned by getRow is examined; any other rows are ignored.
                Element row = pwr.getRow();

                //rowSet could be empty
                if(row == null){
                    retVal = false;
                }
                else {
                    // JDOM's getChildText returns null only when no NEW_DATA child exists. An
                    // empty element gives "" and still yields true.
                    String newData = row.getChildText("NEW_DATA");
                    if(newData == null){
                        retVal = false;
                    }
                    else {
                        retVal = true;
                    }
                }
        } catch (Exception e) {
            SmtLogger.getLogger(_logger_name,_instanceID).log(Level.SEVERE, "5080049", null, new Object[] {"Schema changes", _instanceID},e);
                    throw new SmtException("Exception occured while trying to check if new Schema changes data is available, for instance:  " + 
                            _instanceID  + ". Message is: " + e.getMessage());
        }

        doc = null;
        pwr = null;
        paraList = null;
        qb = null;
        // Skipped when an exception is thrown, as in the read methods.
        Clocker.getInstance().setEndTime("collect", "physical collect", getClass().toString(), "isNewDataAvailable");
        return retVal;
	}
	
	/**
	 * @see com.sydalia.smartune.collection.Collector#setToDate()
	 */
	public void setToDate(String toDate) {
		// Affects only requests sent after the call. Changing it between runs moves the window of
		// the next collect without clearing _state.
		_toDate = toDate;
	}
	

	/**
	 * @see com.sydalia.smartune.collection.Collector#setFromDate()
	 */
	public void setFromDate(String fromDate) {
		// Affects the gather requests and isNewDataAvailable on their next call; the reads do not
		// bind it.
		_fromDate = fromDate;
	}
	

	/**
	 * @see com.sydalia.smartune.collection.Collector#setInstanceID()
	 */
	public void setInstanceID(String instanceID) {
		// Also changes which logger is used. Changing the instance between runs keeps _state, so
		// results from two instances would merge by operation and object name.
		_instanceID = instanceID;
	}

	/**
	 * @see com.sydalia.smartune.collection.Collector#setDatabaseID()
	 */
	public void setDatabaseID(String databaseID) {
		// The only way to set the database ID, which isNewDataAvailable binds twice.
		_databaseID = databaseID;
	}


}
