/*
 * Reads a parameters XML file, fills the monitoring database with generated servers, environments,
 * application tiers, instances, clusters and installations, and then syncs each proxy. The
 * constructor parses the parameters section and the consts list of technologies. doWork runs
 * updateDb, which handles one instance per requested count, and then sync. Each instance goes
 * through handleInstance, whose steps must run in order because they share state in fields:
 * handleServer sets m_serverId and m_serverName, addInstance reads them and sets m_instanceId, and
 * the connection and installation steps link installations to that instance. main builds a fresh
 * object for each file.
 */
package com.sydalia.infra.generator;

import com.sydalia.infra.cluster.core.instances.ClusterManager;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbEnvironments;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbTechnology;
import com.sydalia.infra.db.DbTechnologyType;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.entities.EntityApplication;
import com.sydalia.infra.setup.core.entities.EntityInstallation;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.setup.core.entities.EntityTier;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.ApplicationCode;
import com.sydalia.infra.setup.core.types.InstallationCodeFocal;
import com.sydalia.infra.setup.core.types.os.OsVersion;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorWindows;
import com.sydalia.infra.setup.core.types.os.types.OsTypeWindows;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.jdom.Element;

/**
 * Generates servers, environments, tiers, instances and installations from a parameters file
 */
public class GeneratorScript
{
	protected static final String PARAMETERS = "parameters";
	/**
	 * Port given to generated servers when server-port is missing or 0.
	 */
	protected static final int DEFAULT_PORT = 20702;
	
	/**
	 * Starts as every technology from consts; determineInstalledTechnologies later narrows it to
	 * those whose product has a focal installation, and random picks come from this list.
	 */
	ArrayList<Technology> m_allTechnologiesSettings = new ArrayList<Technology>();
	private ArrayList<DbEnvironment> m_environments;
	private String m_instancePrefix;
	private int m_instancesAmount;
	private int m_environmentsAmount;
	/**
	 * Once an instance of the OS technology is handled, this becomes true and is never reset, so
	 * that instance and every later one gets its own server.
	 */
	private boolean m_addServerPerInstance;
	private String m_serverPrefix;
	private int m_port;
	/**
	 * 0 means no existing cluster; only then are cluster-db-name and cluster-db-id read, so
	 * addInstance can create a new cluster from them.
	 */
	private int m_clusterId;
	private String m_clusterDbId;
	private String m_clusterDbName;
	private boolean m_cloneCluster;

	/**
	 * Stays null when technology-code is "*", which makes each instance pick a random technology.
	 */
	private Technology m_technologySettings;
	private boolean m_serverAdded = false;
	
	/**
	 * Id and name of the most recently added server, installation and instance; later steps of
	 * handleInstance read them, so the earlier steps must set them first.
	 */
	private int m_serverId;
	private String m_serverName;
	private int m_installationId;
	private int m_instanceId;
	
	/**
	 * Each argument is a separate parameters file handled in turn; because the try wraps the whole
	 * loop, an exception on one file prints its stack trace and skips the remaining files.
	 */
	public static void main(String[] args) throws Exception
	{
		System.out.println("starting");
		if (args.length == 0)
		{
			System.err.println("specify parameters file name as argument");
			System.exit(1);
		}
		try
		{
			for (String filePath : args)
			{
				GeneratorScript f = new GeneratorScript(filePath);
				f.doWork();
				System.out.println("handling " + filePath + " done");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public GeneratorScript(String filePath) throws Exception
	{
		XmlBuilder builder = new XmlBuilder(filePath);
		Element root = builder.getRoot();
		Element main = root.getChild(PARAMETERS);
		// Selects one consts entry by its technology code, or "*" for a random technology per
		// instance.
		String m_technology = getConfiguration(main, "technology-code");
		m_instancePrefix = getConfiguration(main, "instances-prefix");
		m_instancesAmount = getConfigurationInt(main, "instances-amount");
		m_environmentsAmount = getConfigurationInt(main, "environments-amount");
		m_addServerPerInstance = getConfigurationBoolean(main, "add-server-per-instance");
		m_serverPrefix = getConfiguration(main, "server-prefix");
		m_port = getConfigurationInt(main, "server-port");
		if (m_port == 0)
			m_port = DEFAULT_PORT;
		
		m_clusterId = getConfigurationInt(main, "cluster-id");
		if (m_clusterId == 0)
		{
			m_clusterDbName = getConfiguration(main, "cluster-db-name");
			m_clusterDbId = getConfiguration(main, "cluster-db-id");
		}
		// Defaults to true when absent, so an existing cluster is copied per instance unless
		// cluster-clone says otherwise.
		m_cloneCluster = getConfigurationBooleanWithDefault(main, "cluster-clone", true);
		
		//handle consts
		Element consts = root.getChild("consts");
		Iterator<?> cec = consts.getChildren().iterator();
		while (cec.hasNext())
		{
			Element constElement = (Element)cec.next();
			// Every child of consts becomes a Technology in file order; if several share the
			// requested code, the last one is kept.
			Technology technology =  new Technology(constElement);
			this.m_allTechnologiesSettings.add(technology);
			
			if (technology.getTechnologyCode().equals(m_technology))
			{
				m_technologySettings = technology;
			}
		}
		
		// A code that matches no const is an error, except for "*".
		if (m_technologySettings == null)
		{
			if (!m_technology.equals("*"))
				throw new Exception("technology (" + m_technology + ") not found");
		}
	}

	protected boolean getConfigurationBoolean(Element main, String name) throws Exception {
		return getConfigurationBooleanWithDefault(main, name, false);
	}
	
	/**
	 * new Boolean gives true only for "true" in any letter case, so any other non-empty value,
	 * such as "yes", reads as false.
	 */
	private boolean getConfigurationBooleanWithDefault(Element main, String name, boolean defaultValue) throws Exception {
		String value = getConfiguration(main, name);
		if (value == null)
		{
			return defaultValue;
		}
		return new Boolean(value);
	}
	
	/**
	 * A missing or empty value gives 0, which callers treat as unset; a non-numeric value throws
	 * NumberFormatException.
	 */
	protected int getConfigurationInt(Element main, String name) throws Exception
	{
		String value = getConfiguration(main, name);
		if (value == null)
			return 0;
		
		return Integer.parseInt(getConfiguration(main, name));
	}

	/**
	 * A missing element and an empty text both count as no value: a warning is printed and null
	 * returned.
	 */
	protected String getConfiguration(Element main, String name) throws Exception
	{
		String value = main.getChildText(name);
		if (value == null || value.length() == 0)
		{
			System.out.println("Warning: No value was provided for parameter (" + name + ")");
			
			return null;
		}
		return value;
	}
	
	/**
	 * The main-thread flag is saved, forced on for the database work and then restored; sync runs
	 * after updateDb so the proxies receive the rows just generated.
	 */
	public void doWork() throws Exception
	{
		boolean isMain = MainThread.isMainThread();
		MainThread.setMainThread(true);
		Utils.verifyI3fpUp();
		updateDb();
		sync();
		MainThread.setMainThread(isMain);
	}

	/**
	 * Pushes the database to each proxy returned by DbProxies.loadAll(true), with one syncToProxy
	 * call per proxy.
	 */
	private void sync() throws PssInternalException
	{
		Iterator<DbProxy> proxies = DbProxies.loadAll(true).iterator();
		while (proxies.hasNext())
		{
			DbProxy proxy = proxies.next();
			int proxyId = proxy.getId();
			SyncProxy.syncToProxy(proxyId, true, true, true, true, false);
		}
	}

	/**
	 * Environment.doWork with the configured count runs first, then the technology list is
	 * filtered, before any instance is handled.
	 */
	private void updateDb() throws Exception
	{
		Environment.doWork(m_environmentsAmount);
		determineInstalledTechnologies();
		
		for (int currentInstanceNumber = 0; currentInstanceNumber < m_instancesAmount; currentInstanceNumber++)	
		{
			System.out.println("handling instance " + (currentInstanceNumber + 1) + " of " + m_instancesAmount + "...");
			// With a fixed technology every instance uses it; otherwise each instance draws
			// uniformly from the filtered list, and nextInt throws IllegalArgumentException if
			// that list is empty.
			if (m_technologySettings != null)
				handleInstance(m_technologySettings);
			else
			{
				Random rand = new Random();
				int i = rand.nextInt(m_allTechnologiesSettings.size());
				Technology tech = m_allTechnologiesSettings.get(i);
				System.out.println("Technology type: " + tech.getTechnologyCode());
				handleInstance(tech);
			}
		}
	}


	/**
	 * Keeps a technology only if some installation with its product code has the focal
	 * installation type; the break stops at the first match, so each technology is kept once and
	 * in its original order. m_technologySettings was chosen in the constructor from the
	 * unfiltered list, so this filter only affects random picks.
	 */
	private void determineInstalledTechnologies() throws PssInternalException {
		DbInstallations installations = DbInstallations.loadAll(false);
		List<DbInstallation> list = installations;
		ArrayList<Technology> filteredTechnologies = new ArrayList<Technology>();
		
		for (Technology tech : this.m_allTechnologiesSettings){
			
			for (DbInstallation installation : list){
				if (tech.getProductCode().equals(installation.getProduct().getCode())){
					if (installation.getType().getInstallationCode() == InstallationCodeFocal.FOCAL){
						filteredTechnologies.add(tech);
						break;
					}
				}	
			}
		}			
		this.m_allTechnologiesSettings = filteredTechnologies;
	}
	
	private void handleInstance(Technology technologySettings) throws Exception
	{
		// OS instances take their server's name in addInstance; setting the flag here makes
		// handleServer add a server for this instance and every later one.
		if (technologySettings.getTechnologyCode().equals("OS")){
			this.m_addServerPerInstance = true;
		}
		//server
		handleServer();
		//environment
		DbEnvironment env = handleEnvironment();

		//apptier
		DbAppTier apptier = handleAppTier(technologySettings, env);
		//add instance
		addInstance(technologySettings.getTechnologyCode(), apptier);
		//connect instance to focals
		handleInstanceConnections(technologySettings.getProductCode());
		
		handleInstallations(technologySettings.getInstallations());
	}
	
	/**
	 * Loads the environments once, after making sure a Default one exists, and caches them; each
	 * call then returns a random entry of that cached list, so environments added later in the run
	 * are never picked.
	 */
	private DbEnvironment handleEnvironment() throws PssInternalException {		
		if (m_environments == null){
			addDefaultEnvironment();
			
			DbEnvironments envs = DbEnvironments.loadAll();
			m_environments = new ArrayList<DbEnvironment>(envs);
		}
		Random rand = new Random();
		int i = rand.nextInt(m_environments.size());
		return m_environments.get(i);
	}

	private void handleInstallations(LinkedList<Installation> installations) throws Exception {
		for (Installation installation : installations){
			handleInstallation(installation.getProductCode(), installation.getInstallationCode(), false, true);
		}		
	}

	/**
	 * Links the current instance (m_instanceId) to the installation found for each of three fixed
	 * product and installation code pairs, so it must run after addInstance.
	 */
	private void handleInstanceConnections(String techProductCode) throws Exception {
		
			handleInstanceConnection("PW", "FP");
            handleInstanceConnection("PF", "FP");
            handleInstanceConnection("IS", "FP");
            
	}

	/**
	 * Runs the predefined query GetInstallationByInstallationCode with both codes; only the first
	 * row is used, and no row means no link is made.
	 */
	private void handleInstanceConnection(String product, String installation) throws Exception {
		Parameters parms = new Parameters();	
		parms.setParameter("product_code", product);
		parms.setParameter("installation_code", installation);
		
		I3DbQuery query = new I3DbQuery("GetInstallationByInstallationCode","in_in_predefined_queries.xml", parms);
		
		if (query.skipToNextRow()){
			int id = query.getCurrentRowColumnValueAsInteger("INSTALLATION_ID");
			handleInstanceConnection(id);
		}		
	}

	/**
	 * Creates or updates the link between the instance with id m_instanceId and the given
	 * installation.
	 */
	private void handleInstanceConnection(int id) throws Exception {
		DbInstance dbInstance = DbInstance.loadById(this.m_instanceId, true);
		DbInstallation dbInstallation = DbInstallation.loadById(id, true);
		DbInstanceInstallation instanceInstallation = new DbInstanceInstallation(dbInstance, dbInstallation, true);
		instanceInstallation.addOrUpdate();
	}

	/**
	 * Non-OS tiers are looked up by a derived id: environment 3 with tier id 7 gives 3007. OS
	 * tiers are looked up by the name "OS" in the environment instead. A tier that is found is
	 * returned unchanged; otherwise a new one is validated and added, and its technology, type and
	 * order fields are set and saved with update.
	 */
	private DbAppTier handleAppTier(Technology technologySettings, DbEnvironment env) throws Exception
	{
		DbAppTier apptier = null;
		int apptierId = env.getId() * 1000 + technologySettings.getAppTierId();
		
		if (RegisteredProductInsight.TECHNOLOGY_OS.equals(technologySettings.getTechnologyCode())){
			apptier = DbAppTier.loadByEnvironmentAndName(env, "OS", false);
		}
		else{
			apptier = DbAppTier.loadById(apptierId, false);
		}
		
		if (apptier != null)
		{
			return apptier;
		}
		
		TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(technologySettings.getTechnologyCode());
		EntityTier.validateName(technologySettings.getAppTierName(), null,technologyCode);
		apptier = new EntityTier(technologySettings.getAppTierName(), env, technologyCode).add(false);
	    apptier.setTechnology(DbTechnology.loadByCode(technologySettings.getTechnologyCode(), true).getTechnologyCode());
	    apptier.setOrder(0);
	    apptier.setTechnologyType(DbTechnologyType.loadByCode(technologySettings.getAppTierType(), false));
	    apptier.setFrontEnd(false);
	    apptier.setTacOrder(0);
	    apptier.setSprOrder(0);
	    apptier.update();
		return apptier;
	}

	/**
	 * Returns at once when an environment named Default exists; otherwise adds an application
	 * named Default on the first proxy.
	 */
	private static void addDefaultEnvironment() throws PssInternalException
	{
		DbEnvironment defaultEnvironment = DbEnvironment.loadByName("Default", false);
		if (defaultEnvironment != null)
			return;
		
		new EntityApplication("Default").add(DbProxy.loadFirst(), null, false, false);
	}

	
	private void addInstance(String technologyString, DbAppTier dbApptier) throws Exception
	{
		//add instance
		TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(technologyString);
		// OS instances take the current server name; others get the prefix, an underscore and
		// whatever Utils.getMaxGenerated returns for the instance name column and that prefix.
		String instanceName;
		if (technologyString.equals("OS"))
			instanceName = m_serverName;
		else
			instanceName = m_instancePrefix + "_" + Utils.getMaxGenerated("PS_INCE_INSTANCE", "INCE_NAME", m_instancePrefix);
		
		DbServer server = DbServer.loadById(m_serverId, true);
		EntityInstance entityInstance = new EntityInstance(instanceName, technologyCode, server, dbApptier.getEnvironment().getName(), dbApptier.getName());
		entityInstance.setAvailabilitySlaThreshold(98);
		DbInstance dbInstance = entityInstance.add();
		// Web instances also get the web application code, which takes a second update after add.
		if(RegisteredProductWeb.TECHNOLOGY_WEB.equals(technologyString))
		{
			dbInstance.setApplicationCode(ApplicationCode.WEB.getCode());
			dbInstance.update();
		}
		
		// Three cases: a configured cluster-id links the instance to that cluster or, with cloning
		// on, to a copy named after the instance and server; otherwise, when both cluster-db-id
		// and cluster-db-name were given, a new cluster of type SA is created; otherwise the
		// instance has no cluster. Example name: instance inst_4 on server srv_2 gives
		// "inst_4(srv_2)".
		if (m_clusterId != 0)
		{
			DbCluster dbCluster = DbCluster.loadById(m_clusterId, true);
			if (m_cloneCluster)
			{
				DbCluster dbClusterCloned = new DbCluster();
				dbCluster.clone(dbClusterCloned);
				dbClusterCloned.setName(instanceName + "(" + m_serverName + ")");
				dbClusterCloned.addOrUpdate();
				dbCluster = dbClusterCloned;
			}
			
			dbInstance.setCluster(dbCluster);
			dbInstance.setClusterData("1");
			dbInstance.update();
		}
		else 
			if (m_clusterDbId != null && m_clusterDbName != null)
		{
			DbCluster dbCluster = new DbCluster();
			dbCluster.setName(instanceName + "(" + m_serverName + ")");
			dbCluster.setProxy(DbProxy.loadFirst());
			dbCluster.setTechnologyCode(technologyCode);
			dbCluster.setPhysicalId(m_clusterDbId);
			dbCluster.setPhysicalName(m_clusterDbName);
			dbCluster.setType("SA");
			dbCluster.addOrUpdate();
			
			dbInstance.setCluster(dbCluster);
			dbInstance.setClusterData("1");
			dbInstance.update();
		}
			
		// Only a shared, uncloned existing cluster has its instances info refreshed, since the
		// instance was just added to that cluster.
		if (m_clusterId != 0 && !m_cloneCluster)
		{
			ClusterManager cluster = new ClusterManager(this.m_clusterId);
			cluster.updateInstancesInfo();
		}
		
		// Kept for handleInstanceConnections and handleInstallations, which run next and link
		// installations to this instance.
		m_instanceId = 	dbInstance.getId();
	}

	/**
	 * Adds a server on the first call, and after that only when a server per instance is
	 * requested; otherwise all instances share the first server.
	 */
	private void handleServer() throws Exception
	{
		if (!m_addServerPerInstance && m_serverAdded)
			return;
		
		addServer();
		this.m_serverAdded = true;
	}

	private void addServer() throws Exception
	{
		// Server names follow the same prefix pattern as instance names, using the server machine
		// table and column.
		m_serverName = m_serverPrefix + "_" + Utils.getMaxGenerated("PS_INSM_SERVER_MACHINE", "INSM_NAME" , m_serverPrefix);
		DbServer dbServer = new DbServer();
		dbServer.setName(m_serverName);
        dbServer.setFullName(m_serverName);
        dbServer.setCpus(1);
        dbServer.setCores(1);
        dbServer.setBits(32);
        dbServer.setVm(false);
        dbServer.setEnabled(true);
        dbServer.setMonitored(true);
        dbServer.setInstallationFolder("D:\\i3\\server1");
        dbServer.setOsFlavor(new OsFlavorWindows());
        dbServer.setJre(true);
        dbServer.setPort(m_port);
        dbServer.setProxy(DbProxy.loadFirst());
        dbServer.setOsType(new OsTypeWindows());
        dbServer.setOsVersion(new OsVersion("5.0"));
        dbServer.setOsHardwareModel("x86");
        dbServer.setRelay(false);
        dbServer.setBind(false);
        dbServer.setCleanVersion("9.6.3.000");
        dbServer.addOrUpdate();
        // Kept so the base installation below and the following instance steps are placed on this
        // server.
        m_serverId = dbServer.getId();
        
       
        // The server's own base installation is added as self-focal and is not linked to an
        // instance, because handleInstance calls this before addInstance.
        handleInstallation("IN" , "INBA" , true , false);
	}

	/**
	 * Adds an installation with the given product and installation codes on the current server;
	 * with connectToInstance set it is also linked to the current instance, which is how each
	 * technology's listed installations are attached.
	 */
	private void handleInstallation(String productCode, String installationCode, boolean selfFocal, boolean connectToInstance) throws Exception {
					
		DbServer server = DbServer.loadById(m_serverId, true);
		EntityInstallation installation = new EntityInstallation(server, RegisteredProducts.getInstance().produceProduct(productCode), RegisteredProducts.getInstance().produceInstallation(installationCode));
	
		DbInstallation dbInstallation = installation.add();	
		m_installationId = dbInstallation.getId();		
		if (connectToInstance){
			handleInstanceConnection(this.m_installationId);
		}
	}
}
