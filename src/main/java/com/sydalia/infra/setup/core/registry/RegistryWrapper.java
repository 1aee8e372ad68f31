/*
 * Static facade over QuickRegistry that targets a registry through either a SetupProcess or a
 * DbProxy. Most methods forward unchanged; the boolean overloads convert to and from text. Deletes
 * by DbProxy also remove the synced registry file, and the SetupProcess delete forms resolve the
 * proxy and delegate to them.
 */
package com.sydalia.infra.setup.core.registry;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RegistryWrapper
{
	public static void setValue(String path, String value, SetupProcess process) throws PssInternalException
	{
		QuickRegistry.setValue(path, value, process);
	}

	public static void setValue(String path, boolean value, SetupProcess process) throws PssInternalException
	{
		QuickRegistry.setValue(path, Boolean.toString(value), process);
	}

	public static void setValue(String path, String value, DbProxy proxy) throws PssInternalException
	{
		QuickRegistry.setValue(path, value, proxy);
	}

	public static void setValue(String path, boolean value, DbProxy proxy) throws PssInternalException
	{
		QuickRegistry.setValue(path, Boolean.toString(value), proxy);
	}

	public static void setTree(String path, Element tree, DbProxy proxy) throws PssInternalException
	{
		QuickRegistry.setTree(path, tree, proxy);
	}

	public static void setTreePartial(String path, Element tree, DbProxy proxy) throws PssInternalException
	{
		QuickRegistry.setTreePartial(path, tree, proxy);
	}

	public static Element getTree(String path, DbProxy proxy) throws PssInternalException
	{
		return QuickRegistry.getTree(path, proxy);
	}

	public static Element getTree(String path, SetupProcess process) throws PssInternalException
	{
		return QuickRegistry.getTree(path, process);
	}

	public static String getValue(String path, DbProxy proxy) throws PssInternalException
	{
		return QuickRegistry.getValue(path, proxy);
	}

	public static String getValue(String path, SetupProcess process) throws PssInternalException
	{
		return QuickRegistry.getValue(path, process);
	}

	/**
	 * Trims before converting, so " true " reads as true; any other text gives false, and a null
	 * value throws NullPointerException at trim.
	 */
	public static boolean getValueBoolean(String path, SetupProcess process) throws PssInternalException
	{
		String result = getValue(path, process);
		return new Boolean(result.trim());
	}

	public static boolean getValueBoolean(String path, DbProxy proxy) throws PssInternalException
	{
		String result = getValue(path, proxy);
		return new Boolean(result.trim());
	}

	public static void createDir(String path, SetupProcess process) throws PssInternalException
	{
		QuickRegistry.createDir(path, process);
	}

	public static void createDir(String path, DbProxy proxy) throws PssInternalException
	{
		QuickRegistry.createDir(path, proxy);
	}
	
	public static void delete(String path, SetupProcess process) throws PssInternalException
	{
		delete(path, process.getProxy());
	}

	public static void deleteFolderFiles(String path, SetupProcess process) throws PssInternalException
	{
		deleteFolderFiles(path, process.getProxy());
	}
	
	/**
	 * Deletes each direct child of the folder through delete, so each child's file is removed and
	 * synced while the folder itself stays; the children are read once before any deletion.
	 */
	public static void deleteFolderFiles(String path, DbProxy proxy) throws PssInternalException
	{
		Element folder = QuickRegistry.getTree(path, proxy);
		for( Element file : XmlUtility.getChildren(folder) )
			delete(path + "/" + file.getName(), proxy);
	}

	public static void delete(String path, DbProxy proxy) throws PssInternalException
	{
		// The registry file holding the path is resolved before the entry is deleted, then handed
		// to the sync call together with the path so the deletion reaches that proxy's file.
		String registryFilePath = QuickRegistryFileSync.getRegistryFileFromPath(path, proxy.getId());
		QuickRegistry.delete(path, proxy);
		QuickRegistryFileSync.syncDeleteFileByPathAndFilePath(path, registryFilePath, proxy.getId(), true);
	}
}
