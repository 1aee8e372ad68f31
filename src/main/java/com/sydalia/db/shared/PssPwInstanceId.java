package com.sydalia.db.shared;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The PssPwInstanceId is used with the PssPwDatabasesIds class to hold only one
 * Performance Warehouse instance id for a database on a host.
 * <P>
 *
 * Each PSS agent uses a database from a technology, and a host name to make
 * a connection into that data base.
 * In each agent query, the database used on the host is refferred not by
 * this id, but by this combination: <BR>
 * database-id, host-name and a technology.
 *
 * In Performance Warehouse each such combination (of agent query) has a unique
 * id in integer format (instance id).
 * <P>
 * 
 * In order to get the PW instance id, an Retrive request to Performance
 * Warehouse should be performed with a combination of: 
 * database-id, host-name and a technology.
 * As this combination can be found in the query as bind-variable, the method 
 * getInstanceId() returns cached data until the cache is reset.
 * <P>
 * 
 * The instance id is inserted to the various PSS agents queries as a constant
 * number, and not as a dynamic list of bind-variables, to significally improve
 * performance (due to filter in PW DB2 queries). 
 * <P>
 */
public final class PssPwInstanceId {
    
    /**
     * Name of the predefined request inside the product's queries file.
     */
    private static final String SELECT_INSTAL_ID_QUERY  = "select_instance_id";
    /**
     * Column tag in the result row that holds the instance id.
     */
    private static final String INST_ID_TAG  = "pwii-id";
    // Data used to produce logs.
    private static Logger logger = null;
    private static boolean isLogFine = false;
    private static String product = null;

    /**
     * The following attributes are considered as the key part of this class.
     */
    public final String databaseId;
    public final String technology;
    public final String host;
    
    
    private String instanceId = null;
    private Timestamp lastRefreshTimeStamp = null;
    
    /**
     * PssPwDatabasesId - constructor that mark the given data base data to hold
     *                    only a pw instance id  in it.
     *
     * @param databaseId The instance name.
     * @param technology The instance technology, as marked in the queries.
     * @param host The associated host name.
     */
    public PssPwInstanceId(String databaseId, String technology, String host) {
        this.databaseId = databaseId;
        this.technology = technology;
        this.host = host;
        
        // Initialize the shared logger and product name.
        init();
    }
    
    private static synchronized void init() {

        // Runs once per class loader, and only after the global parameters are available; the
        // product name set here is also used to build the queries file name.
        if (logger == null) {
            // Create a Logger using the product's name.
            String productLoggerName = GlobalParamsMgr.getParams().getParam("product-logger-group");

            // Gets the product abbreviation (PSSx) and then get it's logger by it's name.
            product = GlobalParamsMgr.getParams().getParam("product");
            logger = LogService.loadLoggerUniqueComponent("com.sydalia." +
                                                          productLoggerName,
                                                          product, "FP",
                                                          product);
            // Enable (or disable) this debug option.
            isLogFine = logger.isLoggerLevelEnabled(Level.FINE);

        }
    }
    
    /**
     * This string matches the cache key in PssPwDatabaseIds, and equals depends on it.
     */
    @Override
    public String toString(){
        return databaseId + " " + technology + " " + host;
    }
    
	//------------------------------------------------------------------------------------------
	/**
	 * Compare between two PssPwInstanceId objects.
	 * 
	 * @param cmpObj the given DatabasesId to compared
	 * @return true if equal
	 */
    @Override
    public boolean equals(Object cmpObj) {
        // Throws ClassCastException for a non-PssPwInstanceId argument and NullPointerException
        // for null; hashCode is not overridden to match.
        return this.toString().equals(((PssPwInstanceId)cmpObj).toString());
    }
    
    /**
     * getInstanceId - This function return a instance Id from PW instance for a given data.
     *
     * PSS operations might involfe in a multi thread operream, as a single query might
     * operate multiple times on a databases.
     *
     * Performance Warehouse instance id translation, is almost always repeated - to the exact
     * unique data base-host-technology combination. therefore the result is cached until
     * resetLastRefreshTimestamp() is called.
     *
     * @param returnNullOnError true to return null on error, otherwise throw an exception.
     * @return The PW instancs id.
     */
    public synchronized String getInstanceId(boolean returnNullOnError) {
        Document resultDoc;
        // The time is taken before the query, so the stored timestamp marks when the refresh
        // started.
        long currTimeInMilis = (new Date()).getTime();

        // Query the instance id only if it is not cached.
        if( lastRefreshTimeStamp == null ) {
            // Ask the PW instance id for current data-technology-host set.
            if( isLogFine ) {
                logger.fine("About to refresh instance id for: database-id=" + databaseId + ".");
            }
            
            // The Performance Warehouse retriever request is builed and called with
            // data base id, technology and host.
            // Note the PW java built in functions are used.
            MetaDataBuilder mtbd  = new MetaDataBuilder(1,0, 60000);
            // Bind positions 1 to 3 must match the parameter order of the predefined request.
            ArrayList bindVars = new ArrayList();
            bindVars.add(new BindVariable(1, databaseId, "STRING"));
            bindVars.add(new BindVariable(2, technology, "STRING"));
            bindVars.add(new BindVariable(3, host, "STRING"));
            QueriesBuilder qb = new QueriesBuilder("pw", false);
            // For example, product "X" gives "psx_pw_queries.xml"; product must already be set by
            // init.
            String queriesFile = "ps" + product.toLowerCase() + "_pw_queries.xml";
            qb.addPreDefinedRequest(SELECT_INSTAL_ID_QUERY, SELECT_INSTAL_ID_QUERY, null, null,
                                    queriesFile, mtbd, null , bindVars);
            
            try{
                if( isLogFine ) {
                    logger.fine("About to call #product-PW# Rertiever.");
                }
                resultDoc = qb.runRequestInFocal();
                if( isLogFine ) {
                    logger.fine("PW Query Result Document:\n" + XMLUtils.getFormattedDocString(resultDoc));
                }
            } catch(Exception e) {
                // Every failure is logged, including ones that are then returned as null.
                logger.log(Level.WARNING, "5500812", null, new Object[] {product}, e);
                
                if (returnNullOnError){
                	
                	return null;
                }
                // An error that already has a PSS error code is rethrown as is; anything else is
                // wrapped with code 100.
                if(e instanceof PssInspectRunTimeErrorException) {
                    throw((PssInspectRunTimeErrorException)e);
                }
                throw(new PssInspectRunTimeErrorException(100, e));
            }
            
            PssPwRowsetProcessor rowsetProc = new PssPwRowsetProcessor(resultDoc);
            // Extract the query result.
            if(rowsetProc.getAffectedRows() == 0) {
                // No rows leaves the timestamp null, so every later call queries again.
                if (returnNullOnError){
                	logger.log(Level.WARNING, "5500813", null,
                			new Object[] {databaseId, host});
                	return null;
                }else{
	                throw(new PssInspectRunTimeException("Database " + databaseId +
	                                                     " on " + host + " is not defined in Performance Warehouse"));
                }
            }
            Element rowElement  = rowsetProc.getFirstRow();
            instanceId = rowsetProc.getResultTagString(rowElement, INST_ID_TAG);
            // Set only after a row and its id have been read, so any exception leaves the entry
            // uncached.
            lastRefreshTimeStamp = new Timestamp(currTimeInMilis);
            
        } 
        
        return instanceId;
    }
    
    
    /**
     * Reset the last refresh time stmp. next time a get... is called will cause a
     * PW query to be sent.
     */
    public void resetLastRefreshTimestamp() {
        // Not synchronized; a reset during a running lookup can be overwritten when that lookup
        // sets the timestamp.
        lastRefreshTimeStamp = null;
    }
}
