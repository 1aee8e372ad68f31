/*
 * Keeps the set of registry paths that are stored per proxy instead of shared, read from the
 * registry-specific-files setting. Static helpers bring a file name or path to its "/registry/..."
 * form and test it against a cached instance, by exact match or by prefix. changeToSpecificPath
 * moves such paths under /main/registry_proxies/proxy<id> when running on the main thread. refresh
 * drops the cache so the next check reloads the setting.
 */
package com.sydalia.infra.registry.sync;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.registry.RegistryUtils;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.string.StringUtil;

import java.util.HashSet;

import org.jdom.Element;

public class RegistryProxySpecificFiles
{
	/**
	 * Built on first use by getInstance and cleared by refresh; volatile so a cleared or new value
	 * is seen by other threads.
	 */
	private static volatile RegistryProxySpecificFiles m_files = null;
	
	/**
	 * Filled by the constructor from the current setting.
	 */
	private HashSet<String> m_specificFiles = new HashSet<String>();
	
	public RegistryProxySpecificFiles() throws PssInternalException
    {
        Element specificFiles = QuickRegistry.getTree("/registry/products/infrastructure/main/settings/registry-specific-files");
        addElementsToHashSet(specificFiles, m_specificFiles);
    }

    public HashSet<String> getSpecificFiles() throws PssInternalException
    {
        // Returns the live set, so callers that add to it change this instance.
        return m_specificFiles;
    }

    public static void addElementsToHashSet(Element element, HashSet<String> hashSet)
    {
        // Each entry is stored both as written and in its convertToValidRegistryPath form, so
        // either spelling matches.
        for (Object child : element.getChildren())
        {
            String path = ((Element) child).getText();
            hashSet.add(path);
            path = RegistryUtils.convertToValidRegistryPath(path);
            hashSet.add(path);
        }
    }
	
	/******************************************************************************************************************
	 * 
	 * @param fileName
	 * @return
	 * @throws PssInternalException 
	 *-----------------------------------------------------------------------------------------------------------------*/
	public static boolean isSpecificRegistry(String fileName) throws PssInternalException
	{
		return isSpecificRegistry(fileName, false);
	}
	
	/******************************************************************************************************************
	 *
	 * @param fileName - the file name
	 * @param exact - compare equality or partial match
	 * @return true if file name is one of the specific files 
	 * @throws PssInternalException 
	 *-----------------------------------------------------------------------------------------------------------------*/
	public static boolean isSpecificRegistry(String fileName, boolean exact) throws PssInternalException
	{
		// "C:\i3fp\registry\a\b.XML" becomes "/C:/i3fp/registry/a/b.XML", then
		// "/registry/a/b.XML", then "/registry/a/b" once ".xml" is stripped case-insensitively.
		String registryFile = "/" + fileName;
		registryFile = new EnhancedString(registryFile).replaceAll("\\", "/");
	    registryFile = new EnhancedString(registryFile).replaceAll("//", "/");
	    // Names without "/registry/" return false before the cache is created.
	    if (registryFile.indexOf("/registry/") == -1) return false;
	    RegistryProxySpecificFiles files = getInstance();
		registryFile = registryFile.substring(registryFile.indexOf("/registry/"));
		if (EnhancedString.lower(registryFile).endsWith(".xml"))
		{
			registryFile = registryFile.substring(0, EnhancedString.lower(registryFile).lastIndexOf(".xml"));
		}
		return isPathMatchSpecific(registryFile, files.getSpecificFiles(), exact);
	}
	
	private static boolean isPathMatchSpecific(String fileName, HashSet<String> specificFiles, boolean exact) throws PssInternalException
	{
		for (String filePath : specificFiles)
		{
			if (exact)
			{
				if (fileName.equals(filePath))
				{
					return true;
				}
			}
			else
			// check sub levels also
			{
				// Prefix match, so "/registry/a" covers "/registry/a/b" and also "/registry/ab".
				if (fileName.startsWith(filePath))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/******************************************************************************************************************
	 * 
	 * @return the cached instance, created on first use
	 *-------------------------------------------------------------------------------*/
	private static RegistryProxySpecificFiles getInstance() throws PssInternalException
	{
		// Built on the first call or on the first call after refresh.
		if (m_files == null)
		{
			m_files = new RegistryProxySpecificFiles();
		}
	    
		return m_files;
	}
	
	/******************************************************************************************************************
	 * 
	 * @param path
	 * @param proxyId
	 * @return
	 * @throws PssInternalException 
	 *-----------------------------------------------------------------------------------------------------------------*/
	public static String changeToSpecificPath(String path, int proxyId) throws PssInternalException
	{
	    // Off the main thread the path is returned unchanged, not even normalized.
	    if (MainThread.isMainThread() == false) return path;
		path = fixRegistryPath(path);
		// A path that is already redirected is returned as it is, so repeated calls do not nest
		// prefixes.
		if (path.indexOf("/main/registry_proxies/proxy") != -1)
		{
			return path;
		}

		if (isSpecificRegistry(path) == false)
		{
		    return path;
		}
		// For proxy 4, "/registry/a" becomes "/main/registry_proxies/proxy4/registry/a" once
		// doubled slashes are collapsed.
		return fixRegistryPath("/main/registry_proxies/proxy"+proxyId+"/"+path);
	}
	
	public static String fixRegistryPath(String path)
	{
	    // Prepending "/" and collapsing "//" makes "registry/a" and "/registry/a" give the same
	    // result.
	    String fixPath = "/"+path;
        fixPath = StringUtil.findAndReplace(fixPath, "\\", "/");
        fixPath = StringUtil.findAndReplace(fixPath, "//", "/");
        return fixPath;
	}
	
	  /******************************************************************************************************************
     *  
     * @param path
     * @param proxy
     * @return
     * @throws PssInternalException 
     ******************************************************************************************************************/
    public static String changeToSpecificPath(String path, DbProxy proxy) throws PssInternalException
    {
        return changeToSpecificPath(path, proxy.getId());
    }
    
    /******************************************************************************************************************
     * 
     * @param path
     * @param process
     * @return
     * @throws PssInternalException 
     ******************************************************************************************************************/
    public static String changeToSpecificPath(String path, SetupProcess process) throws PssInternalException
    {
        // Uses the proxy attached to the setup process.
        return changeToSpecificPath(path, process.getProxy()); 
    }
    
    /*************************************************************************************************
     * Refresh the cache 
     *-------------------------------------------------------------------------------*/
    public static void refresh()
    {
        // The next static check rebuilds the set from the current setting; instances made with new
        // keep their own set.
        m_files = null;
    }
}
