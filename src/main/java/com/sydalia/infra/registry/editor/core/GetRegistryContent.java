/*
 * Builds a "content" element holding the encrypted XML of one registry node, read through
 * RegistryChildPath. The editor's bookkeeping attributes are stripped from every element before
 * printing.
 */
package com.sydalia.infra.registry.editor.core;

import com.sydalia.infra.encryption.handlers.EncryptionHandlerI3Internal;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;

import org.jdom.CDATA;
import org.jdom.Element;

public class GetRegistryContent {

	public static final String CONTENT_ELEMENT_NAME = "content";
	private RegistryChildPath m_childPath;

	public GetRegistryContent(RegistryChildPath childPath) {
		m_childPath = childPath;
	}

	public Element toXml() throws PssInternalException {

		Element content = new Element(CONTENT_ELEMENT_NAME);
		File folder = new File("./products/i3fp" + m_childPath.getPath());
		// Content is added only when the path does not name an existing folder under the products
		// root. For a folder the element stays empty.
		if (!folder.exists()) {
			addFileContent(content);
		}

		return content;
	}

	private void addFileContent(Element content) throws PssInternalException {

		Element tree = m_childPath.getFileContent();
		if (tree == null) {
			return;
		}

		removeAttributes(tree);
		
		String xmlContent = new XmlPrinter(tree).toString();
		content.addContent(new CDATA(new EncryptionHandlerI3Internal().encrypt(xmlContent)));
	}

	/**
	 * Recurses depth-first, so both attributes are dropped at every level of the tree, not only on
	 * the root.
	 */
	private void removeAttributes(Element e) {

		e.removeAttribute("real-name");
		e.removeAttribute("registry-file");

		for (Object o : e.getChildren()) {
			Element c = (Element) o;
			removeAttributes(c);
		}

	}
}
