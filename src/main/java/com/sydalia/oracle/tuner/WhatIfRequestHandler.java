/*
 * Handles a What-If index simulation request for an Oracle instance and writes an XML rowsets
 * reply to the output stream. executeLogic drives the work: readRequest parses the tuner element
 * into general properties, a TechnologyServices object and a table of virtual index objects, then
 * doLogic checks permission and recorded index failures before handing that state to
 * WhatifManager. State passes between the two steps through instance fields, so readRequest must
 * run first on the same handler. Any exception from either step becomes a fixed error rowset with
 * code 669, and the stream is flushed afterwards in every case.
 */
package com.sydalia.oracle.tuner;

import com.sydalia.db.roles.RolesManager;
import com.sydalia.db.roles.UserRequestPermission;
import com.sydalia.db.shared.RequestParser;
import com.sydalia.db.shared.RequestsParser;
import com.sydalia.db.tuner.whatIf.MonitoredInstanceInterface;
import com.sydalia.db.tuner.whatIf.ObjectsFactoryInterface;
import com.sydalia.db.tuner.whatIf.PwServicesInterface;
import com.sydalia.db.tuner.whatIf.TechnologyServices;
import com.sydalia.db.tuner.whatIf.WhatifManager;
import com.sydalia.oracle.fp.FpRequestHandler;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;
import com.sydalia.oracle.tuner.util.tunerRequest.InputRequest;
import com.sydalia.oracle.tuner.whatif.objects.OracleIndexObject;
import com.sydalia.oracle.tuner.whatif.util.OracleMonitoredInstance;
import com.sydalia.oracle.tuner.whatif.util.OracleObjectsFactory;
import com.sydalia.oracle.tuner.whatif.util.OraclePwServices;
import com.sydalia.shared.util.logger.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class WhatIfRequestHandler extends FpRequestHandler implements InputRequest {

    /**
     * Name passed to the FpRequestHandler constructor.
     */
    private static String OR_WHATIF = "or-whatif";
    private final static String m_requestType = "WHAT_IF";
    private TechnologyServices m_techServices = null;
    private WhatifManager m_whatIfMgr = null;
    /**
     * Index objects keyed by the Integer hash code of "SYSTEM" plus index name plus short type;
     * assigned by buildIndexObjects only after every index is built without a failure return.
     */
    private Hashtable m_objsHash = null;
    /**
     * Value of simulate-phase; "POPULATION" turns on the index failure checks and the permission
     * check.
     */
    private String m_whatIfStage = null;
    private Properties m_generalProperties = null;
    /**
     * Comma-separated OWNER.TABLE list built by buildIndexObjects and passed to WhatifManager.
     */
    private String m_indexesOwnersAndTablesList = null;     
    private static String TUNER = "tuner";
    private static String REQUEST = "request";    
    /**
     * Static, so the type attribute read by one request is held at class level, not per handler.
     */
    private static String request_type = "";
    private static String ELEMENT_TYPE = "type";
    /**
     * Timeout in milliseconds, set by readGeneralProperties and passed to setWhatifTimestamp.
     */
    private long m_timeoutThreshold = 0;
    /**
     * Failure codes stored in m_indexFailure; doLogic maps 1, 2 and 3 to reply error codes 673,
     * 676 and 683.
     */
    private static int INDEX_NOT_SUPPORTED = 1;
    private static int INDEX_EXCEEDED = 2;
    private static int INDEX_RECOMPILE = 3;
    /**
     * Zero means no index failed the POPULATION checks.
     */
    private int m_indexFailure = 0;
   
    public WhatIfRequestHandler() {
        super(OR_WHATIF);
    }
    
     @Override
     protected void executeLogic(Document inXml, OutputStream outXML) {
    
         Element root = inXml.getRootElement();
         Element requestElement = root.getChild(REQUEST);
         // These lookups sit outside the try block, so a missing request or tuner element throws
         // out of executeLogic instead of producing the 669 reply.
         request_type = requestElement.getChild(TUNER).getAttributeValue(ELEMENT_TYPE);
         // Without a type attribute nothing is written; only the flush below runs.
         if (request_type != null) {
             try {
                 // readRequest must finish before doLogic, since doLogic reads the stage, index
                 // table, services and failure code it sets.
                 readRequest(requestElement.getChild(TUNER), outXML);
                 doLogic(inXml, requestElement.getChild("tuner"), outXML);
             } catch (Exception e) {
                 // Any exception from parsing, index building or the What-If run, including a
                 // NullPointerException from a missing element, ends up in this generic error 669
                 // reply.
                 String response = "<rowsets>\t" +
                        "<rowset id=\"simulate-estimation-request\">\t\t" +
                        "<rowset-info>\t\t\t" +
                        "<affected-rows>0</affected-rows>\t\t\t" +
                        "<more-rows>FALSE</more-rows>\t\t" +
                        "</rowset-info>\t\t" +
                        "<error>\t\t\t" +
                        "<code>669</code>\t\t\t" +
                        "<description>Failed to run What-If</description>\t\t" +
                        "</error>\t" +
                        "</rowset>" +
                        "</rowsets>";
                 try {
                     // getBytes uses the platform default charset.
                     outXML.write(response.getBytes());
                 } catch (IOException e1) {
                     e1.printStackTrace();
                 }
                 // Logged even when the write above fails.
                 TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_SEVERE,"Failed to run What-If", e);
             }
         }

         // Flush runs on success, after the error reply and when no type attribute was given.
         try {
             outXML.flush();
         } catch (IOException ioe) {
             TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_SEVERE,"Can't write to output stream", ioe);
         }
         
     }
     
     /**
      * Constant, not tied to the outcome of the request.
      */
     public String getState() {
          return "ok_and_stop";
     }


     public String getType() {
          return m_requestType;
     }

     /**
      * Null until readRequest reads simulate-phase.
      */
     public String getStage() {
          return m_whatIfStage;
     }

     public String getServerName() {
          return null;
     }
      
     public String getInstanceName() {
          return null;
     }
     
    /**
     * Turns each column element into Properties holding its attributes by name, e.g. a column with
     * name="ID" and order="ASC" gives {name=ID, order=ASC}; child text and elements are ignored.
     * An empty list gives an empty result.
     */
    private ArrayList<Properties> readColumnsList(List columnsList) {
        
        ArrayList<Properties> colsList = new ArrayList<Properties>();
        List colAtt;
        Properties columnsProps;
        
        TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_FINE,"In readColumnsList");
        if (columnsList.size() > 0) {
            for (int columnNo = 0; columnNo < columnsList.size(); columnNo++) {
                colAtt = ((Element) columnsList.get(columnNo)).getAttributes();
                columnsProps = new Properties();
                for (int attNo = 0; attNo < colAtt.size(); attNo++) {
                    columnsProps.put(((Attribute) colAtt.get(attNo)).getName(), ((Attribute) colAtt.get(attNo)).getValue());
                }
                colsList.add(columnsProps);
            }
        }

        TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_FINE,"Finish readColumnsList");
        return colsList;
    }

    /**
     * Reads time frame, statement count, timeout and instance identity from the
     * statement-server-parms element. Properties is a Hashtable, so a missing from, to, sid-id,
     * sid-name or host-name child (getChildText returns null) makes put throw
     * NullPointerException, as does a missing time-frame or summary-level.
     */
    private Properties readGeneralProperties(Element generalElement) {
        
        TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_FINE,"In readGeneralProperties");
        Element timeFrame = generalElement.getChild("time-frame");
        String summaryLevel = null;  
        Properties props = new Properties();
        props.put("from", timeFrame.getChildText("from"));
        props.put("to", timeFrame.getChildText("to"));
        summaryLevel = timeFrame.getChildText("summary-level");
        // Summary levels H and G are both sent on as T; other values pass through unchanged.
        if (summaryLevel.equalsIgnoreCase("H") || summaryLevel.equalsIgnoreCase("G")) {
            summaryLevel = "T";
        }
        props.put("summary-level", summaryLevel);
        String numOfStmt = generalElement.getChildText("auto-stmt-no");
        // A missing or "undefined" statement count falls back to "100".
        if (numOfStmt == null || numOfStmt.equalsIgnoreCase("undefined")) {
            props.put("auto-stmt-no", "100");                 
        } else {
            props.put("auto-stmt-no", generalElement.getChildText("auto-stmt-no"));             
        }
        String timeoutThreshold = generalElement.getChildText("timeout");
        // Default is 180000 ms when the timeout is missing or "undefined".
        if (timeoutThreshold == null || timeoutThreshold.equalsIgnoreCase("undefined")) {
            m_timeoutThreshold = 180000; // 3 minutes 
        } else {
            // Timeout is given in seconds: "60" becomes 60000 ms; a non-numeric value throws
            // NumberFormatException.
            m_timeoutThreshold = (Long.parseLong((generalElement.getChildText("timeout"))) * 1000);            
        }
        props.put("sid-id", generalElement.getChildText("sid-id"));
        props.put("sid-name", generalElement.getChildText("sid-name"));
        props.put("host-name", generalElement.getChildText("host-name"));
       
       
        TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_FINE,"Finish readGeneralProperties");
        return props;
    }

    /**
     * Parses the request into handler state: general properties and timeout, the Oracle factory,
     * monitored instance and services wrapped in a TechnologyServices, the stage, and the index
     * objects. Throws on any missing element along statement-server-parms/objects/simulations.
     */
    public void readRequest(Element tunerElement, OutputStream outXML) throws Exception {

        Element serverParamsElement = null;
        List indexesList;
     
        TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_FINE,"In readRequest");
        serverParamsElement = tunerElement.getChild("statement-server-parms");
        indexesList = serverParamsElement.getChild("objects").getChild("simulations").getChildren("simulate");
        String simId = serverParamsElement.getChild("objects").getChild("simulations").getChildText("simulate-id");

        TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_FINE,"GUI simulate ID is: " + simId);
        
        // General Information
        m_generalProperties = readGeneralProperties(serverParamsElement);                                                 
        ObjectsFactoryInterface objFactory = new OracleObjectsFactory();
        MonitoredInstanceInterface monInstance = new OracleMonitoredInstance();
        PwServicesInterface pwServices = new OraclePwServices();              
        // Instance name is sid-name, a hyphen and host-name, e.g. ORCL and db1 give "ORCL-db1".
        String monitoredInstanceName = m_generalProperties.get("sid-name").toString() + '-' + m_generalProperties.get("host-name").toString();
        m_techServices = new TechnologyServices("oracle", monitoredInstanceName, objFactory, monInstance, pwServices, simId, TunerLoggerManager.getInstance().getLogger()); 
        m_techServices.setMonitoredInstanceProperties(m_generalProperties.get("host-name").toString(), m_generalProperties.get("sid-name").toString());
        // Must follow readGeneralProperties, which sets m_timeoutThreshold as a side effect.
        m_techServices.setWhatifTimestamp(m_timeoutThreshold); 
        // Read before buildIndexObjects, which calls equals on the stage; a missing simulate-phase
        // makes that throw NullPointerException.
        m_whatIfStage = serverParamsElement.getChildText("simulate-phase");
        TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_FINE,"Total number of indexes to simulate is: " + indexesList.size());        
        
        //Code to build index objects
        buildIndexObjects(indexesList, simId, objFactory);
        TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_FINE,"Finish readRequest");
    }
   
    /**
     * Builds one index object per simulate element through the factory and the OWNER.TABLE list
     * alongside. Each index gets its position as "number"; child elements other than the two
     * column lists are copied as text under their element name.
     */
    public void buildIndexObjects(List indexesList, String simId, ObjectsFactoryInterface objFactory) throws Exception {

        Hashtable objsHash = new Hashtable();

        TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_FINE,"In buildIndexObjects");
        // Leading comma so each complete entry sits between commas, e.g. owner HR and table EMP
        // give ",HR.EMP,". The list is reset on every call.
        m_indexesOwnersAndTablesList = ",";                
        for (int indexNo = 0; indexNo < indexesList.size(); indexNo++) {
            List indexPropsList = ((Element)indexesList.get(indexNo)).getChildren();
            Properties indexProps = new Properties();
            ArrayList<Properties> indexColumnsList = null;
            ArrayList<Properties> includeColumnsList = null;
            indexProps.put("number", String.valueOf(indexNo));
            String schemaName = null;
            String tableName = null;
            for (int propNo = 0; propNo < indexPropsList.size(); propNo++) {
                String propName = ((Element)indexPropsList.get(propNo)).getName();
                if (!(propName.equals("index-columns") || propName.equals("include-columns"))) {
                    String propText = ((Element)indexPropsList.get(propNo)).getText();
                    if (propName.equals("owner")) {
                        schemaName = propText;
                        // Owner and table can come in either order: owner first appends "HR." and
                        // the later table adds "EMP,"; table first appends nothing and the owner
                        // then appends "HR.EMP,". An owner without a table leaves "HR." with no
                        // closing comma, and a table without an owner adds nothing.
                        if (tableName == null) {
                            m_indexesOwnersAndTablesList = m_indexesOwnersAndTablesList + schemaName + ".";                            
                        } else {
                            m_indexesOwnersAndTablesList = m_indexesOwnersAndTablesList + schemaName + "."+tableName + ",";
                        }
                    } else if (propName.equals("table-name")) {
                        tableName = propText;
                        if (schemaName != null) {
                            m_indexesOwnersAndTablesList = m_indexesOwnersAndTablesList + propText + ",";
                        }
                    } else if (propName.equals("virtual-index-name")) {
                        // The incoming virtual index name is replaced: simId "12" and position 0
                        // give "VI$12$0", so names differ within one simulation.
                        propText = "VI$"+simId+"$"+indexNo;
                    }                   
                    indexProps.put(propName, propText);
                } else if (propName.equals("index-columns")) {
                    indexColumnsList = readColumnsList(((Element)indexPropsList.get(propNo)).getChildren());
                    indexProps.put("index-columns", indexColumnsList);
                } else if (propName.equals("include-columns")) {
                    includeColumnsList = readColumnsList(((Element)indexPropsList.get(propNo)).getChildren());
                    indexProps.put("include-columns", includeColumnsList);
                }
            }
            
            // The factory result for "INDEX" is cast to OracleIndexObject; any other type throws
            // ClassCastException.
            OracleIndexObject indexObj = (OracleIndexObject) objFactory.getObject("INDEX", indexProps);
            // In POPULATION the first failing index ends the method; m_objsHash is left unassigned
            // and only m_indexFailure tells doLogic what happened. Checks run in order: not
            // supported, too many columns, unique partition.
            if (m_whatIfStage.equals("POPULATION")) {
                if (indexObj.getIndexNotSupported()) {                    
                    m_indexFailure = INDEX_NOT_SUPPORTED;
                    return;
                } else if (indexObj.getNumberOfColumnInIndexExceeded()) {
                    m_indexFailure = INDEX_EXCEEDED;
                    return;
                } else if (indexObj.getIndexUniquePartition()) {
                    m_indexFailure = INDEX_RECOMPILE;
                    return;
                }
            }
            String objIdentifier = "SYSTEM" + indexObj.getName() + indexObj.getShortType();
            // Two indexes with the same name and short type produce the same key, and the later
            // one replaces the earlier.
            objsHash.put(objIdentifier.hashCode(), indexObj);
        }
      
        // Reached only when every index was built without a failure return.
        m_objsHash = objsHash;
        TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_FINE,"Finish buildIndexObjects");

    }
   
    /**
     * Writes the reply. In POPULATION it first checks user permission, then any index failure
     * recorded by buildIndexObjects, answering with an error rowset and returning early;
     * otherwise, and in any other stage, WhatifManager runs the simulation and its response string
     * is written as is.
     */
    public void doLogic(Document inXml, Element tunerElement, OutputStream outXML) throws Exception {
       
        TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_FINE,"In doLogic");
        if (m_whatIfStage.equals("POPULATION")) {
            
            Logger log = TunerLoggerManager.getInstance().getLogger();
            RequestsParser requestsParser = new RequestsParser(inXml, log);
            // Only the first request in the parsed table is checked; an empty table makes next()
            // throw NoSuchElementException, which becomes error 669.
            RequestParser rp = (RequestParser) requestsParser.getRequestsTable().values().iterator().next();
            RolesManager rolesManager = RolesManager.getInstance();
            UserRequestPermission userPermission = rolesManager.checkPermission(rolesManager.getUserId(inXml), rp.getRequestElement());
            // Permission 0 means denied; code and description come from the error element the
            // roles manager supplies.
            if (userPermission.getPermission() == 0) {
                Element errorElement = userPermission.getDisplayedErrorElement();
                String response ="<rowsets>\t" +
                                 "<rowset id=\"simulate-estimation-request\">\t\t" +
                                 "<rowset-info>\t\t\t" +
                                 "<affected-rows>0</affected-rows>\t\t\t" +
                                 "<more-rows>FALSE</more-rows>\t\t" +
                                 "</rowset-info>\t\t" +
                                 "<error>\t\t\t" +
                                 "<code>" + errorElement.getChildText("code") +
                                 "</code>" +
                                 "\t\t\t<description>" +
                                 errorElement.getChildText("description") +
                                 "</description>" +
                                 "\t\t</error>" +
                                 "\t</rowset>" +
                                 "</rowsets>";
                outXML.write(response.getBytes());    
                return;
            } else {
                // Runs only when permission is granted; the failure code was set during
                // readRequest.
                if (m_indexFailure == INDEX_NOT_SUPPORTED) {
                    TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_INFO,"Unable to evaluate bitmap indexes on partitioned tables");
                    String response = "<rowsets>\t" +
                                      "<rowset id=\"simulate-estimation-request\">\t\t" +
                                      "<rowset-info>\t\t\t" +
                                      "<affected-rows>0</affected-rows>\t\t\t" +
                                      "<more-rows>FALSE</more-rows>\t\t" +
                                      "</rowset-info>\t\t" +
                                      "<error>\t\t\t" +
                                      "<code>673</code>\t\t\t" +
                                      "<description>Unable to evaluate bitmap indexes on partitioned tables</description>\t\t" +
                                      "</error>\t" +
                                      "</rowset>" +
                                      "</rowsets>";
                    outXML.write(response.getBytes());
                    return;
                } else if (m_indexFailure == INDEX_EXCEEDED) {
                    TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_INFO,"Oracle cannot create an index that contains more than 32 columns");
                    String response = "<rowsets>\t" +
                                      "<rowset id=\"simulate-estimation-request\">\t\t" +
                                      "<rowset-info>\t\t\t" +
                                      "<affected-rows>0</affected-rows>\t\t\t" +
                                      "<more-rows>FALSE</more-rows>\t\t" +
                                      "</rowset-info>\t\t" +
                                      "<error>\t\t\t" +
                                      "<code>676</code>\t\t\t" +
                                      "<description>Oracle cannot create an index that contains more than 32 columns</description>\t\t" +
                                      "</error>\t" +
                                      "</rowset>" +
                                      "</rowsets>";
                    outXML.write(response.getBytes());
                    return;
                } else if (m_indexFailure == INDEX_RECOMPILE) {
                    TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_INFO,"Evaluate a unique index may invalidate objects. Un check the unique index or immediately identify and recompile the objects invalidated by the process"); 
                    String response = "<rowsets>\t" +
                                      "<rowset id=\"simulate-estimation-request\">\t\t" +
                                      "<rowset-info>\t\t\t" +
                                      "<affected-rows>0</affected-rows>\t\t\t" +
                                      "<more-rows>FALSE</more-rows>\t\t" +
                                      "</rowset-info>\t\t" +
                                      "<error>\t\t\t" +
                                      "<code>683</code>\t\t\t" +
                                      "<description>Evaluate a unique index may invalidate objects. Un check the unique index or immediately identify and recompile the objects invalidated by the process</description>\t\t" +
                                      "</error>\t" +
                                      "</rowset>" +
                                      "</rowsets>";
                    outXML.write(response.getBytes());
                    return;    
                }      
            }
        }
      
        // Reached in non-POPULATION stages with no permission or failure check, and in POPULATION
        // when neither applies.
        m_whatIfMgr = new WhatifManager();
        String response = m_whatIfMgr.executeWhatIf(m_techServices, m_objsHash, m_whatIfStage, m_indexesOwnersAndTablesList, m_generalProperties, TunerLoggerManager.getInstance().getLogger());
        outXML.write(response.getBytes());
        TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_FINE,"Finish doLogic");
    }
    
}
