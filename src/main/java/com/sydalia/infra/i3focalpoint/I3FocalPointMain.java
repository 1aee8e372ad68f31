/*
 * Starts the focal point JVM and brings its services up in a fixed order. invoke sets the output
 * log and applies communication encryption, then loads a startup logger, creates the site XML and
 * writes the brand. It then reloads the logger now that the XML exists. startWrapped runs
 * encryption, listener, database and controller setup, then schedulers, selectors, the shutdown
 * hook, the sentry indication and the background threads. Every step logs through the static
 * m_logger, so it must be loaded before any step logs. Some failures log and exit with status 1,
 * while others log and let the start go on.
 */
package com.sydalia.infra.i3focalpoint;

import com.sydalia.api.retriever.FocalPoint.FocalPointConfig;
import com.sydalia.api.retriever.FocalPoint.ISLogger;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.utilities.loggerimp.I3LoggerWrapper;
import com.sydalia.autodiscovery.client.ADSessionFactory;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.infra.agents.core.tasks.AgentsTaskStatus;
import com.sydalia.infra.cli.core.Arguments;
import com.sydalia.infra.cli.drivers.encrypt.DriverEncryptUpdate;
import com.sydalia.infra.communication.core.client.SiteConfiguration;
import com.sydalia.infra.communication.core.streams.crypt.CryptStreamFactory;
import com.sydalia.infra.communication.core.streams.crypt.install.KeyDistribution;
import com.sydalia.infra.communication.relay.i3fp.I3FPProxiesSelector;
import com.sydalia.infra.communication.relay.i3fp.I3FPServersSelector;
import com.sydalia.infra.communication.relay.remote.RemoteController;
import com.sydalia.infra.communication.relay.remote.RemoteRelay;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.encryption.EncryptionSettings;
import com.sydalia.infra.encryption.handlers.EncryptionHandler;
import com.sydalia.infra.encryption.handlers.EncryptionHandlerI3Internal;
import com.sydalia.infra.encryption.handlers.FactoryEncryptionHandler;
import com.sydalia.infra.main.core.threads.MainStartup;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.installers.server.ListenerStartupWait;
import com.sydalia.infra.setup.components.installers.server.SetupFileI3fp;
import com.sydalia.infra.setup.core.entities.EntityInstallation;
import com.sydalia.infra.setup.core.entities.EntityServer;
import com.sydalia.infra.thin.core.server.ThinServerStarter;
import com.sydalia.infra.thin.core.server.consumer.ThinConsumerThread;
import com.sydalia.infra.time.core.CheckTimeLeap;
import com.sydalia.shared.util.agents.JvmUtil;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.controller.Controller;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogContext;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.logger.ProductJavaLog;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.scheduler.SchedulerManager;
import com.sydalia.shared.util.sentry.SentryIndication;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.io.File;

import org.jdom.Element;

/**
 * Called when the JVM starts. Start the following: <br>
 * Communication servers threads <br>
 * DB (PMDB and local or FW DB) Pools <br>
 * AD Client (to talk with AD server) <br>
 * Self-Monitoring <br>
 * Shut down hook <br>
 */
public class I3FocalPointMain 
{
	/** JVM Agent Name , used for scripts started under it **/
	public static final String MY_AGENT_NAME = "Precise FocalPoint"; 
	
	/**
	 * Startup initialization logger 
	 */
	static public Logger m_logger = null; 
	

	public static void main(String arg[]) throws Exception
	{		
		System.setProperty("PRECISE_JVM", "i3fp");
		// The property is set before invoke, so it is already in place for every later step.
		new I3FocalPointMain().invoke();
	}
	

	/**
	 * Start the work
	 * @throws Exception
	 */
	private void invoke() throws Exception
	{
		ProductJavaLog.setOutLogPath("logs/infra.i3fp.out");
		
		handleCommunicationEncryption();
		CommunicationForI3FP.inI3FP = true;
		
		loadLogger();
		
		SiteConfiguration.createI3fpXml();
		updateBrand();
		
		// re-read logger because xml file is created at this time
		m_logger = LogService.loadLogger("com.sydalia.i3fp.load", new SiteConfigParms().getI3FPServerAddress(), "IN", "FP", null, null, false, null);

		try
		{
			// Any Throwable from the start sequence, errors included, is logged with the reloaded
			// logger and ends the process with status 1.
			startWrapped();
		}
		catch (Throwable t)
		{
			m_logger.log(Level.SEVERE, "1002813", "start failed", null, t);
			System.exit(1);
		}
	}
	
	
	/**
	 * Start work 
	 * @throws PssInternalException
	 */
	private void startWrapped() throws PssInternalException
	{
		// The first two steps call System.exit on failure. Database setup can block, and
		// startController only logs its failures.
		handleEncryption();
		startListener();
		handleDbConfiguration();
		startController();
		
		SchedulerManager.startScheduler(RegisteredProductInfrastructure.PRODUCT_CODE.getCode());
		SchedulerManager.startScheduler(RegisteredProductInfrastructure.INSTALLATION_BA.getCode());
		
		I3FPServersSelector.invoke();
		
		// The hook is registered only after listener and database setup succeed, so an exit taken
		// before this point never runs the queue backup.
		Runtime.getRuntime().addShutdownHook(new I3FocalPointShut());
		handleBrokenIndication("FP");
		sentry(true);
		
		JvmUtil.announceJVMUp(MY_AGENT_NAME);
		
		MainStartup.start();
		I3FPProxiesSelector.invoke();
		startAutoDiscovery();
		initializeApiRetriever();
		initLoadParams();
		
		new Thread(new AgentsTaskStatus()).start();

		deleteUpdatesTemp();
		deleteBaPackage();
		
		CheckTimeLeap.startThread();

		setHashToRegistry();
        ThinServerStarter.start();
		ThinConsumerThread.startIfRequired();
	}
	
	
	/**
	 * Writes the installation hash to the registry on the local DB proxy, then syncs that registry
	 * folder. It does this only when the stored element is missing or its text differs from the
	 * configured hash.
	 */
	private void setHashToRegistry() throws PssInternalException
	{
		// The cache is cleared so the SiteConfigParms below rereads the configuration instead of
		// reusing values cached earlier in the start.
		SiteConfigParms.clearCache();
		SiteConfigParms configuration = new SiteConfigParms();

		Element registryHashElm = QuickRegistry.getTree("/registry/products/infrastructure/setup/installation-hash/hash-value", false); 
		
		if(registryHashElm != null && registryHashElm.getText().equals(configuration.getI3FPHash()))
		{
			return;
		}
		
		DbProxy dbProxy = configuration.getLocalDbServer().getProxy();

		// create if not exists
		QuickRegistry.createDir("/registry/products/infrastructure/setup/installation-hash/", dbProxy);
		QuickRegistry.setValue("/registry/products/infrastructure/setup/installation-hash/hash-value",configuration.getI3FPHash(),dbProxy);

		// The directory is created before the value is set, and the folder is then synced to the
		// same proxy by its id.
		QuickRegistryFileSync.syncFileToProxyByPath("/registry/products/infrastructure/setup/installation-hash/", dbProxy.getId(), false);
	}
	
	/**
	 * Delete the BA package file, if present.
	 * @throws PssInternalException
	 */
	private void deleteBaPackage() throws PssInternalException
	{		
		// The name is a fixed prefix plus the OS type's package name, resolved against the working
		// directory. A failed delete is ignored.
		String name = "psin_ba_"+new LocalOsDetails().getOsType().getPackageName();
		File file = new File(name);
		
		if(file.exists())
		{
			file.delete();
		}
	}
	

	private void deleteUpdatesTemp() throws PssInternalException
	{
		LocalFilesUtility localFiles = new LocalFilesUtility();
		localFiles.deleteFileRecursive("./products/i3fp/update/temp", true);
	}

	
	/**
	 * Update current encryption on current start (due to communication encryption update).
	 * @throws PssInternalException
	 */
	private void handleCommunicationEncryption() throws PssInternalException
	{
		// The marker makes this a one-time switch. If the crypt type is already aes, the method
		// returns without writing the marker, so this check repeats on every start until a switch
		// actually happens.
		File firstStart = new File("./products/i3fp/security/etc/first_start_communication");

		if (firstStart.exists())
		{
			return;
		}
		
		String crypt = CryptStreamFactory.getInstance().getType();

		if (crypt.equals("aes"))
		{
			return;
		}

		// Switches the local crypt folder to aes first and writes the timestamped marker
		// afterwards. A failure in between leaves no marker, so the switch is retried on the next
		// start.
		KeyDistribution.updateLocalCryptFolder("aes", true);

		EnhancedFile file = new EnhancedFile("./products/i3fp/security/etc/first_start_communication");
		file.createWithTimestampData();
	}

	
	private void initializeApiRetriever() throws PssInternalException
	{
		try
		{
			// Init folder
			String sep=System.getProperty("file.separator");
			// The folder path is built with the platform separator. A failure in either
			// initialization is logged, and the start continues.
			FocalPointConfig.initialize("."+sep+"products"+sep+"i3fp"+sep+"apiretriever"+sep);
			ISLogger.initialize();
		}
		catch(Exception e)
		{
			m_logger.severe("1000119", e); 
		}
	}

	
	/**
	 * The Oracle focal point's parameters cache, which the loads the warehouse sends to this server (in-data-load) read,
	 * set up as the Oracle focal point's start does.
	 */
	static void initLoadParams()
	{
		try
		{
			GlobalParamsMgr.init("products/oracle/conf/global_params.xml", "OR");
		}
		catch(Exception e)
		{
			// as the cache's own failure to load, logged and the start goes on
			m_logger.log(Level.SEVERE, "5500811", null, null, e);
		}
	}

	
	/**
	 * Load startup logger <br>
	 */
	public static void loadLogger()
	{
		// The log context is bound before the logger loads. The logger gets no server address
		// because the site XML does not exist yet, and it is also wrapped as the shared utilities
		// logger under the controller name.
		LogContext.bindDefaultLogContext("infra.i3fp", "IN", "FP", null, null);
		
		m_logger = LogService.loadLogger("com.sydalia.i3fp.load", // no specific server
				null, "IN", "FP", null, null, false, "infra.i3fp");

		com.sydalia.api.sharedutil.utilities.Logger.init("infra.i3fp.controller", new I3LoggerWrapper(m_logger));
	}	
	
	
	/**
	 * For installation, get and set brand in registry
	 * @throws PssInternalException
	 */
	public static synchronized void updateBrand() throws PssInternalException
	{
		// The caller's main-thread flag is saved and restored in finally. This matters because the
		// worker sets the flag to true and then to false around its registry writes, and an
		// exception between those writes would otherwise leave it true.
		boolean isMain = MainThread.isMainThread();
		
	
		try
		{
			updateBrandWorker();
		}
		finally
		{
			MainThread.setMainThread(isMain);
		}
	}
	
	
	/**
	 * Worker, see updateBrand().
	 * @throws PssInternalException
	 */
	private static void updateBrandWorker() throws PssInternalException
	{
		// The cache is cleared so the lookup sees the current constants. If a brand constant
		// already exists nothing is written, so the brand is set only once.
		UiMessageConstants.clearCache();
		UiMessageConstants cons = new UiMessageConstants();

		if (cons.getConstant(I3fpConsts.BRAND) != null)
		{
			return;
		}
		
		// A missing brand throws InfraException. invoke calls updateBrand outside its try, so the
		// exception propagates out of main rather than reaching System.exit.
		String brand = new SetupFileI3fp(true).getBrand();
		
		if (brand == null)
		{
			throw new InfraException(null, "missing brand in setup.xml");
		}
		
		MainThread.setMainThread(true);
		// The brand is stored under two expand-string names, BRAND and company. After that, every
		// UI language gets the brand constant on the local proxy.
		QuickRegistry.setValue("/registry/products/infrastructure/logger/settings/consts/expand-string/"+I3fpConsts.BRAND, brand);
		QuickRegistry.setValue("/registry/products/infrastructure/logger/settings/consts/expand-string/company", brand);
		MainThread.setMainThread(false);
		
		for (UiLanguage lang : UiLanguage.getLanguages())
		{
			new UiMessageConstants(lang).setConstantOnLocalProxy("IN", I3fpConsts.BRAND, brand);
		}
	}
	
	
	/**
	 * Create new password encryption key
	 * @throws PssInternalException
	 */
	private void handleEncryption() throws PssInternalException
	{
		try
		{
			// The first_start marker makes key creation a one-time step. The marker is written
			// only after the key and its folders exist. Any failure is logged, the sentry
			// indication is removed and the process exits with status 1.
			File firstStartIndication = new File("./products/i3fp/security/etc/first_start");

			if (firstStartIndication.exists())
			{
				m_logger.fine(firstStartIndication.getPath()+" exists");
				return;
			}

			createPasswordEncryptionKey();
			m_logger.fine("Creating "+firstStartIndication.getPath());
			File firstStartIndocationPath = new File("products"+File.separator+"i3fp"+File.separator+"security"+File.separator+"etc"+File.separator);
			// The folders have to exist before createNewFile, which throws when the parent
			// directory is missing.
			firstStartIndocationPath.mkdirs(); // Make parents of security etc etc.

			firstStartIndication.createNewFile();
		}
		catch(Exception e)
		{
			m_logger.log(Level.SEVERE, "1002023", null, null, e);
			sentry(false);
			System.exit(1);
		}
	}
	
	
	/**
	 * Create password encryption key if it does not exist
	 * @throws PssInternalException
	 */
	private void createPasswordEncryptionKey() throws PssInternalException
	{
		try
		{
			String current = new EncryptionSettings().getCurrentEncryption();
			FactoryEncryptionHandler factory = new FactoryEncryptionHandler();
			EncryptionHandler handler = factory.produceHandler(current);
			
			// The key update runs only when the current handler is the internal one. An
			// InfraException is rewrapped with context and then caught by handleEncryption, which
			// exits.
			if (handler instanceof EncryptionHandlerI3Internal)
			{
				DriverEncryptUpdate driverEncryptUpdate = new DriverEncryptUpdate();
				driverEncryptUpdate.setInternalUse(true);
				
				Arguments arguments = new Arguments(new String[] {"-type", "aes-key"});
				driverEncryptUpdate.setArguments(arguments);
				driverEncryptUpdate.updateEncryption(true);
			}
		}
		catch(InfraException ex)
		{
			throw new InfraException(ex,"failed updating encryption settings");
		}
	}

    
	/**
	 * Start listener(s)
	 */
	private void startListener() throws PssInternalException
	{
		try
		{
			// When the relay setting is true, the remote controller and relay start instead of the
			// local listeners. Otherwise the infrastructure listeners start, and the call blocks
			// until their startup completes.
			if(QuickRegistry.getValueBoolean("/registry/products/infrastructure/relay/settings/active"))				
			{
				RemoteRelay server = new RemoteRelay();
				RemoteController cont = new RemoteController();
				cont.startRemoteController();
				server.start();
			}
			else
			{
				PreciseServer server = new PreciseServer(CommunicationConsts.PRODUCTCODE_INFRA);
				server.startListeners();
				
				// wait for startup to complete
				new ListenerStartupWait(null, true).waitForStartup();
			}
		}
		catch (Exception ex)
		{
			m_logger.log(Level.SEVERE, "1000101", null, null, ex);
			sentry(false);
			System.exit(1);
		}
	}
	
	
	/**
	 * Handle configuration of DB (PMDB or local) if it does not exist
	 * @throws PssInternalException
	 */
	private void handleDbConfiguration() throws PssInternalException
	{
		// When the PMDB manager is not ready, both database steps are skipped. Otherwise the start
		// blocks until PMDB answers and then makes sure a focal installation exists.
		if (!PmdbManager.getInstance().isReady())
		{
			return;
		}

		waitForPmdb();
		handleDbConfigurationOnDb();
	}
	
	
	/**
	 * Wait for connection to PMDB
	 * @throws PssInternalException
	 */
	private void waitForPmdb() throws PssInternalException
	{
		while (true)
		{
			try
			{
				// The call is used only as a connectivity probe and its result is dropped. Each
				// failure is logged and retried after 5 seconds, with no limit.
				RegisteredProductInfrastructure.TYPE_FOCAL.isInstalledAnywhereInDb();
			}
			catch(PssInternalException ex)
			{
				m_logger.warning("1002814", "waiting for PMDB", null, ex);
				EnhancedTime.sleep(5000L);
				continue;
			}
			
			break;		
		}
	}
	

	/**
	 * Get FW DB, if doesnt exist, create server, DB and FW DB.
	 * Create locally.
	 * @throws PssInternalException
	 */
	private void handleDbConfigurationOnDb() throws PssInternalException
	{
		// If a focal installation is recorded anywhere in the database, nothing is created.
		// Otherwise a server entity is added for this host's name, address and port, and the focal
		// installation is added on its FW DB server.
		if (RegisteredProductInfrastructure.TYPE_FOCAL.isInstalledAnywhereInDb())
		{
			return;
		}
		
		SiteConfigParms parms = new SiteConfigParms();
		
		EntityServer entityServer = new EntityServer(new DbProxy(0, false), parms.getLocalName(), parms.getI3FPServerAddress());
		entityServer.setMainThreadOnly(false);
		entityServer.addByGetOs(parms.getI3FPServerPort(), true);
		DbServer fwDbServer = entityServer.getDbServer(false, true);

		EntityInstallation installation = new EntityInstallation(fwDbServer, RegisteredProductInfrastructure.TYPE_FOCAL);
		installation.setMainThreadOnly(false);
		installation.add();
	}
	
	
	/**
	 * Create indication resource and handler in sentry folder
	 * @param create
	 */
	static public void sentry(boolean create)
	{
		// Builds the i3fp indication with stuck recovery and stop-on-fault off, then creates it
		// when create is true and removes it otherwise. Startup passes true once services are up;
		// the failure paths and the disk-space check pass false.
		SentryIndication ind = new SentryIndication("i3fp", "IN", "FP");
		ind.useStuckRecovery("psin_i3fp");
		ind.stopOnFault(false);
		
		ind.sendSentryIndication(true);
		
		if(create)
		{
			ind.create();
		}
		else
		{
			ind.remove();
		}
	}
	
	
	/**
	 * If indication for not to remove broken indication (that our father (sentry) starts us) does not exist,
	 * remove broken indication of myself.
	 * @param installationCode
	 */
	static public void handleBrokenIndication(String installationCode)
	{
		// A marker left when sentry started this JVM is consumed, and the broken file is kept.
		// With no marker, the broken file for this installation is deleted; startup passes FP,
		// which clears IN_FP.xml.
		File indicationNotToRemoveBroken = new File("./infra/sentry/broken/infra_started_by_sentry.ind");
		
		if(indicationNotToRemoveBroken.exists())
		{
			indicationNotToRemoveBroken.delete();
		}
		else
		{
			File broken = new File("./infra/sentry/broken/IN_"+installationCode+".xml");
			
			if(broken.exists())
			{
				broken.delete();
			}
		}
	}
	
	
	public static void startAutoDiscovery()
	{		
		try
		{
			// Auto discovery starts only in the main JVM. Any error is logged, and the start goes
			// on.
			if(!MainThread.isMainJvm())
			{
				return;
			}
			
			ADSessionFactory.startAD(); 
		}
		catch(Exception ex)
		{
			m_logger.log(Level.SEVERE, "1001942", "Unable to start Auto discovery", null, ex);
		}
	}	
	
	
	public static void startController()
	{
		try
		{
			// The controller is configured from this registry path. A failure is logged and does
			// not stop the start.
			Conf controllerConfiguration = ConfFactory.createI3RegistryConf("/registry/products/infrastructure/controller/settings");
			Controller.getInstance().init(controllerConfiguration);
		}
		catch(Exception ex)
		{
			m_logger.log(Level.SEVERE, "11900", "", null, ex);
		}
	}
}
