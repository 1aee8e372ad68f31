package com.sydalia.infra.upgrade.v96xToV961;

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

/**
 * Switches the main-thread flag on for its whole run and restores the caller's flag in the finally
 * block, even if a step throws.
 */
public class I3RegistryUpgrade
{
    private String m_distributionFolder;

    public I3RegistryUpgrade(String distributionFolder)
    {
        m_distributionFolder = distributionFolder;
    }

    public void doWork() throws PssInternalException
    {
        // The current flag is saved so that the finally block can put it back.
        boolean isMain = MainThread.isMainThread();

        try
        {
            MainThread.setMainThread(true);
            // Order: registry edits and file extraction first, then removal of .status files under
            // the registry folders, then a refresh of the proxy-specific files.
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
        // Each tree is made writable before its .status files are deleted.
        new EnhancedFile("./products/i3fp/registry").makeWritableDefault();

        deleteSyncFiles("./products/i3fp/registry");
        new EnhancedFile("./products/i3fp/main/registry_proxies").makeWritableDefault();

        deleteSyncFiles("./products/i3fp/main/registry_proxies");
    }

    /**
     * Walks the tree recursively. Plain files are deleted only when their name ends in ".status",
     * and directories are descended into.
     */
    private void deleteSyncFiles(String path) throws PssInternalException
    {
        File file = new File(path);
        if (file.isFile())
        {
            if (file.getName().endsWith(".status"))
            {
                file.delete();
            }
            return;
        }
        for (File child : file.listFiles())
        {
            deleteSyncFiles(child.getPath());
        }
    }

    private void update() throws PssInternalException
    {
        // The registry folder is made writable before the QuickRegistry edits and file extractions
        // below write into it.
        new EnhancedFile("./products/i3fp/registry/").makeWritableDefault();

        // delete analyzer 3
        QuickRegistry.delete("/registry/products/infrastructure/agents/ivp/IS/FP/analyzers/analyzer3");

        QuickRegistry.delete("/registry/products/infrastructure/setup/settingsscripts-new-api-enabled");

        QuickRegistry.setValue("/registry/products/infrastructure/update/settings/included-updates", "||");

        QuickRegistry.setValue("/registry/products/infrastructure/sts/settings/collect-injector-statistics", "true");

        updateSapPerAgent();

        // SQL Server and Sybase use the same logic, each with its own collector type, technology
        // filter and hosts path.
        updateCollapse(RegisteredProductSqlServer.TYPE_COLLECTOR, RegisteredProductSqlServer.TECHNOLOGY_SQL, "/registry/products/indepth-sql-server/hosts/");
        updateCollapse(RegisteredProductSybase.TYPE_COLLECTOR, RegisteredProductSybase.TECHNOLOGY_SYBASE, "/registry/products/indepth-sybase/hosts/");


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

    private void updateCollapse(ComponentInstallationTypeCollector collector, TechnologyCode technology, String pathPrefix) throws PssInternalException
    {
        DbInstallations installations = DbInstallations.loadByComponentInstallationTypeGlobal(collector, true);

        for (DbInstallation installation : installations)
        {
            // Only the instances of the given technology within each installation of that
            // collector type are visited.
            for (DbInstance instance : installation.getInstallationInstances(true).getInstances().filterByTechnology(technology))
            {
                // The per-server node: for example, the SQL Server prefix plus a server named
                // "db01" gives "/registry/products/indepth-sql-server/hosts/db01". This whole node
                // is synced to the proxy after both values are changed.
                String file = pathPrefix + installation.getServer().getName();
                String container = file + "/" + instance.getName() + "/collector/";

                String pathMaxStatements = container + "/pss_max_statements_per_collapse";
                String pathFilter = container + "/pss_collapsed_filter_but_one";

                String value = QuickRegistry.getValue(pathMaxStatements, instance.getProxy());
                // Only instances whose max-statements value is exactly "21" are changed; any other
                // value, or a missing entry, is left as the user set it.
                if (!"21".equals(value))
                {
                    continue;
                }

                // Both values are written through the instance's own proxy before the server node
                // is synced to that proxy.
                QuickRegistry.setValue(pathFilter, "YES", instance.getProxy());
                QuickRegistry.setValue(pathMaxStatements, "1", instance.getProxy());

                QuickRegistryFileSync.syncFileToProxyByPath(file, instance.getProxy().getId(), false);
            }
        }
    }

    private void updateSapPerAgent() throws PssInternalException
    {
        QuickRegistry.setValue("/registry/products/infrastructure/agents/settings/sap-per-agent", true);
    }


    private void extractFullFile(String fileName) throws PssInternalException
    {
        // For example, "license/settings.xml" becomes
        // "./products/i3fp/registry/products/infrastructure/license/settings.xml".
        String filePath = "./products/i3fp/registry/products/infrastructure/" + fileName;
        extractFileFullPath(filePath);
    }

    private void extractFileFullPath(String filePath) throws PssInternalException
    {
        UpgradeScriptV961.log("updating " + filePath);

        // Strips a leading "./" or ".\", so "./products/x" becomes "products/x". The same relative
        // string is then used both for the local file and as the entry name given to extractFile.
        if (filePath.startsWith("./") || filePath.startsWith(".\\"))
        {
            filePath = filePath.substring(2);
        }

        // Parent folders are created first so that the extracted file has somewhere to go.
        new EnhancedFile(filePath).createFoldersForFile();
        // The archive is opened again on every call, once for each file in update.
        EnhancedZipFile zip = new EnhancedZipFile(m_distributionFolder + "/psin_i3fp_ALL.zip");
        zip.extractFile(filePath, null);
        // Any .status file for the replaced registry file is removed after extraction.
        new LocalFilesUtility().deleteFileRecursive(filePath + ".status");
    }
}
