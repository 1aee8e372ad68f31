/*
 * Refuses edits to registry paths listed under the editor's products settings, but only when the
 * use-products-validators setting is on. The deny list maps each configured path-name to the
 * element names refused there. It is read once into a static cache that every instance shares
 * until clearCahce resets it. validate throws when the edited path and the tree's root element
 * match an entry, and returns normally otherwise.
 */
package com.sydalia.infra.registry.editor.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.jdom.Element;

public class RegistryEditorPermissions {

	private String m_path;
	private Element m_tree;
	//Not allowed path -> not allowed element names; a path containing * is matched as a wildcard
	
	private static volatile Hashtable<String, ArrayList<String>> m_notAllowedElements;
	
	public RegistryEditorPermissions(String path, Element tree) {
		m_path = path;
		m_tree = tree;
	}

	public void validate() throws PssInternalException {

		if (!QuickRegistry.getValueBoolean("/registry/products/infrastructure/editor/settings/use-products-validators")) {
			return;
		}

		loadFromRegistry();
		if (!isPathConfigured()) {
			return;
		}

		throw new InfraException(11185, "editing this registry is not valid");
	}

	private boolean isPathConfigured() {

		// Wildcard entries and plain entries are matched differently, and the first match ends the
		// scan.
		for (String notAllowedPath : m_notAllowedElements.keySet()) {
			if (notAllowedPath.contains("*")) {
				if (isPathMatch(notAllowedPath)) {
					return true;
				}
				continue;
			}
			
			if(regularPathCheck(notAllowedPath)) {
				return true;
			}
		}

		return false;
	}

	private boolean regularPathCheck(String notAllowedPath) {
		
		// Plain entries match by substring, so "/registry/a" also matches "/registry/a/b".
		if (!m_path.contains(notAllowedPath)) {
			return false;
		}
		
		return isElementFound(m_tree, notAllowedPath);
	}

	private boolean isElementFound(Element tree, String notAllowedPath) {
		
		ArrayList<String> elementsPerPath = m_notAllowedElements.get(notAllowedPath);
		// An entry with no element names refuses the whole path. Otherwise only the root element's
		// name is checked, not its descendants.
		if(elementsPerPath.size() == 0) {
			return true;
		}
		
		if(elementsPerPath.contains(tree.getName())) {
			return true;
		}
		
		return false;
	}

	private boolean isPathMatch(String notAllowedPath) {

		StringTokenizer tokenizer = new StringTokenizer(notAllowedPath, "*");

		int startIndex = 0;
		while (tokenizer.hasMoreElements()) {

			// Fails once the next piece would have to start at or past the end of the path.
			if (startIndex >= m_path.length()) {
				return false;
			}

			String subPath = tokenizer.nextToken();
			int pathIndex = m_path.indexOf(subPath, startIndex);
			if (pathIndex == -1) {
				return false;
			}

			startIndex = pathIndex + subPath.length();
		}

		return isElementFound(m_tree, notAllowedPath);
	}

	private void loadFromRegistry() throws PssInternalException {

		if (m_notAllowedElements != null) {
			return;
		}

		m_notAllowedElements = getNotAllowedElements();
	}

	private Hashtable<String, ArrayList<String>> getNotAllowedElements() throws PssInternalException {

		Hashtable<String, ArrayList<String>> notAllowedElements = new Hashtable<String, ArrayList<String>>();
		loadNotAllowedElements(notAllowedElements);

		return notAllowedElements;
	}

	private void loadNotAllowedElements(Hashtable<String, ArrayList<String>> notAllowedElements) throws PssInternalException {

		Element productsNotAllowedElements = QuickRegistry.getTree("/registry/products/infrastructure/editor/products", false);

		if(productsNotAllowedElements == null) {
			return;
		}
		
		for (Element product : XmlUtility.getChildren(productsNotAllowedElements)) {

			Element files = product.getChild("files");
			if (files == null) {
				continue;
			}

			addFiles(notAllowedElements, files);
		}
	}

	private void addFiles(Hashtable<String, ArrayList<String>> notAllowedElements, Element files) {

		for (Element file : XmlUtility.getChildren(files)) {

			String pathName = file.getChildText("path-name");
			// Entries from several products with the same path-name share one list, so their
			// element names add up.
			ArrayList<String> notAllowedElementsPerPath = notAllowedElements.get(pathName);
			if (notAllowedElementsPerPath == null) {
				notAllowedElementsPerPath = new ArrayList<String>();
			}

			notAllowedElements.put(pathName, notAllowedElementsPerPath);

			addNotAllowedElements(file, notAllowedElementsPerPath);
		}
	}

	private void addNotAllowedElements(Element file, ArrayList<String> notAllowedElementsPerPath) {
		
		Element elements = file.getChild("elements");
		if(elements == null) {
			return;
		}
		
		for (Element element : XmlUtility.getChildren(elements)) {
			notAllowedElementsPerPath.add(element.getText());
		}
	}

	public static void clearCahce() {
		m_notAllowedElements = null;
	}
}
