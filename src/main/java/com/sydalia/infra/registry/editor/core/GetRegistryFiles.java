/*
 * Collects the entries shown in the editor's file tree for one requested path. These are the
 * folders and XML files below it on disk and, when the path is not a folder, one entry per child
 * element of the registry node. Shared entries are gathered once, then proxy-specific entries are
 * gathered again for each proxy. Entries accumulate in one list in discovery order, so
 * getFileForPath must run before toXml or removeFileByParent give anything.
 */
package com.sydalia.infra.registry.editor.core;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.registry.sync.RegistryProxySpecificFiles;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Element;

public class GetRegistryFiles {

	private ArrayList<RegistryEditorFile> m_registryFiles;
	private boolean m_isFederate = false;

	public GetRegistryFiles() throws PssInternalException {

		// Construction fails unless it runs on the main thread.
		MainThread.verifyMainThread();
		m_registryFiles = new ArrayList<RegistryEditorFile>();
	}

	public void getFileForPath(RegistryChildPath childPath) throws PssInternalException {

		String path = childPath.getPath();

		// A path already inside a proxy's folder is listed only as specific content, with no proxy
		// label and no pass over the proxies.
		if (path.startsWith("/main/registry_proxies/proxy")) {
			addCurrentRegistry(true, null, childPath);
			return;
		}

		addCurrentRegistry(false, null, childPath);

		DbProxies proxies = DbProxies.loadAll(true);
		// This is set after the shared pass but before the proxy loop, so it affects only proxy
		// entries. With a single proxy, its alias is dropped from the labels.
		m_isFederate = proxies.size() > 1;

		for (DbProxy proxy : proxies) {
			addCurrentRegistry(true, proxy, childPath);
		}

	}

	public Element toXml() throws PssInternalException {

		Element editorFilesContent = new Element("files");
		for (RegistryEditorFile editorFile : m_registryFiles) {
			editorFilesContent.addContent(editorFile.toXml());
		}

		return editorFilesContent;
	}

	private void addCurrentRegistry(boolean isSpecific, DbProxy proxy, RegistryChildPath childPath) throws PssInternalException {

		String path = childPath.getPath();

		if (isSpecific && proxy != null) {
			// Prefixes the proxy's own folder, e.g. proxy id 3 and path p give
			// "/main/registry_proxies/proxy3/" followed by p.
			path = "/main/registry_proxies/proxy" + proxy.getId() + "/" + path;
			if (!m_isFederate) {
				proxy = null;
			}
		}

		File folder = new File("./products/i3fp" + path);
		if (!folder.exists()) {
			addFileContent(isSpecific, proxy, childPath);
		}

		if (folder.isDirectory()) {

			File[] files = folder.listFiles();
			for (File file : files) {
				addCurrentRegistry(isSpecific, proxy, file);
			}
		}
	}

	private void addCurrentRegistry(boolean isSpecific, DbProxy proxy, File file) throws PssInternalException {

		String filePath = file.getPath();

		// Uses the same split as shouldHandleFile.
		if (!shouldHandleFile(filePath, isSpecific)) {
			return;
		}

		if (file.isDirectory()) {

			RegistryEditorFile editorFile = new RegistryEditorFile(filePath, proxy, RegistryFiletype.FILE_TYPE_FOLDER, isSpecific);
			m_registryFiles.add(editorFile);
			return;
		}

		// Files that are neither directories nor XML are skipped.
		if (!new EnhancedFile(filePath).isXml()) {
			return;
		}

		RegistryEditorFile editorFile = new RegistryEditorFile(filePath, proxy, RegistryFiletype.FILE_TYPE_FILE, isSpecific);
		m_registryFiles.add(editorFile);
	}

	/**
	 * Proxy-specific files are kept only in proxy passes and all others only in the shared pass,
	 * so a file appears only in the pass that matches its kind.
	 */
	private boolean shouldHandleFile(String filePath, boolean isSpecific) throws PssInternalException {
		boolean handleFile = RegistryProxySpecificFiles.isSpecificRegistry(filePath);
		if (!isSpecific) {
			handleFile = !handleFile;
		}
		return handleFile;
	}

	private void addFileContent(boolean isSpecific, DbProxy proxy, RegistryChildPath childPath) throws PssInternalException {

		if (!shouldHandleFile(childPath.getPath(), isSpecific)) {
			return;
		}

		Element fileContent = childPath.getFileContent();
		if (fileContent == null) {
			return;
		}

		// Counts occurrences of each element name so that repeated siblings get distinct labels.
		// Three "item" children become "item", "item (1)" and "item (2)", and RegistryChildPath
		// reads that number back as the zero-based index among same-named siblings.
		Hashtable<String, Integer> childNames = new Hashtable<String, Integer>();
		for (Element child : XmlUtility.getChildren(fileContent)) {
			String childName = child.getName();
			int childNumber = 0;

			if (childNames.containsKey(childName)) {
				childNumber = childNames.get(childName);
				childName = childName + " (" + childNumber + ")";
			}

			String name = child.getName();
			childNumber++;
			childNames.put(name, childNumber);

			RegistryEditorFile editorFile = new RegistryEditorFile(childPath.getPath() + "/" + childName, proxy, RegistryFiletype.FILE_TYPE_CONTENT, isSpecific);
			m_registryFiles.add(editorFile);
		}
	}

	public void removeFileByParent(String path) {

		Iterator<RegistryEditorFile> iterator = m_registryFiles.iterator();
		while (iterator.hasNext()) {
			RegistryEditorFile file = iterator.next();
			// Matches by prefix, so entries at every deeper level below the given path are removed
			// as well.
			if (file.getParentName().startsWith(path)) {
				iterator.remove();
			}
		}
	}

	@Override
	public String toString() {
		return new EnhancedList<RegistryEditorFile>(m_registryFiles).toNiceString("\n");
	}
}
