/*
 * Upgrades the local i3fp registry tree. Within the tree, update deletes two entries, sets fixed
 * values, and rewrites collector collapse settings for SQL Server and Sybase instances. It then
 * extracts a fixed list of registry files from the distribution zip. doWork forces the main-thread
 * flag to true for the whole sequence. The order is update, then removal of ".status" files under
 * the registry and registry_proxies trees, then a refresh of the proxy-specific files. The
 * previous flag value is restored in finally, even if a step throws.
 */
package com.sydalia.infra.upgrade.v96xToV963;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.registry.sync.RegistryProxySpecificFiles;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.zip.EnhancedZipFile;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;

import java.io.File;

public class I3RegistryUpgrade
{
	private String m_distributionFolder;
	
	public I3RegistryUpgrade(String distributionFolder)
	{
		m_distributionFolder = distributionFolder;
	}
	
	public void doWork() throws PssInternalException
	{
		boolean isMain = MainThread.isMainThread();
		
		try
		{
			MainThread.setMainThread(true);
			update();
			deleteSyncFiles();
			RegistryProxySpecificFiles.refresh();
		}
		finally
		{
			MainThread.setMainThread(isMain);
		}
	}
	
	private void deleteSyncFiles() throws PssInternalException
	{
		// Each tree is made writable before its ".status" files are deleted.
		new EnhancedFile("./products/i3fp/registry").makeWritableDefault();
		deleteSyncFiles("./products/i3fp/registry");
		
		new EnhancedFile("./products/i3fp/main/registry_proxies").makeWritableDefault();
		deleteSyncFiles("./products/i3fp/main/registry_proxies");
	}

	/**
	 * This walks the tree recursively: files ending in ".status" are deleted, other files are left
	 * alone, and directories are descended into.
	 */
	private void deleteSyncFiles(String path) throws PssInternalException
	{
		File file = new File(path);
		if (file.isFile())
		{
			if (file.getName().endsWith(".status"))
				file.delete();
			
			return;
		}
		
		for (File child : file.listFiles())
			deleteSyncFiles(child.getPath());
	}

	private void update() throws PssInternalException
	{
		// The registry folder is made writable before any value is set or any file is extracted
		// into it.
		new EnhancedFile("./products/i3fp/registry/").makeWritableDefault();
		
		QuickRegistry.delete("/registry/products/infrastructure/agents/ivp/IS/FP/analyzers/analyzer3");
		QuickRegistry.delete("/registry/products/infrastructure/setup/settingsscripts-new-api-enabled");

		QuickRegistry.setValue("/registry/products/infrastructure/update/settings/included-updates", "||");	
		
		QuickRegistry.setValue("/registry/products/infrastructure/sts/settings/collect-injector-statistics", "true");	

		updateSapPerAgent();

		// The same conversion runs for each product, each with its own collector type, technology
		// and registry host prefix.
		updateCollapse(
				RegisteredProductSqlServer.TYPE_COLLECTOR, 
				RegisteredProductSqlServer.TECHNOLOGY_SQL, 
				"/registry/products/indepth-sql-server/hosts/");
		
		updateCollapse(
				RegisteredProductSybase.TYPE_COLLECTOR, 
				RegisteredProductSybase.TECHNOLOGY_SYBASE, 
				"/registry/products/indepth-sybase/hosts/");
	
		// Each name is relative to "products/i3fp/registry/products/infrastructure/" and is
		// overwritten with the copy from the zip.
		extractFullFile("settings.xml");
		extractFullFile("action-item/products/IN.xml");
		extractFullFile("agents/ivp/IN.xml");
		extractFullFile("agents/ivp/IS.xml");
		extractFullFile("informer/products/IN.xml");
		extractFullFile("license/settings.xml");
		extractFullFile("logger/settings/consts.xml");
		extractFullFile("scheduler/products/INBA.xml");
		extractFullFile("setup/products/IS.xml");
		extractFullFile("support/products/IN.xml");
		extractFullFile("support/products/PW.xml");
		extractFullFile("roles/configuration/ui/IN.xml");
	}

	private void updateCollapse(ComponentInstallationTypeCollector collector,
			TechnologyCode technology, String pathPrefix) throws PssInternalException
	{
		// Installations of the collector type are loaded globally, and then only the instances of
		// the given technology are visited.
		for (DbInstallation installation : DbInstallations.loadByComponentInstallationTypeGlobal(collector, true))
			for (DbInstance instance : installation.getInstallationInstances(true).getInstances().filterByTechnology(technology))
			{
				// For example, with prefix ".../hosts/", server "db1" and instance "i1", the file
				// is ".../hosts/db1", and the max-statements path ends in
				// "db1/i1/collector//pss_max_statements_per_collapse".
				String file = pathPrefix + installation.getServer().getName();
				String container = file + "/" + instance.getName() + "/collector/";
				String pathMaxStatements = container + "/pss_max_statements_per_collapse";
				String pathFilter = container + "/pss_collapsed_filter_but_one";
				
				// An instance lacking this entry is skipped like any other value.
				String value = QuickRegistry.getValue(pathMaxStatements, instance.getProxy());
				// Only an exact "21" is converted; every other value is left unchanged.
				if (!"21".equals(value))
					continue;
				
				// Both values are written through the instance's proxy before the host file is
				// synced to that proxy, so the sync carries both changes. A host with two matching
				// instances is synced twice.
				QuickRegistry.setValue(pathFilter, "YES", instance.getProxy());
				QuickRegistry.setValue(pathMaxStatements, "1", instance.getProxy());
				
				QuickRegistryFileSync.syncFileToProxyByPath(file, instance.getProxy().getId(), false);
			}
	}

	private void updateSapPerAgent() throws PssInternalException
	{
		QuickRegistry.setValue("/registry/products/infrastructure/agents/settings/sap-per-agent", true);
	}

	private void extractFullFile(String fileName) throws PssInternalException
	{
		String filePath = "./products/i3fp/registry/products/infrastructure/" + fileName;
		
		extractFileFullPath(filePath);
	}

	private void extractFileFullPath(String filePath) throws PssInternalException
	{
		UpgradeScriptV963.log("updating " + filePath);
		
		// The same string serves as both the local path and the zip entry name, so a leading "./"
		// or ".\" is removed; for example, "./products/i3fp/x.xml" becomes "products/i3fp/x.xml".
		if (filePath.startsWith("./") || filePath.startsWith(".\\"))
			filePath = filePath.substring(2);
		
		// Parent folders are created first so that the extraction has a destination.
		new EnhancedFile(filePath).createFoldersForFile();
		EnhancedZipFile zip = new EnhancedZipFile(m_distributionFolder + "/psin_i3fp_ALL.zip");
		zip.extractFile(filePath, null);
		
		// Removes the ".status" file that sits beside the freshly extracted file.
		new LocalFilesUtility().deleteFileRecursive(filePath + ".status");
	}
}
