/*
 * Collects one proxy's pending registry file syncs and deletions into a single Requestor batch
 * aimed at "/proxy/<id>", then sends them in one call. Each added file becomes a "request" element
 * whose id attribute is its normalized path, and a counter tracks how many were queued. Error
 * checking is turned off on the requestor, so the response is handled child by child. After
 * sending, and only in the main JVM, each response child is passed to
 * RegistrySync.updateIndicationFile to record this proxy in the file's .status indication file. A
 * failure there is logged for that file and the rest still proceed.
 */
package com.sydalia.infra.registry.sync;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.string.StringUtil;

import org.jdom.Element;

public class RegistryProxySync {

	private int m_proxyId;
	private Requestor m_requestor;
	/**
	 * Counts both sync and delete requests queued; sendRequestToProxy does not reset it.
	 */
	private int m_filesAmount;

	public static final String SYNC = "sync";
	public static final String SYNC_FILE_NAME = "sync-file-name";

	public RegistryProxySync(int proxyId) throws PssInternalException {
		m_proxyId = proxyId;
		m_filesAmount = 0;
		m_requestor = new Requestor("in-new-registry", "/proxy/" + m_proxyId);
		m_requestor.setCheckForErrors(false);
	}

	public Element sendRequestToProxy() throws PssInternalException {
		RegistrySyncLogger.getLogger().fine("Sending proxy sync to " + m_proxyId);
		Element response = m_requestor.sendRequests();
		updateIndicationFiles(response, m_proxyId);
		return response;
	}

	private void updateIndicationFiles(Element response, int proxyId)
			throws PssInternalException {
		if (!MainThread.isMainJvm()) {
			return;
		}
		// One child per queued file; its "id" attribute carries the path that was sent.
		for (Object o : response.getChildren()) {
			Element registryResponse = (Element) o;
			try {
				RegistrySync.updateIndicationFile(registryResponse, proxyId);
			} catch (InfraException e) {
				RegistrySyncLogger.getLogger().warning("1000333",
						"Unable to synchronize file to proxy",
						new Object[] {registryResponse.getAttributeValue("id"), proxyId}, e);
			}
		}
	}

	public int getProxyId() {
		return m_proxyId;
	}

	public void addSyncFileToRequest(String fileName, Element syncData)
			throws PssInternalException {
		RegistrySyncLogger.getLogger().fine("Adding file " + fileName + " to sync proxy " + m_proxyId);
		Element element = new Element("request");
		element.setAttribute("id", fileName);
		// JDOM's detach removes the element from its current parent, which addContent requires, so
		// the caller's tree loses this element.
		element.addContent(syncData.detach());
		m_requestor.addRequest("sync-proxy-registry-file", element);
		m_filesAmount++;
	}

	public void addSyncFileByRegistryPath(String path, boolean isSpecific) throws PssInternalException {
		String fileName = getFilePath(path, isSpecific);
		addSyncFileToRequest(fileName, QuickRegistry.getTree(path));
	}

	/**
	 * Example: path "/registry/net/a" gives "./products/i3fp/registry/net/a.xml". When isSpecific,
	 * everything before "/registry/" is dropped and the prefix re-added, so
	 * "/main/registry_proxies/proxy5/registry/a" also gives "./products/i3fp/registry/a.xml"; a
	 * specific path without "/registry/" makes indexOf return -1 and substring throw.
	 */
	private String getFilePath(String path, boolean isSpecific) {
		String filePath = "./products/i3fp" + path + ".xml";
		filePath = StringUtil.findAndReplace(filePath, "\\", "/");
		filePath = StringUtil.findAndReplace(filePath, "//", "/");
		if (isSpecific) {
			filePath = "./products/i3fp" + filePath.substring(filePath.indexOf("/registry/"));
		}
		return filePath;
	}

	public void addSyncFileByRegistryPath(String path) throws PssInternalException {
		addSyncFileByRegistryPath(path, false);
	}

	/**
	 * A delete request carries only the id path, with ".xml" appended when missing, and no
	 * content.
	 */
	public void addDeleteFileToRequest(String fileName)
			throws PssInternalException {
		if (!fileName.endsWith(".xml")) {
			fileName = fileName + ".xml";
		}
		RegistrySyncLogger.getLogger().fine("Adding file " + fileName + " to be deleted from proxy " + m_proxyId);
		Element element = new Element("request");
		element.setAttribute("id", fileName);
		m_requestor.addRequest("sync-proxy-delete-registry-file", element);
		m_filesAmount++;
	}

	public int getFilesAmount() {
		return m_filesAmount;
	}


}
