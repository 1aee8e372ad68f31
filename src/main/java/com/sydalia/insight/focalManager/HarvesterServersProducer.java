/*
 * Builds the list of servers the shared harvester pulls files from, and answers the harvester's
 * configuration queries. getServersProperties runs predefined database queries for Insight agents,
 * TAC servers and SDK servers, and turns each result row into one or more ServerProperties. Each
 * entry holds a name, port, retries, source and destination folders, a data extension, a companion
 * extension and a file limit. Source folders come from global parameters, environment settings or
 * registry lookups; the TAC lookup depends on the static folders element that the constructor
 * loads. A stop flag, which InsightHarvesterWrapper toggles, is what the harvester reads through
 * stopHarvestingFromServers.
 */
package com.sydalia.insight.focalManager;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.GlobalParams;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.harvester.ServerProperties;
import com.sydalia.shared.util.harvester.ServersProducerInterface;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class HarvesterServersProducer implements ServersProducerInterface {
    /**
     * Registry folders element for TAC, with one child per tech code whose text is that code's
     * source folder; it is static, so it is loaded once and shared by every instance.
     */
    private static Element tacFoldersSectionsElm;
    /**
     * STC counterpart of the TAC folders element, read from the focalpoint stc folders registry
     * path.
     */
    private static Element stcFoldersSectionsElm;
    
    // a flag to mark whether the harvesting process on the server should be stopped or not.
    private boolean stopHarvestingFlag = false;
    
    /**
     * Each folder element is loaded only while it is still null, so the first successful
     * construction fills it and later instances skip the registry; after a failed load the field
     * stays null and the next construction tries again.
     */
    public HarvesterServersProducer() {
        if (tacFoldersSectionsElm == null) {
            initializeTacFolders();
        }
        
        if (stcFoldersSectionsElm == null) {
            initializeStcFolders();
        }
    }
    
    /**
     * Puts the tech code in place of ~tech~ in the SDK destination pattern from the environment;
     * for tech code AB the default pattern gives products/insight/FocalPoint/data_files/sdk/AB/.
     */
    public synchronized static String techHarvesterDestDir(String tech_code) {
        return StringUtils.replaceString(Env.get("fwr2-sdk-files-path", "products/insight/FocalPoint/data_files/sdk/~tech~/"), "~tech~", tech_code);
    }
    
    public synchronized static String techHarvesterSourceDir(String tech_code) throws PssInternalException {
        // For tech code AB this builds /registry/external/AB/etd, and the collection path below
        // becomes /registry/external/AB/etd/application/collection.
        String etd = StringUtils.replaceString("/registry/external/~tech_code~/etd","~tech_code~",tech_code);
        String collection = etd + "/application/collection";
        // get the collection folder
        RegistryRequestBuilder rrb = new RegistryRequestBuilder();
        rrb.addGet(0,collection);
        RegistryResponseHandler rh = rrb.sendRequestToFocal();
        Element el = rh.getResponse();
        // The dir attribute of the returned get/collection element is the SDK source folder; the
        // declared PssInternalException reaches getSDKProviders, which wraps it.
        return el.getChild("get").getChild("collection").getAttributeValue("dir");
    }
    
    public void initializeTacFolders() {
        try {
            // Requests the TAC folders node with request index 1 and keeps the get/folders child
            // of the response; any exception is logged under 3010031 and not rethrown, so the
            // constructor always completes.
            RegistryRequestBuilder regRequestBuilder = new RegistryRequestBuilder(1);
            regRequestBuilder.addGet(1, "/registry/products/insight/tac/folders");
            RegistryResponseHandler regResponseHandler = regRequestBuilder.sendRequestToFocal();
            tacFoldersSectionsElm = regResponseHandler.getResponse().getChild("get").getChild("folders");
        } catch (Exception e) {
            PsiLog.logError("3010031", e);
        }
    }
    
    public void initializeStcFolders() {
        try {
            // Same steps as initializeTacFolders, for the STC folders registry path and with the
            // same 3010031 log code.
            RegistryRequestBuilder regRequestBuilder = new RegistryRequestBuilder(1);
            regRequestBuilder.addGet(1, "/registry/products/insight/focalpoint/stc/folders");
            RegistryResponseHandler regResponseHandler = regRequestBuilder.sendRequestToFocal();
            stcFoldersSectionsElm = regResponseHandler.getResponse().getChild("get").getChild("folders");
        } catch (Exception e) {
            PsiLog.logError("3010031", e);
        }
    }
    
    /**
     * Joins the four groups in a fixed order: agent data entries, agent load entries, TAC entries,
     * then SDK entries. The first list is a fresh ArrayList, so the others can be appended to it;
     * if any group throws, nothing is returned and the InsightException reaches the harvester.
     */
    public List<ServerProperties> getServersProperties() throws Exception {
        
        List<ServerProperties> serversPropertiesList = getInsightAgents();
        
        /* get list of agent servers for load files and insert all servers names to list */
        serversPropertiesList.addAll(getInsightAgentsLoad());
                
        /* get list of servers of type TAC and insert all servers names to list */
        serversPropertiesList.addAll(getTacProviders());
        
        /* get list of servers of type SDK and insert all servers names to list */
        serversPropertiesList.addAll(getSDKProviders());
        
        return serversPropertiesList;
    }
    
    /**
     * Runs the GetInsightServersNames query and maps each row to one entry with xml and xok
     * extensions, moving files from the source-data-path global parameter into the fwr2 input
     * folder. A non-zero query error code, a missing rowset, or a non-numeric port, retry count or
     * destination-max-data-files value stops the loop; the error is logged under 3010212 and
     * rethrown wrapped, so no partial list is returned.
     */
    private List<ServerProperties> getInsightAgents() throws InsightException {
        List<ServerProperties> serversPropertiesList = new ArrayList<ServerProperties>();
        
        try {
            
            Document serversDoc = QueryUtil.execPredefinedQuery("GetInsightServersNames", "ps_is_predefined_queries.xml", 
                    "IS", null, true);
            Element serversRootElement = serversDoc.getRootElement();
            QueryUtil.getQueryDbErrorMsg(serversDoc);
            if (QueryUtil.getQueryErrorCode(serversDoc) != 0) {
                throw new InsightException(QueryUtil.getQueryErrorMsg(serversDoc));
            }
            // Rows are read from rowset/row in document order; an empty rowset yields an empty
            // list rather than an error.
            Iterator serversIterator = serversRootElement.getChild("rowset").getChildren("row").iterator();
            while (serversIterator.hasNext()) {
                Element serverElement = (Element)serversIterator.next();
                String srvName = serverElement.getChildText("SERVER_NAME");
                int srvPort = Integer.parseInt(serverElement.getChildText("SERVER_PORT"));
                int retriesNum = Integer.parseInt(serverElement.getChildText("RETRIES_NUM"));
                // The paths and the file limit are read again for every row, and every agent entry
                // gets the same values.
                String sourcePath = GlobalParams.getInstance().getParam("source-data-path");
                String destPath = Env.get("fwr2-input-files-path", "products/insight/FocalPoint/data_files/fwr/");
                int maxFiles = Integer.parseInt(GlobalParams.getInstance().getParam("destination-max-data-files"));
                
                ServerProperties srvProp = new ServerProperties(srvName, srvPort, 
                        retriesNum, sourcePath, destPath, "xml", "xok", maxFiles);
                
                serversPropertiesList.add(srvProp);
            }
            return serversPropertiesList;
        } catch (Exception e) {
            PsiLog.logError("3010212", e);
            throw new InsightException(new PsiLogMsg("3010212"), e);
        }
    }
    
    /**
     * Uses the same query as getInsightAgents, so each agent row gives a second entry that differs
     * only in its paths: the agents-input-load-path source and the load-files-path destination.
     * Error handling matches getInsightAgents.
     */
    private List<ServerProperties> getInsightAgentsLoad() throws InsightException {
        List<ServerProperties> serversPropertiesList = new ArrayList<ServerProperties>();
        
        try {
            
            Document serversDoc = QueryUtil.execPredefinedQuery("GetInsightServersNames", "ps_is_predefined_queries.xml",
                    "IS", null, true);
            Element serversRootElement = serversDoc.getRootElement();
            QueryUtil.getQueryDbErrorMsg(serversDoc);
            if (QueryUtil.getQueryErrorCode(serversDoc) != 0) {
                throw new InsightException(QueryUtil.getQueryErrorMsg(serversDoc));
            }
            Iterator serversIterator = serversRootElement.getChild("rowset").getChildren("row").iterator();
            while (serversIterator.hasNext()) {
                Element serverElement = (Element)serversIterator.next();
                String srvName = serverElement.getChildText("SERVER_NAME");
                int srvPort = Integer.parseInt(serverElement.getChildText("SERVER_PORT"));
                int retriesNum = Integer.parseInt(serverElement.getChildText("RETRIES_NUM"));
                String sourcePath = Env.get("agents-input-load-path", "products/insight/load/");
                String destPath = Env.get("load-files-path", "products/insight/FocalPoint/data_files/load/");
                int maxFiles = Integer.parseInt(GlobalParams.getInstance().getParam("destination-max-data-files"));
                
                ServerProperties srvProp = new ServerProperties(srvName, srvPort,
                        retriesNum, sourcePath, destPath, "xml", 
                        "xok", maxFiles);
                
                serversPropertiesList.add(srvProp);
            }
            return serversPropertiesList;
        } catch (Exception e) {
            PsiLog.logError("3010212", e);
            throw new InsightException(new PsiLogMsg("3010212"), e);
        }
    }
    
    
    /**
     * Maps each GetTacServersNames row to a tac/tok entry. Its source folder is the text of the
     * folders element's child named by the row's TECH_CODE, and its destination is the tac input
     * folder. Errors are wrapped under 3010213 with no log entry here.
     */
    private List<ServerProperties> getTacProviders() throws InsightException {
        List<ServerProperties> serversPropertiesList = new ArrayList<ServerProperties>();
        
        try {
            
            Document serversDoc = QueryUtil.execPredefinedQuery("GetTacServersNames", 
                    "ps_is_predefined_queries.xml", "IS", null, true);
            Element serversRootElement = serversDoc.getRootElement();
            QueryUtil.getQueryDbErrorMsg(serversDoc);
            if (QueryUtil.getQueryErrorCode(serversDoc) != 0) {
                throw new InsightException(QueryUtil.getQueryDbErrorMsg(serversDoc));
            }
            Iterator serversIterator = serversRootElement.getChild("rowset").getChildren("row").iterator();
            while (serversIterator.hasNext()) {
                Element serverElement = (Element)serversIterator.next();
                String srvName = serverElement.getChildText("SERVER_NAME");
                int srvPort = Integer.parseInt(serverElement.getChildText("SERVER_PORT"));
                int retriesNum = Integer.parseInt(serverElement.getChildText("RETRIES_NUM"));
                // If the TAC folders element was never loaded, this line throws
                // NullPointerException, which the catch wraps as 3010213.
                String sourcePath = tacFoldersSectionsElm.getChildText(serverElement.getChildText("TECH_CODE"));
                String destPath = Env.get("tac-input-files-path", "products/insight/FocalPoint/data_files/tac/");
                int maxFiles = Integer.parseInt(GlobalParams.getInstance().getParam("destination-max-data-files"));
                
                ServerProperties srvProp = new ServerProperties(srvName, srvPort,
                        retriesNum, sourcePath, destPath, "tac", "tok", maxFiles);
                
                serversPropertiesList.add(srvProp);
                
                // Rows with TECH_CODE JE get a second xml/xok entry on the same folders, so two
                // TAC rows, one JE and one other, produce three entries.
                if(serverElement.getChildText("TECH_CODE").equals("JE")){
                    /*create a second ServerProperties object to handle .xml transfer for the recent JE data*/
                    srvProp = new ServerProperties(srvName, srvPort,
                            retriesNum, sourcePath, destPath, "xml", "xok", maxFiles);                    
                    
                    serversPropertiesList.add(srvProp);
                }
                
            }
            return serversPropertiesList;
        } catch (Exception e) {
            throw new InsightException(new PsiLogMsg("3010213"), e);
        }
    }
    
    private List<ServerProperties> getStcProviders() throws InsightException {
        List<ServerProperties> serversPropertiesList = new ArrayList<ServerProperties>();
        
        try {
            
            Document serversDoc = QueryUtil.execPredefinedQuery("GetStcServersNames", "ps_is_predefined_queries.xml",
                    "IS", null, true);
            Element serversRootElement = serversDoc.getRootElement();
            QueryUtil.getQueryDbErrorMsg(serversDoc);
            if (QueryUtil.getQueryErrorCode(serversDoc) != 0) {
                throw new InsightException(QueryUtil.getQueryDbErrorMsg(serversDoc));
            }
            Iterator serversIterator = serversRootElement.getChild("rowset").getChildren("row").iterator();
            while (serversIterator.hasNext()) {
                Element serverElement = (Element)serversIterator.next();
                String srvName = serverElement.getChildText("SERVER_NAME");
                int srvPort = Integer.parseInt(serverElement.getChildText("SERVER_PORT"));
                int retriesNum = Integer.parseInt(serverElement.getChildText("RETRIES_NUM"));
                String sourcePath = stcFoldersSectionsElm.getChildText(serverElement.getChildText("TECH_CODE"));
                String destPath = Env.get("smartlink-input-files-path", "products/insight/FocalPoint/data_files/stc/");
                
                ServerProperties srvProp = new ServerProperties(srvName, srvPort,
                        retriesNum, sourcePath, destPath, "ssa",
                        "sok", 10000, true);
                
                serversPropertiesList.add(srvProp);
            }
            return serversPropertiesList;
        } catch (Exception e) {
            throw new InsightException(new PsiLogMsg("3010213"), e);
        }
    }
    
    /**
     * Each GetSDKServersNames row becomes two entries that share the same folders: one for prf
     * files with pok and one for avl files with aok. The source folder costs one registry request
     * per row, through techHarvesterSourceDir. Any failure is wrapped under 3010218.
     */
    private List<ServerProperties> getSDKProviders() throws InsightException {
        List<ServerProperties> serversPropertiesList = new ArrayList<ServerProperties>();
        
        try {
            
            Document serversDoc = QueryUtil.execPredefinedQuery("GetSDKServersNames",
                    "ps_is_predefined_queries.xml", "IS", null, true);
            Element serversRootElement = serversDoc.getRootElement();
            QueryUtil.getQueryDbErrorMsg(serversDoc);
            if (QueryUtil.getQueryErrorCode(serversDoc) != 0) {
                throw new InsightException(QueryUtil.getQueryDbErrorMsg(serversDoc));
            }
            Iterator serversIterator = serversRootElement.getChild("rowset").getChildren("row").iterator();
            while (serversIterator.hasNext()) {
                Element serverElement = (Element)serversIterator.next();
                String srvName = serverElement.getChildText("SERVER_NAME");
                int srvPort = Integer.parseInt(serverElement.getChildText("SERVER_PORT"));
                int retriesNum = Integer.parseInt(serverElement.getChildText("RETRIES_NUM"));
                String tech_code = serverElement.getChildText("TECH_CODE");
                String sourcePath = techHarvesterSourceDir(tech_code);
                String destPath = techHarvesterDestDir(tech_code);
                int maxFiles = Integer.parseInt(GlobalParams.getInstance().getParam("destination-max-data-files"));

                ServerProperties srvProp = new ServerProperties(srvName, srvPort,
                        retriesNum, sourcePath, destPath, "prf",
                        "pok", maxFiles);
                
                serversPropertiesList.add(srvProp);
                
                srvProp = new ServerProperties(srvName, srvPort,
                        retriesNum, sourcePath, destPath, "avl",
                        "aok", maxFiles);
                
                serversPropertiesList.add(srvProp);
                
                }
            return serversPropertiesList;
        } catch (Exception e) {
            throw new InsightException(new PsiLogMsg("3010218"), e);
        }
    }
    
    public String getHarvesterI3RegistryPath() {
        return "/registry/products/insight/focalpoint/harvester";
    }
    
    /**
     * Returns the same is-harvester string that InsightLoadHarvesterServers passes to
     * MsgHandler.wakeHarvester.
     */
    public String getCommMsg() {
        return "is-harvester";
    }
    
    /**
     * Interface hook that returns the flag InsightHarvesterWrapper's polling thread sets through
     * setStopHarvestingFlag.
     */
    public boolean stopHarvestingFromServers() {
        return stopHarvestingFlag;
    }
    
    public String getCashingPath() {
        return "products/insight/tmp/";
    }
    
    /**
     * Called by the wrapper thread only when the harvester component's enabled state differs from
     * the current flag.
     */
    public void setStopHarvestingFlag(boolean stop) {
        stopHarvestingFlag = stop;
    }
    
    public boolean getStopHarvestingFlag() {
        return stopHarvestingFlag;
    }
    
    
}
