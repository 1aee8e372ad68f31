/*
 * Searches the registry for a text pattern and returns each editor path whose element name or text
 * contains it. The editor path is first turned into a registry path, and a " (alias)" segment in
 * it selects one proxy. Without an alias, the main tree is searched. When several proxies exist,
 * each proxy's copy under registry_proxies is searched as well, and specific registries are taken
 * only from those copies. Matches collect in the m_paths set, so equal paths are listed once.
 */
package com.sydalia.infra.registry.editor.requests;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.registry.sync.RegistryProxySpecificFiles;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.collection.StringListFieldGetter;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.HashSet;

import org.jdom.Element;

public class RequestSearch extends GuiApi
{
	public static final String TYPE = "search";

	private HashSet<String> m_paths;
	private DbProxy m_proxy;
	private String m_pattern;


	@Override
	public void performRequest(Element request, Element response) throws Throwable
	{
		m_pattern = XmlUtility.getChildTextMandatory(request, "search");
		String editorPath = XmlUtility.getChildTextMandatory(request, "path");
		m_paths = new HashSet<>();

		editorPath = editorPath.trim();
		String path = getPath(editorPath);

		// m_proxy is set by getPath only when the editor path names a proxy alias.
		if (m_proxy == null)
		{
			Element data = QuickRegistry.getTree(path);
			DbProxies proxies = DbProxies.loadAll(true);
			// With a single proxy, specific registries are read from the main tree itself.
			if (proxies.size() == 1)
			{
				search(editorPath, path, data, null, true);
			}
			else
			{
				search(editorPath, path, data, null, false);

				for (DbProxy proxy : DbProxies.loadAll(true))
				{
					searchProxy(proxy, editorPath, path);
				}
			}
		}
		else
		{
			searchProxy(m_proxy, editorPath, path);
		}

		EnhancedList<String> list = new EnhancedList<>(new StringListFieldGetter());
		list.addAll(m_paths);
		list.printList(response, "path", UiLanguage.DEFAULT, true, false);
	}


	private void searchProxy(DbProxy proxy, String editorPath, String path) throws PssInternalException
	{
		String proxyPath = "/main/registry_proxies/proxy" + proxy.getId() + "/" + path;
		Element data = QuickRegistry.getTree(proxyPath, false);
		if (data == null)
		{
			return;
		}

		search(editorPath, path, data, proxy, true);
	}


	/**
	 * Example: "/main/servers (p1)/item" gives "/main/servers/item/" and loads proxy p1 by alias.
	 * Only the first alias found is loaded; any later alias segments are just stripped.
	 */
	private String getPath(String editorPath) throws PssInternalException
	{
		String path = "/";
		for (String section : editorPath.split("/"))
		{
			if (section.length() == 0)
			{
				continue;
			}

			if (section.endsWith(")"))
			{
				int position = section.indexOf(" (");
				if (m_proxy == null)
				{
					String counter = section.substring(position + " (".length(), section.length() - 1);
					m_proxy = DbProxy.loadByAlias(counter, false);
				}

				section = section.substring(0, position);
			}

			path += section + "/";
		}

		return path;
	}


	private void search(String editorPath, String path, Element data, DbProxy dbProxy, boolean getAlsoSpecific)
			throws PssInternalException
	{
		// Specific subtrees are skipped when getAlsoSpecific is false. Under a proxy, their editor
		// path gains the proxy alias so a match shows which copy it came from.
		boolean specific = RegistryProxySpecificFiles.isSpecificRegistry(path, true);
		if (specific)
		{
			if (!getAlsoSpecific)
			{
				return;
			}

			if (dbProxy != null)
			{
				editorPath = editorPath + " (" + dbProxy.getAlias() + ")";
			}
		}

		// This is a case-sensitive substring match on the element name or its own text.
		if (data.getName().contains(m_pattern) || data.getText().contains(m_pattern))
		{
			m_paths.add(editorPath);
		}

		// counts is created for each parent, so numbering restarts for every element's children.
		HashMap<String, Integer> counts = new HashMap<>();
		for (Element child : XmlUtility.getChildren(data))
		{
			searchChild(editorPath, path, child, dbProxy, getAlsoSpecific, specific, counts);
		}
	}


	private void searchChild(String editorPath, String path, Element child, DbProxy dbProxy, boolean getAlsoSpecific,
			boolean specific, HashMap<String, Integer> counts) throws PssInternalException
	{
		String childEditorPath = editorPath + "/" + child.getName();
		// Repeated sibling names get an ordinal: the first is "item", the second "item (1)", the
		// third "item (2)". This is the same form that getPath strips.
		Integer count = counts.get(child.getName());
		if (count == null)
		{
			count = Integer.valueOf(0);
		}
		else
		{
			childEditorPath += " (" + count + ")";
		}

		count++;
		counts.put(child.getName(), count);

		String childPath = path + "/" + child.getName();

		search(childEditorPath, childPath, child, dbProxy, getAlsoSpecific);
	}
}
