/*
 * Runs one predefined retriever query and, when that query reports affected rows, writes the
 * returned rows into a table through a batched update. init reads the query name, optional
 * metadata, the update statement and named properties from the step's configuration element, and
 * execute uses those fields later. In execute, properties left empty in the configuration are
 * filled from the call's parameters. The query then runs through a QueriesBuilder, and an error
 * reported at the document root or at the rowset ends the step with false. The rowset is added as
 * a batch to a statement on a pooled connection and committed, with a rollback on database-layer
 * failures.
 */
package com.sydalia.db.query;

import com.sydalia.db.dblayer.DBConnection;
import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.DBStatement;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db.shared.RequestParser;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.retriever.RetrieverXMLException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class is responsible to execute query (update records in table)
 */
public class QueryToTableStep extends PredefinedQueryStep implements QueryRequestStep {
    //properties
    private String queryName;   //query to perform
    /**
     * Properties in configured order; an empty value marks a placeholder that execute fills from
     * the call's parameters.
     */
    private ArrayList basicPropertiesElementList;
    /**
     * Metadata parsed from the step's own metadata element; when set, execute uses it instead of
     * the metadata passed in.
     */
    private MetaDataBuilder stepMdbd = null;
    private String stepUpdateStatement; //will be used to update the table  

    /**
     * Perform the step - query and update/insert in table
     */
    public boolean execute(
        RequestParser requestParser,
        MetaDataBuilder mdbdParam,
        Hashtable parameters) {

        Logger log = requestParser.log();
        boolean logFine = log.isLoggerLevelEnabled(Level.FINE);
        MetaDataBuilder mdbd;
        DBConnectionManager dbConnectionManager = null;
        DBConnection dbConnection = null;
        boolean successFlag = true;
        boolean isConnected = false;

        if (logFine) log.fine("Start execute the QueryToTableStep step");

        if (stepMdbd == null)
            mdbd = mdbdParam;
        else
            mdbd = stepMdbd; //when defined in the request - should be taken

        //write all the parameters in to step local property object
        //we get from parameters while its value is ""
        Properties stepProperties = new Properties();
        Iterator basicPropertiesItr = basicPropertiesElementList.iterator();
        while (basicPropertiesItr.hasNext()) {
            SingleProperty property = (SingleProperty) basicPropertiesItr.next();
            String propertyName = property.m_name;
            String propertyValue = property.m_value;
            //check whether we should take value from parameters
            if (property.hasNoValue()
                && parameters.containsKey(propertyName)) {
                //take from parameters
                propertyValue = (String) parameters.get(propertyName);
            }
            // Example: a property region with empty text and parameters {region=EU} gives
            // region=EU, while a property with text X keeps X even if parameters hold region.
            stepProperties.put(propertyName, propertyValue);
        }
        if (logFine) log.fine("stepProperties=" + stepProperties);

        ArrayList<BindVariable> allBindVars = new ArrayList<>();

        FpQueries pwQueries = FpQueries.getQueries();
        FpQueryItem pwQuery = pwQueries.getQuery(queryName);
        String xmlFileName = pwQuery.getQueryFile();

        // Pool for the retriever query, taken from the query definition and request; the database
        // update below resolves its own pool from the pool property.
        String queryConnectionPool = getQueryConnectionPool(pwQuery, requestParser);

        // Bind variables come from the query's count time range and the request, replacing the
        // empty list created above.
        allBindVars = getBindVariables(pwQuery.queryCountTimeRange(), requestParser);
        if (logFine) log.fine("allBindVars=" + allBindVars);

        QueriesBuilder qb = new QueriesBuilder(queryConnectionPool, true, false, false);
        // Registers the predefined query under this request's id with the merged properties.
        // Metadata falls back to an empty MetaDataBuilder when neither the step nor the caller
        // supplies any.
        qb.addPreDefinedRequest(
            requestParser.getRequestId(),
            queryName,
            null,
            null,
            xmlFileName,
            mdbd != null ? mdbd : new MetaDataBuilder(),
            (Map) stepProperties,
            allBindVars);

        try {
            //1. Run the query
            if (logFine) log.fine("Running request to focal");
            Document resultSet = qb.runRequestInFocal();
            
            // Errors are checked at the document root and then at its first rowset; either one
            // ends the step with false before any database work.
            if (pwErrorReported(resultSet.getRootElement(), log)) {
                return false;
            }
            
            if (pwErrorReported(resultSet.getRootElement().getChild("rowset"), log)) {
                return false;
            }
            
            // The count comes from rowset/rowset-info/affected-rows. A missing element throws
            // IllegalArgumentException and non-numeric text makes parseInt throw
            // NumberFormatException, and this method catches neither.
            Element rowsetInfoElement = resultSet.getRootElement().getChild("rowset").getChild("rowset-info");
            if (rowsetInfoElement == null) {
                throw new IllegalArgumentException("QueryToTableStep:getNumOfRows - did not find <rowset-info> for the step");
            }
            Element affectedRowsElement = rowsetInfoElement.getChild("affected-rows");
            if (affectedRowsElement == null) {
                throw new IllegalArgumentException("QueryToTableStep:getNumOfRows - did not find <affected-rows> for the step");
            }           
            
            int affectedRows = Integer.parseInt(affectedRowsElement.getText());
            //2. Start to update the retured count in the specified table
            if (affectedRows > 0) {
                if (logFine) log.fine("The request returned " + affectedRows + " rows affected");

                //2.1.  Getting DBLayer
                if (logFine) log.fine("Getting DBConnectionManager");
                // With no pool property the pool is pw, the value sid-host becomes the request's
                // instance pool, and any other value is used as given. The result is written back
                // so connect receives the resolved name.
                String poolValue;
                if (stepProperties.containsKey("pool")) {
                    poolValue = stepProperties.getProperty("pool");
                    if (poolValue.equals("sid-host")) {
                        poolValue = getInstanceConnectionPool(requestParser);
                    }
                } else {
                    poolValue = "pw";
                }
                stepProperties.put("pool", poolValue);
                dbConnectionManager = DBConnectionManager.getGlobalInstance();

                if (logFine) log.fine("Getting DBConnection to pool");
                dbConnection =
                    dbConnectionManager.connect(
                        null,
                        stepProperties);
                // Set only after connect returns, so the finally block releases a connection only
                // when one was obtained.
                isConnected = true;

                if (logFine) log.fine("Creating SQLStatement with: " + stepUpdateStatement);
                // Creates an UPDATE statement from the configured update text for this
                // connection's name; the retriever rowset's rows become its batch.
                SQLStatement sqlStatenent =
                    SQLBatchFactory.getInstance().createStatement(
                        "updateStmt",
                        stepUpdateStatement,
                        SQLStatement.UPDATE,
                        dbConnection.connectioName());
                DBStatement dbStatement =
                    dbConnection.prepareStatement(null, sqlStatenent, stepProperties);
                //2.2. Fill in statement lines with results
                Element rowSet = resultSet.getRootElement().getChild("rowset");
                dbStatement.addBatch(rowSet);

                //2.3. Executing the DBStatement
                dbStatement.execute();
                // The commit happens only after execute succeeds; a DBLayerException from any of
                // these calls goes to the rollback branch instead.
                dbConnection.commit();
            } else {
                if (logFine) log.fine("The request returned 0 rows affected - skipping DBLayer");
            }
        } catch (RetrieverException rxe) {
            // A retriever failure is logged with the query name and the step returns false.
            log.config("-1", "Error while trying to execute the step statement (RetrieverException): " + queryName, null);
            successFlag = false;                
            return successFlag;
        } catch (DBLayerException dble) {
            log.config("-1", "Error while trying to execute the step statement (DBLayerException): " + queryName + ". Rollbacking all", null);
            log.config("-1", "", null, dble);                
            // Rollback is tried only once the connection manager was obtained; a failing rollback
            // is logged and the step still returns false.
            if (dbConnectionManager != null) {
                try {
                    dbConnection.rollback();
                } catch (DBLayerException e) {
                    log.config("-1", "Error while trying to rollback the connection " + e.getMessage(), null);
                } catch (NullPointerException e) {
                    log.config("-1", "Error while trying to rollback the connection (NullPointerException)", null);
                }
            }
            successFlag = false;                
            return successFlag;
        } finally {
            if (isConnected){
                dbConnection.release();
            }
        }
        return successFlag;
    }

    /**
     * Each child element is optional, and a missing one leaves its field unchanged. Metadata that
     * cannot be parsed is rethrown as IllegalArgumentException.
     */
    public void init(Element params, Logger log) {
        boolean logFine = log.isLoggerLevelEnabled(Level.FINE);
        if (logFine) log.fine("Starting analyze QueryToTableStep");

        Element queryElement = params.getChild("query");
        Element mdbdElement = params.getChild("metadata");
        Element updateElement = params.getChild("update");
        Element propertiesElement = params.getChild("properties");

        if (queryElement != null) {
            this.queryName = queryElement.getText();
       }
        // init the Metadata
        if (mdbdElement != null) {
            if (logFine) log.fine("MetaData element found, Trying to use it");
            try {
                this.stepMdbd = new MetaDataBuilder();
                this.stepMdbd.fromElement(mdbdElement);
            } catch (RetrieverXMLException rxe) {
                throw new IllegalArgumentException(
                    "Error while trying to parse meta data from XML element ",
                    rxe);
            }
        }
        //parse all the properties, if they defined
        if (propertiesElement != null) {
            if (logFine) log.fine("Start to parse the step properties");
            // Each properties child becomes one name/value pair from its name attribute and text,
            // in document order. When execute copies them into Properties, a later duplicate name
            // overwrites an earlier one.
            this.basicPropertiesElementList = new ArrayList();
            Element childProperty;
            String prpName;
            String prpValue;
            Iterator childItr = propertiesElement.getChildren().iterator();
            while (childItr.hasNext()) {
                childProperty = (Element) childItr.next();
                prpName = childProperty.getAttributeValue("name");
                prpValue = childProperty.getText();
                this.basicPropertiesElementList.add(new SingleProperty(prpName, prpValue));
            }
            if (logFine) {
                StringBuffer sb = new StringBuffer();
                SingleProperty sp;
                Iterator basicPropertiesIter = this.basicPropertiesElementList.iterator();
                while (basicPropertiesIter.hasNext()) {
                    sp = (SingleProperty) basicPropertiesIter.next();
                    sb.append(sp.toString()+", ");
                }
                log.fine("Properties parsed: basicPropertiesElementList=[" + sb.toString() + "]");
            }
        }
        if (updateElement != null) {
            if (logFine) log.fine("Parsing step's update statement");
            // Kept as given; it becomes the SQL of the batched update in execute.
            stepUpdateStatement = updateElement.getText();
        }
    }

    /**
     * Reports success without inspecting its arguments; this step does all its work in execute.
     */
    public boolean postExecute(
        RequestParser requestParser,
        MetaDataBuilder mdbdParam,
        Hashtable parameters,
        Element queryResult) {
        //* it's not necessarily to run some postExecution here....		
        return true;
    }

    /**
     * One configured property; an empty m_value marks a value to be taken from the call's
     * parameters.
     */
    private static class SingleProperty {
        private String m_name = "";
        private String m_value = "";

        SingleProperty(String name, String value) {
            m_name = name;
            m_value = value;
        }

        public boolean hasNoValue() {
            return m_value.equals("");
        }

        public String toString() {
            return "name="+m_name + " value="+m_value;
        }
    }
}
