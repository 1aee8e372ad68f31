package com.sydalia.tpm.harvester;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.ApiException;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.harvester.ServerProperties;
import com.sydalia.shared.util.harvester.ServersProducerInterface;
import com.sydalia.shared.util.version.VersionManager;
import com.sydalia.tpm.shared.FpLogger;
import com.sydalia.tpm.shared.RequestParser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * @see com.sydalia.shared.util.harvester.ServersProducerInterface
 */
public class HarvesterServersProducer implements ServersProducerInterface {
    public static final String WW_HARVESTER_MSG = "ww-harvester";

    /* Keys for config.xml */
    public static final String HARV_FILE_NAME = "pdq-file-name";
    public static final String HARV_QUERY_NAME = "pdq-query-name";
    public static final String HARV_DOTNET_COLLECTOR_QUERY_NAME = "pdq-dotnet-collector-query-name";
    public static final String HARV_CON_POOL = "con-pool";
    public static final String HARV_REG_PATH = "harvester-i3-reg-path";
    public static final String HARV_CACHE_PATH = "harv-cache-path";

    /* Keys for PDQ queries */
    public static final String HARVESTER = "harvester";
    public static final String PDQ_SERVER_NAME = "SERVER_NAME";
    public static final String PDQ_SERVER_PORT = "SERVER_PORT";
    public static final String PDQ_DYNAMIC = "DYNAMIC";
    public static final String PDQ_SERVER = "SERVER";
    public static final String PDQ_SMARTLINK_TAC = "TAC";
    public static final String PDQ_NETWORK = "NETWORK";

    /* pdq SIM CONF keys */
    public static final String CLIENT = "client";
    public static final String CLIENT_PROCESSED = "client-processed";
    public static final String SERVER = "server";
    public static final String SERVER_PROCESSED = "server-processed";
    public static final String SMARTLINK_TAC = "smartlink-tac";
    public static final String INSTANCE_COMMON = "instance-common";
    public static final String INSTANCE_COUNTER = "instance-counter";
    public static final String NETWORK = "network";

    /* No of Retries for file processing by Harvester */
    protected static final int RETRIES_NUM = 3;
    /**
     * Delete-only flag passed to the harvester for servers older than 9.5.0.
     */
    protected static final boolean NONUPGRADED_SERVER_DELETE_ONLY = true;
    protected String pdqFile;
    protected String pdqDotnetColQueryName;
    protected String conPool;
    protected String harvRegPath;
    protected String harvCacheDir;

    protected List<ServerConfData> dotnetConfList;
    /**
     * Initializes the producer with the corresponding agent configuration.
     *
     * @param conf agent configuration.
     */
    public void init(Conf conf) {
        // pdqFile and pdqDotnetColQueryName have no default here, so a missing key leaves them
        // null and the later predefined query is built from nulls.
        pdqFile = conf.getString(HARV_FILE_NAME);
        pdqDotnetColQueryName = conf.getString(HARV_DOTNET_COLLECTOR_QUERY_NAME);
        // The connection pool falls back to "pw" when con-pool is absent, and getDotnetCollectors
        // builds its query with this field.
        conPool = conf.getString(HARV_CON_POOL, "pw");
        harvRegPath = conf.getString(HARV_REG_PATH);
        harvCacheDir = conf.getString(HARV_CACHE_PATH);
        Conf agentsConf, dotnetConf, tmpConf;
        String confName;
        agentsConf = conf.getConf("agents");
        // Each child conf under agents/dotnet becomes one ServerConfData, and the header order
        // sets the order of the ServerProperties made later for each server.
        dotnetConf = agentsConf.getConf("dotnet");
        ServerConfData serverConfData = null;
        // The list is rebuilt on every init call, so a second init replaces the earlier entries
        // rather than adding to them.
        this.dotnetConfList = new ArrayList<ServerConfData>();
        List<String> agentsForHarv = dotnetConf.getConfsHeader();
        Iterator<String> headerIter = agentsForHarv.iterator();
        while (headerIter.hasNext()) {
            confName = headerIter.next();
            tmpConf = dotnetConf.getConf(confName);
            // max-files is read as a long and cast to int, so a value beyond the int range wraps
            // around instead of failing.
            serverConfData = new ServerConfData(confName,
                    tmpConf.getString(ServerConfData.SOURCE_PATH),
                    tmpConf.getString(ServerConfData.DEST_PATH),
                    tmpConf.getString(ServerConfData.DATA_EXT),
                    tmpConf.getString(ServerConfData.SIG_EXT),
                    (int) tmpConf.getLong(ServerConfData.MAX_FILES));
            dotnetConfList.add(serverConfData);
        }
    }

    /**
     * Get list of ServerProperties (server name, port, version, etc.).
     *
     * @return List of ServerProperties of the dotnet collectors.
     * @throws Exception
     */
    public List<ServerProperties> getServersProperties() throws Exception {
        // The dotnet list is copied into a fresh list, so callers can change the result without
        // touching the collector list.
        List<ServerProperties> serversProperties = new ArrayList();
        List<ServerProperties> serversPropertiesDotnet = getDotnetCollectors();
        serversProperties.addAll(serversPropertiesDotnet);
        return serversProperties;
    }


    /**
     * Get list of ServerProperties for all dotnet collectors older than 9.5.0.
     *
     * @return List of ServerProperties, one per configured dotnet agent and server.
     * @throws ApiException
     * @throws PssInternalException
     */
    private List<ServerProperties> getDotnetCollectors() throws ApiException, PssInternalException {

        List<ServerProperties> serversPropertiesList = new ArrayList();

        try {
            // The pool is taken from conPool.
            QueriesBuilder queryBuilder = new QueriesBuilder(conPool, true);

            queryBuilder.addPreDefinedRequest(pdqDotnetColQueryName, pdqDotnetColQueryName, pdqFile, null, (Hashtable) null, null);

            Document doc = queryBuilder.runRequestInFocal();

            // A nonzero error code from the focal run stops the whole lookup, and no partial
            // server list is returned.
            if (RequestParser.getErrorCode(doc.getRootElement()) != 0) {
                FpLogger.getLogger().severe("-1", "Unable to run predefined query = " + pdqDotnetColQueryName + "\n" + RequestParser.getErrorDescription(doc.getRootElement()), null);
                throw new PssInternalException("Unable to run predefined query " + pdqDotnetColQueryName);
            }

            Element rowsets;
            rowsets = doc.getRootElement();

            String srvName;
            String serverDestPath;
            ListIterator serversIterator = rowsets.getChild("rowset").getChildren("row").listIterator();
            while (serversIterator.hasNext()) {
                Element serverElement = (Element) serversIterator.next();
                srvName = serverElement.getChildText("INSM_FULL_NAME");
                VersionManager versionManager = new VersionManager();
                // The version is read from INSM_FULL_NAME, so only servers below 9.5.0 go on to
                // get delete-only entries and upgraded servers add nothing.
                boolean isUpgraded = versionManager.isVersionEqualOrHigher("9.5.0", srvName);
                // A missing or non-numeric INSM_PORT throws here, and the catch below wraps it, so
                // one bad row fails every server.
                int srvPort = Integer.parseInt(serverElement.getChildText("INSM_PORT"));
                Logger.trace(Logger.FINE, "server name: " + srvName + ", server port: " + srvPort + "\n");
                /**
                 * Create a Harvester server property object per functionality.
                 * If the version is older than 9V5, use only delete strategy for relevant paths.
                 **/
                if (!isUpgraded) {
                    // One ServerProperties is made per server and config entry, so 2 old servers
                    // and 3 dotnet confs give 6 entries.
                    for (int i = 0; i < dotnetConfList.size(); i++) {
                        ServerConfData serverData = dotnetConfList.get(i);
                        serverDestPath = serverData.destPath;
                        ServerProperties srvProp = new ServerProperties(srvName,
                                srvPort,
                                RETRIES_NUM,
                                serverData.sourcePath,
                                serverDestPath,
                                serverData.dataExt, serverData.sigExt,
                                serverData.maxFiles, NONUPGRADED_SERVER_DELETE_ONLY);

                        serversPropertiesList.add(srvProp);
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, the PssInternalException above included, reaches the caller as an
            // ApiException.
            throw new ApiException(e, "Harvester - error getting dotnet collectors server information");
        }

        Logger.trace(Logger.FINE, serversPropertiesList);

        return serversPropertiesList;
    }

    /**
     * get the path of the harvester in the I3 registry
     *
     * @return the registry path
     */
    public String getHarvesterI3RegistryPath() {
        return harvRegPath;
    }

    /**
     * get the path of the harvester cache dir
     *
     * @return the cache dir
     */
    public String getCashingPath() {
        return harvCacheDir;
    }

    /**
     * @return "tp-harvester"
     */
    public String getCommMsg() {
        // This must match the commMsg set in TPLoadHarvesterServers, so both name the same
        // message.
        return "tp-harvester";
    }

    /**
     * Harvesting is never stopped by this producer.
     */
    public boolean stopHarvestingFromServers() {
        return false;
    }
}
