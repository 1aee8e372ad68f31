/*
 * Keeps one process-wide manager that, until the database is ready, describes the local machine
 * with an in-memory proxy, server and two installations, and then switches to the real database.
 * getInstance builds it from site configuration and a ready.txt marker, and the constructor fills
 * the objects through prepareObjects and prepareObjectsAfterServer and reloads pending action
 * items from items.xml. switchToDb either switches in this JVM or sends a request to the proxy.
 * The local switch runs copyPools and then switchToDbLocalJvm, which rewrites the proxy, server
 * and installation rows and writes the marker. While not ready, action items live in m_items, are
 * saved with encrypted setup parameters on commit, and are replayed by rerunning setup when one is
 * handled.
 */
package com.sydalia.infra.db.manage;

import com.sydalia.infra.actionitem.ActionItemLogger;
import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cli.drivers.encrypt.DriverEncryptUpdate;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.communication.services.ListenerIdCheck;
import com.sydalia.infra.db.DatabaseObject;
import com.sydalia.infra.db.DatabaseObjectKeyInteger;
import com.sydalia.infra.db.DbActionItem;
import com.sydalia.infra.db.DbActionItems;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallationType;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbProduct;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbProxyTranslatedId;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.db.DbSlaDefinition;
import com.sydalia.infra.db.DbSlaDefinitions;
import com.sydalia.infra.db.DbSlaRule;
import com.sydalia.infra.db.DbSlaRules;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.roles.core.predefined.PredefinedRoles;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.installers.server.SetupFile;
import com.sydalia.infra.setup.components.installers.server.SetupFileI3fp;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.server.GetOs;
import com.sydalia.infra.setup.core.server.Server;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.dbms.QueryThreadData;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.time.ExpirationFile;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.syntax.XmlSyntaxParameters;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

public class PmdbManager
{
	/**
	 * User id passed to produceAndRun and invokePerformed when saved setup is replayed in
	 * actionItemHandled.
	 */
	public static final int ADMIN_USER_ID = 500;

	/**
	 * The shared singleton: getInstance and initBypass replace it, and clearCache sets it to null
	 * so the next getInstance rebuilds it.
	 */
	private static volatile PmdbManager m_instance = null;
	/**
	 * Once set by setReadyForce, every instance built later by the normal constructor is ready at
	 * once and builds no objects.
	 */
	private static volatile boolean m_forceReady = false;
	/**
	 * getInstance reads this to decide when a not-ready instance is rebuilt.
	 */
	private static volatile ExpirationFile m_expiration = new ExpirationFile(CommunicationRootFolder.getFullPath("./products/i3fp/db/expiration.txt"));

	/**
	 * When this is true because of an early return in the constructor, m_proxy, m_server, both
	 * installations and m_items stay null.
	 */
	private boolean m_pwReady;
	/**
	 * Set only by the bypass constructor; it makes getInstallation create installations for
	 * lookups that miss.
	 */
	private boolean m_bypassMode;
	private DbProxy m_proxy;
	private DbServer m_server;
	private DbInstallation m_installationFocal;
	private DbInstallation m_installationMain;
	private DbActionItems m_items;
	/**
	 * Next id handed out by actionItemCreate; it starts at 0 for each new instance and is not
	 * saved with the items.
	 */
	private int m_itemsSequence = 0;

	/**
	 * A ready instance is kept until clearCache drops it. A not-ready one is rebuilt only once the
	 * expiration file reports expired, so the constructor's site-config and marker-file checks run
	 * again no more often than that.
	 */
	public static synchronized PmdbManager getInstance() throws PssInternalException
	{
		if (m_instance == null)
		{
			m_instance = new PmdbManager();
		}
		else if (!m_instance.isReady() && m_expiration.isExpired())
		{
			m_instance = new PmdbManager();
		}

		return m_instance;
	}

	/**
	 * Replaces the singleton with a bypass-mode instance built around the given server and its
	 * proxy; it stays not ready until setReadyBypass(true).
	 */
	public static void initBypass(DbServer bypassServer) throws PssInternalException
	{
		m_instance = new PmdbManager(bypassServer);
	}

	/**
	 * With true the instance is dropped at once. With false it is dropped only when the current
	 * one is not ready but the ready marker now exists, for example after setReadyIndication(true)
	 * has written it.
	 */
	public static synchronized void clearCache(boolean updatePmdbManager) throws PssInternalException
	{
		if (updatePmdbManager)
		{
			m_instance = null;
		}
		else
		{
			PmdbManager manager = PmdbManager.getInstance();

			if (manager.isReady())
			{
				return;
			}
			if (new File(PmdbManager.getPwReadyFullPath()).exists())
			{
				m_instance = null;
			}
		}
	}

	private static String getPwReadyFullPath()
	{
		return CommunicationRootFolder.getFullPath("./products/i3fp/db/ready.txt");
	}

	/**
	 * Checks run in order: the force flag, a machine that is not i3fp, then the ready marker. Any
	 * one of them gives a ready instance with no objects, and only the last path builds objects
	 * and loads items.
	 */
	private PmdbManager() throws PssInternalException
	{
		m_bypassMode = false;

		// forced ready
		if (m_forceReady)
		{
			m_pwReady = true;

			return;
		}

		// not i3fp
		SiteConfigParms parms = new SiteConfigParms();

		if (!parms.isI3fpMachine())
		{
			m_pwReady = true;

			return;
		}

		// already ready
		if (new File(PmdbManager.getPwReadyFullPath()).exists())
		{
			m_pwReady = true;

			return;
		}

		// init
		m_pwReady = false;

		// Must come before loadItems, because loadItems attaches each item to m_installationFocal
		// and adds it to m_items, and both are created here.
		prepareObjects(null);
		loadItems();
	}

	/**
	 * Takes the server and its proxy as given instead of reading site configuration, so only the
	 * installations and an empty item list are built.
	 */
	private PmdbManager(DbServer bypassServer) throws PssInternalException
	{
		m_bypassMode = true;
		m_pwReady = false;
		m_server = bypassServer;
		m_proxy = m_server.getProxy();

		prepareObjectsAfterServer();
	}

	/**
	 * Marking not ready rebuilds the proxy, server and installations from site configuration, with
	 * proxyId in place of the hash-derived id, and this also empties m_items. Marking ready leaves
	 * the objects as they are.
	 */
	public void setReadyBypass(boolean ready, int proxyId) throws PssInternalException
	{
		if (!ready)
		{
			this.prepareObjects(proxyId);
		}

		m_pwReady = ready;
	}

	/**
	 * Reads what saveParametersAndItems wrote; if the file is missing there are no pending items.
	 * Each child element is cast to DbActionItem and pointed at the current focal installation.
	 */
	private void loadItems() throws PssInternalException
	{
		if (!new File("./products/i3fp/db/items.xml").exists())
		{
			return;
		}

		Element xml = new XmlBuilder("./products/i3fp/db/items.xml").getRoot();

		for (Object databaseObject : xml.getChildren())
		{
			Element databaseObjectXml = (Element) databaseObject;
			DbActionItem item = (DbActionItem) DatabaseObject.fromXml(databaseObjectXml, null);

			item.setInstallation(m_installationFocal);
			m_items.add(item);
		}
	}

	public boolean isReady()
	{
		return m_pwReady;
	}

	/**
	 * Only writes or deletes the marker that the constructor and clearCache check; this instance's
	 * m_pwReady is left unchanged.
	 */
	public void setReadyIndication(boolean ready) throws PssInternalException
	{
		if (ready)
		{
			new EnhancedFile(PmdbManager.getPwReadyFullPath()).createWithTimestampData();
		}
		else
		{
			new File(PmdbManager.getPwReadyFullPath()).delete();
		}
	}

	private void prepareObjects(Integer proxyIdOverride) throws PssInternalException
	{
		// site config data
		SiteConfigParms parms = new SiteConfigParms();
		String alias = parms.getLocalName();
		String address = parms.getI3FPServerAddress();
		int port = parms.getI3FPServerPort();
		int proxyId = new SiteConfigParms().getI3fpHashAsInteger();

		// opt override
		if (proxyIdOverride != null)
		{
			proxyId = proxyIdOverride;
		}

		// proxy
		m_proxy = new DbProxy(proxyId, true);
		m_proxy.setAlias(alias);
		m_proxy.setEnabled(true);
		m_proxy.setFullName(address);
		m_proxy.setPort(port);
		m_proxy.setRelayToMain(false);
		m_proxy.setRelayToServers(false);
		m_proxy.setUrl("http://" + address + ":" + new SetupFileI3fp(true).getGuiPort());

		// server
		m_server = new DbServer(1001, true);

		// invoke is called first; fillDbServer and getLibcVersion then use the same GetOs
		// instance.
		GetOs fill = new GetOs();
		fill.invoke();				
		fill.fillDbServer(m_server);
		m_server.setEnabled(true);
		m_server.setMonitored(true);
		m_server.setJre(true);
		m_server.setName(alias);
		m_server.setFullName(address);
		m_server.setPort(port);
		m_server.setRelay(false);
		m_server.setCleanVersion("9.6.3.000");

		Server.verifySupportMatrix(m_server, fill.getLibcVersion());

		ListenerIdCheck check = new ListenerIdCheck();
		m_server.setInstallationFolder(check.getFolder());

		// Bind defaults to false and becomes true only when SetupFile has a bind listener address.
		m_server.setBind(false);

		// check for bind
		if (new SetupFile().getBindListenerAddress() != null)
		{
			m_server.setBind(true);
		}

		// set proxy
		m_server.setProxy(m_proxy);

		// Comes last because the installations built there refer to m_server and m_proxy as they
		// are set above.
		this.prepareObjectsAfterServer();
	}

	/**
	 * Creates the focal (id 1002) and main (id 1003) installations of the infrastructure product
	 * and resets m_items to an empty list, which drops any items held before.
	 */
	private void prepareObjectsAfterServer() throws PssInternalException
	{
		// installation i3fp
		m_installationFocal = this.createInstallation(1002, RegisteredProductInfrastructure.PRODUCT_CODE, InstallationCode.FOCAL);
		m_installationMain = this.createInstallation(1003, RegisteredProductInfrastructure.PRODUCT_CODE, RegisteredProductInfrastructure.INSTALLATION_MAIN);

		// items
		m_items = new DbActionItems();
	}

	/**
	 * Builds a new in-memory installation on each call; add() is not called here, so nothing is
	 * stored until updatePmdb.
	 */
	private DbInstallation createInstallation(int id, ProductCode productCode, InstallationCode code) throws PssInternalException
	{
		// installation i3fp
		DbProduct infra = new DbProduct(productCode, false);
		DbInstallation dbInstallation = new DbInstallation(id, true);

		dbInstallation.setProduct(infra);
		dbInstallation.setType(new DbInstallationType(code, false));
		dbInstallation.setEnabled(true);
		dbInstallation.setMonitored(true);
		dbInstallation.setServer(m_server);
		dbInstallation.setVersion("9.6.3.000");
		dbInstallation.setProxy(m_proxy);

		return dbInstallation;
	}

	/**
	 * A null name means the local server. Any other name must equal its short or full name
	 * exactly, and a name that matches neither gives null.
	 */
	public DbServer getServer(String name) throws PssInternalException
	{
		// asked for virtual server
		if (name == null)
		{
			return m_server;
		}

		if (m_server.getName().equals(name) || m_server.getFullName().equals(name))
		{
			return m_server;
		}

		return null;
	}

	public DbProxy getProxy()
	{
		return m_proxy;
	}

	/**
	 * A new proxy object with the new id takes the current proxy's properties, and the server is
	 * re-pointed at it. The installations keep the old proxy until updatePmdb sets them again.
	 */
	public void setProxyId(int proxyId) throws PssInternalException
	{
		DbProxy dbProxy = new DbProxy(proxyId, true);

		dbProxy.copyProperties(m_proxy);
		m_proxy = dbProxy;
		m_server.setProxy(m_proxy);
	}

	/**
	 * Switch to the new db. First get the I3FP_POOL defined, then connect
	 * 
	 * @param process the setup process
	 * @param checkManualSchema whether to check or not the manual schema flag
	 * @throws PssInternalException in case of an error
	 */
	public void switchToDb(SetupProcess process, boolean checkManualSchema) throws PssInternalException
	{
		// manual mode
		if (checkManualSchema && process.getParameters().getParameterValueAsBooleanWithDefault("manual-schema", false))
		{
			return;
		}

		// will make sure that i3fp_pool is recognized in this process
		new DbmsParameters(process, true).createPool(false);

		// local for main.
		if (this.isMainSwitch(process))
		{
			// this is main process in main gui
			if (this.isReady())
			{
				// A main process with the database already ready does nothing more, and no request
				// is sent to a proxy.
				return;
			}

			// The pool file for this proxy is copied into place before the switch, so it is
			// already there when switchToDbLocalJvm refreshes connections.
			this.copyPools();
			this.switchToDbLocalJvm(true);

			return;
		}

		// gateway or proxy
		this.sendSwitchToProxyAndCreateSync(process.getProxy().getId());
	}

	/**
	 * Sends one switch-pmdb-manager request with a proxy-id element to /proxy/<proxyId>, then
	 * attaches sync for that proxy once sendRequests returns.
	 */
	public void sendSwitchToProxyAndCreateSync(int proxyId) throws PssInternalException
	{
		Requestor requestor = new Requestor("in-setup-simple", "/proxy/" + proxyId);
		Element data = new Element("dummy");

		data.addContent(new Element("proxy-id").setText(String.valueOf(proxyId)));
		requestor.addRequest("switch-pmdb-manager", data);
		requestor.sendRequests();
		SyncProxy.attach(proxyId);
	}

	/**
	 * Whether the switch should be done in the local jvm: either the db is not
	 * ready yet or the process belongs to the main proxy.
	 * 
	 * @throws PssInternalException
	 */
	private boolean isMainSwitch(SetupProcess process) throws PssInternalException
	{
		// i3fp down
		if (!this.isReady())
		{
			return true;
		}
		// manual
		else if (process.getProxy().equals(RegisteredProductInfrastructure.TYPE_MAIN.getProxy()))
		{
			// A process whose proxy is the main type's proxy also switches locally even when the
			// database is ready.
			return true;
		}

		return false;
	}

	/**
	 * Switch to local db on i3fp. If already ready, then ignore.<br>
	 * This method invokes lots of important stuff for i3fp.<br>
	 * Make sure to invoke it only once.
	 * 
	 * @throws PssInternalException
	 */
	public void switchToDbLocalJvm(boolean updateRoles) throws PssInternalException
	{
		// if already ready
		if (this.isReady())
		{
			return;
		}

		// db ready
		m_pwReady = true;

		// run local
		boolean local = QueryThreadData.isRunLocal();
		// Run-local is forced on for the work below and the caller's earlier value is restored in
		// finally; the main-thread flag stays set after return.
		QueryThreadData.setRunLocal(true);
		MainThread.setMainThread(true);

		try
		{
			// cleanups
			new CacheUpdate().refreshConnections();

			// update pmdb
			this.updatePmdb();

			// update basic stuff
			if (updateRoles)
			{
				PredefinedRoles.invoke();
			}
		}
		// exceptions
		catch (PssInternalException e)
		{
			// The ready flag was set before the work, so isReady is true while it runs, and it is
			// rolled back here so a later call can try again. The marker file is not written,
			// since setReadyIndication comes after the try.
			m_pwReady = false;

			throw e;
		}
		// close
		finally
		{
			QueryThreadData.setRunLocal(local);
		}

		// indication file
		this.setReadyIndication(true);

		// update caches
		new CacheUpdate().updateStandard();

		// The i3fp caches are updated only when CommunicationForI3FP.inI3FP is false.
		if (!CommunicationForI3FP.inI3FP)
		{
			CacheUpdate.updateI3fp(false, false, true, true);
		}
	}

	/**
	 * The trailing slash is removed and .xml added, giving
	 * /registry/connection-pools/jdbc/pools.xml. With proxy id 7 this copies
	 * ./products/i3fp/main/registry_proxies/proxy7/registry/connection-pools/jdbc/pools.xml to
	 * ./products/i3fp/registry/connection-pools/jdbc/pools.xml.
	 */
	private void copyPools() throws PssInternalException
	{
		// relative path
		String path = "/registry/connection-pools/jdbc/pools/".substring(0, "/registry/connection-pools/jdbc/pools/".length() - 1) + ".xml";

		// proxy path
		String specific = "./products/i3fp/main/registry_proxies/proxy" + m_proxy.getId() + path;
		String local = "./products/i3fp" + path;

		// copy
		new EnhancedFile(specific).copyToFile(local);
	}

	/**
	 * Deletes every installation, then server, then proxy row, each followed by cleanDeleted. It
	 * then adds the proxy, server and installations in reverse order, records proxy translations
	 * for the SLA entities and updates encryption of the infra database.
	 */
	private void updatePmdb() throws PssInternalException
	{
		// remove existing stuff
		for (DbInstallation existing : DbInstallations.loadAll(true))
		{
			existing.delete(false);
		}

		DbInstallation.cleanDeleted();

		for (DbServer existing : DbServers.loadAll(false, true))
		{
			existing.delete(false);
		}

		DbServer.cleanDeleted();

		for (DbProxy existing : DbProxies.loadAll(false))
		{
			existing.delete(false);
		}

		DbProxy.cleanDeleted();

		// id
		PmdbManager.updateLocalProxy(m_proxy.getId());

		// add
		m_proxy.add();
		m_server.add();

		// installations
		m_installationFocal.setProxy(m_proxy);
		m_installationFocal.setTranslatedId(DatabaseObjectKeyInteger.getNewId());
		m_installationFocal.add();

		m_installationMain.setProxy(m_proxy);
		m_installationMain.setTranslatedId(DatabaseObjectKeyInteger.getNewId());
		m_installationMain.add();

		// update sla definitions
		this.addSlaTranslations();

		// update encryption
		DriverEncryptUpdate driverEncryptUpdate = new DriverEncryptUpdate();
		driverEncryptUpdate.setInternalUse(true);
		driverEncryptUpdate.updateInfraDB();
	}

	public static void updateLocalProxy(int proxyId) throws PssInternalException
	{
		new EnhancedFile("./infra/proxy/id.txt").createWithData(Integer.toString(proxyId));
	}

	/**
	 * In normal mode an unknown product or type gives null. In bypass mode each miss builds a new
	 * installation with id 123 that is not stored, so repeated calls return different objects.
	 */
	public DbInstallation getInstallation(String product, String type) throws PssInternalException
	{
		DbInstallation installation = this.getInstallationWorker(product, type);
		
		// normal mode, return null if not found
		if (!m_bypassMode)
		{
			return installation;
		}
		
		// bypass mode, if null create one based on pm parameters
		if (installation != null)
		{
			return installation;
		}

		ProductCode productCode = RegisteredProducts.getInstance().produceProduct(product);
		InstallationCode installationCode = RegisteredProducts.getInstance().produceInstallation(type);
		installation = this.createInstallation(123, productCode, installationCode);

		return installation;
	}	
	
	private DbInstallation getInstallationWorker(String product, String type)
	{
		// product bad
		if (!RegisteredProductInfrastructure.PRODUCT_CODE.equals(product))
		{
			return null;
		}

		// main
		if (RegisteredProductInfrastructure.INSTALLATION_MAIN.equals(type))
		{
			return m_installationMain;
		}
		// focal
		else if (InstallationCode.FOCAL.equals(type))
		{
			return m_installationFocal;
		}

		return null;
	}

	public DbInstallation getInstallationFocal()
	{
		return m_installationFocal;
	}

	/**
	 * Ids come from the post-incremented sequence, so the first item on an instance gets 0. Only
	 * the first existing item with the same resource code is removed, and the new item is appended
	 * at the end of the list.
	 */
	public DbActionItem actionItemCreate(UiMessage resource) throws PssInternalException
	{
		// build
		DbActionItem item = new DbActionItem(m_itemsSequence++, true);

		item.setUpdateTime(System.currentTimeMillis());
		item.setInstallation(m_installationFocal);
		item.setResource(resource);

		// make sure we replace any similar existing
		Iterator<DbActionItem> items = m_items.iterator();

		while (items.hasNext())
		{
			DbActionItem existing = items.next();

			if (existing.getResource().getCode() == resource.getCode())
			{
				items.remove();

				break;
			}
		}

		m_items.add(item);

		return item;
	}

	/**
	 * Returns false and adds nothing once ready. Otherwise it copies items, limited to resourceId
	 * if one is given, and returns true even when none matched.
	 */
	public boolean actionItemsLoad(ActionItems actionItems, Integer resourceId) throws PssInternalException
	{
		// if already ready
		if (this.isReady())
		{
			return false;
		}

		for (DbActionItem dbActionItem : m_items)
		{
			// only specific resource
			if (resourceId != null && dbActionItem.getResource().getCode() != resourceId)
			{
				continue;
			}

			// add to memory
			ActionItem item = new ActionItem(dbActionItem);
			actionItems.add(item, false, true);
		}

		return true;
	}

	/**
	 * A null request lists every item; otherwise only items whose ids are named in the request are
	 * listed.
	 */
	public ActionItems actionItemsList(Element request) throws PssInternalException
	{
		// ids
		LinkedList<Integer> ids = null;

		if (request != null)
		{
			ids = ActionItems.getItemsIds(request);
		}

		ActionItems items = new ActionItems();

		for (DbActionItem dbActionItem : m_items)
		{
			// only specific ids
			if (request != null && !ids.contains(dbActionItem.getId()))
			{
				continue;
			}

			// add to memory
			ActionItem item = new ActionItem(dbActionItem);
			items.add(item, false, true);
		}

		return items;
	}

	/**
	 * Logs the pending items, persists parameters and items, then reloads the main caches, in that
	 * order.
	 */
	public void actionItemsCommit(SetupProcess process) throws PssInternalException
	{
		// logs
		this.actionItemsLog();

		// write parameters file
		this.saveParametersAndItems(process);

		// reload em
		CacheUpdate.updateMain(false, false, true, true);
	}

	/**
	 * The parameters are serialised, encrypted and written to parameters.txt, and items.xml is
	 * overwritten. reRunFwSetup and loadItems read these files back.
	 */
	private void saveParametersAndItems(SetupProcess process) throws PssInternalException
	{
		// encrypted process parameters
		String parameters = process.getParameters().toStringWithSeparator(false);

		parameters = new I3Encrypt().encrypt(parameters);
		new EnhancedFile("./products/i3fp/db/parameters.txt").createWithData(parameters);

		// items
		XmlSyntaxParameters xmlSyntax = new XmlSyntaxParameters();
		Element root = new Element("dummy");

		for (DatabaseObject databaseObject : m_items)
		{
			root.addContent(databaseObject.toXml(xmlSyntax));
		}

		// save
		new XmlPrinter(root).print("./products/i3fp/db/items.xml");
	}

	/**
	 * Log action items for list in UI
	 * 
	 * @throws PssInternalException
	 */
	private void actionItemsLog() throws PssInternalException
	{
		for (DbActionItem dbActionItem : m_items)
		{
			ActionItem item = new ActionItem(dbActionItem);
			String text = item.getDisplayText(UiLanguage.DEFAULT, false);

			ActionItemLogger.getHistoryLogger().config("1002507", "action item pending", new Object[] { text });
		}
	}

	/**
	 * Setup is rerun first because reRunFwSetup reads parameters.txt, which is deleted right
	 * after. Of the rerun's action items, only those with the handled item's resource code are
	 * performed, as the admin user.
	 */
	public void actionItemHandled(DbActionItem dbActionItem, GuiApi guiApi) throws PssInternalException
	{
		// rerun fw setup
		ActionItems items = this.reRunFwSetup();

		// remove saved parameters and items, then perform matching items
		new File("./products/i3fp/db/parameters.txt").delete();
		new File("./products/i3fp/db/items.xml").delete();
		items.filterByResourceId(dbActionItem.getResource().getCode()).invokePerformed(false, null, UiLanguage.DEFAULT, ADMIN_USER_ID, false);

		// update session
		if (GuiApi.isGuiMode(guiApi))
		{
			items.saveToSession(guiApi);
		}
	}

	/**
	 * The process created with init serves only to drive switchToDb, with the manual-schema check
	 * off. A second process is then produced and run from the same parameters, and its action
	 * items are returned.
	 */
	private ActionItems reRunFwSetup() throws PssInternalException
	{
		// get parameters and decrypt
		String data = new EnhancedFile("./products/i3fp/db/parameters.txt").getAllData();

		data = new I3Encrypt().decrypt(data);

		// rebuild setup parameters and run setup
		Parameters parameters = Parameters.fromStringWithSeparator(data);
		SetupProcessFramework process = new SetupProcessFramework();

		process.init(parameters, null);

		// db
		this.switchToDb(process, false);
		
		process = (SetupProcessFramework) SetupProcess.produceAndRun(parameters, null, ADMIN_USER_ID, true);
		ActionItems items = process.getActionItems();

		return items;
	}

	/**
	 * The file content must be a plain integer, as updateLocalProxy writes it; anything else makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public static int getLocalProxyId() throws PssInternalException
	{
		String proxyIdString = new EnhancedFile("./infra/proxy/id.txt").getAllData();
		int proxyId = Integer.parseInt(proxyIdString);

		return proxyId;
	}

	/**
	 * Affects only instances built afterwards; an instance already held is not changed.
	 */
	public static void setReadyForce()
	{
		PmdbManager.m_forceReady = true;
	}

	/**
	 * Makes sure every SLA definition and rule has a translated-id row for the current proxy,
	 * keyed by the entity's simple class name.
	 */
	private void addSlaTranslations() throws PssInternalException
	{
		for (DbSlaDefinition dbDefinition : DbSlaDefinitions.loadAll(false))
		{
			this.addTranslationIfNotExist(DbSlaDefinition.class.getSimpleName(), dbDefinition.getId());
		}

		for (DbSlaRule dbRule : DbSlaRules.loadAll())
		{
			this.addTranslationIfNotExist(DbSlaRule.class.getSimpleName(), dbRule.getId());
		}
	}

	/**
	 * An existing row is left as it is, so repeated switches create no duplicates. A new row maps
	 * the entity id to the same id on the proxy.
	 */
	private void addTranslationIfNotExist(String className, int entityId) throws PssInternalException
	{
		DbProxyTranslatedId dbProxyTranslatedId = DbProxyTranslatedId.load(m_proxy, entityId, className, false);

		if (dbProxyTranslatedId != null)
		{
			return;
		}

		dbProxyTranslatedId = new DbProxyTranslatedId(m_proxy, entityId, className, true);
		dbProxyTranslatedId.setIdProxy(entityId);
		dbProxyTranslatedId.add();
	}
}
