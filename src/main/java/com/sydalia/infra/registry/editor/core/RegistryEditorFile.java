/*
 * Turns a disk or registry path into one editor tree entry, with a parent id for nesting and a
 * display label, and writes it as a "file" element. The path becomes slash-separated and relative
 * to the products root, and loses any ".xml" suffix.
 */
package com.sydalia.infra.registry.editor.core;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.registry.sync.RegistryProxySpecificFiles;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryUtils;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;

import org.jdom.Element;

public class RegistryEditorFile implements Comparable<RegistryEditorFile> {

	private String m_registryPath;
	private String m_parentId;
	private String m_displayName;
	private boolean m_isSpecific;
	private int m_fileType;

	public RegistryEditorFile(String registryPath, DbProxy proxy, int fileType, boolean isSpecific) throws PssInternalException {

		m_fileType = fileType;
		m_isSpecific = isSpecific;
		m_registryPath = RegistryUtils.convertToRealXMLElementName(registryPath);

		m_registryPath = new EnhancedString(m_registryPath).replaceAll("\\", "/");
		m_registryPath = new EnhancedString(m_registryPath).replaceAll("//", "/");
		if(m_registryPath.startsWith("./products/i3fp")) {
			m_registryPath = m_registryPath.substring("./products/i3fp".length());
		}

		if (m_registryPath.endsWith(".xml")) {
			m_registryPath = m_registryPath.substring(0, m_registryPath.lastIndexOf(".xml"));
		}

		// The parent id is everything up to the last slash. When "/registry/" appears after the
		// start and that tail is not proxy specific, the parent is cut to start there, so proxy
		// copies nest under the shared parent. For example,
		// "/main/registry_proxies/proxy3/registry/a/b" gives "/registry/a". The path needs a
		// slash, or the trailing-slash removal gets a negative length and throws.
		m_parentId = m_registryPath.substring(0, m_registryPath.lastIndexOf("/") + 1);
		if (m_parentId.indexOf("/registry/") > 0) {
			String parent = m_parentId.substring(m_parentId.indexOf("/registry/"));
			if (!RegistryProxySpecificFiles.isSpecificRegistry(parent)) {
				m_parentId = parent;
			}
		}

		m_parentId = m_parentId.substring(0, m_parentId.length() - 1);

		m_displayName = new File(m_registryPath).getName();
		if (proxy != null) {
			// The bracketed alias is what RegistryChildPath later parses back into a proxy.
			m_displayName += " (" + proxy.getAlias() + ")";
		}
	}

	public Element toXml() {

		Element editorFile = new Element("file");
		editorFile.addContent(new Element("path").setText(m_registryPath));
		editorFile.addContent(new Element("file-type").setText(String.valueOf(m_fileType)));
		editorFile.addContent(new Element("is-specific").setText(String.valueOf(m_isSpecific)));
		editorFile.addContent(new Element("display").setText(m_displayName));
		editorFile.addContent(new Element("parent-id").setText(m_parentId));

		return editorFile;
	}

	public String getRegistryPath() {
		return m_registryPath;
	}

	public String getParentName() {
		return m_parentId;
	}

	public String getDisplayName() {
		return m_displayName;
	}

	/**
	 * Orders by parent id only, so entries that share a parent compare as equal.
	 */
	@Override
	public int compareTo(RegistryEditorFile editorFile) {
		return m_parentId.compareTo(editorFile.m_parentId);
	}
	
	@Override
	public String toString() {
		return m_displayName + " " + m_registryPath;
	}
}
