/*
 * Pushes the XML registry files under ./products/i3fp/registry/, plus each proxy's own tree under
 * main/registry_proxies/proxy<id>/registry/, to proxies, keeping one RegistryProxySync batch per
 * proxy id. When sync runs in a JVM other than the main one and the main one is reachable, it only
 * asks the main JVM to do the work through a "get-sync-files" request. Otherwise it loads server
 * versions, drops disabled proxies, walks the global tree and then each proxy's tree, and sends
 * every batch. XML files are queued for proxies not yet listed in their .status indication file,
 * and .status files whose XML is gone become deletions. Proxy answers add the proxy to the .status
 * file through updateIndicationFile, so an acknowledged file is skipped on later runs.
 */
package com.sydalia.infra.registry.sync;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.version.ServersVersions;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.locking.LockingEngine;
import com.sydalia.shared.util.locking.SafeFile;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class RegistrySync implements Runnable {

	private static final String REGISTRY_PATH = "./products/i3fp/registry/";
	/**
	 * Keyed by proxy id; filled by the constructors and pruned by removeDisabledProxies. Hashtable
	 * gives no fixed iteration order.
	 */
	private Hashtable<Integer, RegistryProxySync> m_proxyBuilders;
	private boolean m_handleDisabledProxies = false;
	/**
	 * Set only in sync's local path and read by syncFileToProxies, so it is null until sync
	 * reaches that point.
	 */
	private ServersVersions m_serversVersions;
	
	/**
	 * Covers every proxy in the database; if the database manager is not ready, the map stays
	 * empty.
	 */
	public RegistrySync() throws PssInternalException {
		init();
		loadAllProxies();
	}

	/**
	 * Limits the run to one proxy, and sync then forwards that id to the main JVM.
	 */
	public RegistrySync(int proxyId) throws PssInternalException {
		init();
		RegistryProxySync handler = new RegistryProxySync(proxyId);
		m_proxyBuilders.put(proxyId, handler);
	}

	public void setHandleDisabledProxies(boolean handleDisablesProxies) {
		m_handleDisabledProxies = handleDisablesProxies;
	}

	private void init() throws PssInternalException {
		m_proxyBuilders = new Hashtable<Integer, RegistryProxySync>();
	}

	private void loadAllProxies() throws PssInternalException {
		if (!PmdbManager.getInstance().isReady()) {
			return;
		}
		DbProxies proxies = DbProxies.loadAll(false);
		for (DbProxy proxy : proxies) {
			RegistryProxySync handler = new RegistryProxySync(proxy.getId());
			m_proxyBuilders.put(proxy.getId(), handler);
		}
	}

	/**
	 * A null proxyId leaves out the "proxies" element entirely; the raw response is returned
	 * unchecked.
	 */
	public static Element sendSyncRequest(Integer proxyId, boolean handleDisabledProxies) throws PssInternalException {
		Requestor requestor = new Requestor("in-new-registry", "/main");
		Element data = new Element("request").addContent(
				new Element("handle-disabled-proxies").setText(String.valueOf(handleDisabledProxies)));
		if (proxyId != null) {
			data.addContent(new Element("proxies").addContent(new Element("proxy").setText(String.valueOf(proxyId))));
		}
		requestor.addRequest("get-sync-files", data);
		return requestor.sendRequests();
	}

	public void sync() throws PssInternalException {
		if (!PmdbManager.getInstance().isReady()) {
			return;
		}
		// If the main JVM is not reachable, this JVM performs the sync itself.
		if (!MainThread.isMainJvm() && new CommunicationVerifier().isI3fpUp()) {
			// not the main JVM: ask the main JVM to perform the sync
			Integer proxyId = null;
			// Only a single-proxy map forwards its id; with several proxies no proxy list is sent.
			if (m_proxyBuilders.size() == 1) {
				proxyId = m_proxyBuilders.keySet().iterator().next();
			}
			sendSyncRequest(proxyId, m_handleDisabledProxies);
			return;
		}
		// Must come before the tree walk, because syncFileToProxies reads the versions.
		m_serversVersions = UpdatesCache.getServersVersions(false);
		removeDisabledProxies();
		RegistrySyncLogger.getLogger().fine("Starting registry sync");
		// The global pass has no handler; the handler is used only by the per-proxy pass in
		// addSpecificFiles.
		registrySync(REGISTRY_PATH, false, null);
		addSpecificFiles();
		sendRequests();
		RegistrySyncLogger.getLogger().fine("Finished registry sync");
	}

	private void removeDisabledProxies() throws PssInternalException {
		if (m_handleDisabledProxies) {
			return;
		}
		// Removal is deferred to a second loop because Hashtable key-set iterators are fail-fast
		// and would throw on removal during iteration.
		List<Integer> disabled = new LinkedList<Integer>();
		for (int proxyId : m_proxyBuilders.keySet()) {
			if (!DbProxy.loadById(proxyId, true).getEnabled()) {
				disabled.add(proxyId);
			}
		}
		for (int proxyId : disabled) {
			m_proxyBuilders.remove(proxyId);
		}
	}

	private void addSpecificFiles() throws PssInternalException {
		for (int proxyId : m_proxyBuilders.keySet()) {
			RegistryProxySync handler = m_proxyBuilders.get(proxyId);
			// For example, proxy 7 is walked at
			// "./products/i3fp/main/registry_proxies/proxy7/registry/".
			String specificPath = "./products/i3fp/main/registry_proxies/proxy" + Integer.toString(proxyId) +  "/registry/";
			registrySync(specificPath, true, handler);
		}
	}

	private void sendRequests() throws PssInternalException {
		// Each proxy is sent on its own, so a failure for one is logged and the others are still
		// sent.
		for (RegistryProxySync handler : m_proxyBuilders.values()) {
			try {
				handler.sendRequestToProxy();
			} catch (PssInternalException e) {
				RegistrySyncLogger.getLogger().warning("1000334",
						"Error sending sync request to proxy",
						new Object[] {handler.getProxyId()}, e);
			}
		}
	}

	/**
	 * checkError runs first, so a failed answer throws before any .status file changes. A path
	 * judged specific is rewritten under this proxy's tree. For example, for proxy 3, a path
	 * "./products/i3fp/registry/a.xml" becomes
	 * "./products/i3fp/main/registry_proxies/proxy3/registry/a.xml". Delete answers also add the
	 * proxy to the .status file, so acknowledged deletions are not queued again.
	 */
	public static void updateIndicationFile(Element response, int proxyId) throws PssInternalException {
		checkError(response);
		String path = XmlUtility.getAttributeMandatory(response, "id");
		path = getFilePathFromIndicationPathFile(path);
		if (RegistryProxySpecificFiles.isSpecificRegistry(path)) {
				path = "./products/i3fp/main/registry_proxies/proxy" + Integer.toString(proxyId) + path.substring(
						path.indexOf("/registry/"));
		}
		SafeFile file = LockingEngine.get(path);
		synchronized (file) {
			file.lock();
			try {
				IndicationFile indicationFile = new IndicationFile(path + ".status", true);
				indicationFile.addProxy(proxyId);
				indicationFile.save();
			} finally {
				file.unLock();
			}
		}
	}

	/**
	 * The path must be an existing directory. Children are built as path + separator + name, so
	 * the first level yields paths like "registry//a.xml", which getRegistryPath later collapses.
	 */
	private void registrySync(String path, boolean syncSpecific, RegistryProxySync handler) throws PssInternalException {
		File registryFile = new File(path);
		if (!registryFile.exists()) {
			return;
		}
		for (String file : registryFile.list()) {
			File subFile = new File(path + File.separator + file);
			if (subFile.isDirectory()) {
				registrySync(subFile.getPath(), syncSpecific, handler);
			} else {
				// Among non-XML files only .status files matter, as possible deletions; all others
				// are ignored.
				if (!(new EnhancedFile(subFile.getPath()).isXml())) {
					if (subFile.getPath().endsWith(".status")) {
						if (!syncSpecific && RegistryProxySpecificFiles.isSpecificRegistry(subFile.getPath())) {
//							no indication for global delete of files that are synced only to proxy
							continue;
						}
						addDeleteFile(subFile, syncSpecific, handler);
					}
				} else {
					if (!syncSpecific && RegistryProxySpecificFiles.isSpecificRegistry(subFile.getPath())) {
//							no indication for global sync of files that are synced only to proxy
						continue;
					}
					addSyncFile(subFile, syncSpecific, handler);
				}
			}
		}
	}

	/**
	 * A .status file whose XML still exists is handled by the XML branch, so only orphaned
	 * indication files lead to deletions.
	 */
	private void addDeleteFile(File indicationFile, boolean syncSpecific, RegistryProxySync handler) throws PssInternalException {
		String registryFilePath = getFilePathFromIndicationPathFile(indicationFile.getPath());
		if (new File(registryFilePath).exists()) {
			return;
		}
		if (syncSpecific) {
			deleteFileFromProxy(indicationFile, handler.getProxyId(), handler, syncSpecific);
		} else {
			deleteFileFromProxies(indicationFile);
		}
	}

	/**
	 * Unlike syncFileToProxies, this applies no version check before queuing deletions.
	 */
	private void deleteFileFromProxies(File indicationFile) throws PssInternalException {
		for (int proxyId : m_proxyBuilders.keySet()) {
			RegistryProxySync handler = m_proxyBuilders.get(proxyId);
			deleteFileFromProxy(indicationFile, proxyId, handler, false);
		}
	}

	private void deleteFileFromProxy(File indicationFile, int proxyId, RegistryProxySync handler, boolean syncSpecific)
			throws PssInternalException {
		SafeFile file = LockingEngine.get(getFilePathFromIndicationPathFile(indicationFile.getPath()));
		LinkedList<Integer> proxies;
		synchronized (file) {
			file.lock();
			try {
				proxies = new IndicationFile(indicationFile, true).getProxies();
			} finally {
				file.unLock();
			}
		}
		// A proxy already listed has acknowledged the deletion, so nothing is queued again.
		if (!proxies.contains(proxyId)) {
			handleRegistry(indicationFile.getPath(), null, handler, syncSpecific, true);
		}
	}

	/**
	 * A missing indication file is first created empty under the file lock, so the first run sees
	 * no proxies and syncs to all eligible ones.
	 */
	private void addSyncFile(File registryFile, boolean syncSpecific, RegistryProxySync handler) throws PssInternalException {
		String indicationPath = registryFile.getPath() + ".status";
		File indicationFile = new File(indicationPath);
		if (!indicationFile.exists()) {
			SafeFile file = LockingEngine.get(registryFile.getPath());
			synchronized (file) {
				file.lock();
				try {
					new IndicationFile(indicationPath, false).save();
					indicationFile = new File(indicationPath);
				} finally {
					file.unLock();
				}
			}
		}
		if (syncSpecific) {
			syncFileToProxy(indicationFile, registryFile, handler.getProxyId(), handler, syncSpecific);
		} else {
			syncFileToProxies(indicationFile, registryFile);
		}
	}

	private void syncFileToProxies(File indicationFile, File registryFile) throws PssInternalException {
		for (int proxyId : m_proxyBuilders.keySet()) {
			DbServer proxyServer = 
			 		RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbServer(
					DbProxy.loadById(proxyId, true));
            UpdateVersion proxyVersion = m_serversVersions.getServerVersion(proxyServer);
            boolean isProxyUpToDate = m_serversVersions.getServer(proxyServer).getStatus().isUpToDate();
            // Proxies below the fixed minimum version or not up to date are skipped and stay
            // unlisted in the .status file, so they are retried on a later run.
            boolean isProxyLowerThanMinimumVersion = proxyVersion.isLowerThan(new UpdateVersion("9.6.3.000"));
            if (isProxyLowerThanMinimumVersion || !isProxyUpToDate) {
                continue;
            }
            RegistryProxySync handler = m_proxyBuilders.get(proxyId);
			syncFileToProxy(indicationFile, registryFile, proxyId, handler, false);
		}
	}

	/**
	 * The indication read and the XML parse take the lock separately, and the lock is released
	 * between them.
	 */
	private void syncFileToProxy(File indicationFile, File registryFile,
			int proxyId, RegistryProxySync handler, boolean syncSpecific) throws PssInternalException {
		SafeFile file = LockingEngine.get(registryFile.getPath());
		LinkedList<Integer> proxies;
		synchronized (file) {
			file.lock();
			try {
				proxies = new IndicationFile(indicationFile, true).getProxies();
			} finally {
				file.unLock();
			}
		}
		if (proxies.contains(proxyId)) {
			return;
		}
		Element registry;
		synchronized (file) {
			file.lock();
			try {
				registry = new XmlBuilder(registryFile).getRoot();
			} finally {
				file.unLock();
			}
		}

		String path = registryFile.getPath();
		handleRegistry(path, registry, handler, syncSpecific, false);

	}

	/**
	 * For a deletion, fileName is the .status path, so the suffix is stripped after normalizing to
	 * give the XML path the proxy knows.
	 */
	private void handleRegistry(
			String fileName, Element registry, RegistryProxySync handler, boolean syncSpecific, boolean deleteFile) throws PssInternalException {
		String registryFilePath = getRegistryPath(fileName, syncSpecific);
		if (deleteFile) {
			registryFilePath = getFilePathFromIndicationPathFile(registryFilePath);
			handler.addDeleteFileToRequest(registryFilePath);
		} else {
			handler.addSyncFileToRequest(registryFilePath, registry);
		}
	}

	/**
	 * Example: "a.xml.status" gives "a.xml"; a path without ".status" is returned unchanged.
	 */
	private static String getFilePathFromIndicationPathFile(String indicationPath) {
		if (indicationPath.indexOf(".status") == -1) {
			return indicationPath;
		}
		return indicationPath.substring(0, indicationPath.lastIndexOf(".status"));
	}

	/**
	 * Example: with syncSpecific,
	 * "./products/i3fp/main/registry_proxies/proxy4/registry//net/a.xml" becomes
	 * "./products/i3fp/registry/net/a.xml", the same form RegistryProxySync.getFilePath builds.
	 */
	private String getRegistryPath(String fileName, boolean syncSpecific) {
		String registryFilePath = fileName;
		registryFilePath = new EnhancedString(registryFilePath).replaceAll("\\", "/");
		registryFilePath = new EnhancedString(registryFilePath).replaceAll("//", "/");
		if (syncSpecific) {
			registryFilePath = "./products/i3fp" + registryFilePath.substring(registryFilePath.indexOf("/registry/"));
		}
		return registryFilePath;
	}

	private static void checkError(Element element) throws PssInternalException {
		try {
			XmlAnswer.checkNoErrorAllLevels(element);
		} catch (PssInternalException e) {
			// RegistryProxySync.updateIndicationFiles catches InfraException per file, so this
			// wrapping keeps one error from stopping the other files.
			throw new InfraException(e, "error returned from registry");
		}
	}

	@Override
	public void run() {
		try {
		if (!MainThread.isMainJvm()) {
			return;
		}
		MainThread.setMainThread(true);
		RegistrySync registrySync = new RegistrySync();
		registrySync.sync();
	} catch (PssInternalException e) {
			RegistrySyncLogger.getLogger().warning("1000332", e);
	}
	
	}
}
