/*
 * Builds the list of remote servers the harvester pulls files from. init reads the query file,
 * query names, connection pool, registry path and cache path, and maps each "agents" sub-section
 * name to a ServerConfData. getServersProperties then runs the agent query and the consumer query
 * and turns each returned row into ServerProperties entries through that map, dropping duplicates.
 * init must run before getServersProperties, because the map and the query names stay null until
 * it does.
 */
package com.sydalia.ifweb.focalpoint.harvester;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.ApiException;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.PDQUtil;
import com.sydalia.ifweb.infra.WWConfKeys;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.db.Server;
import com.sydalia.shared.util.harvester.HarvestProperties;
import com.sydalia.shared.util.harvester.ServerProperties;
import com.sydalia.shared.util.harvester.ServersProducerInterface;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class gets the servers information from the database, and hands it to the caller in a List format.
 */

public class HarvesterServersProducer implements ServersProducerInterface, WWConfKeys
{
    /**
     * The query file, query names and pool are set only by init and used by getAgents and
     * getConsumers for PDQUtil.execPredefinedQuery.
     */
    protected String    pdqFile               = null;
    protected String    pdqAgentQueryName     = null;
    protected String    pdqConsumerQueryName  = null;
    protected String    pdqColQueryName       = null;
    protected String    conPool               = null;
    protected String    harvRegPath           = null;
    protected String    harvCacheDir          = null; // cache directory
    /**
     * Keyed by sub-section name, such as "instance-common" or "network". AddServerPropertiesToList
     * looks up only the fixed tag names used in this class, so any other configured section is
     * never used.
     */
    protected HashMap   confMap               = null;

    public void init(Conf conf)
    {
        pdqFile = conf.getString("pdq-file-name");
        
        pdqAgentQueryName = conf.getString("pdq-agent-query-name");
        pdqConsumerQueryName = conf.getString("pdq-consumer-query-name");
        pdqColQueryName = conf.getString("pdq-collector-query-name");
        conPool      = conf.getString("con-pool","pw");
        harvRegPath = conf.getString("harvester-i3-reg-path");       
        harvCacheDir = conf.getString("harv-cache-path");
                     
        confMap = new HashMap();        
        
        Conf agentsConf = conf.getConf("agents");       
        // Each header is the name of one sub-section under "agents" and becomes a confMap key; a
        // repeated name would replace the earlier HashMap entry.
        List agentsForHarv = agentsConf.getConfsHeader();
  
        
        for(Iterator headerIter = agentsForHarv.iterator(); headerIter.hasNext();)
        {
            String confName = (String) headerIter.next();
            
            Conf tmpConf = agentsConf.getConf(confName);
            // max-files is read as a long and cast to int, so a value outside the int range wraps.
            ServerConfData serverConfData = new ServerConfData(
                tmpConf.getString(ServerConfData.SOURCE_PATH),
                tmpConf.getString(ServerConfData.DEST_PATH),
                tmpConf.getString(ServerConfData.DATA_EXT),
                tmpConf.getString(ServerConfData.SIG_EXT),
                (int)tmpConf.getLong(ServerConfData.MAX_FILES)
            );
            confMap.put(confName, serverConfData);
        }
        
    }

    
    
    /**
     * Agents are collected first, so when an agent entry and a consumer entry match, the agent
     * entry stays. A consumer entry is appended only when isServerPropsInList finds no entry with
     * the same server name whose HarvestProperties compare as 0.
     */
    public List getServersProperties() throws Exception
    {

        List serversPropertiesList = getAgents(); // Get the agents
        List consumerPropertiesList = getConsumers();

        // Add the consumers that are not already in the agents list
        Iterator iter = consumerPropertiesList.iterator();
        while (iter.hasNext())
        {
            ServerProperties servProp = (ServerProperties) iter.next();
            if (!isServerPropsInList(servProp, serversPropertiesList))
            {
                serversPropertiesList.add(servProp);
            }
        }

        return serversPropertiesList;
    }

    
    
    /**
     * Get the list of the consumer servers that need to be harvested.
     * @throws ApiException
     */
    
    private List getConsumers() throws ApiException
    {
        List consumersPropertiesList = new ArrayList();
        
        try
        {
            // Runs the predefined consumer query on the configured pool. A nonzero error code in
            // the returned document becomes an ApiException carrying the document's error message.
            Document serversDoc = PDQUtil.execPredefinedQuery(pdqConsumerQueryName, pdqFile, conPool, null, true);
            Element serversRootElement = serversDoc.getRootElement();
            String queryErrorMsg = Conf.getQueryDbErrorMsg(serversDoc);

            if (PDQUtil.getQueryErrorCode(serversDoc) != 0)
            {
                throw new ApiException(PDQUtil.getQueryErrorMsg(serversDoc));
            }

            // Rows are read from rowset/row; if rowset is missing, the resulting exception falls
            // to the generic catch below and is wrapped.
            ListIterator serversIterator = serversRootElement.getChild("rowset").getChildren("row").listIterator();
            // Rows whose SERVER_NAME equals this site's local name are skipped, so the collector
            // never lists itself as a consumer.
            String localServerName = new SiteConfigParms().getLocalName();// get local server from SiteConfig
            String srvName;
            String srvId;
            int srvPort;
            Element serverElement;
            while (serversIterator.hasNext())
            {
                serverElement = (Element) serversIterator.next();
                srvName = serverElement.getChildText("SERVER_NAME");
                // do not get information from the local server
                if (srvName != null && srvName.equals(localServerName))
                    continue;                
                
                srvId = serverElement.getChildText("SERVER_ID");
                // A missing or non-numeric SERVER_PORT throws NumberFormatException, which aborts
                // the whole consumer list rather than only this row.
                srvPort = Integer.parseInt(serverElement.getChildText("SERVER_PORT"));
                if (Logger.isLoggerLevelEnabled(Logger.FINE))
                    Logger.trace(Logger.FINE, "server name: " + srvName + ", server port: " + srvPort + "\n");
                
                // Each consumer gets a common entry and a counter entry, both built with the
                // delete-only flag set.
                AddServerPropertiesToList(consumersPropertiesList, "instance-common", srvName, srvPort, true);
                AddServerPropertiesToList(consumersPropertiesList, "instance-counter", srvName, srvPort, true);
                
            } // while
        }
        catch (ApiException e)
        {
            // Both catch blocks wrap the cause with the same message, so callers see one error
            // type whichever step failed.
            throw new ApiException(e, "Harvester - error getting servers information");
        }
        catch (Exception e)
        {
            throw new ApiException(e, "Harvester - error getting servers information");
        }
        Logger.trace(Logger.FINE, consumersPropertiesList);
        return consumersPropertiesList;
        
        
    }

    
    
    /**
     *  Get the list of the agent servers that need to be harvested.
     *  
     * @throws ApiException
     */
    
    private List getAgents() throws ApiException
    {

        List serversPropertiesList = new ArrayList();

        try
        {

            // Runs the predefined agent query, with the same error-code check as getConsumers.
            Document serversDoc = PDQUtil.execPredefinedQuery(pdqAgentQueryName, pdqFile, conPool, null, true);
            Element serversRootElement = serversDoc.getRootElement();
            String queryErrorMsg = Conf.getQueryDbErrorMsg(serversDoc);

            if (PDQUtil.getQueryErrorCode(serversDoc) != 0)
            {
                throw new ApiException(PDQUtil.getQueryErrorMsg(serversDoc));
            }

            ListIterator serversIterator = serversRootElement.getChild("rowset").getChildren("row").listIterator();

            String srvName, srvId, serverStatus, networkStatus, dynamicInstStatus, smartlinkTacStatus, smartlinkTicketsStatus;
            int srvPort;
            Element serverElement;
            String sRegPath;
            String sNetworkServerName;
            int nNetworkServerPort;
            while (serversIterator.hasNext())
            {
                serverElement = (Element) serversIterator.next();

                srvName = serverElement.getChildText("SERVER_NAME");
                srvId = serverElement.getChildText("SERVER_ID");
                srvPort = Integer.parseInt(serverElement.getChildText("SERVER_PORT"));
                // Each status column is compared below with "YES". A null column throws
                // NullPointerException, which is wrapped and ends the whole agent list.
                serverStatus = serverElement.getChildText("SERVER");
                networkStatus = serverElement.getChildText("NETWORK");
                dynamicInstStatus = serverElement.getChildText("DYNAMIC");
                smartlinkTacStatus = serverElement.getChildText("TAC");
                smartlinkTicketsStatus = serverElement.getChildText("SMT");
                
                // Only negative ports are skipped; a port of 0 passes. The log text treats a
                // negative port as a possible remote server.
                if (srvPort < 0)
                {
                    Logger.trace(Logger.FINE, "server '" + srvName + "' does not have a valid port (" + srvPort + "). Maybe a remote server");
                    continue;
                }

                if (Logger.isLoggerLevelEnabled(Logger.FINE))
                    Logger.trace(Logger.FINE, "server name: " + srvName + ", server port: " + srvPort + ", serverStatus: " + serverStatus + ", networkStatus: " + networkStatus + ", dynamicInstStatus: " + dynamicInstStatus + "\n");

                // if the server belongs to the (entity tree) chosen objects:
                if (serverStatus.equals("YES"))
                {
                    // A chosen server gets both a common entry and a counter entry, built without
                    // the delete-only flag.
                    AddServerPropertiesToList(serversPropertiesList, "instance-common", srvName, srvPort, false);
                    AddServerPropertiesToList(serversPropertiesList, "instance-counter", srvName, srvPort, false);
                }

                // if the server belongs to the (entity tree) chosen TAC objects: 
                if (smartlinkTacStatus.equals("YES"))
                {
                    // TAC-flagged servers get one "smartlink-tac" entry, independent of the SERVER
                    // flag.
                    AddServerPropertiesToList(serversPropertiesList, "smartlink-tac", srvName, srvPort, false);
                }
                
                // if the server holds the network (parent objects in the entity tree of the chosen objects):
                if (networkStatus.equals("YES"))
                {
                    // need to check if the network works with the name of the server + port or it works with another network server. 
                    
                    sRegPath = "registry/products/insight/hosts/" + getServerNameAsPath(srvName) + "/ccs/host_server_name";  // path is : registry/products/insight/hosts/%host_name%/ccs/host_server_name
                    
                    try
                    {
                        // The registry may name a separate host that serves the network data for
                        // this server; any lookup failure is treated the same as no value.
                        sNetworkServerName = QuickRegistry.getValue(sRegPath);
                    }
                    catch(Exception ex)
                    {
                        sNetworkServerName = null;
                    }
                    
                    // With no network host registered, network data is harvested from the row's
                    // own name and port.
                    if (sNetworkServerName == null)
                    {
                        sNetworkServerName = srvName;
                        nNetworkServerPort = srvPort;
                    }
                    else
                    {
                        try
                        {
                            // The registered host's port is resolved through Server; if that
                            // fails, the row's port is used with the registered name.
                            Server server = new Server(sNetworkServerName);
                            nNetworkServerPort = server.getPort();
                        } 
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Logger.trace(Logger.SEVERE, e.getMessage() + "\n" + "can't get port for server " + sNetworkServerName);
                            nNetworkServerPort = srvPort;
                        }
                    }
                    
                    // Because of the duplicate check, several agents that name the same network
                    // host and port add only one "network" entry. For example, hosts A and B both
                    // pointing to N give a single entry for N.
                    AddServerPropertiesToList(serversPropertiesList, "network", sNetworkServerName, nNetworkServerPort, false);
                }
            } // while
        }
        catch (ApiException e)
        {
            throw new ApiException(e, "Harvester - error getting servers information");
        }
        catch (Exception e)
        {
            throw new ApiException(e, "Harvester - error getting servers information");
        }

        Logger.trace(Logger.FINE, serversPropertiesList);
        return serversPropertiesList;
    }

    /**     
     *  Adds one server\reduced server to the servers properties list.
     *  
     * @param serversPropertiesList
     * @param confTagName - the name of the conf tag which contains the information for this "type" of servers to harvest
     * @param srvName - the server name
     * @param srvPort - the server port
     * @param nonUpgradedServerDeleteOnly - whether the server is only to be cleaned up
    */
    
    
    private void  AddServerPropertiesToList(List serversPropertiesList, String confTagName, String srvName, int srvPort, boolean nonUpgradedServerDeleteOnly)
    {
        // A tag absent from the "agents" configuration only logs a warning and adds nothing, so
        // that harvest type is silently left out.
        ServerConfData serverData = (ServerConfData) confMap.get(confTagName);
        if (serverData == null) 
        {   
            Logger.trace(Logger.WARNING, "Can't get ServerConfData for tag ' " + confTagName + "'.");   
            return;   
        }
        
        ServerProperties srvProp = null;
        // Delete-only entries use the constructor that also takes RETRIES_NUM from WWConfKeys and
        // the flag; normal entries use the shorter constructor.
        if (nonUpgradedServerDeleteOnly)
        {
            srvProp = new ServerProperties(srvName, srvPort, RETRIES_NUM, serverData.sourcePath, 
                    serverData.destPath, serverData.dataExt, serverData.sigExt, serverData.maxFiles, nonUpgradedServerDeleteOnly);
        }
        else
        {
            srvProp = new ServerProperties(srvName, srvPort, serverData.sourcePath, 
                serverData.destPath, serverData.dataExt, serverData.sigExt, serverData.maxFiles);            
        }
        // The same duplicate check is applied on every add, so repeated rows for one server and
        // tag add a single entry.
        if (!isServerPropsInList(srvProp, serversPropertiesList))
        {
            serversPropertiesList.add(srvProp);
        }        
        
    }

    
    /*
     * returns true if "srvProp" already exists in "serversPropertiesList"
     */
    private boolean isServerPropsInList(ServerProperties srvProp, List serversPropertiesList)
    {
        // A null or empty list holds nothing, so the new entry always counts as absent.
        if (serversPropertiesList == null || serversPropertiesList.size() == 0)
        {
            return false;
        }
        Iterator iter = serversPropertiesList.iterator();
        while (iter.hasNext())
        {
            ServerProperties srvPropInList = (ServerProperties) iter.next();
            if (srvPropInList == null)
            {
                continue;
            }
            String serverNameInListElem = srvPropInList.getServerName();
            String serverNameToInsert = srvProp.getServerName();
            // Server names are compared first. Only when they are equal does
            // HarvestProperties.compare decide, and a result of 0 counts as a duplicate.
            if (serverNameInListElem.equals(serverNameToInsert))
            {
                HarvestProperties propsInListElem = srvPropInList.getProperties();                
                HarvestProperties propsToInsert = srvProp.getProperties();
                
                if (propsInListElem.compare(propsInListElem, propsToInsert) == 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    
    /**     
     *  Converts the server name to it's path in the Registry. If first char in the name is a number, adds two '__' chars.
    * @param host
    * @return
    */
    
    private String getServerNameAsPath(String host)
    {
        // Names starting with a digit get a "__" prefix, so "10host" becomes "__10host". An empty
        // name throws StringIndexOutOfBoundsException here.
        if(Character.isDigit(host.charAt(0)))
            return "__"+host;
        else return host;
    }

    
    
    /**
     * Returns the configured harvester registry path, or null before init.
     */
    public String getHarvesterI3RegistryPath()
    {
        return harvRegPath;
    }

    
    
    /**
     * Returns the same message string that WWLoadHarvesterServers sets as its commMsg.
     */
    public String getCommMsg()
    {
        return "ww-harvester";
    }

    
    /**
     * Always returns false.
     */
    public boolean stopHarvestingFromServers()
    {
        return false;
    }

    
    /**
     * Returns the configured harv-cache-path value, or null before init.
     */
    public String getCashingPath()
    {
        return harvCacheDir;
    }
}
