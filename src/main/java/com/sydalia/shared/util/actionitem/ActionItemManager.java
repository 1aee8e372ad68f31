/*
 * Identifies an action-item target, either by a resource id or by an installation (product,
 * installation code, server) with an optional instance, and uses that identity on both sides of a
 * request. On the calling side, getAllPending and getAllCompleted send the identity in a
 * "products-api-get" request, write the first response to a per-identity cache file and parse
 * items back from that file. When only the connection fails, they read the last cached file
 * instead. The add and delete methods send "products-api-update" requests built the same way. On
 * the serving side, the XML constructor rebuilds the identity from such a request, and loadAndDump
 * or update resolve it against the database.
 */
package com.sydalia.shared.util.actionitem;

import com.sydalia.infra.actionitem.ActionItemLogger;
import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.entities.EntityInstallation;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessageXml;
import com.sydalia.shared.util.xml.XmlBuilderTraced;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.LinkedList;

import org.jdom.Element;

public class ActionItemManager
{
	private static final String RESOURCE_ID = "resource-id";

	private static final String INSTALLATION = "installation";
	private static final String PRODUCT = "product-code";
	private static final String TYPE = "installation-code";
	private static final String SERVER = "server-name";
	private static final String INSTANCE = "instance";
	private static final String NAME = "name";
	private static final String TECHNOLOGY = "technology-code";

	private static final String PENDING = "pending";
	private static final String ACTION = "action";
	private static final String UPDATE_TYPE = "update-type";
	private static final String ORIGIN = "origin";
	private static final String UPDATE = "update";

	/**
	 * When set, the installation and instance fields stay unset, and the requests carry only this
	 * id.
	 */
	private Integer m_resourceId;
	private ProductCode m_installationProductCode;
	private InstallationCode m_installationTypeCode;
	private String m_installationServerName;
	/**
	 * Null means there is no instance, so no instance element, no instance part in the cache name
	 * and no instance filter is used.
	 */
	private String m_instanceName = null;
	private String m_instanceServerName;
	private TechnologyCode m_instanceTechnologyCode;
	/**
	 * Optional extra part of the cache file name, so callers with the same identity can keep
	 * separate cache files.
	 */
	private String m_cacheFileSuffix = null;

	public ActionItemManager(String productCode, String installationCode, String serverName)
			throws PssInternalException
	{
		// The constructors that take codes or an id refuse to run on the main thread and throw
		// InfraException.
		if (MainThread.isMainThread())
			throw new InfraException(null, "this must not be used in main thread context");

		if (new EnhancedString(productCode).isEmptyOrNull())
			throw new InfraException(null, "invalid product code");
		if (new EnhancedString(installationCode).isEmptyOrNull())
			throw new InfraException(null, "invalid installation code");

		// verify product and type are defined
		RegisteredProducts products = RegisteredProducts.getInstance();
		// Both codes are converted through the registry before any field depends on them.
		m_installationProductCode = products.produceProduct(productCode);
		m_installationTypeCode = products.produceInstallationDynamic(installationCode);
		m_installationServerName = serverName;
		// A null server name falls back to the local name from SiteConfigParms.
		if (m_installationServerName == null)
			m_installationServerName = new SiteConfigParms().getLocalName();
	}

	public ActionItemManager(String productCode, String installationCode, String serverName, String instanceName,
			String instanceTechnologyCode, String instanceServer) throws PssInternalException
	{
		// Runs the installation checks and the server default first, then adds the instance, whose
		// server also defaults to the local name.
		this(productCode, installationCode, serverName);

		m_instanceName = instanceName;
		m_instanceTechnologyCode = RegisteredProducts.getInstance().produceTechnology(instanceTechnologyCode);
		m_instanceServerName = instanceServer;
		if (m_instanceServerName == null)
			m_instanceServerName = new SiteConfigParms().getLocalName();
	}

	public ActionItemManager(int actionItemResourceId) throws PssInternalException
	{
		if (MainThread.isMainThread())
			throw new InfraException(null, "this must not be used in main thread context");

		m_resourceId = actionItemResourceId;
	}

	public ActionItemManager(Element request) throws PssInternalException
	{
		// A resource-id child takes precedence, and any installation or instance children are then
		// ignored. Integer.parseInt throws NumberFormatException on non-numeric text.
		String resourceId = request.getChildText(RESOURCE_ID);
		if (resourceId != null)
		{
			m_resourceId = Integer.parseInt(resourceId);
			return;
		}

		RegisteredProducts products = RegisteredProducts.getInstance();
		Element installation = request.getChild(INSTALLATION);
		String product = XmlUtility.getChildTextNotEmptyMandatory(installation, PRODUCT);
		m_installationProductCode = products.produceProduct(product);
		String type = XmlUtility.getChildTextNotEmptyMandatory(installation, TYPE);
		m_installationTypeCode = products.produceInstallationDynamic(type);
		m_installationServerName = XmlUtility.getChildTextNotEmptyMandatory(installation, SERVER);
		Element instance = request.getChild(INSTANCE);
		// The instance is optional. Unlike the six-argument constructor, a missing server child
		// leaves m_instanceServerName null and does not default to the local name.
		if (instance != null)
		{
			m_instanceName = instance.getChildText(NAME);
			m_instanceServerName = instance.getChildText(SERVER);
			m_instanceTechnologyCode = RegisteredProducts.getInstance().produceTechnology(
					instance.getChildText(TECHNOLOGY));
		}
	}

	/**
	 * Builds the identity part of every outgoing request in the layout the Element constructor
	 * reads back. For example, resource id 42 gives main/resource-id "42" and nothing else.
	 */
	private Element getAgentDetails() throws PssInternalException
	{
		Element main = new Element("main");
		if (m_resourceId != null)
		{
			main.addContent(new Element(RESOURCE_ID).setText(m_resourceId.toString()));
			return main;
		}

		Element installation = new Element(INSTALLATION);
		main.addContent(installation);
		installation.addContent(new Element(PRODUCT).setText(m_installationProductCode.getCode()));
		installation.addContent(new Element(TYPE).setText(m_installationTypeCode.getCode()));
		installation.addContent(new Element(SERVER).setText(m_installationServerName));

		if (m_instanceName != null)
		{
			Element instance = new Element(INSTANCE);
			main.addContent(instance);
			instance.addContent(new Element(SERVER).setText(m_instanceServerName));
			instance.addContent(new Element(NAME).setText(m_instanceName));
			instance.addContent(new Element(TECHNOLOGY).setText(m_instanceTechnologyCode.getCode()));
		}

		return main;
	}

	public void setCacheFileSuffix(String suffix)
	{
		m_cacheFileSuffix = suffix;
	}

	public LinkedList<ActionItemData> getAllPending() throws PssInternalException
	{
		return getActionItems(true);
	}

	public LinkedList<ActionItemData> getAllCompleted() throws PssInternalException
	{
		return getActionItems(false);
	}

	/**
	 * Only connection failures from the request are tolerated, and any other error propagates.
	 * After a connection failure the file written by an earlier call is read, so the result can be
	 * out of date. If that read also fails, the thrown message names both causes.
	 */
	private LinkedList<ActionItemData> getActionItems(boolean pending) throws PssInternalException
	{
		Exception i3fpError = null;

		try
		{
			getFromI3fpAndSaveToCache(pending);
		} catch (PssInternalException e)
		{
			if (!CommunicationConnectException.isConnectError(e))
				throw e;
			// case failed to connect to i3fp
			ActionItemLogger.getLogger().warning("1002501", "fail loading from i3fp", null, e);
			i3fpError = e;
		}

		try
		{
			// Reached after a successful request too, so fresh and cached results go through the
			// same parser.
			return getActionItemsFromCache(pending);
		} catch (Exception e)
		{
			String error = "failed loading from cache";
			if (i3fpError != null)
				error += ", and could not get result from i3 FocalPoint due to error " + i3fpError.getMessage();
			InfraException actionItemException = new InfraException(e, error);
			throw actionItemException;
		}
	}

	private void getFromI3fpAndSaveToCache(boolean pending) throws PssInternalException
	{
		Requestor requestor = new Requestor("in-action-item-simple");
		Element data = getAgentDetails();
		data.addContent(new Element(PENDING).setText(Boolean.toString(pending)));
		requestor.addRequest("products-api-get", data);
		requestor.sendRequests();
		// The first response is written to the same file that getActionItemsFromCache reads for
		// this identity and pending flag.
		new XmlPrinter(requestor.getFirstResponse()).print(getCacheFileName(pending));
	}

	private LinkedList<ActionItemData> getActionItemsFromCache(boolean pending) throws PssInternalException
	{
		LinkedList<ActionItemData> datas = new LinkedList<ActionItemData>();
		Element main = new XmlBuilderTraced(getCacheFileName(pending)).getRoot();
		// Each child of the root becomes one ActionItemData, and a root with no children gives an
		// empty list.
		for (Object child : main.getChildren())
			datas.add(new ActionItemData((Element) child));
		return datas;
	}

	/**
	 * Parts are appended in a fixed order, and Java string concatenation renders unset fields as
	 * "null". For example, product P, type T, server S, no id, instance or suffix, and pending
	 * true give "infra/action_item/cache/P_T_S_true.xml" under the communication root folder. The
	 * trailing flag keeps pending and completed results in separate files.
	 */
	private String getCacheFileName(boolean pending) throws PssInternalException
	{
		String name = "infra/action_item/cache/";
		name += m_installationProductCode + "_" + m_installationTypeCode + "_" + m_installationServerName;
		if (m_resourceId != null)
			name += "_" + m_resourceId;
		if (m_instanceName != null)
			name += "_" + m_instanceServerName + "_" + m_instanceTechnologyCode + "_" + m_instanceName;
		if (m_cacheFileSuffix != null)
			name += "_" + m_cacheFileSuffix;
		name += "_" + pending + ".xml";

		return CommunicationRootFolder.getFullPath(name);
	}

	/**
	 * The mandatory flag is passed through: load passes false and treats null as no match, while
	 * update passes true.
	 */
	private DbInstallation getDbInstallation(boolean mandatory) throws PssInternalException
	{
		DbProxy dbProxy = DbProxy.loadFirst();
		return new EntityInstallation(dbProxy, m_installationServerName, m_installationProductCode,
				m_installationTypeCode).getDbInstallation(false, mandatory);
	}

	/**
	 * Returns null without any lookup when no instance is configured, so update can pass it for
	 * installation-only items.
	 */
	private DbInstance getDbInstance(boolean mandatory) throws PssInternalException
	{
		if (m_instanceName == null)
			return null;

		DbProxy dbProxy = DbProxy.loadFirst();
		return DbInstance.loadByProxyServerTechnologyAndName(dbProxy, m_instanceServerName, m_instanceTechnologyCode,
				m_instanceName, false, mandatory);
	}

	/**
	 * The pending child defaults to true when absent. A null from load, meaning the installation
	 * or instance was not found, leaves the response empty instead of failing.
	 */
	public void loadAndDump(Element request, Element response) throws PssInternalException
	{
		boolean pending = XmlUtility.getChildTextAsBooleanWithDefault(request, PENDING, true);
		ActionItems items = load(pending);
		if (items == null)
			return;

		for (ActionItem item : items.getItems())
			response.addContent(item.getData().toXml());
	}

	private ActionItems load(boolean pending) throws PssInternalException
	{
		ActionItems items;

		if (pending)
			items = ActionItems.getPendingItems();
		else
		{
			items = ActionItems.getAllItems();			
			items = items.filterByPending(false);
		}

		// A resource id replaces the installation and instance filters entirely.
		if (m_resourceId != null)
		{
			items = items.filterByResourceId(m_resourceId);
			return items;
		}

		DbInstallation dbInstallation = getDbInstallation(false);
		if (dbInstallation == null)
			return null;
		// The installation filter runs first, and the instance filter then narrows its result
		// further.
		items = items.filter(dbInstallation);

		if (m_instanceName == null)
			return items;

		DbInstance dbInstance = getDbInstance(false);
		if (dbInstance == null)
			return null;
		items = items.filter(dbInstance);
		return items;
	}

	/**
	 * Goes through getAllPending, so each call sends a request and rewrites the pending cache
	 * file.
	 */
	public boolean existsBlocking() throws PssInternalException
	{
		LinkedList<ActionItemData> pending = getAllPending();
		for (ActionItemData data : pending)
			if (data.isBlocking())
				return true;
		return false;
	}

	/**
	 * True when at least one pending item exists, with the same request and cache cost as
	 * existsBlocking.
	 */
	public boolean existsAny() throws PssInternalException
	{		
		if (getAllPending().size() > 0)
			return true;
		else 
			return false;
	}
	
	/**
	 * Builds the "action" element in the layout update reads: the message, the origin code,
	 * update-type "true" for add and "false" for delete, and an update element only when a code is
	 * given.
	 */
	private Element getActionDetails(boolean add, UiMessage resource, ActionItemOrigin origin, String updateCode)
			throws PssInternalException
	{
		Element action = new Element(ACTION);
		action.addContent(UiMessageXml.toXml(resource));
		action.addContent(new Element(ORIGIN).setText(origin.getCode()));
		action.addContent(new Element(UPDATE_TYPE).setText(Boolean.toString(add)));
		if (updateCode != null)
			action.addContent(new Element(UPDATE).setText(updateCode));
		return action;
	}

	public void update(Element request) throws PssInternalException
	{
		Element action = request.getChild(ACTION);
		UiMessage resource = UiMessageXml.getUiMessage(action, true, null);
		ActionItemOrigin origin = ActionItemOrigin.produce(action.getChildText(ORIGIN));
		// A missing or non-"true" update-type parses as false, so the item is deleted.
		boolean add = Boolean.parseBoolean(action.getChildText(UPDATE_TYPE));
		String updateId = action.getChildText(UPDATE);

		// Both lookups are mandatory here, unlike in load. getDbInstance still returns null when
		// no instance name was sent.
		ActionItem item = new ActionItem(getDbInstallation(true), getDbInstance(true), origin, updateId, resource, null);

		if (add)
			item.add();
		else
			item.delete();
	}

	/**
	 * Sends the identity plus the action details, and no response is read.
	 */
	private void actionUpdate(boolean add, UiMessage resource, ActionItemOrigin origin, String updateCode)
			throws PssInternalException
	{
		Requestor requestor = new Requestor("in-action-item-simple");
		Element main = getAgentDetails();
		main.addContent(getActionDetails(add, resource, origin, updateCode));
		requestor.addRequest("products-api-update", main);
		requestor.sendRequests();
	}

	/**
	 * Each public wrapper fixes the origin and the add or delete flag. Only the UPDATE origin
	 * passes a code, which goes into the update element.
	 */
	public void addVerificationAction(UiMessage resource) throws PssInternalException
	{
		actionUpdate(true, resource, ActionItemOrigin.IVP, null);
	}

	public void addInstallAction(UiMessage resource) throws PssInternalException
	{
		actionUpdate(true, resource, ActionItemOrigin.INSTALL, null);
	}

	public void addUpdateAction(UiMessage resource, String updateCode) throws PssInternalException
	{
		actionUpdate(true, resource, ActionItemOrigin.UPDATE, updateCode);
	}

	public void deleteVerificationAction(UiMessage resource) throws PssInternalException
	{
		actionUpdate(false, resource, ActionItemOrigin.IVP, null);
	}

	public void deleteUpdateAction(UiMessage resource, String updateId) throws PssInternalException
	{
		actionUpdate(false, resource, ActionItemOrigin.UPDATE, updateId);
	}

	public void deleteInstallAction(UiMessage resource) throws PssInternalException
	{
		actionUpdate(false, resource, ActionItemOrigin.INSTALL, null);
	}

	public void deleteUninstallAction(UiMessage resource) throws PssInternalException
	{
		actionUpdate(false, resource, ActionItemOrigin.UNINSTALL, null);
	}
}
