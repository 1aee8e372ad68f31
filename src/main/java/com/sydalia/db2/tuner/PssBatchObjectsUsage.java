/*
 * Computes daily object-usage rows for one instance and writes them to a LoadBuilder that sits on
 * the caller's output stream. serverClassFunction first runs initLocals, which reads the request
 * XML, wraps the output stream in a LoadBuilder and parses the instance id. It then runs
 * executeLogic, which opens the PW connection, executes the named SQL batch with that id and a
 * 30-day look-back, and passes the resulting RowSet to loadData. executeLogic and loadData read
 * the fields that initLocals sets, so initLocals must run first. Connections are released and the
 * LoadBuilder flushed on both the success and the failure paths.
 */
package com.sydalia.db2.tuner;

import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLBatch;
import com.sydalia.db.shared.XMLErrorElement;
import com.sydalia.db2.tuner.util.StatementManager;
import com.sydalia.db2.tuner.util.TunerLogger;
import com.sydalia.db2.tuner.util.TunerLoggerManager;
import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.Document;

/**
 * Server-side handler invoked through ServerClassInterface; each call to serverClassFunction
 * overwrites the request state held in its fields.
 */
public class PssBatchObjectsUsage implements ServerClassInterface {

    /**
     * Wraps xmlOutputStream; created in initLocals and flushed at the end of executeLogic whatever
     * the outcome.
     */
    private LoadBuilder lb = null;
    private boolean lbCreated = false;
    private Document inpDoc = null;
    private OutputStream xmlOutputStream = null;
    private TunerLogger logger = TunerLoggerManager.getInstance();
    /**
     * Bound as instanceId in the batch; stays 0 until initLocals parses the request.
     */
    private int instanceId = 0;

    private static final String PATH_SEP = System.getProperty("file.separator");
    /**
     * On a system whose separator is "/", this resolves to "/products/db2/files".
     */
    private static final String STMT_FILE_LOC = PATH_SEP +"products" + PATH_SEP + "db2" + PATH_SEP + "files";
    private static final String STMT_FILE_NAME = "objects_usage_proc";
    /**
     * Passed to StatementManager.getBatch together with the group "objects_usage" to fetch the SQL
     * batch.
     */
    private static final String OBJECTS_USAGE_STMT_NAME = "daily_objects_usage_calculation";
    /**
     * Destination table for every row loaded by loadData.
     */
    private static final String OBJECTS_USAGE_TABLE = "PW_UDOU_OBJECTS_USAGE_D";

    private void initLocals(ServerClassDataInterface data) throws Exception {

        logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In serverClassFunction");
        inpDoc = data.getXml();

        //Get output stream (will return to the format of the serverClassFunction ) 
        xmlOutputStream = data.getOutputStream();
        lb = new LoadBuilder(xmlOutputStream);
        lbCreated = true;
        // Integer.parseInt throws NumberFormatException when INSTANCE-ID is absent (null text) or
        // not numeric; serverClassFunction logs that failure and rethrows it.
        instanceId = Integer.parseInt(inpDoc.getRootElement().getChildText("INSTANCE-ID"));
    }

    
    /**
     * Constructor
     */
    public PssBatchObjectsUsage() {
        logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In PssBatchObjectsUsage");
    }

    public void serverClassFunction(ServerClassDataInterface data) throws Exception {

        try {
            // executeLogic reads lb and instanceId, so initLocals must succeed first; any failure
            // is logged and rethrown before any processing starts.
            initLocals(data);
        } catch (Exception e) {
            logger.log(0L, TunerLoggerManager.LOG_SEVERITY_SEVERE, "Unable to initialize parameters");
            throw e;
        }

        try {
            executeLogic();
        } catch (Exception e) {
            logger.log(0L, TunerLoggerManager.LOG_SEVERITY_SEVERE, "Unable to execule process logic");
            throw e;
        }


        logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Finish serverClassFunction");

    }

    public XMLErrorElement executeLogic() throws Exception {
        logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In localExecuteLogic");

        DBConnectionManager connMgr = new DBConnectionManager();


        try {
            try {
                logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Creating PW connection");
                connMgr.connectPW("pw");		
                logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Getting process nested query");
                SQLBatch nq = StatementManager.getBatch(OBJECTS_USAGE_STMT_NAME, "objects_usage");

                //Execute the nested query - bind variables are not mandatory.
                Properties batchProp = new Properties();
                batchProp.put("instanceId", instanceId);
                // The look-back of 30 days is stored in the Properties as an Integer.
                batchProp.put("numDaysBackwards", 30);

                logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Executing the nested queries (running objects usage query for each date from first query)");
                RowSet rs = nq.execute(connMgr,batchProp,null,false);
                //load the data from the nested query to the PW
                loadData(OBJECTS_USAGE_TABLE,rs,lb);

            } catch (Exception ex) {
                if (connMgr != null) {
                    logger.log(0L, TunerLoggerManager.LOG_SEVERITY_SEVERE, "Error during executeLogic process");
                    // Rolls back any work on the connections before the outer catch releases them.
                    connMgr.rollbackAll();
                }
                ex.printStackTrace();			
                throw ex;
            }
        } catch (Throwable t) {
            // the original error is rethrown whether or not the flush succeeds
            logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Exiting process. free connections and LoadBuilder");
            // Connections are released before the flush, so they are freed even if flushing fails.
            connMgr.releaseAll();
            try {
                // Flush what was written so far, then report the original failure.
                lb.flushStream();
                // If t is itself an IOException, the catch below also intercepts this throw,
                // prints its stack trace and rethrows the same t.
                throw t;
            } catch (IOException e) {
                e.printStackTrace();
                throw t;
            }
        }

        // Success path: same cleanup as the failure path, but a flush failure is reported through
        // the return value instead of an exception. null means success, and a new XMLErrorElement
        // means the flush failed.
        logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Exiting process. free connections and LoadBuilder");
        connMgr.releaseAll();
        try {
            lb.flushStream();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return new XMLErrorElement();
        }
    }

    private void loadData(String destTable, RowSet rs, LoadBuilder lb) throws Exception {
		logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In LoadData to PW");

        try {
            List batchRows = rs.getRows(0);
            // An empty result adds no rowset at all to the LoadBuilder.
            if (batchRows.size() > 0) {

                //Add new rowset to load builder (if more than 1 data rowset added - please use new Load Builder)
                String[] colNames = rs.getColumns();
                ArrayList colNamesList = new ArrayList();                
                for (int curColumn = 0; curColumn < colNames.length; curColumn++) {
                    colNamesList.add(colNames[curColumn]);
                }
                // The column list registered here also bounds how many entries are copied from
                // each record below.
                lb.addRowset(destTable, colNamesList);

                //prepare the rowset to load
                ArrayList row = new ArrayList();                
                Iterator it = batchRows.iterator();
                while (it.hasNext()) {
                    Object[] rec= (Object[])it.next();                    
                    // One ArrayList is reused for every record; before each addRowToRowset call it
                    // is cleared and refilled with the record's first colNamesList.size() entries.
                    row.clear();                    
                    for (int colIdx = 0; colIdx < colNamesList.size(); colIdx++) {
                        row.add(rec[colIdx]);                        
                    }
                    // rec[4] requires each record to have at least five entries; a shorter record
                    // throws ArrayIndexOutOfBoundsException, which the catch below logs and
                    // rethrows.
                    logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Loading information for object " + rec[4]);
                    lb.addRowToRowset(row);
                }
            }
			logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Load to PW ended");
        } catch (Exception ex) {
            logger.log(0L, TunerLoggerManager.LOG_SEVERITY_SEVERE, "Error occurred during load to PW process");
            throw ex;
        }
    }    
}
