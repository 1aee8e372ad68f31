/*
 * Builds and holds the web collector configuration: a collector registry, locations, SLA
 * definitions, the user-agent, platform and file-type tables, app-tier environment settings and a
 * CSS value per environment. init() loads the collector registry first; when there is none it
 * marks the manager valid and stops. Otherwise it builds locations in local mode, and runs
 * loadCollectorInfo only if setLoadCollectorInfo() was called before init. loadCssPerEnv gets a
 * space-separated "key=value" reply, computed locally or fetched from the FP listener, keeps a
 * backup copy of it, and parses it into the table that getCSS reads. restartRelevantCollectors
 * maps environment ids to server names through the instance list and restarts each matching
 * collector.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.Registry;
import com.sydalia.end2end.ConfigurationManager.SpecificConfigurationManagerInterface;
import com.sydalia.end2end.ConfigurationManager.location.LocationManager;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EDBUtils;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Shared.Communication;
import com.sydalia.ifweb.Shared.ConfigurationManager.sla.SLADefinitions;
import com.sydalia.ifweb.Shared.Constants;
import com.sydalia.ifweb.Shared.I4WAgents;
import com.sydalia.shared.pw.SliceSizeDataManager;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class WebConfigurationManager implements SpecificConfigurationManagerInterface
{
    private static final String FP_SERVER_BACKUP_FILE_NAME = "fp_server.txt";
    private static final String CSS_BACKUP_FILE_NAME = "css.txt";
    /**
     * Static, so it is shared by every instance, and it must be set before init() for the
     * collector info to be loaded at all.
     */
    static private boolean bLoadCollectorInfo = false;

    /**
     * Static and shared: each constructor call overwrites it with the basic manager's logger, and
     * setLogger only creates one while it is still null.
     */
    static AppLogger logger = null;

    private boolean bValid = false;
    private Registry collectorRegistry = null;

    /** UserAgents list */
    private UserAgent[] userAgents;
    /** Platform types list */
    private Platform[] platforms;
    /** File types list */
    private FileTypes fileTypes;
    /**
     * Cached by getFpServerName on first use; it stays null until then.
     */
    private String fpServerName;
    private String localServerName;

    /** SLA data */
    SLADefinitions slaURLs;
    SLADefinitions slaPages;
    /** All Locations */
    LocationManager locations;

    private ApptierEnvSettings apptierEnvSettings;

    /**
     * Environment id to CSS value. loadCssPerEnv replaces it as a whole, and getCSS falls back to
     * defaultCss for ids that are not in it.
     */
    private Hashtable<Integer,Integer> cssByEnvMap = new Hashtable<Integer, Integer>();
    private Integer defaultCss=30;
    /**
     * Set on first use by retrieveCss or persistCss to the backup directory plus css.txt, so both
     * read and write the same file.
     */
    private String cssBackupFileName;

    /**
     * Private; instances come only through createNewInstance, which the factory calls.
     */
    private WebConfigurationManager(BasicConfigurationManager basicConfigurationManager) {

        this.logger = basicConfigurationManager.getLogger();
    }
    static WebConfigurationManager createNewInstance(BasicConfigurationManager basicConfigurationManager) {
        return new WebConfigurationManager(basicConfigurationManager);
    }

    /**
     * Casts whatever specific manager the basic manager holds, so a ClassCastException follows if
     * a different kind was registered.
     */
    public static WebConfigurationManager getConfManager() throws Exception
    {
        BasicConfigurationManager basicCM = BasicConfigurationManager.getConfManagerInstance();
        return (WebConfigurationManager)basicCM.getSpecificConfManager();
    }

    public static synchronized void setLoadCollectorInfo()
    {
        bLoadCollectorInfo = true;
    }

    @Override
    public void setValid(boolean bStatus) {bValid = bStatus;}
    @Override
    public boolean isValid() {    return bValid;}

    @Override
    public void init() throws Exception
    {
        setLogger();

        // Backup paths below are built by plain string concatenation with file names, so the
        // backup directory value must end with a path separator.
        if (BasicConfigurationManager.getBackupDir() != null)
            E2EUtils.createDirIfNotExist(BasicConfigurationManager.getBackupDir());

        localServerName = BasicConfigurationManager.getLocalServerName();
        loadCollectorRegistry();
        // A null registry happens in remote mode when no instances directory exists; the manager
        // is still valid, but locations, SLA data and the tables stay null.
        if(collectorRegistry==null){
            setValid(true);
            return;
        }
        if( ! BasicConfigurationManager.isRemoteMode()){
            String sLocationsSerializedFileName = collectorRegistry.getString("web-collector\\locations-backup-file-path", BasicConfigurationManager.getBackupDir() + "locations.dat");
            locations = new LocationManager(sLocationsSerializedFileName,Constants.LOCATIONS_CSV_FILE_PATH,"in_ww_predefined_queries.xml", "ww-location-defs",logger);
        }

        if(bLoadCollectorInfo)
        {
            loadCollectorInfo();
        }
        setValid(true);

    }
    /**
     * Queries the database for the machine with installation code FP and the web product code.
     * Exactly one row counts as success: its SERVER_NAME is returned and written to the backup
     * file. A query failure, zero rows or several rows fall back to the first line of that backup
     * file, which may throw IOException.
     */
    private String getI4WFPServerName() throws IOException
    {
        String backupFileName;
        // backup file of the FP server name
        backupFileName = BasicConfigurationManager.getBackupDir() + FP_SERVER_BACKUP_FILE_NAME;
        String serverName = null;

        //  Retrieve FP server name
        List<Element> listRows;
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("installation-code", "FP");
        params.put("product-code", Constants.PRODUCT_CODE_WEB);

        // get from DB
        try
        {
            listRows = E2EDBUtils.executePredefinedQuery("ww-get-machine-by-installation-code", "in_ww_predefined_queries.xml", "pw", params, logger);
        }
        catch(Exception ex)
        {
            logger.severe(ex);
            listRows = null;
        }
        // Example: two rows log a severe error and fall back to the backup file; a query exception
        // sets listRows to null and falls back without the row-count message.
        if(listRows == null || listRows.size() != 1)
        {
            if(listRows != null){
                logger.severe(new Exception("got "+listRows.size() + " machines as I4W FP machine"));
            }
                serverName = E2EUtils.readFileLine(backupFileName);
        }
        else // success: set name and back it up
        {
            // set server name
            serverName = listRows.get(0).getChild("SERVER_NAME").getText();

            //save
            E2EUtils.createFileWithContent(backupFileName,serverName);
        }

        return serverName;
    }

    /**
     * Local mode reads collector-registry.xml from the backup directory, rooted at the focal-point
     * subtree, plus the server's own subtree when it exists. Remote mode uses no roots and a file
     * in the etc directory, first merging the local registry files into it if it is absent.
     */
    private void loadCollectorRegistry() throws Exception{
        String sRegistryPath;
        final String [] sRegistryRoots;


        if( ! BasicConfigurationManager.isRemoteMode()){
            sRegistryPath = BasicConfigurationManager.getBackupDir() + "collector-registry.xml";
            // The server-specific root is added only when its tree is present in the quick
            // registry.
            if( QuickRegistry.getTree(Constants.serverRegPath(localServerName),false) != null){

                sRegistryRoots = new String [] {"registry\\products\\indepth-web\\"+"\\focal-point",
                        Constants.serverRegPath(localServerName)};
                logger.fine("loading collector registry for server '"+localServerName+"'");
            } else {
                sRegistryRoots = new String [] {"registry\\products\\indepth-web\\"+"\\focal-point"};
                logger.fine("loading collector registry for web-collector on '"+localServerName+"'");
            }
        }
        else{
            sRegistryRoots = null;
            // Leaves collectorRegistry null, which init treats as valid with nothing further to
            // load.
            if(! new File(Constants.I4W_INSTANCES_DIR).exists()){
                logger.config("no web instances installed in remote mdoe");
                collectorRegistry = null;
                return;
            }
            sRegistryPath = Constants.I4W_ETC_DIR + "collector-registry.xml";

            // The merge runs only when the file is missing, so an existing merged file is reused
            // as it stands; a merge failure is only logged.
            if(! new File(sRegistryPath).exists()){
                try {
                    Registry.mergeFiles(Constants.LOCAL_COLLECTOR_REGISTRY_FILES,
                            sRegistryPath,
                            BasicConfigurationManager.getLocalServerName());
                } catch (Exception ex) {
                    logger.warning(ex);
                }
            }

        }

        collectorRegistry = new Registry(sRegistryRoots, sRegistryPath, null, logger);
        logger.fine("finished loading collector registry");
    }

    /**
     * Remote mode builds SLA definitions without a backup file and never calls populate on them.
     */
    private void setDefaultSla() throws Exception {
        slaURLs = new SLADefinitions("A", null, logger);
        slaPages = new SLADefinitions("A1", null, logger);
    }

    /**
     * In local mode the focal-point data comes from a separate Registry backed by
     * focal-point-registry.xml; remote mode reuses collectorRegistry. SLA data is loaded first,
     * then the three tables from registryFP, and last, in local mode only, the app-tier settings
     * and CSS.
     */
    private void loadCollectorInfo() throws Exception
    {
        Registry registryFP;
        if( ! BasicConfigurationManager.isRemoteMode()){
            final String [] sFPRegistryRoots = new String [] {"registry\\products\\indepth-web\\"+"\\focal-point"};
            registryFP = new Registry(sFPRegistryRoots, BasicConfigurationManager.getBackupDir() + "focal-point-registry.xml", null, logger);
        }
        else
            registryFP = collectorRegistry;

        if(BasicConfigurationManager.isRemoteMode()){
            setDefaultSla();
        }
        else
        {
            String sURLSLASerializedFileName = collectorRegistry.getString("web-collector\\url-sla-backup-file-path", BasicConfigurationManager.getBackupDir() + "url_sla.dat");
            slaURLs = new SLADefinitions("A", sURLSLASerializedFileName, logger);
            slaURLs.populate();

            String sPageSLASerializedFileName = collectorRegistry.getString("web-collector\\page-sla-backup-file-path", BasicConfigurationManager.getBackupDir() + "page_sla.dat");
            slaPages = new SLADefinitions("A1", sPageSLASerializedFileName, logger);
            slaPages.populate();
        }
        // populate User-agents array
        populateUserAgentsList(registryFP.getElement("user-agents"));
        // populate platform types
        populatePlatformsList(registryFP.getElement("platforms"));
        // populate file types
        populateFileTypes(registryFP.getElement("file-types"));

        if(! BasicConfigurationManager.isRemoteMode()){
            // backup file of the apptier environment settings
            String appTierEnvSerializedFileName = collectorRegistry.getString("web-collector\\apptier-env-backup-file-path", BasicConfigurationManager.getBackupDir() + "apptier_env_details.dat");
            apptierEnvSettings = new ApptierEnvSettings(appTierEnvSerializedFileName,logger);
            apptierEnvSettings.load();
            // Must run after apptierEnvSettings.load(), because it reads the environment ids from
            // those settings.
            loadCssPerEnv();
        }
    }
    /**
     * Load CSS per Env. can be done locally or from FP.
     */

    public void loadCssPerEnv() throws Exception {

        String envIds = apptierEnvSettings.getAllEnvironmentIdsStr();
        // With no environment ids, the previous CSS table and default are left unchanged.
        if (envIds.length()==0) {
            //no need to do anything
            return;
        }
        String response = null;
        // context 1 is the focal point
        if (BasicConfigurationManager.getContext()==1) {
            if (logger.isDebugLevelFine()) {
                logger.config("6551088","Running in FP, calling get-css locally. envs: %s",new Object[]{envIds});
            }
            // Running in the FP, the reply is built directly; getCssPerEnvStr also saves it to the
            // backup file.
            response = getCssPerEnvStr(envIds);
        } else { //FP should be alive. Use it.
            // For example, ids "3,7" give the command "get-css environmentIds=3,7".
            String command = new StringBuilder("get-css").append(" ").append("environmentIds").append("=").append(envIds).toString();
            logger.fine("Running in collector, sending get-css to FP: "+ envIds +" , context="+ BasicConfigurationManager.getConfManagerInstance().getCollectorContext());
            try {
                response = Communication.sendToFPListener(command);

            } catch (Exception e) {
               logger.warning("6551082","Could not send command to FP: %s",new Object[]{command});
            }
            // When sending failed or returned nothing, the last saved reply is used instead; a
            // fresh reply is saved for later fallbacks.
            if (response==null) {
                response = retrieveCss();
            } else {
                persistCss(response);
            }

        }
        if (response!=null) {
            if (logger.isDebugLevelFine()) {
                logger.config("6551087","Got a response from FP to get-css: %s",new Object[]{response});
            }
            Hashtable<Integer,Integer> tempCssByEnvMap = new Hashtable<Integer, Integer>();
            Integer tempDefaultCss=30;

            // Example: "default=45 3=60 7=15" gives defaultCss 45 and the table {3=60, 7=15}. A
            // token "3" has no '=' and is logged and skipped; "x=1" throws NumberFormatException,
            // which is caught, logged and skipped.
            String[] envs = response.split(" ");
            for (int i=0; i<envs.length; i++) {
                try {

                    String[] keyVal = envs[i].split("=");
                    if (keyVal.length!=2) {
                        logger.severe("6551083","Malformed response from get-css command. should include '='. %s",envs[i]);
                        continue;
                    }
                    if (keyVal[0].equals("default"))
                        tempDefaultCss = new Integer(keyVal[1]);
                    else {
                        tempCssByEnvMap.put(new Integer(keyVal[0]),new Integer(keyVal[1]));
                    }
                } catch (Exception e) {
                    logger.severe("6551084","Wrong value in css response: %s",new Object[]{envs[i]},e);
                    continue;
                }
            }
            // The reply is parsed into temporary objects and swapped in at the end, so getCSS
            // never sees a partly filled table, and ids missing from the new reply fall back to
            // the default.
            if (tempDefaultCss==null) tempDefaultCss=30;
            defaultCss=tempDefaultCss;
            cssByEnvMap=tempCssByEnvMap;

        }

    }

    /**
     * Retrieve a CSS response from local cache.
     *
     * @return      The CSS response
     */
    private String retrieveCss() {

        // Returns the first line of the backup file, or "default=30" when nothing is read or
        // reading throws IOException.
        if (cssBackupFileName==null)
            cssBackupFileName = BasicConfigurationManager.getBackupDir() + CSS_BACKUP_FILE_NAME;
        try {
            String response = E2EUtils.readFileLine(cssBackupFileName);
            if (response==null) {
                return "default=30";
            } else {
                return response;
            }
        }
        catch (IOException e)
        {
            logger.fine("could not retrieve CSS response,"+e.getMessage());
        }
        return "default=30";
    }

    /**
     * Persist a CSS response to local cache.
     *
     * @param cssResponse The CSS response
     */
    private void persistCss(String cssResponse) {

        // backup of CSS response
        if (cssBackupFileName==null)
            cssBackupFileName = BasicConfigurationManager.getBackupDir() + CSS_BACKUP_FILE_NAME;
        logger.fine("backing up CSS response: '"+cssResponse+"' to file "+cssBackupFileName);
        try {
            // A FileNotFoundException is only logged at fine level, so a failed backup write never
            // stops the caller.
            E2EUtils.createFileWithContent(cssBackupFileName,cssResponse);
        } catch (FileNotFoundException e) {
            logger.fine("could not persist CSS response, file not found: "+cssBackupFileName);
        }
    }


    public Registry getCollectorRegistry()
    {
        return collectorRegistry;
    }

    /**
     * Get the userAgents array
     * @return userAgents array reference (NOT NECESSARILY INITIALIZED)
     */
    public UserAgent[] getUserAgentsList()
    {
        return userAgents;
    }

    /**
     * get the platforms array
     * @return platforms array reference (NOT NECESSARILY INITIALIZED)
     */
    public Platform[] getPlatformsList()
    {
        return platforms;
    }

    /**
     * Get the files types table.
     *
     * @return the table
     */
    public FileTypes getFileTypes()
    {
        return fileTypes;
    }

    /**
     * Populate datamembers concerning users agent definitions
     */
    private void populateUserAgentsList(Element eUserAgents) throws Exception
    {
        // Each child of the user-agents element becomes one UserAgent, in document order; each
        // child needs a version-search-string child, or eVer.getValue() fails.
        List<Element> listAgents = eUserAgents.getChildren();
        userAgents = new UserAgent[listAgents.size()];

        for(int i=0;i<listAgents.size();i++)
        {
            Element e = listAgents.get(i);

            Element eVer = e.getChild("version-search-string");

            userAgents[i] = new UserAgent();
            userAgents[i].setID(e.getAttributeValue("id"));
            userAgents[i].setDisplayString(e.getAttributeValue("display-string"));
            userAgents[i].setVersionSearchString(eVer.getValue());

            List<Element> listSearchStrings = listAgents.get(i).getChildren("search-string");
            // The count is set before the search strings are added one by one below.
            userAgents[i].setNumberOfSearchStrings(listSearchStrings.size());


            for(int j=0;j<listSearchStrings.size();j++)
            {
                Element eSearchStr = listSearchStrings.get(j);
                userAgents[i].addSearchString(eSearchStr.getAttributeValue("value"));
            }
        }
    }

    /**
     * Populate datamembers concerning platform types (e.g. OS)
     */
    private void populatePlatformsList(Element platformsElem) throws Exception
    {
        // A missing element leaves platforms null, so getPlatformsList then returns null.
        if ( platformsElem == null ) {
            platforms = null ;
            logger.config("Platforms definitions are missing from the focalpoint registry!!!");
            return ;
        }
        List<Element> listPlatforms = platformsElem.getChildren();
        platforms = new Platform[listPlatforms.size()];

        for( int i = 0 ; i < listPlatforms.size() ; ++i) {
            Element typeElement = listPlatforms.get(i);
            platforms[i] = new Platform(typeElement);
        }
    }

    /**
     * Populates the file types table.
     *
     * @param conf the configuration section.
     */
    private void populateFileTypes( Element conf )
    {
        // If construction fails, fileTypes keeps its previous value, which is null on the first
        // load.
        try {
            fileTypes = new FileTypes(conf);
        } catch (Exception ex ) {
            logger.config("Failed to load content types from the focalpoint registry!");
        }
    }

    /**
     * Sets the ConfiguretionManager logger
     */

    public void setLogger()
    {
        // A logger is created only when the constructor did not already supply one.
        if(logger == null)
            logger = new AppLogger(getClass());
    }

    /**
     *  Get the  ConfiguretionManager logger
     */
    @Override
    public AppLogger getLogger()
    {
        return logger;
    }
    public SLADefinitions getSLAURLsHandler()
    {
        return slaURLs;
    }
    public SLADefinitions getSLAPagesHandler()
    {
        return slaPages;
    }
    public LocationManager getLocations()
    {
        return locations;
    }
    public ApptierEnvSettings getApptierEnvSettings()
    {
        return apptierEnvSettings;
    }
    public String getFpServerName() throws Exception {
        // Fetched once and cached; a null result, such as an empty backup file, is fetched again
        // on the next call.
        if(fpServerName==null)
            fpServerName = getI4WFPServerName();
        return fpServerName;
    }

    /**
     * Get CSS per env from the loaded values, falling back to the default CSS.
     * @param envId the environment id
     * @return the CSS of the environment
     */
    public int getCSS(int envId) {
        // Example: with table {3=60} and default 30, getCSS(3) returns 60 and getCSS(5) returns
        // 30.
        Integer css =cssByEnvMap.get(envId);
        if (css==null)
            css=defaultCss;
        return css.intValue();
    }

    /**
     * Get a space separated key-value list of the default css and of each requested
     * environment id with its css value. If no environments are requested, only the
     * default is returned.
     *
     * When running in FP retrieve the cssMgr instance object and query it for
     * its data.
     *
     * @param envIds comma separated environment ids, or null
     * @return the key-value list
     */
    public String getCssPerEnvStr(String envIds) {
        // Three outcomes: if the slice-size manager fails to initialize, it returns "default=30";
        // if the manager is null, it returns the last saved reply; otherwise it builds a fresh
        // reply and saves it.
        SliceSizeDataManager cssMgr;
        try {
            cssMgr = SliceSizeDataManager.getInstance();
        } catch (Exception e) {
            logger.severe("6551085","SliceSizeDataManager could not initialize, no slice size can be get.",e);
            return "default=30";
        }
        if (cssMgr==null) {
            //return the last CSS response we got
            return retrieveCss();
        }
        else if (envIds!=null) {
            //returns a list for requested environments
            String[] ids = envIds.split(",");
            StringBuilder response = new StringBuilder("default=");
            Map<Integer,Integer> cssPerEnv = cssMgr.getSliceSizeList();

            // Key 0 holds the default slice size, with 30 used when it is absent.
            Integer defaultCss = cssPerEnv.get(0);
            if (defaultCss==null) {
                defaultCss=30;
            }
            response.append(defaultCss);
            for(int i=0; i<ids.length; i++){

                int envId=0;
                try {
                    envId = Integer.parseInt(ids[i]);
                } catch (NumberFormatException e) {
                    logger.warning("6551086","Bad number format for env id: %s",ids[i]);
                    continue;
                }
                Integer cssVal = cssPerEnv.get(envId);
                if (cssVal!=null) {
                    response.append(" ").append(ids[i]).append("=").append(cssVal);
                }

            }
            String responseStr = response.toString();
            if (logger.isDebugLevelFine())
                logger.fine("response: "+responseStr);
            // Every built reply is saved, so a later call that finds a null manager can return it
            // through retrieveCss.
            persistCss(responseStr);
            return responseStr;
        } else {
            //return the default only
            String resp = "default="+cssMgr.getSliceSize(0);
            logger.fine("response: "+resp);
            persistCss(resp);
            return resp;
        }
    }

    /**
     * Returns null when the env list is null or empty, or when there are no instances. Otherwise
     * it returns the server names of instances with any app-tier/env pair whose env id is in the
     * list. The set removes duplicates, so a server serving several listed environments appears
     * only once.
     */
    private HashSet<String> getServersFromEnvs( List<Integer> envList ) throws Exception {
        // get all relevant servers
        List<WebInstanceInfo> allInstances = BasicConfigurationManager.getConfManagerInstance().instances().getInstances();
        if ( envList == null || envList.size() == 0) {
            logger.fine("no envs in list");
            return null ;
        }
        if ( allInstances == null ) {
            logger.fine("no instances");
            return null ;
        }

        logger.config("got these envs: "+envList.toString());
        // Copies the ids into a set so each pair is checked with a single lookup.
        HashSet<Integer> mapEnvs = new HashSet<Integer>();
        Iterator<Integer> envItr = envList.iterator();
        while ( envItr.hasNext() ) {
            int envID = envItr.next().intValue() ;
            mapEnvs.add(envID);
        }
        HashSet<String> mapServers = new HashSet<String>();

        Iterator itr = allInstances.iterator();
        while ( itr.hasNext() ) {
            WebInstanceInfo instance = (WebInstanceInfo)(itr.next());

            Set<ApptierEnvPair> envs = instance.getApptierEnvSet();
            Iterator<ApptierEnvPair> setItr = envs.iterator();
            while ( setItr.hasNext() ) {
                ApptierEnvPair apptierEnvPair = setItr.next();
                Integer envID = (Integer)(apptierEnvPair.envId) ;

                if ( mapEnvs.contains(envID ) )
                    mapServers.add(instance.getServerName());
            }
        }
        logger.config("returning these servers: "+mapServers.toString());
        return mapServers;
    }

    /**
     * Restart relevant collectors after environment was changed. (after adding or deletion)
     */
  
    public void restartRelevantCollectors(ArrayList<Integer> envList) throws Exception {
        // get servers to restart
        HashSet<String> mapServers = getServersFromEnvs(envList);
        // A null result means nothing to restart.
        if(mapServers == null)return ;

        // restart their collectors
        Iterator<String> mapItr = mapServers.iterator();
        while( mapItr.hasNext() ){
            String serverName = mapItr.next();
            // Servers are restarted one at a time; an exception from restartCollector would leave
            // the remaining servers unrestarted.
            I4WAgents.restartCollector(serverName,logger);
        }
    }

}
