/*
 * Runs the detach on the proxy side. invoke clears the stored main host and port and the relay
 * registry flag, runs Attach with true, then detaches distribution, handles encryption, records
 * follow-up action items and refreshes caches. A null request marks a forced detach: invokeForce
 * passes null and runs everything with QueryThreadData set to local. That null request makes
 * encryption use a local key replacement and always adds a JAAS check item. MainThread is set for
 * the registry changes, cleared only around the Attach step, and set again afterwards.
 */
package com.sydalia.infra.main.core.attach;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.communication.core.streams.crypt.install.KeyDistribution;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbActionItem;
import com.sydalia.infra.db.DbActionItems;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.main.core.registry.MainRegistryDetails;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.backup.BackupTask;
import com.sydalia.shared.util.communication.TargetRouter;
import com.sydalia.shared.util.dbms.QueryThreadData;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;

import org.jdom.Element;

public class DetachOnProxy
{
	public static final String SEQUENCE = "sequence";
	public static final String RELAY_TO_MAIN = "relay-to-main";
	/**
	 * Collects the items from the distribution, encryption and plug-out steps; the JAAS items are
	 * stored with add() only.
	 */
	private ActionItems m_items;

	public DetachOnProxy()
	{
		m_items = new ActionItems();
	}

	public void invokeForce() throws PssInternalException
	{
		// The previous run-local value is restored in finally, so the thread's setting survives an
		// exception.
		boolean local = QueryThreadData.isRunLocal();
		QueryThreadData.setRunLocal(true);
		try
		{
			invoke(null);
		} finally
		{
			QueryThreadData.setRunLocal(local);
		}
	}

	public void invoke(Element request) throws PssInternalException
	{
		// Read before clearMain empties the host, then passed to the distribution detach.
		String oldMainServerName = MainRegistryDetails.getInstance().getMainHost();
		BackupTask.backup();

		// The main-thread flag stays set when invoke returns.
		MainThread.setMainThread(true);
		clearMain();
		disableRelayRegistryIndication();
		MainThread.setMainThread(false);

		new Attach().invoke(true);

		MainThread.setMainThread(true);
		DistributionSource.getInstance().detachOnProxy(request, oldMainServerName, m_items);
		handleEncryption(request);
		Detach.addPlugOutActionItems(m_items);
		addJaasActionItem(request);
		disableRelayDbIndication();
		updateActionItemsParameters();

		new CacheUpdate().update(true, true, false, false);
	}

	/**
	 * For each incomplete action item that carries a detected-proxy-id parameter, rewrites it to
	 * the id of the first proxy record. Completed items and items without the parameter are left
	 * as they are.
	 */
	private void updateActionItemsParameters() throws PssInternalException
	{
		DbProxy dbProxy = DbProxy.loadFirst();
		for (DbActionItem item : DbActionItems.loadAll())
		{
			if (item.getCompleted())
			{
				continue;
			}
			Parameters parameters = item.getResource().getParameters();
			if (parameters.getParameter("detected-proxy-id", false) == null)
			{
				continue;
			}
			parameters.setParameter("detected-proxy-id", dbProxy.getId());
			item.setParameters(parameters);
			item.update();
		}
	}

	/**
	 * A null request (forced) replaces encryption locally; otherwise only an action item is added.
	 */
	private void handleEncryption(Element request) throws PssInternalException
	{
		if (request == null)
		{
			replaceEncryption();
		} else
		{
			Detach.addEncryptionActionItem(m_items);
		}
	}

	/**
	 * Copies the crypt folder into origin_crypt only when no non-empty backup exists, so a backup
	 * left by an earlier run is kept. It then regenerates local keys with "aes", updates
	 * communication encryption from the backup, and deletes the backup.
	 */
	private void replaceEncryption() throws PssInternalException
	{
		String originEncryptionBackup = "./infra/listener/etc/origin_crypt";
		if (isBackupEncryptionRequired(originEncryptionBackup))
		{
			new LocalFilesUtility().copyFileRecursive("./infra/listener/etc/crypt", originEncryptionBackup, true, false);
		}
		KeyDistribution.updateLocalCryptFolder("aes", true);
		new ProxyEncryption(RegisteredProductInfrastructure.TYPE_MAIN.getProxy(), originEncryptionBackup).updateCommunicatonEncryption(m_items);
		new LocalFilesUtility().deleteFileRecursive(originEncryptionBackup);
	}

	/**
	 * True for a missing folder or an empty one.
	 */
	private boolean isBackupEncryptionRequired(String folder)
	{
		File backup = new File(folder);
		if (!backup.exists())
		{
			return true;
		}
		if (backup.listFiles().length == 0)
		{
			return true;
		}
		return false;
	}

	private void disableRelayRegistryIndication() throws PssInternalException
	{
		QuickRegistry.setValue("/registry/products/infrastructure/relay/settings/active", false);
		TargetRouter.clearCache();
	}

	private void disableRelayDbIndication() throws PssInternalException
	{
		DbProxy dbProxy = RegisteredProductInfrastructure.TYPE_MAIN.getProxy();
		dbProxy.setRelayToMain(false);
		dbProxy.update();
	}

	/**
	 * A forced detach (null request) always adds item 11747. Otherwise item 11746 is added unless
	 * both the main's login method read from the request and the local one are default.
	 */
	private void addJaasActionItem(Element request) throws PssInternalException
	{
		if (request == null)
		{
			UiMessage message = new UiMessage(11747, "check JAAS login method");
			ActionItem item = new ActionItem(RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbInstallation(), null,
					ActionItemOrigin.UNINSTALL, null, message, null);
			item.add();
		} else
		{
			ProxyLoginMethod mainMethod = ProxyLoginMethod.loadFromXml(request);
			ProxyLoginMethod proxyMethod = new ProxyLoginMethod();
			if (mainMethod.isDefault() && proxyMethod.isDefault())
			{
				return;
			}
			UiMessage message = new UiMessage(11746, "check JAAS login method");
			ActionItem item = new ActionItem(RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbInstallation(), null,
					ActionItemOrigin.UNINSTALL, null, message, null);
			item.add();
		}
	}

	/**
	 * Host and port become empty strings. The cache is cleared after saving, so later reads do not
	 * use the cached settings.
	 */
	private void clearMain() throws PssInternalException
	{
		MainRegistryDetails registry = MainRegistryDetails.getInstance();
		registry.setSetting("host", "");
		registry.setSetting("port", "");
		registry.saveSettingsToRegistry();
		MainRegistryDetails.clearCache();
	}
}
