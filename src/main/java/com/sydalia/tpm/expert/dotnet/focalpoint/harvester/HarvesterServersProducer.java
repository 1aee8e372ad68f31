package com.sydalia.tpm.expert.dotnet.focalpoint.harvester;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.ApiException;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.PDQUtil;
import com.sydalia.shared.util.harvester.ServerProperties;
import com.sydalia.shared.util.harvester.ServersProducerInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Produces one ServerProperties entry for every collector server and every configured agent
 * directory.
 */
public class HarvesterServersProducer implements ServersProducerInterface, DNConfKeys {
    //~ Instance fields ================================================================================================

    // all configuration parameters
    protected String pdqFile;
    protected String pdqColQueryName;
    protected String conPool;
    protected String harvRegPath;
    protected String harvCacheDir;
    protected ArrayList confList; //holds harvester servers data
    /** Activities harvester data element */
    protected static final String ACTIVITY_CONF_NAME = "activity";
    //~ Constructors ===================================================================================================

    /**
     * Creates a new HarvesterServersProducer object.
     */
    public HarvesterServersProducer() {
    }

    //~ Methods ========================================================================================================

    /**
     * Init the class from configuration file
     * @param conf the conf properties
     */
    public void init(Conf conf) {

        //get the pdq parameters from conf
        // pdq file name
        pdqFile = conf.getString(HARV_FILE_NAME);
        //pdq collector query name
        pdqColQueryName = conf.getString(HARV_COLLECTOR_QUERY_NAME);
        // connection pool
        conPool = conf.getString(HARV_CON_POOL, "hsql");

        // These may be null if the keys are absent; only the connection pool has a default of
        // "hsql".
        harvRegPath = conf.getString(HARV_REG_PATH);
        harvCacheDir = conf.getString(HARV_CACHE_PATH);

        // get the servers directories information
        confList = new ArrayList();
        // Each named sub-conf under "agents" becomes one ServerConfData, and list order follows
        // the header order.
        Conf agentsConf = conf.getConf("agents");
        List agentsForHarv = agentsConf.getConfsHeader();
        Iterator headerIter = agentsForHarv.iterator();
        String confName = null;
        Conf tmpConf = null;
        ServerConfData serverConfData = null;
        while (headerIter.hasNext()) {
            confName = (String) headerIter.next();
            tmpConf = agentsConf.getConf(confName);
            // max-files is read as long and cast to int, so values above Integer.MAX_VALUE wrap
            // around.
            serverConfData = new ServerConfData(confName, tmpConf.getString(ServerConfData.SOURCE_PATH),
                    tmpConf.getString(ServerConfData.DEST_PATH), tmpConf.getString(ServerConfData.DATA_EXT),
                    tmpConf.getString(ServerConfData.SIG_EXT), (int) tmpConf.getLong(ServerConfData.MAX_FILES));
            confList.add(serverConfData);

        }

    }

    /**
     * retrieve the servers properties from servers registry DB
     * @return Collection of servers properties
     */
    public List getServersProperties() throws Exception {
        // The empty list is replaced straight away; collectors are the only servers returned.
        List serversPropertiesList = new ArrayList();

        // get the collector servers
        serversPropertiesList = getCollectors();

        return serversPropertiesList;
    }

    /*
    * retrieve the collector servers properties from servers registry DB
    *@return list of collectors servers properties
    */
    private List getCollectors() throws ApiException {
        List serversPropertiesList = new ArrayList();

        try {
            // perform the Query
            Document serversDoc = PDQUtil.execPredefinedQuery(pdqColQueryName, pdqFile, conPool, null, true);

            //  Get the rows from res
            Element serversRootElement = serversDoc.getRootElement();

            //if there was an error  throw it up
            Conf.getQueryDbErrorMsg(serversDoc);
            // A non-zero query error code is raised before rows are read, so a failed query never
            // yields a partial list.
            if (PDQUtil.getQueryErrorCode(serversDoc) != 0) {
                throw new ApiException(PDQUtil.getQueryErrorMsg(serversDoc));
            }

            //get all <row> under <rowset>.
            ListIterator serversIterator = serversRootElement.getChild("rowset").getChildren("row").listIterator();

            String srvName = null;
            int srvPort = 0;
            Element serverElement = null;

            while (serversIterator.hasNext()) {
                serverElement = (Element) serversIterator.next();

                // read only server names and ports
                srvName = serverElement.getChildText("INSM_FULL_NAME");
                // A missing or non-numeric port throws NumberFormatException, which the
                // ApiException catch does not wrap.
                srvPort = Integer.parseInt(serverElement.getChildText("INSM_PORT"));
                Logger.trace(Logger.FINE, "server name: " + srvName + ", server port: " + srvPort + "\n");

                //create a separate serverProperties element for each data directory
                for (int i = 0; i < confList.size(); i++) {
                    ServerConfData serverData = (ServerConfData) confList.get(i);
                    String serverDestPath = serverData.destPath;
                    Logger.trace(Logger.FINE, "configuration name: " + serverData.confName +
                        ", server destination path: " + serverDestPath + "\n");
                    ServerProperties srvProp =
                        new ServerProperties(srvName, srvPort, serverData.sourcePath, serverDestPath, serverData.dataExt,
                            serverData.sigExt, serverData.maxFiles);
                    serversPropertiesList.add(srvProp);
                }
            } //while server element

        } // try
        catch (ApiException apie) {
            // Wraps the cause with a harvester-specific message and keeps it as the cause.
            throw new ApiException(apie, "Harvester - error getting servers information");
        }

        Logger.trace(Logger.FINE, serversPropertiesList);

        return serversPropertiesList;
    } //getCollectors()

    /**
    * returns the  Harvester i3 Registry path
     * @return harvesterI3RegPath
    * */
    public String getHarvesterI3RegistryPath() {
        return harvRegPath;
    }

    /**
     * Get the resources communication key
     * @return key
     */
    public String getCommMsg() {
        return "dn-harvester";
    }

    /**
     * Return true if this process should stop harvesting files from servers
     * (pending servers conf reloading).
     *
     * @return true if this process should stop harvesting files from servers
     */
    public boolean stopHarvestingFromServers() {
        // Always false, so harvesting is never paused for a conf reload.
        return false;
    }

    /**
     * returns the Cashing path full file name under control dir
     * @return cashingPath
     */
    public String getCashingPath() {
        return harvCacheDir;
    }

}
