/*
 * Static helpers that push a single registry file change to one proxy or to all proxies. Each call
 * builds a RegistryProxySync, adds a delete entry or a sync entry for the file, and sends it. A
 * sync entry is flagged when the file is proxy-specific. Path helpers turn a registry path into
 * the path of the XML file that holds it by walking the ./products/i3fp folder tree. Failures are
 * wrapped in InfraException unless ignoreErrors is set, in which case they are logged as warnings.
 */
package com.sydalia.infra.registry.sync;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryUtils;

import java.io.File;
import java.util.StringTokenizer;

import org.jdom.Element;

public class QuickRegistryFileSync
{
	/**
	 * Catches Throwable, so runtime errors while building or sending the request are also either
	 * wrapped or only logged.
	 */
	public static void syncFileToProxy(String registryPathForFile, int proxyId, boolean isDeleted, boolean ignoreErrors) throws PssInternalException
	{
		try
		{
			RegistryProxySync proxySync = new RegistryProxySync(proxyId);
			if (isDeleted)
			{
				proxySync.addDeleteFileToRequest(registryPathForFile);
			}
			else
			{
				boolean isSpecific = RegistryProxySpecificFiles.isSpecificRegistry(registryPathForFile);
				proxySync.addSyncFileByRegistryPath(registryPathForFile, isSpecific);
			}
			// send the request to the proxy
			proxySync.sendRequestToProxy();
		}
		catch (Throwable t)
		{
			if (!ignoreErrors)
			{
				throw new InfraException(t, "registry sync failed");
			}
	    	// Reached only when ignoreErrors is true; the caller then sees the sync as finished.
	    	SetupLogger.getLogger().warning("1002055", "failed sync registry, ignoring", null, t);
		}
	}

	public static void syncFileToProxyByPath(String registryPath, int proxyId, boolean ignoreErrors) throws PssInternalException
	{
		// The path is first redirected to the proxy's own copy when it names a proxy-specific
		// registry.
		String registryPathForFile = getRegistryFileFromPath(registryPath, proxyId);
		QuickRegistryFileSync.syncFileToProxy(registryPathForFile, proxyId, false, ignoreErrors);
	}
	
	public static String getRegistryFileFromPath(String path, int proxyId) throws PssInternalException
	{
		return getRegistryFileFromPath(RegistryProxySpecificFiles.changeToSpecificPath(path, proxyId));
	}
	
	/**
	 * Walks the path one segment at a time and returns at the first prefix that is not a folder
	 * but has a matching .xml file. With registry/a a folder and registry/a/b.xml a file,
	 * "/registry/a/b/c" gives "/registry/a/b"; if no file matches, the whole converted path is
	 * returned.
	 */
	public static String getRegistryFileFromPath(String path) throws PssInternalException
	{
		String originPath = RegistryProxySpecificFiles.fixRegistryPath(path);
		String findFile = "";
		StringTokenizer tokenizer = new StringTokenizer(originPath, "/");
		while (tokenizer.hasMoreTokens())
		{
			findFile += "/" + RegistryUtils.convertToValidXMLElementName(tokenizer.nextToken()) ;
			File file = new File("./products/i3fp" + findFile);
			if (file.isDirectory() == false)
			{
				file = new File("./products/i3fp" + findFile +".xml");
				if (file.isFile())
				{
					return findFile;
				}
			}
		}
		return findFile;
	}
	
	public static void syncFileToAllProxies(String registryPathForFile, boolean isDeleted, boolean ignoreErrors) throws PssInternalException
	{
		// One request per proxy in turn; with ignoreErrors set, a failing proxy does not stop the
		// ones after it.
		for (DbProxy dbProxy : DbProxies.loadAll(true))
		{
			QuickRegistryFileSync.syncFileToProxy(registryPathForFile, dbProxy.getId(), isDeleted, ignoreErrors);
		}
	}

	
	public static void syncDeleteFileByPathAndFilePath(String path, String registryFilePath, int proxyId, boolean ignoreErrors) throws PssInternalException
	{
		// The trailing slash is dropped so that "/registry/a/" and "/registry/a" compare alike.
		if (path.endsWith("/"))
		{
			path = path.substring(0, path.length()-1);
		}
		// The change is a deletion only when the removed path, redirected to the proxy-specific
		// copy where needed, equals the file path itself; otherwise a node inside a surviving file
		// was removed.
		boolean isDeleted = RegistryUtils.convertToValidRegistryPath(RegistryProxySpecificFiles.changeToSpecificPath(path, proxyId)).equals(registryFilePath);
		if (isDeleted)
		{
			// The delete target is rebuilt under ./products/i3fp from the "/registry/" part;
			// registryFilePath must contain "/registry/" or substring(-1) throws.
			registryFilePath = "./products/i3fp" + registryFilePath.substring(registryFilePath.indexOf("/registry/"));
			QuickRegistryFileSync.syncFileToProxy(registryFilePath, proxyId, isDeleted, ignoreErrors);
		}
		else
		{
			// The file still exists, so its current content is synced instead.
			QuickRegistryFileSync.syncFileToProxy(registryFilePath, proxyId, false, ignoreErrors);
		}
	}  
	
	public static void syncFileToProxyByPath(String path, Element tree, int proxyId, boolean ignoreErrors) throws PssInternalException
	{
		// The element's single-child chain is appended to the base path before the file lookup.
		QuickRegistryFileSync.syncFileToProxyByPath(path+getPathFromElement(tree), proxyId, ignoreErrors);
	}
	
	private static String getPathFromElement(Element tree)
	{
		// Follows children while there is exactly one, so <a><b><c/><d/></b></a> gives "/a/b/",
		// stopping at the element with several children.
		StringBuilder path = new StringBuilder("/"+tree.getName());
		path.append("/");
		while (tree.getChildren().size() == 1)
		{
			tree = (Element) tree.getChildren().get(0);
			path.append(tree.getName());
			path.append("/");
		}
		return path.toString();
	}
}
