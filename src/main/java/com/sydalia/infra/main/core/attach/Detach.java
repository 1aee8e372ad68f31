/*
 * Detaches a proxy from the main server, driven from the main side by invoke. Unless forced, it
 * first checks that the proxy is up and can reach main, syncs database and registry to it,
 * re-attaches alerts, and sends the proxy a detach request; a forced detach skips these steps and
 * the relay update. Both modes then detach file distribution, delete the proxy's local records,
 * and collect follow-up ActionItems that invoke returns. Progress is reported to the GuiApi along
 * the way, and the static helpers are also called from DetachOnProxy.
 */
package com.sydalia.infra.main.core.attach;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.communication.core.ProxyServersBelonging;
import com.sydalia.infra.communication.relay.install.RelayProxy;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbTechnologies;
import com.sydalia.infra.db.DbTechnology;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.main.core.registry.MainRegistryDetails;
import com.sydalia.infra.registry.sync.RegistrySync;
import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.sdk.core.SdkPlugOutCore;
import com.sydalia.infra.security.core.Auditing;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.server.actions.CheckServerUp;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.shared.util.backup.BackupTask;
import com.sydalia.shared.util.dbms.HsqldbSequence;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.sync.core.SyncFilesHandler;
import com.sydalia.shared.util.ui.ProductsResources;
import com.sydalia.shared.util.ui.UiMessage;

import org.jdom.Element;

public class Detach
{
	/**
	 * Progress weights for single steps. A forced detach skips the sync, alerts and remote steps,
	 * so PROGRESS_LOCAL_DELETE is the only one of these it reports.
	 */
	private static final int PROGRESS_SYNC_DB = 20;
	private static final int PROGRESS_SYNC_REGISTRY = 20;
	private static final int PROGRESS_ALERTS = 30;
	private static final int PROGRESS_DETACH_REMOTE = 200;
	private static final int PROGRESS_LOCAL_DELETE = 5;
	/**
	 * Total handed to the first progress update in invoke.
	 */
	public static final int PROGRESS_ALL = 276;

	private DbProxy m_proxy;
	private GuiApi m_guiApi;
	/**
	 * When true, invoke skips the up check, the sync, alerts and remote-request block, and the
	 * relay update.
	 */
	private boolean m_forced;
	private ActionItems m_items;

	public Detach(String alias, GuiApi guiApi, boolean forced, int userId) throws PssInternalException
	{
		m_proxy = DbProxy.loadByAlias(alias, true);
		m_guiApi = guiApi;
		m_forced = forced;
		// The audit entry is written here, before invoke runs any check.
		Auditing.log(userId, "detaching node " + m_proxy.getAlias());
	}

	public ActionItems invoke() throws PssInternalException
	{
		GuiApiProgress.updateProgress(m_guiApi, 0, Detach.PROGRESS_ALL, "start detach");
		m_items = new ActionItems();
		// Runs before the backup, so detaching the main's own proxy fails without further work.
		verifyAllowed();
		verifyUp();

		BackupTask.backup();

		if (!m_forced)
		{
			// The connection check comes before the sync, so a proxy that cannot reach main fails
			// before any data is pushed to it.
			checkProxyCanConnectToMain();
			sync();
			GuiApiProgress.updateProgressMessage(m_guiApi, new UiMessage(11742, "alerts"));
			Attach.alertsAttach(m_proxy, m_guiApi, true);
			GuiApiProgress.updateProgress(m_guiApi, PROGRESS_ALERTS, "alerts");

			GuiApiProgress.updateProgressMessage(m_guiApi, new UiMessage(11743, "convert"));
			new ProductsResources().updateProxySdkResources(m_proxy);
			sendDetachRequest();
			GuiApiProgress.updateProgress(m_guiApi, PROGRESS_DETACH_REMOTE, "convert");
		}

		// Runs in both modes and receives the forced flag and the shared item list.
		DistributionSource.getInstance().detachOnMain(m_proxy, m_forced, m_items);

		// Must run before deleteProxyLocally, because handleRelayToMain reloads the proxy row by
		// id.
		handleRelayToMain(m_proxy);

		ProxyServersBelonging.reset();
		addEncryptionActionItem(m_items);

		GuiApiProgress.updateProgressMessage(m_guiApi, new UiMessage(11744, "clean"));
		// The true flag also removes the proxy's action items during the settings cleanup.
		deleteProxyLocally(m_proxy, true);
		Attach.deleteIrrelevantSlaGrouping();
		GuiApiProgress.updateProgress(m_guiApi, PROGRESS_LOCAL_DELETE, "clean");

		addPlugOutActionItems(m_items);
		addCheckProxyActionItem();
		UpdatesCache.getServersVersions(false).handleActionItems();
		CacheUpdate.updateMainStandard();
		// Runs after the proxy's records are deleted, so roles emptied by the detach can be found.
		Roles.getInstance().deleteEmptyRoles(true);
		// Reports the detach under the main's own proxy id, not the detached one.
		inform(RegisteredProductInfrastructure.TYPE_MAIN.getProxy());

		return m_items;
	}

	/**
	 * Needs m_items, which invoke creates, so it only works during or after invoke. The message
	 * carries the proxy alias as a parameter.
	 */
	public void addCheckProxyActionItem() throws PssInternalException
	{
		UiMessage message = new UiMessage(11752, "check proxy for produced action items");
		message.setParameter("proxy", m_proxy.getAlias());
		ActionItem item = new ActionItem(RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbInstallation(), null,
				ActionItemOrigin.UNINSTALL, null, message, null);
		item.add();
		m_items.add(item);
	}

	private void sync() throws PssInternalException
	{
		GuiApiProgress.updateProgressMessage(m_guiApi, new UiMessage(11740, "sync db"));
		SyncProxy.syncToProxy(m_proxy.getId(), true, false, true, false, true);
		GuiApiProgress.updateProgress(m_guiApi, PROGRESS_SYNC_DB, "sync db");

		GuiApiProgress.updateProgressMessage(m_guiApi, new UiMessage(11741, "sync registry"));
		new RegistrySync(m_proxy.getId()).sync();
		GuiApiProgress.updateProgress(m_guiApi, PROGRESS_SYNC_REGISTRY, "sync registry");

		SyncFilesHandler.createEmptyProxyFile(m_proxy.getId());
	}

	private void handleRelayToMain(DbProxy dbProxy) throws PssInternalException
	{
		if (m_forced)
		{
			return;
		}

		// A fresh copy is loaded so RelayProxy receives both the current record and the changed
		// one. The row is updated only after doWork returns, so a failing doWork leaves the stored
		// flag unchanged.
		DbProxy newDbProxy = DbProxy.loadById(dbProxy.getId(), true);
		newDbProxy.setRelayToMain(false);
		new RelayProxy(dbProxy, newDbProxy).doWork();
		newDbProxy.update();
	}

	private void inform(DbProxy dbProxy) throws PssInternalException
	{
		InformerParameters parameters = new InformerParameters(RegisteredProductInfrastructure.PRODUCT_CODE.getCode(),
				InstallationCode.FOCAL.getCode(), null, dbProxy.getId(), "DETACH");
		InformerRequestor requestor = new InformerRequestor();
		requestor.addRequest(parameters);
		requestor.send();
	}

	/**
	 * Also called from DetachOnProxy. add() stores the item, and the list collects it for the
	 * caller.
	 */
	public static void addEncryptionActionItem(ActionItems items) throws PssInternalException
	{
		UiMessage message = new UiMessage(11717, "you might want to change encryption");
		ActionItem item = new ActionItem(RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbInstallation(), null,
				ActionItemOrigin.UNINSTALL, null, message, null);
		item.add();
		items.add(item);
	}

	/**
	 * Adds a plug-out item for each technology whose getI3Based value is "SD" and that has no
	 * instances left on any proxy, for example once the last proxy running it has been deleted.
	 */
	public static void addPlugOutActionItems(ActionItems items) throws PssInternalException
	{
		for (DbTechnology dbTechnology : DbTechnologies.loadAll())
		{
			if ("SD".equals(dbTechnology.getI3Based())
					&& DbInstances.loadByTechnologyOnAllProxies(dbTechnology, true).size() == 0)
			{
				ActionItem item = SdkPlugOutCore.getPlugOutActionItem(dbTechnology.getTechnologyCode());
				item.add();
				items.add(item);
			}
		}
	}

	private void verifyAllowed() throws PssInternalException
	{
		// Only the main's own proxy is refused (error 11715); any other proxy passes.
		if (!RegisteredProductInfrastructure.TYPE_MAIN.getProxy().equals(m_proxy))
			return;

		InfraException e = new InfraException(null, "cannot detach own proxy");
		e.setErrorNumber(11715);
		e.setParameter("proxy", m_proxy.getAlias());
		throw e;
	}

	private void verifyUp() throws PssInternalException
	{
		if (m_forced)
		{
			return;
		}
		// Skipped when forced, which lets an unreachable proxy still be removed.
		new CheckServerUp(m_guiApi, m_proxy.getFullName(), m_proxy.getPort()).invoke();
	}

	private void sendDetachRequest() throws PssInternalException
	{
		Requestor requestor = new Requestor("in-main-simple-handler-with-user", m_proxy.getFullName(),
				m_proxy.getPort());
		// The SEQUENCE and RELAY_TO_MAIN element names come from DetachOnProxy, so sender and
		// receiver use the same tags next to the login method, host and port.
		Element data = new Element("data");
		data.addContent(new ProxyLoginMethod().toXml());
		data.addContent(
				new Element(DetachOnProxy.SEQUENCE).setText(Integer.toString(HsqldbSequence.getCounter())));
		String host = MainRegistryDetails.getInstance().getMainHost();
		data.addContent(new Element("host").setText(host));
		int port = MainRegistryDetails.getInstance().getMainPort();
		data.addContent(new Element("port").setText(Integer.toString(port)));
		data.addContent(new Element(DetachOnProxy.RELAY_TO_MAIN).setText(String.valueOf(m_proxy.getRelayToMain())));
		requestor.addRequest("detach", data);
		try
		{
			requestor.sendRequests();
		} catch (Exception e)
		{
			// Rethrown as error 11751, carrying the inner error code, its message and the proxy
			// alias as parameters.
			InfraException mainException = new InfraException(e, "detach on proxy failed");
			mainException.setErrorNumber(11751);
			mainException.setParameter("internal-code", PssInternalException.getError(e).getCode());
			mainException.setParameter("internal-error", e.getMessage());
			mainException.setParameter("alias", m_proxy.getAlias());
			throw mainException;
		}
	}

	/**
	 * Order: an empty sync file is created, settings are cleaned up, the row is deleted, and then
	 * the file is removed. deleteActionItems is passed on to the settings cleanup.
	 */
	public static void deleteProxyLocally(DbProxy dbProxy, boolean deleteActionItems) throws PssInternalException
	{
		SyncFilesHandler.createEmptyProxyFile(dbProxy.getId());
		ProxyDbInformation.cleanProxySettings(dbProxy, deleteActionItems);
		dbProxy.delete();
		SyncFilesHandler.removeProxyFile(dbProxy.getId());
	}

	private void checkProxyCanConnectToMain() throws PssInternalException
	{
		try
		{
			Requestor requestor = new Requestor("in-main-simple-handler-with-user", m_proxy.getFullName(),
					m_proxy.getPort());
			requestor.addRequest("check-connection-to-main", new Element("data"));
			requestor.sendRequests();
		} catch (PssInternalException e)
		{
			InfraException ie = new InfraException(e, "Proxy cannot connect to main.");
			// The error number depends on the relay flag: 11753 when the proxy relays to main,
			// 11754 when it does not.
			if (m_proxy.getRelayToMain())
			{
				ie.setErrorNumber(11753);
			} else
			{
				ie.setErrorNumber(11754);
			}
			ie.setParameter("proxy", m_proxy.getAlias());
			throw ie;
		}
	}
}
