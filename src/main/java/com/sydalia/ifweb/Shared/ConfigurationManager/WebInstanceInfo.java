/*
 * Holds the configuration of one monitored web server instance, read from its registry, and turns
 * it into the files that the collectors read. The constructor fixes the identity fields and the
 * folder name: the instance name in remote mode, otherwise the numeric id. After that, init must
 * run. It calls the base class init and then fills the server type, application type, collection
 * flags, custom IP settings, smart-link flags, data patterns, collector and user-collection
 * settings and the virtual-host map, in an order where later steps read fields set by earlier
 * ones. writeCacheFiles later writes this state to the server-side INI file and the
 * instrumentation XML in the instance etc directory.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.configuration.IniManager;
import com.sydalia.api.sharedutil.utilities.XMLUtil;
import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.SmartLinkData;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EDBUtils;
import com.sydalia.end2end.shared.xml.XmlUtility;
import com.sydalia.ifweb.Shared.ConfigurationManager.UserCollection.UserCollectionData;
import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.CollectionSettingsIniWriter;
import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.CollectorSettings;
import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.DataPatterns;
import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.ParametersSettings;
import com.sydalia.ifweb.Shared.Constants;
import com.sydalia.ifweb.Shared.userCollection.UserCollClientUpdater;
import com.sydalia.ifweb.Shared.userCollection.UserCollServerUpdater;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.jdom.Document;
import org.jdom.Element;

public class WebInstanceInfo extends AbstractInstanceInfo 
{
    private static final long serialVersionUID = 1L;
    private String instanceFolderName; // can be instance id or instance name based on stand alone/remote mode
	/**
	 * Read from "server-side\enabled" only when the server-side installation code is present;
	 * otherwise it stays false unless setServerSide changes it.
	 */
	private boolean bServerSide;
	/**
	 * Client-side (dynamic instrumentation) collection flag, read from "client-side\enabled" only
	 * when that installation code is present.
	 */
	private boolean bDynamicInst;
	/**
	 * Network collection flag, read only when the network installation code is present.
	 */
	private boolean bNetwork;
	/**
	 * Stays false unless this instance is on the local server and has server side enabled, because
	 * loadStatisticsData returns early otherwise.
	 */
	private boolean isStatisticsEnabled;
	/**
	 * Recomputed by setInstallationTypes; it can be true only when hasClientSide() is true.
	 */
	private boolean isClientServerCorrelationEnabled;
    /**
     * Recomputed by setInstallationTypes; it can be true only when both server side and network
     * are enabled.
     */
    private boolean isServerNetworkCorrelationEnabled;
    // Indicates to view only reports category of client side reports, not real client side
    private boolean bPseudoClientSide;
	/**
	 * Parsed from isconfiguration.xml by loadStatisticsCounters; it stays null when the file is
	 * absent or fails to parse.
	 */
	private Conf statConf;
    /**
     * Holds one of the Constants.SERVER_TYPE_* values or Constants.OTHER_SERVER_TYPE, as set by
     * setServerType.
     */
    private int nServerType;
    private String sServerVersion;
    private String sRealName;
    
    /**
     * setAppType matches registry text against toString(), so OracleApps is selected by "Oracle
     * Applications", not by its constant name.
     */
    public enum ApplicationType {Web, PeopleSoft, Siebel, OracleApps {
            public String toString() {return "Oracle Applications";}
        }, SharePoint};
    private ApplicationType appType;
    private String appVersion;
    
    /**
     * Package-private and changed only through setUseSSL; nothing in init reads it from the
     * registry.
     */
    boolean bUseSSL = false; // default to HTTP
    
    /**
     * The two licensed flags are set only outside remote mode; in remote mode they stay false, so
     * both license getters return false.
     */
    private boolean bServerSideLicensed;
    private boolean bDynamicInstLicensed;
    
    /**
     * These two flags are recomputed from the base class smart-link set on each setSmartLinkType
     * call.
     */
    private boolean smartLinkTACEnabled;
    private boolean smartLinkSMTEnabled; 
    
    /**
     * CSS of the first environment in apptierEnvSet, or 30 when there is none.
     */
    private int css;
    private boolean hasAppTierTypeSibele;
    private boolean hasAppTierTypePeoplesoft;

    /**
     * Filter character encoding, non-null only when "server-side\filter-use-encoding" is true and
     * a name is configured.
     */
    private String charEnc;

    // Custom IP Type of collection
    private int customIpType;
    // key (name) used to identify custom ip in request/cookie/parameters lists     
    private String customIpKey;
    
    // Applications names per Apptier + server environment
    private TreeSet<ApptierEnvPair> apptierEnvSet;
    
    // Application ID per virtual host
    protected Map<String, Integer> virtualHostToAppID;
    
    /**
     * Built from the registry by loadDataPatterns; the two filterDo flags next to it default to
     * true when their keys are missing.
     */
    private DataPatterns dataPatterns;
    private boolean filterDoCollectorSettings;
    private boolean filterDoPatterns;
    private boolean filterDoLocations;
    private UserCollectionData userCollectionData;
    private CollectorSettings collectorSettings;
    /**
     * Accumulates the mode names offered for user collection; it is created empty in the
     * constructor and only added to.
     */
    private HashSet<String> userCollectionModeOptions;
    
    private int userDefinedTransactionNameDisplayMode;
    
    /**
     * Transient, so it is not serialized; readObject restores it from the static
     * WebConfigurationManager instance.
     */
    private transient WebConfigurationManager parentSpecificConfManager;
    
    /**
     * Sets only identity fields and empty defaults; registry-based fields stay unset until init is
     * called.
     */
    public WebInstanceInfo(String sServerName, String sInstanceName, long instanceID, String sClusterName, long nClusterID,
    		long nClusterApptierID, BasicConfigurationManager parentConfManager) throws Exception {
        super(sServerName, sInstanceName, sClusterName, nClusterID, nClusterApptierID, parentConfManager);
        
        // nInstanceID is stored here and not by the super constructor, which does not receive the
        // id.
        this.nInstanceID = instanceID;
        // The folder name picks the etc directory for every file this class reads or writes, so
        // remote and local installs use different directory names for the same instance.
        if(BasicConfigurationManager.isRemoteMode()){
            this.instanceFolderName = sInstanceName;
        } else {
            this.instanceFolderName = Long.toString(instanceID);
        }
        // The parent's specific manager must be a WebConfigurationManager, or this cast throws
        // ClassCastException.
        this.parentSpecificConfManager = (WebConfigurationManager)parentConfManager.getSpecificConfManager();
        
        // Puts the custom IP fields into the unset state (-1 and nulls) that shouldCollectCustomIp
        // treats as "no custom IP".
        resetCustomIPRelatedFields();
        
        this.apptierEnvSet = new TreeSet<ApptierEnvPair>();
        userCollectionModeOptions = new HashSet<String>();
        // A null map means no virtual-host settings; isVirtualHostConfigured relies on this.
        this.virtualHostToAppID = null;
    }
    
    /**
     * Loads all registry-driven state in dependency order, so reordering these calls can silently
     * change results. For example, setAppType reads nServerType, and loadStatisticsData reads
     * bServerSide.
     */
    public void init(String[] sRegistryRoots, String backupFileName) throws Exception 
    {
        super.init(sRegistryRoots, backupFileName);
        
        // Must come before setAppType, which checks nServerType to decide whether an unknown
        // application type is worth a warning.
        setServerType();
        this.sServerVersion = this.registry.getString("general\\web-server-version", null);
        this.sRealName = this.registry.getString("general\\real-name", null);
        String sAppType = this.registry.getString("general\\application","Web");
        setAppType(sAppType);
        this.appVersion = this.registry.getString("general\\application-version","");
        // licensing
        setInstallationTypes();
        
        // Must follow setInstallationTypes, because it returns early when hasServerSide() is still
        // false.
        loadStatisticsData();
    	
       // licenses are not checked in remote mode
       if(!BasicConfigurationManager.isRemoteMode()) {
           setLicenses();
       }
        // Reads the encoding and the first recognized custom IP child; see
        // setCustomIPRelatedFields.
        setCustomIPRelatedFields();
        
        setSmartLinkRelatedFields();
        
        // Relies on the applicationTypesSet held by the base class after super.init.
        setApptierType();

        // Must come before setCssPerEnv, which takes the CSS from the first entry of the set
        // loaded here.
        setApptierEnvDetails();
        
        this.loadDataPatterns();
        
        setUserCollectionData();

        setCollectorSettings();
        // Needs appType (setAppType) and bDynamicInst (setInstallationTypes) to be set already; a
        // null appType would make its equals calls throw.
        setUserCollectionModeOptions();
        setDoLocationsOnFilterFlag();
        setCssPerEnv();
        setUserDefinedTransactionNameDisplayMode();
        loadVirtualHostToAppID();
    }
    
    
    private void loadVirtualHostToAppID() {
		Element vHostList =  this.registry.getElement("general\\virtual-host-settings");
    	if (vHostList == null) {
    		this.virtualHostToAppID = null;
			return;
		}
    	
    	//load applications.
    	List<Element> listRaws = null;
		try {
			listRaws = E2EDBUtils.executePredefinedQuery("getEnvironmentsInfo", "in_ww_predefined_queries.xml",
					"pw", null, this.logger);
		} catch (Exception e) {
			// On query failure the map is left as it was, which is null after construction, so
			// isVirtualHostConfigured reports false.
			e.printStackTrace();
			return;
		}
    	
    	this.virtualHostToAppID = new HashMap<String, Integer>();
    	// If two rows share an application name, the later row's id replaces the earlier one.
    	HashMap<String, Integer> appName2AppID = new HashMap<String, Integer>();
    	
    	for(Element row : listRaws){
    		// Only children named "row" (any case) are data rows; other elements in the result are
    		// skipped.
    		if(!row.getName().equalsIgnoreCase("row")){
    			continue;
    		}
    		String appName = row.getChildText("INEN_NAME");
    		Integer appID = Integer.parseInt(row.getChildText("INEN_ID"));
    		if(appName != null && appID != null){
    			appName2AppID.put(appName, appID);
    		}
    	}
    	
    	//loop on nodes of virtualserver name, and applications names into set.
    	for (Element vhost : (List<Element>) vHostList.getChildren()) {
    		String vHostName = vhost.getChildText("vhost-name");
    		String appName = vhost.getChildText("precise-application-name");
    		if (vHostName != null && appName != null) {
    			Integer appId = appName2AppID.get(appName);
    			if(appId != null){
    				this.virtualHostToAppID.put(vHostName, appId);
    			}
    		}
    	}
	}

	/**
     * Set the Transaction Name Display Mode from the Configurator. 
     */
    private void setUserDefinedTransactionNameDisplayMode() {
    	
    	// A missing key defaults to "prefix". The comparison ignores case, so "PREFIX" also
    	// selects prefix mode.
    	String mode = this.registry.getString("general\\user-defined-collection\\user-defined-transaction-name\\display-mode", "prefix");
    
    	// sets the Constant value appropriate for the Display Mode.
    	if(mode.equalsIgnoreCase("prefix")) {
    		this.userDefinedTransactionNameDisplayMode = Constants.USER_DEFINED_MODE_PREFIX;
    	}
    	else {
    		// Any other value, including misspelled ones, selects override mode.
    		this.userDefinedTransactionNameDisplayMode = Constants.USER_DEFINED_MODE_OVERRIDE;
    	}
		
	}

	public int getUserDefinedTransactionNameDisplayMode() {
    	return this.userDefinedTransactionNameDisplayMode;
    }

	/**
	 * Called by Java serialization. It rebuilds the transient parent manager after the default
	 * field restore, and wraps any failure in an IOException that carries only the original
	 * message.
	 */
	@SuppressWarnings("unused")
	private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try { // init the transients 
            this.parentSpecificConfManager = WebConfigurationManager.getConfManager();
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }
    
    /**
     * The comparison with toString() is case-sensitive. For example, "Oracle Applications" selects
     * OracleApps, while "oracle applications" or "OracleApps" falls back to Web.
     */
    private void setAppType(String sAppType)
    {
        boolean found = false;
        for(ApplicationType appType: ApplicationType.values())
        {
            if (appType.toString().equals(sAppType))
            {
                found = true;
                this.appType = appType;
                break;
            }
        }
        if (!found)
        {
            // SAP WAS J2EE / SAP WAS ABAP servers
            if (nServerType!=Constants.SERVER_TYPE_SAP_J2EE && nServerType!=Constants.SERVER_TYPE_SAP_ABAP)
            {
                // The warning is skipped for SAP WAS server types, but those still fall back to
                // Web below.
                this.logger.warning(new Exception("Uknown application type: " + sAppType));
            }
            // The fallback keeps appType non-null, which setUserCollectionModeOptions depends on.
            this.appType = ApplicationType.Web;
        }
    }
    
    /**
     * Both filter flags default to true when their keys are absent; DataPatterns reads its own
     * settings from the same registry.
     */
    private void loadDataPatterns() throws Exception {
    	filterDoCollectorSettings=registry.getBool("server-side\\filter-do-collector-settings",true);
    	filterDoPatterns=registry.getBool("server-side\\filter-do-data-patterns",true);
    	dataPatterns = new DataPatterns(registry);
    }
    
    private void setDoLocationsOnFilterFlag() throws Exception {
    	filterDoLocations=registry.getBool("server-side\\filter-do-locations",true);
    }
    
    /**
     * Replaces the set from the constructor with the parent's set for this instance id. When the
     * parent has no settings, the empty set is kept and setCssPerEnv falls back to the default
     * CSS.
     */
    private void setApptierEnvDetails(){
    	// Update the applications details needed by the GUI
    	ApptierEnvSettings aes = this.parentSpecificConfManager.getApptierEnvSettings();
		if(aes == null)
			return;
		apptierEnvSet = aes.getApptierEnvSet(this.nInstanceID);
    }
    /**
     * Builds a fresh UserCollectionData from the registry, replaces the previous one and logs its
     * summary for this instance.
     */
    public void setUserCollectionData(){
    	UserCollectionData tempUCData = new UserCollectionData(registry);
		this.userCollectionData = tempUCData;
		this.logger.fine(this.userCollectionData.getUserCollectionDataForLog(nInstanceID));
	}
    
    /**
     * The backup path is used only when a backup directory is known. The registry key overrides
     * the default name, so a backup dir "/b/" gives "/b/collectorsettings.dat" unless the key is
     * set. The settings are fully initialized before they are assigned to the field.
     */
    public void setCollectorSettings() {
    	String backupFileName = null;
    	if(BasicConfigurationManager.getBackupDir() != null) {
    		backupFileName = registry.getString("web-collector\\collector-settings-backup-file-path", BasicConfigurationManager.getBackupDir() + "collectorsettings.dat");
    	}
    	ParametersSettings paramSettings = new ParametersSettings(registry, logger, backupFileName);
    	CollectorSettings tempColSettings = new CollectorSettings(logger);
    	tempColSettings.init(paramSettings);
    	collectorSettings = tempColSettings;
    	logger.fine(paramSettings.getParametersSettingsForLog(nInstanceID));
    }
    
    private void setSmartLinkRelatedFields(){
    	// STC options
		setSmartLinkType();
    }
    
    /**
     * The TreeSet's ordering decides which environment is "first" and therefore whose CSS this
     * instance gets.
     */
    private void setCssPerEnv(){
    	if(this.apptierEnvSet == null){
    		logger.config("WebInstanceInfo::setCssPerEnv - the apptierEnvSet of instance " + instanceFolderName + " is null, not setting CSS information for this instance");
    		// In the WEB applicatio this is the default CSS.
    		css = 30;
    		return;
    	}
    	// An empty set also falls back to the default value 30.
    	if( (this.apptierEnvSet.size() > 0) && (this.apptierEnvSet.first() != null) ){
			this.css = this.parentSpecificConfManager.getCSS(this.apptierEnvSet.first().getEnvId());
    	} else {
			// In the WEB applicatio this is the default CSS.
	    	this.css = 30;
		}
    }
    
    /**
     * Evaluates licensing for the server-side and dynamic-instrumentation product codes; init
     * calls this only outside remote mode.
     */
    private void setLicenses() {
        // licensing
        this.bServerSideLicensed  = isProductCodeLicensed(Constants.INSTALLATION_CODE_SERVER_SIDE);
        this.bDynamicInstLicensed = isProductCodeLicensed(Constants.INSTALLATION_CODE_DYNAMIC_INST);    	
    }

    /**
     * For example, an instance on another server leaves isStatisticsEnabled false. On the local
     * server with server side enabled, a missing "statistics\enabled" key counts as true and loads
     * the counters.
     */
    private void loadStatisticsData() throws Exception {
        if(BasicConfigurationManager.getLocalServerName().equals(this.sServerName) == false || hasServerSide() == false) {
            return;
        }
        this.isStatisticsEnabled = this.registry.getBool("statistics\\enabled", true);
        if (this.isStatisticsEnabled)
            this.loadStatisticsCounters();
    }

    /**
     * Each collection flag is read from the registry only when its installation code is installed,
     * and a missing key defaults to true. Flags for codes that are not installed keep their
     * previous values, which are false after construction.
     */
    private void setInstallationTypes() {
        String regSep = "\\";

        // licensing
        if (installationCodesSet.contains(Constants.INSTALLATION_CODE_SERVER_SIDE)) {
            this.bServerSide = this.registry.getBool("server-side" + regSep + "enabled", true);
            if(this.bServerSide == false) {
                this.logger.config("server side collection disabled by configuration");
            }
        }
        if (installationCodesSet.contains(Constants.INSTALLATION_CODE_DYNAMIC_INST)) {
            this.bDynamicInst = this.registry.getBool("client-side" + regSep + "enabled", true);
            if(this.bDynamicInst == false) {
                this.logger.config("client side collection disabled by configuration");
            }
        }
        
        if (installationCodesSet.contains(Constants.INSTALLATION_CODE_NETWORK)) {
            this.bNetwork = this.registry.getBool("network" + regSep + "enabled", true);
            if(this.bNetwork == false)
                this.logger.config("network collection disabled by configuration");
        }
        
        // Both correlation flags are reset first, so they end up true only when the conditions
        // below hold.
        this.isClientServerCorrelationEnabled = false;
        this.isServerNetworkCorrelationEnabled = false;
        
        // Read before the hasClientSide() check below, which includes this pseudo flag.
        this.bPseudoClientSide = this.registry.getBool("client-side" + regSep + "pseudo-client-side", false);        
        
        // Because hasClientSide() includes the pseudo flag, client/server correlation can be on
        // even without real client-side instrumentation.
        if(hasClientSide()){
        	this.isClientServerCorrelationEnabled = this.registry.getBool("server-side" + regSep + "client-server-correlation", true);
            if(this.isClientServerCorrelationEnabled == false)
                this.logger.config("client/server corellation disabled by configuration");
        }
        
        // Server/network correlation requires both collection types to be enabled.
        if (this.bServerSide && this.bNetwork) {
            this.isServerNetworkCorrelationEnabled = this.registry.getBool("server-side" + regSep + "server-network-correlation", true);
            if(this.isServerNetworkCorrelationEnabled == false)
                this.logger.config("server/network corellation disabled by configuration");
        }
    }

    private void resetCustomIPRelatedFields() {
        // make sure we are not using an old values...
        this.charEnc = null;
        this.customIpType = -1;
        this.customIpKey = null;
    }

    private void setCustomIPRelatedFields() {
	    // The reset keeps values from an earlier call from surviving when the registry no longer
	    // defines them.
	    resetCustomIPRelatedFields();
	    boolean shouldUseEncoding = this.registry.getBool("server-side\\filter-use-encoding" , false);
	    if(shouldUseEncoding)
	    {
	        this.charEnc = this.registry.getString("server-side\\filter-encoding-name", null);
	    }
        Element customIpElem = this.registry.getElement("general\\user-defined-client-ip");
        if(customIpElem == null)
            return;
        List<Element> customIpCollectionTypeList = customIpElem.getChildren();
        Iterator<Element> collectionTypeElemIter = customIpCollectionTypeList.iterator();
        while(collectionTypeElemIter.hasNext())
        {
            Element collectionTypeElem = collectionTypeElemIter.next();
            
            String collectionTypeText = collectionTypeElem.getName();
            if("cookie-name".equals(collectionTypeText))
            {   
                this.customIpType = 3;
            }
            else if("req-header-name".equals(collectionTypeText))
            {
                this.customIpType = 2;
            }
            else if("parameter-name".equals(collectionTypeText))
            {
                this.customIpType = 1;
            }
            // Unrecognized children leave the type at -1, so the loop continues to the next child.
            if (this.customIpType != -1){
                this.customIpKey = collectionTypeElem.getText();
                break;
            } 
       }
   }

    /**
     * True when at least one of the two smart-link kinds was enabled by setSmartLinkType.
     */
    public boolean isSmartLinkEnabled(){
        return smartLinkTACEnabled || smartLinkSMTEnabled;
    }
    
    public boolean isSmartLinkTACEnabled(){
        return smartLinkTACEnabled;
    }
    
    public boolean isSmartLinkSMTEnabled(){
        return smartLinkSMTEnabled;
    }
    
    public int getCss()
    {
    	return css;
    }
    
    /**
     * Requires both the smart-link data (type "TAC", subtype "PS1", exact case) and the registry
     * flag, which defaults to true when absent.
     */
    private boolean isTAC(SmartLinkData smartLinkData)
	{
   		boolean isDefinedInPW = smartLinkData.getSmartLinkTypeStr().equals("TAC") && smartLinkData.getSmartLinkSubTypeStr().equals("PS1");
   		boolean isEnabledInRegistry = this.registry.getBool("web-collector\\smartlink\\tac\\enabled", true);
   		logger.fine("Smatrlink TAC: enabled in PW=" + isDefinedInPW + ", " +
                   	"enabled in registry=" + isEnabledInRegistry );
       	return isDefinedInPW && isEnabledInRegistry;
   	}
    
    /**
     * Depends only on the registry flag, which defaults to true; the smart-link data is not
     * inspected. So any entry in the set turns SMT on unless the flag is false.
     */
    private boolean isSMT(SmartLinkData smartLinkData)
    {
    		boolean isEnabledInRegistry = this.registry.getBool("web-collector\\smartlink\\stc\\enabled", true);
           	logger.fine("Smatrlink STC: enabled in registry=" + isEnabledInRegistry);
           	return isEnabledInRegistry;
    }
    
    /**
     * Scans the base class smart-link set. An empty set leaves both flags false. Otherwise the
     * scan stops as soon as both flags are true.
     */
    private void setSmartLinkType(){
        smartLinkTACEnabled = false;
        smartLinkSMTEnabled = false;
        Iterator<SmartLinkData> smartLinkIter = smartLinkTypesSet.iterator();
        while (smartLinkIter.hasNext()) {
        	SmartLinkData smartLinkData = smartLinkIter.next();
        	if(isTAC(smartLinkData)){
        		smartLinkTACEnabled = true;
        	}
        	if(isSMT(smartLinkData)){
        		smartLinkSMTEnabled = true;
        	}
        	// If TAC & SMT are both selected, we don't need to continue the search
        	if(smartLinkTACEnabled && smartLinkSMTEnabled){
        		break;
        	}
        }
       logger.fine("Read the following SmartLink types for instance '" + sInstanceName + "': "
        		+ "TAC " + (smartLinkTACEnabled ? "enabled" : "disabled" ) + ", "
        		+ "SMT " + (smartLinkSMTEnabled ? "enabled" : "disabled" ) + ".");

    }
    
    public boolean hasPeoplesoftApptier()
    {
    	return this.hasAppTierTypePeoplesoft;
    }
    
    public boolean hasSiebelApptier()
    {
    	return this.hasAppTierTypeSibele;
    }

    /**
     * Scans the application types held by the base class for the codes "PST" and "SBL", ignoring
     * case.
     */
    private void setApptierType(){
    	this.hasAppTierTypePeoplesoft = false;
    	this.hasAppTierTypeSibele = false;
    	 Iterator<String> apptierTypeIter = applicationTypesSet.iterator();
         while (apptierTypeIter.hasNext()) {
        	 String apptierType = apptierTypeIter.next();
        	 if(apptierType.equalsIgnoreCase("PST")){
        		 this.hasAppTierTypePeoplesoft = true;
        	 }
        	 if(apptierType.equalsIgnoreCase("SBL")){
        		 this.hasAppTierTypeSibele = true;
        	 }
        	 if(hasAppTierTypePeoplesoft && hasAppTierTypeSibele){
        		 break;
        	 }
         }
    }
    
    
    public boolean isServerSideLicensed() {
    	return bServerSideLicensed;
    }

    /**
     * Requires both the configured client-side flag and the license. In remote mode the license
     * flag is never set, so this returns false.
     */
    public boolean isClientSideLicensed() {
    	return bDynamicInst && bDynamicInstLicensed;
    }
    
    /**
     * A missing file is only logged at fine level. A parse error is logged as severe. In both
     * cases statConf keeps its previous value.
     */
    private void loadStatisticsCounters()
    {
        String sConfFileName = Constants.instanceEtcDir(this.instanceFolderName) + "isconfiguration.xml";
        File f = new File(sConfFileName);
        if (f.exists() == false)
            logger.fine("file " + sConfFileName + " does not exist");
        else {
            try {
                Conf statConf = ConfFactory.createXMLConf(sConfFileName);
                setStatisticsConf(statConf);
            }
            catch (Exception ex) {
                this.logger.severe(ex);
            }
        }
    }
    
    public void setServerSide(boolean bServerSide) {
        this.bServerSide = bServerSide;
    }
    
    public boolean hasServerSide() {
        return bServerSide;
    }
    
    public void setDynamicInst(boolean bDynamicInst) {
        this.bDynamicInst = bDynamicInst;
    }
    
    public boolean hasDynamicInst() {
        return bDynamicInst;
    }    

    /**
     * Reports whether client-side data applies to this instance: true with real instrumentation
     * (bDynamicInst) or with the pseudo flag alone.
     */
    public boolean hasClientSide() {
        // pseudo-client-side is relevant for viewing reports category of client side reports
        return bDynamicInst || bPseudoClientSide;
    }
    
    /**
     * Unlike hasClientSide, this ignores the pseudo flag.
     */
    public boolean hasRealClientSide() {
        return bDynamicInst;
    }
    
    public boolean isStatisticsEnabled() {
    	return isStatisticsEnabled;
    }
    
    public void setNetworkInstalled(boolean bNetworkInstalled) {
        this.bNetwork = bNetworkInstalled;
    }
    
    public boolean hasNetwork() {
        return bNetwork;
    }
    
    public void setStatisticsConf(Conf statConf) {
        this.statConf = statConf;
    }

    public Conf getStatisticsConf() {
        return statConf;
    }
    
    /**
     * Looks in the directory named by sInstanceName rather than instanceFolderName, and returns
     * null on any read failure after logging a warning.
     */
    private String getServerTypeFromFile()
    {
        File f = new File(Constants.instanceDir(this.sInstanceName), "config.xml");
        try {
            return XmlUtility.getElementValueFromFile(f.getAbsolutePath(), "config\\web-server-type");
        }
        catch (Exception ex) {
            logger.warning("6561010", "File not found " +  f.getAbsolutePath());
        }
        return null;
    }
    /**
     * The registry value is used first, and config.xml is read only when the registry has none.
     * Names match case-insensitively, so "apache" gives SERVER_TYPE_APACHE. A missing or unknown
     * name gives OTHER_SERVER_TYPE.
     */
    private void setServerType()
    {
        String serverType = this.registry.getString("general\\web-server-type", null);
        if(serverType == null)
            serverType = getServerTypeFromFile();
        if(serverType == null)
        {
            this.nServerType = Constants.OTHER_SERVER_TYPE;
            return;
        }
        if(serverType.equalsIgnoreCase("Apache"))
            this.nServerType = Constants.SERVER_TYPE_APACHE;
        else if(serverType.equalsIgnoreCase("iPlanet"))
            this.nServerType = Constants.SERVER_TYPE_IPLANET;
        else if(serverType.equalsIgnoreCase("WebLogic"))
            this.nServerType = Constants.SERVER_TYPE_WEBLOGIC;
        else if(serverType.equalsIgnoreCase("WebSphere"))
            this.nServerType = Constants.SERVER_TYPE_WEBSPHERE;
        else if(serverType.equalsIgnoreCase("IIS"))
            this.nServerType = Constants.SERVER_TYPE_IIS;
        else if(serverType.equalsIgnoreCase("Tomcat"))
            this.nServerType = Constants.SERVER_TYPE_TOMCAT;
        else if(serverType.equalsIgnoreCase("Sun ONE"))
            this.nServerType = Constants.SERVER_TYPE_SUNONE;
        else if(serverType.equalsIgnoreCase("Oracle AS"))
            this.nServerType = Constants.SERVER_TYPE_ORACLE;
        else if(serverType.equalsIgnoreCase("SAP WAS J2EE"))
        	this.nServerType = Constants.SERVER_TYPE_SAP_J2EE;
        else if (serverType.equalsIgnoreCase("SAP WAS ABAP"))
        	this.nServerType = Constants.SERVER_TYPE_SAP_ABAP;
        else if (serverType.equalsIgnoreCase("GlassFish"))
        	this.nServerType = Constants.SERVER_TYPE_GLASSFISH;
        else
            this.nServerType = Constants.OTHER_SERVER_TYPE;
        
    }
    public int getServerType() {
        return this.nServerType;
    }
    public String getServerVersion() {
        return this.sServerVersion;
    }

    public String getRealName() {
        return this.sRealName;
    }
    
    /**
     * Inverse of setServerType. For example, "apache" read from the registry comes back as
     * "Apache", and OTHER_SERVER_TYPE or any unlisted value gives "Unsupported".
     */
    public String getServerTypeStr() {
    	
        String sServerType = "Unsupported";
        switch (nServerType) {
        case Constants.SERVER_TYPE_APACHE:
        	sServerType = "Apache";
            break;
        case Constants.SERVER_TYPE_IPLANET:
        	sServerType = "iPlanet";
            break;
        case Constants.SERVER_TYPE_WEBLOGIC:
        	sServerType = "WebLogic";
            break;
        case Constants.SERVER_TYPE_WEBSPHERE:
        	sServerType = "WebSphere";
            break;
        case Constants.SERVER_TYPE_SAP_J2EE:
        	sServerType = "SAP WAS J2EE";
            break;
        case Constants.SERVER_TYPE_SAP_ABAP:
            sServerType = "SAP WAS ABAP";
            break;
        case Constants.SERVER_TYPE_IIS:
        	sServerType = "IIS";
            break;
        case Constants.SERVER_TYPE_TOMCAT:
        	sServerType = "Tomcat";
            break;
        case Constants.SERVER_TYPE_SUNONE:
        	sServerType = "Sun ONE";
            break;
        case Constants.SERVER_TYPE_ORACLE:
        	sServerType = "Oracle AS";
            break;
        case Constants.SERVER_TYPE_GLASSFISH:
        	sServerType = "GlassFish";    
        default:
        }
        return sServerType;
    }
    
	public boolean isSapJ2ee() {
		return nServerType == Constants.SERVER_TYPE_SAP_J2EE;
	}
	
	public boolean isSapABAP() {
		return nServerType == Constants.SERVER_TYPE_SAP_ABAP;
	}

    public void setUseSSL(boolean bUseSSL) {
        this.bUseSSL = bUseSSL;
    }

    public boolean shouldUseSSL() {
        return bUseSSL;
    }

    public String getCustomIpKey() {
        return customIpKey;
    }

    public int getCustomIpType() {
        return customIpType;
    }

    public String getCharEnc() {
        return charEnc;
    }
    /**
     * Both a key and a recognized type are needed; the encoding is independent of this.
     */
    public boolean shouldCollectCustomIp() {
        return customIpKey != null && customIpType != -1;        
    }
        
    /**
     * Writes this instance's numeric id into the instance-id child of the instrumentation root.
     */
    private void updateInstrumentationConfigFile(Element eRoot) throws Exception
    {
        updateInstrumentationConfigWithKeyVal(eRoot,"instance-id", String.valueOf(this.nInstanceID));        
    }
    
    /**
     * A missing child is created as the root's first child. An empty value is filled in. A
     * different value is logged and replaced. An equal value is left untouched. For example,
     * existing "12" and new "15" produce a warning and the text becomes "15".
     */
    private void updateInstrumentationConfigWithKeyVal(Element eRoot,String key,String val) throws Exception
    {
        Element eInstanceID = eRoot.getChild(key);
        if (eInstanceID == null) {
            eInstanceID = new Element(key);
            eRoot.addContent(0,eInstanceID);
        }
        
        // an existing different value is overwritten with a warning
        String sVal = eInstanceID.getText().trim();
        if (sVal == null || sVal.length()==0) 
            eInstanceID.setText(val);
        else if (!sVal.equals(val))
        {
            this.logger.warning("6530113", "Tag already exists with a different value",key,sVal,val);
            eInstanceID.setText(val);
        }
        
    }
    
    /**
     * Copies the comma-separated "authorized-ips" registry text into numbered children. For
     * example, "a,b" becomes <ip_1>a</ip_1><ip_2>b</ip_2>. The parts are not trimmed, and a
     * missing or empty value leaves the XML unchanged.
     */
    private void updateInstrumentationConfigFileAuthorizedIPs(Element eInstrumentXMLRoot) throws Exception
    {
        Element ipsRegistryElem = this.registry.getElement("general\\connection-params\\authorized-ips");
        if (ipsRegistryElem == null)
	    {
	        return;
	    }
        String CommaSeperatedIPs=ipsRegistryElem.getText();
        if(CommaSeperatedIPs==null || "".equals(CommaSeperatedIPs)){
            	return;
        }
       
        String authorizedIps[] = CommaSeperatedIPs.split(",");
        
        if(authorizedIps != null && authorizedIps.length > 0){
        Element authIpsTag=new Element("authorized-ips");
            for (int i = 0; i < authorizedIps.length; i++) {
                  Element ipElement = new Element("ip_" + (i + 1));
                  ipElement.setText(authorizedIps[i]);
                  authIpsTag.addContent(ipElement);
            }
            this.logger.config("setting authIpsTag in instrument.xml = " + XmlUtility.getContentAsString(authIpsTag));
            XmlUtility.setChild(eInstrumentXMLRoot, "authorized-ips", authIpsTag);
        }
    }
    
    /**
     * Roots are tried in order: for a standalone instance, the server-level path and then the
     * instance-level path; for a cluster, the cluster path. The first root with a child supplies
     * the configuration and refreshes the backup file. If none does, a template-based registry
     * entry is created when no backup exists; otherwise the backup is read with a warning.
     */
    private Element loadInstrumentXML() throws Exception
    {
        String roots[]=null;
        String backupFileName =null;
            if (getClusterName() == null) {
		        roots = new String[2];
		        roots[0] = Constants.serverInstrumentRegPath(this.sServerName);
		        roots[1] = Constants.instanceInstrumentRegPath(this.sServerName, this.sInstanceName);
		        
		        backupFileName = BasicConfigurationManager.getBackupDir() + "SRV_" + this.sServerName + "_" + this.sInstanceName + "_" +  "Instrument.xml";
            } else {
			    roots = new String[1];
			    roots[0] = Constants.clusterInstrumentRegPath(getClusterName());
			    backupFileName = BasicConfigurationManager.getBackupDir() + this.sClusterName + "_" + "Instrument.xml";
            }
        
	    for (int i=0; i < roots.length; i++)
	    {
	        Element eRoot = QuickRegistry.getTree(roots[i], false);
            if (eRoot != null)
            {
                Iterator it = eRoot.getChildren().iterator();
                if (it.hasNext())
                {
                    // The child is removed from its registry parent before being wrapped in a new
                    // Document, because JDOM refuses to add an element that still has a parent.
                    eRoot= (Element) it.next();
                    it.remove();
                    XmlUtility.writeDocumentToFile(new Document(eRoot),backupFileName);
                    return eRoot;
                }
            }
	    }
	    
		if (!new File(backupFileName).exists())
		{
			// The template is stored under the last root, which is the instance path for a
			// standalone instance or the cluster path.
			Element eRoot = createInstrumentXMLRegistry(roots[roots.length-1]);
		    XmlUtility.writeDocumentToFile(eRoot.getDocument(),backupFileName);
		    return eRoot;
		}
		Document d = XmlUtility.getDocumentFromFile(backupFileName);
		this.logger.warning("9550107","Could not access instrument.xml registry path  - using backup",Arrays.toString(roots));
		return d.getRootElement();
    }
        
	/**
     * Creates the registry configuration at the given path from the best matching template.
     */
    private Element createInstrumentXMLRegistry(String regPath) throws Exception
    {
        // toString() is used, so OracleApps looks for "Instrument.xml.Oracle Applications", with a
        // space.
        String appType = getAppType().toString();
        String serverType;
        
        String pathStart = Constants.I4W_INSTALL_DEPLOY_DIR +"Instrument.xml" + ".";
        String file = pathStart + appType + "." + getAppVersion();
        if (getAppVersion().length()==0 || new File(file).exists()==false)
        {
            file = pathStart + appType;
            if (new File(file).exists()==false)
            {
                serverType = getServerTypeStr().replace(' ', '-');
                file = pathStart + serverType;
                if (new File(file).exists()==false)
                {
                    file = pathStart +"default";
                }
            }
        }
        this.logger.config("creating registry configuration from template: " + file);
        Element eRoot = XmlUtility.getDocumentFromFile(file).getRootElement();
        QuickRegistry.createDir(regPath);
        QuickRegistry.setTree(regPath, eRoot);
        return eRoot;
    }
    
    
   
    /**
     * Outside remote mode the content comes from the registry (or its backup). In remote mode the
     * existing etc file is read. Either way, the instance id and authorized IPs are applied, and
     * the result is written to the etc Instrument.xml.
     */
    private void  updateDynamicInstrumentationConfigFile() throws Exception
    {
	    String sFileName = Constants.instanceEtcDir(this.instanceFolderName) + "Instrument.xml";
	    Element eRoot;
	    if(BasicConfigurationManager.isRemoteMode() == false){
	        eRoot = loadInstrumentXML();
	    } else {
	    	// Remote mode. Read the existing file instead of the registry
	    	eRoot = XMLUtil.getXmlDocFromFile(sFileName).getRootElement();
	    }
	    
	    this.logger.config("writing the updated configuration file to file " + sFileName + "...");
	    updateInstrumentationConfigFile(eRoot);
	    updateInstrumentationConfigFileAuthorizedIPs(eRoot);

	    if (this.logger.isDebugLevelFine())
	        this.logger.fine("The following file was written: "  + XmlUtility.getDocumentAsString(eRoot.getDocument()));

	    XmlUtility.writeDocumentToFile(eRoot.getDocument(),sFileName);
    }
    
    /**
     * One mapping from a registry path to an INI section and key, with an optional default and a
     * simple-or-list type, as read by getDynamicConversionArray.
     */
    class DynamicConversionItem {
        public String regName;
        String iniName;
        String iniSection;
        int type;
        String defaultValue;
    }
    
    /**
     * A list-type item joins the registry element's children with commas; any other type reads a
     * single string, using the item's default when the key is missing. An empty or missing result
     * writes nothing and creates no section. Otherwise the section is created on demand and the
     * key is set.
     */
    private void fromRegToCfg(DynamicConversionItem conversionItem, IniManager ini)
            throws Exception {

        String sVal = null;
        // type 2 is a list element
        if(conversionItem.type == Constants.REG_TYPE_LIST)
        {
            Element e = this.registry.getElement(conversionItem.regName);
            if(e != null)
            {
                List<Element> listIPs = e.getChildren();
                sVal = XmlUtility.getListAsString(listIPs, ",", null);
            }
        }
        else
        {
            sVal = this.registry.getString(conversionItem.regName, conversionItem.defaultValue);
        }
        if (null == sVal || sVal.length() == 0)
            return;

        if (!ini.hasSection(conversionItem.iniSection)) {
            ini.addSection(conversionItem.iniSection);
        }
        ini.setKey(conversionItem.iniSection, conversionItem.iniName, sVal);
    }

    /**
     * Reads the "reg-ini-definitions" entries from the filter init XML and returns one item per
     * entry, in file order, or null when there are none. reg-name, ini-name and ini-section must
     * be present. default-value and type are optional, and a missing type counts as simple.
     * Exceptions are logged rather than thrown.
     */
    private DynamicConversionItem [] getDynamicConversionArray(){
        DynamicConversionItem []conversionItems = null;
        
        try{
            Conf filterInitConf = ConfFactory.createXMLConf(Constants.I4W_FILTERINITCONF_XML_PATH);
            Conf dynamicRegistryDefinitionsConf = filterInitConf.getConf("reg-ini-definitions");
            
            this.logger.fine("FilterInitConfig::getDynamicConversionArray() getting dynamic entries");
            if(dynamicRegistryDefinitionsConf == null || dynamicRegistryDefinitionsConf.isEmpty())
                return null;
            
            List<?> listRegElements = dynamicRegistryDefinitionsConf.getConfsList();
            
            int count = listRegElements.size();
            conversionItems = new DynamicConversionItem[count];
            int i = 0;
            for (Iterator<?> iter = listRegElements.iterator(); iter.hasNext();)
            {
                Conf confElement = (Conf) iter.next();
                Conf confRegName = confElement.getConf("reg-name");
                Conf confIniName = confElement.getConf("ini-name");
                Conf confIniSection = confElement.getConf("ini-section");
                Conf confDefVal    = null;
                try{ confDefVal = confElement.getConf("default-value"); } 
                catch(ConfigurationException ex) {}
                Conf confElementType    = null;
                try{ confElementType = confElement.getConf("type");}
                catch(ConfigurationException ex) {}
                
                DynamicConversionItem convItem = new DynamicConversionItem();
                // Turns "/" into the registry separator "\", so "a/b" becomes "a\b" before the
                // registry lookup.
                convItem.regName = confRegName.getValue().replace('/', "\\".charAt(0));
                convItem.iniName = confIniName.getValue();
                convItem.iniSection = confIniSection.getValue();
                convItem.defaultValue = null != confDefVal ? confDefVal.getValue() : null;
                if(confElementType == null || confElementType.getValue().equalsIgnoreCase("simple")){
                    convItem.type = Constants.REG_TYPE_SIMPLE;
                } else if (confElementType.getValue().equalsIgnoreCase("list")){
                    convItem.type = Constants.REG_TYPE_LIST;
                }
                
                conversionItems[i] = convItem;
                
                this.logger.fine("Adding dynamic registry element '" + conversionItems[i].regName + "' with default value '" 
                        	+ conversionItems[i].defaultValue + "' (will move to '" + conversionItems[i].iniName + "' in section [" + conversionItems[i].iniSection + "])");
                i++;
            } 
        }
        catch(Exception ex){
            this.logger.severe(ex);
        }
        
        return conversionItems;
    }
    
    
    /**
     * Builds a new INI in memory, so the written file holds only what is set here. It adds the
     * registry-driven definitions, the fixed instance keys, the remote-only general keys, the
     * collection settings and data patterns from the writer, the smart-link keys and the
     * server-side user collection. It then writes the file to the instance etc directory as
     * ww_filter.cfg.
     */
    private void updateServerSideConfigFile() throws Exception
    {
        String sFileName = Constants.instanceEtcDir(this.instanceFolderName) + "ww_filter.cfg";

        IniManager ini = new IniManager(); 
        
        DynamicConversionItem [] conversionItems = getDynamicConversionArray();
        if(null != conversionItems){
            for(int i = 0 ; i < conversionItems.length ; i++){
                fromRegToCfg(conversionItems[i], ini);
            }
        }
        // update InstanceID
        ini.setKey("web", "PssInstanceID", getInstanceIdStr());
        // Boolean flags are written as "1" or "0", which is the form the INI consumer reads.
        ini.setKey("web", "PssCorrelationMode", this.isClientServerCorrelationEnabled ? "1" : "0");
        
        ini.setKey("web", "PssHasClientSide", hasClientSide() ? "1" : "0");
        ini.setKey("web", "PssHasRealClientSide", hasRealClientSide() ? "1" : "0");
        
        // Only in remote mode are the server type name and instance name written, under the
        // "general" section.
        if(BasicConfigurationManager.isRemoteMode())
        {
            ini.setKey("general", "serverType", getServerTypeStr());
            ini.setKey("general", "PssInstanceName", this.sInstanceName);
        }
        
        
        CollectionSettingsIniWriter collectionSettingsWriter = new CollectionSettingsIniWriter();
        
        this.logger.fine("writing configuration to server side ini file");
        // The writer receives this object and reads the collector settings and patterns through
        // its getters, so init must have run.
        collectionSettingsWriter.collectionSettingsWriteToIni(ini, this);

        collectionSettingsWriter.dataPatternsWriteToIni(ini, this);
        
        ini.setKey("web", "PssSmartLinkStcEnabled", isSmartLinkSMTEnabled() ? "1" : "0");
	    ini.setKey("web", "PssSmartLinkStcDetailed", "0");
	    
	    UserCollServerUpdater userCollUpdater = new UserCollServerUpdater();
        userCollUpdater.updateConfiguration(this.registry, ini);        
	    	        
        // save to ini
        ini.writeToFile(sFileName);
        
        this.logger.config("INI file '" + sFileName + "' created");
    }

	public String getInstanceOrClusterRegistryPath() {
		if(getClusterName() == null) {
			return Constants.instanceRegPath(sServerName, sInstanceName);
		} else {
			return Constants.clusterRegPath(getClusterName());
		}
	}
	
    /**
     * Writes both the server-side and the client-side files, whether or not those collection types
     * are enabled.
     */
    public void writeCacheFiles() throws Exception {
        
        writeCacheFiles(Constants.INSTALLATION_CODE_SERVER_SIDE);
        writeCacheFiles(Constants.INSTALLATION_CODE_DYNAMIC_INST);
     
    }
    
	/**
	 * Dispatches on the installation code. The client-side code writes the instrumentation XML and
	 * then updates client user collection. Any other code throws.
	 */
	public void writeCacheFiles(String installationCode) throws Exception {
		if(installationCode.equals(Constants.INSTALLATION_CODE_SERVER_SIDE)) {
		    updateServerSideConfigFile();		    
		} else if(installationCode.equals(Constants.INSTALLATION_CODE_DYNAMIC_INST)) {
		    updateDynamicInstrumentationConfigFile();
		    // Update user collection (including Forms)
	    	UserCollClientUpdater userCollUpdater = new UserCollClientUpdater(this);
	    	userCollUpdater.updateConfiguration();		    
		} else {
		    throw new Exception("invalid installation code '" + installationCode + "'");
		}
		
	}
	 
	/**
	 * Always offers the four generic modes, adds client modes only with real client-side
	 * instrumentation, then at most one application mode and at most one server mode. For example,
	 * PeopleSoft on IIS with client side gets automatic, user defined server, siteminder,
	 * remoteuser, user defined client, Forms, peoplesoft and iis. The set is never cleared, so
	 * repeated calls only add.
	 */
	public void setUserCollectionModeOptions(){
		userCollectionModeOptions.add("automatic");
		userCollectionModeOptions.add("user defined server");
		userCollectionModeOptions.add("siteminder");
		userCollectionModeOptions.add("remoteuser");
		if (hasRealClientSide()) {
			userCollectionModeOptions.add("user defined client");
			userCollectionModeOptions.add("Forms");
		}
				
		if (appType.equals(WebInstanceInfo.ApplicationType.PeopleSoft)){
			userCollectionModeOptions.add("peoplesoft");
		} else if (appType.equals(WebInstanceInfo.ApplicationType.OracleApps)){
			userCollectionModeOptions.add("oracle applications");
		} else if (appType.equals(WebInstanceInfo.ApplicationType.Siebel)){
			userCollectionModeOptions.add("siebel");
		} else if (isSapJ2ee()) {
			userCollectionModeOptions.add("sap");
		}
		// server type 4 is IIS
		if (this.nServerType==Constants.SERVER_TYPE_IIS){
			userCollectionModeOptions.add("iis");
		} else if(isJ2EEServer()){
			userCollectionModeOptions.add("j2ee");
		}
		
	}

	/**
	 * Any type not excluded counts as J2EE, including OTHER_SERVER_TYPE. So Tomcat and unknown
	 * servers both return true.
	 */
	public boolean isJ2EEServer() {
		// not Apache, iPlanet, IIS or SAP WAS ABAP
		return (this.nServerType != Constants.SERVER_TYPE_APACHE && this.nServerType != Constants.SERVER_TYPE_IPLANET
				&& this.nServerType != Constants.SERVER_TYPE_IIS && !isSapABAP());
	}
	
	public boolean isSiebel() {
		return (this.appType == ApplicationType.Siebel);
	}

	/**
	 * Takes the logger from the parent web configuration manager, replacing any logger held
	 * before.
	 */
	public void setLogger() throws Exception {
		this.logger = this.parentSpecificConfManager.getLogger();
		
	}
	public AppLogger getLogger() {
		return this.logger;
	}
	
	public boolean isClientServerCorrelationEnabled(){
		return isClientServerCorrelationEnabled;
	}
	
	public boolean isServerNetworkCorrelationEnabled(){
		return isServerNetworkCorrelationEnabled;
	}
	
	/**
	 * Exact, case-sensitive comparison of this instance's server name with the parent manager's FP
	 * server name.
	 */
	public boolean isOnFPMachine() throws Exception{
		return this.sServerName.equals(this.parentSpecificConfManager.getFpServerName());
	}
	
	public DataPatterns getDataPatterns()
	{
		return dataPatterns;
	}
		
	public boolean isFilterDoCollectorSettings()
	{
		return filterDoCollectorSettings;
	}
	
	public boolean isFilterDoPatterns()
	{
		return filterDoPatterns;
	}
	
	public boolean isFilterDoLocations()
	{
		return filterDoLocations;
	}

	public ApplicationType getAppType() {
		return appType;
	}
	
	public String getAppVersion(){
		return appVersion;
	}
	
	/**
	 * The TreeSet drops a new pair that compares equal to one already held.
	 */
	public void addAppteirEnvPair(String apptierName, String envName, int envId) {
		apptierEnvSet.add(new ApptierEnvPair(apptierName, envName, envId));
		
	}
	
	/**
	 * Returns the live set, so changes by callers affect this instance.
	 */
	public TreeSet<ApptierEnvPair> getApptierEnvSet() {
		return apptierEnvSet;
	}
	public void setApptierEnvSet(TreeSet<ApptierEnvPair> apptierEnvSet) {
		this.apptierEnvSet = apptierEnvSet;
	}

	public UserCollectionData getUserCollectionData() {
		return userCollectionData;
	}
	public CollectorSettings getCollectorSettings() {
		return collectorSettings;
	}
	
	/**
	 * Always returns the instance path, even for a clustered instance;
	 * getInstanceOrClusterRegistryPath picks the cluster path instead.
	 */
	public String getRegistryFilePath() {
		return Constants.instanceRegPath(this.sServerName, this.sInstanceName);
	}
	
	public String getClusterRegistryFilePath() {
	     return Constants.clusterRegPath(this.sClusterName);
	}
	public String getInstanceFolderName() {
		return instanceFolderName;
	}

	public HashSet<String> getUserCollectionModeOptions() {
		return userCollectionModeOptions;
	}
	
	/**
	 * True whenever the map was built, even if no virtual host matched an application and the map
	 * is empty.
	 */
	public boolean isVirtualHostConfigured(){
		return this.virtualHostToAppID != null;
	}
	public Map<String, Integer> getVirtualHostToAppID() {
		return this.virtualHostToAppID;
	}
}
