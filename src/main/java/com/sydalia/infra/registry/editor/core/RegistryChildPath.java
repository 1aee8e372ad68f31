/*
 * Parses a path from the editor tree, where a segment may end in " (x)" naming either a proxy
 * alias or a sibling index, and resolves it to a registry path, a save path and the node's
 * content. The constructor looks only at the first bracket pair, while getFileContent walks every
 * segment again to reach the node. An alias rewrites the path to that proxy's specific path. A
 * number picks the n-th same-named sibling counting from zero, matching the labels
 * GetRegistryFiles builds.
 */
package com.sydalia.infra.registry.editor.core;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.registry.sync.RegistryProxySpecificFiles;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.registry.RegistryUtils;

import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

public class RegistryChildPath {

	public static final String OPEN_BRACKETS = " (";
	public static final String CLOSE_BRACKETS = ")";

	private int m_childIndex;
	private String m_path;
	private String m_savePath;
	private String m_editorPath;

	public RegistryChildPath(String path) throws PssInternalException {

		m_editorPath = path;

		int startBracket = path.indexOf(OPEN_BRACKETS);
		m_childIndex = 0;

		// Bracket text that is not a known alias must parse as an integer, otherwise
		// NumberFormatException propagates. For example, "/registry/a/item (1)" gives child index
		// 1, while an alias bracket is removed and the path is rewritten for that proxy.
		if (startBracket != -1) {

			int closeBracket = path.indexOf(CLOSE_BRACKETS, startBracket);
			if (closeBracket != -1) {
				String counter = path.substring(startBracket + OPEN_BRACKETS.length(), closeBracket);
				DbProxy proxy = DbProxy.loadByAlias(counter, false);
				if (proxy == null) {
					m_childIndex = Integer.parseInt(counter);
				} else {
					path = path.substring(0, startBracket) + path.substring(closeBracket + CLOSE_BRACKETS.length());
					path = RegistryProxySpecificFiles.changeToSpecificPath(path, proxy);
				}
			}
		}

		// Any remaining index bracket is stripped only in the save path. m_path is converted from
		// the same string without that stripping.
		setSavePath(path);
		m_path = RegistryUtils.convertToValidRegistryPath(path);

	}

	public Element getFileContent() throws PssInternalException {

		// A path with no bracket reads the tree directly.
		if (!m_editorPath.contains(OPEN_BRACKETS)) {
			return QuickRegistry.getTree(m_editorPath, false);
		}

		return getContentForPathWithBrackets();
	}

	private Element getContentForPathWithBrackets() throws PssInternalException {

		StringBuilder registryPath = new StringBuilder("/");

		Element partialContent = null;
		// Walks the segments left to right. Plain segments extend the path until a tree is loaded,
		// and then step into a child by name. An index segment loads the tree at the path built so
		// far and takes the n-th child of that name. An alias segment appends itself and switches
		// the path to the proxy's one. For "/registry/a/item (1)/sub" it builds "/registry/a/",
		// loads it, takes the second "item", then its "sub" child.
		StringTokenizer tokenizer = new StringTokenizer(m_editorPath, "/");
		while (tokenizer.hasMoreTokens()) {

			String pathElement = tokenizer.nextToken();

			int startBracket = pathElement.indexOf(OPEN_BRACKETS);
			int closeBracket = pathElement.indexOf(CLOSE_BRACKETS);

			if (startBracket == -1 || closeBracket == -1) {
				addPath(registryPath, pathElement);

				partialContent = getPartialContent(partialContent, pathElement);
				continue;
			}

			String counter = pathElement.substring(startBracket + OPEN_BRACKETS.length(), closeBracket);
			pathElement = pathElement.substring(0, startBracket);

			DbProxy proxy = DbProxy.loadByAlias(counter, false);
			if (proxy == null) {
				int childIndex = Integer.parseInt(counter);

				partialContent = getPartialContentWithIndex(partialContent, registryPath, pathElement, childIndex);
				continue;
			}

			addPath(registryPath, pathElement);
			registryPath = new StringBuilder(RegistryProxySpecificFiles.changeToSpecificPath(registryPath.toString(), proxy));
		}

		// When no index segment has loaded a tree, the tree is read here from the accumulated
		// path.
		return getPartialContent(partialContent, registryPath);
	}
	
	private Element getPartialContentWithIndex(Element partialContent, StringBuilder registryPath, String pathElement, int childIndex) throws PssInternalException {
		
		partialContent = getPartialContent(partialContent, registryPath);
		
		@SuppressWarnings("unchecked")
		List<Element> children = partialContent.getChildren(pathElement);
		// An index at or past the number of same-named children throws IndexOutOfBoundsException.
		partialContent = children.get(childIndex);
		
		return partialContent;
	}

	private Element getPartialContent(Element partialContent, StringBuilder registryPath) throws PssInternalException {
		
		if (partialContent == null) {
			return QuickRegistry.getTree(registryPath.toString());
		}
		
		return partialContent;
	}

	private void addPath(StringBuilder registryPath, String pathElement) {
		registryPath.append(pathElement).append("/");
	}

	private Element getPartialContent(Element partialContent, String pathElement) {
		if(partialContent == null) {
			return null;
		}
		
		return partialContent.getChild(pathElement);
	}

	public int getChildIndex() {
		return m_childIndex;
	}

	public String getPath() {
		return m_path;
	}

	/**
	 * Removes only the first " (...)" group, so "/registry/a/item (1)" saves to the converted
	 * "/registry/a/item". An opening bracket with no closing ")" after it is kept as is.
	 */
	private void setSavePath(String path) {

		int startBracket = path.indexOf(OPEN_BRACKETS);
		if (startBracket == -1) {
			m_savePath = RegistryUtils.convertToValidRegistryPath(path);
			return;
		}

		int closeBracket = path.indexOf(CLOSE_BRACKETS, startBracket);
		if (closeBracket == -1) {
			m_savePath = RegistryUtils.convertToValidRegistryPath(path);
			return;
		}

		path = path.substring(0, startBracket) + path.substring(closeBracket + CLOSE_BRACKETS.length());

		m_savePath = RegistryUtils.convertToValidRegistryPath(path);
	}

	public String getSavePath() {
		return m_savePath;
	}
}
