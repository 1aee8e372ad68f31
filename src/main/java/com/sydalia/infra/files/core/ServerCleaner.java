/*
 * Removes stale package files from a server's "distribution" folder during setup. clean() runs
 * only when the "packages-clean" parameter allows it, the server listener runs and a server-up
 * check completes. It then lists the folder's plain files and builds the set of names still
 * needed, from the server's component installations plus its JRE package. Each listed file that is
 * neither needed nor a DDML archive for a product with a focal installation is deleted, and the
 * deleted names go into one trace message.
 */
package com.sydalia.infra.files.core;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.files.PackagesSpecifierBa;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.server.Server;
import com.sydalia.infra.setup.core.server.actions.CheckServerUp;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileInfo;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.HashSet;
import java.util.Map;

public class ServerCleaner
{
    private DbServer            m_server;
    private SetupProcess        m_process;
    /**
     * File names as listed on the server; they are not lowercased.
     */
    private HashSet<String>     m_existingFiles;
    /**
     * Lowercased names of files still needed, filled by getUsedFiles().
     */
    private HashSet<String>     m_usedFiles;
    /**
     * Newline-separated names picked for deletion, logged once at the end of clean().
     */
    private String              m_filesForLog;

    public ServerCleaner(SetupProcess process, DbServer server)  throws PssInternalException
    {
        m_filesForLog = "";
        m_process = process;
        m_server = server;

        // Construction writes the server's proxy id into the shared process parameters.
        process.getParameters().setParameter("detected-proxy-id", server.getProxy().getId());
    }

    public void clean() throws PssInternalException
    {
        // The flag defaults to true, so cleaning happens unless the parameter is set to false.
        if (!m_process.getParameters().getParameterValueAsBooleanWithDefault("packages-clean", true))
        {
            SetupLogger.trace("packages cleanup disabled");
            return;
        }

        Server defServer = m_process.getServers().getServerByName(m_server.getName(), true);

        // A stopped listener or an incomplete server check ends cleaning silently and leaves every
        // file in place.
        if (!defServer.isListenerRunning())
        {
            return;
        }

        CheckServerUp check = new CheckServerUp(m_process, m_server);
        check.invoke();
        if (!check.isCompleted())
        {
            return;
        }

        cleanWorker();

        if (m_filesForLog.length() > 0)
        {
            SetupLogger.trace(m_process.getNiceName() + " - files deleted on server " + m_server.getName() + ":\n" + m_filesForLog);
        }
    }

    private void cleanWorker() throws PssInternalException
    {
        // Both sets are rebuilt on each run, and both must be filled before handleExistingFile()
        // consults them.
        getExistingFiles();
        getUsedFiles();

        for (String name: m_existingFiles)
        {
            handleExistingFile(name);
        }
    }

    private void getUsedFiles() throws PssInternalException
    {
        m_usedFiles = new HashSet<String>();

        ComponentsInstallations cis = new ComponentsInstallations();
        cis.addServerComponents(m_server, false);

        // Get installation files
        for (TransferredFile tf : cis.getTransferFiles(m_process).getFilesForServer(m_server))
        {
            // Names are lowercased because isUsed() receives lowercased listing names.
            m_usedFiles.add(EnhancedString.lower(tf.getFileName()));
        }

        // Get jre package
        TransferredFile tf = new PackagesSpecifierBa().getJrePackage(m_server);

        m_usedFiles.add(EnhancedString.lower(tf.getFileName()));
    }

    private void getExistingFiles() throws PssInternalException
    {
        m_existingFiles = new HashSet<String>();
        FilesHandler    handler = new FilesHandler(m_server.getFullName(), m_server.getPort());

        Map<String, FileInfo>   mapFiles = handler.listFiles("distribution").getMapFiles();
        for (String name: mapFiles.keySet())
        {
            FileInfo info = mapFiles.get(name);
            if (!info.isDirectory())
            {
                m_existingFiles.add(name);
            }
        }
    }

    /**
     * Other entries count as used on an exact name match; "_extracted" entries match by package,
     * e.g. "pkg_12.zip_extracted" gives package
     * "pkg", matching a used "pkg_3.tar".
     */
    private boolean isUsed(String fileName) throws PssInternalException
    {
        if (!fileName.endsWith("_extracted"))
        {
            return m_usedFiles.contains(fileName);
        }

        fileName = fileName.substring(0, fileName.length() - "_extracted".length());

        fileName = getPackageName(fileName);

        for (String name: m_usedFiles)
        {
            String usedPackageName = getPackageName(name);

            if (usedPackageName.equalsIgnoreCase(fileName))
            {
                return true;
            }
        }

        return false;
    }

    private String getPackageName(String packageName) throws PssInternalException
    {
        // Cuts at the first dot, then drops a trailing _<digits> suffix. For example,
        // "app_7.tar.gz" gives "app_7" and then "app", and "app.zip" gives "app". A bare "_5"
        // stays as it is, because .+ needs at least one character before the underscore.
        int offset = packageName.indexOf(".");

        if (offset != -1)
        {
            packageName = packageName.substring(0, offset);
        }

        if (packageName.matches(".+_\\d+"))
        {
            offset = packageName.lastIndexOf("_");

            packageName = packageName.substring(0, offset);
        }

        return packageName;
    }

    /**
     * Files not matching the checks below are deleted; entries without "_extracted" are seen as
     * used by isUsed() only on an exact name match.
     */
    private void handleExistingFile(String packageName) throws PssInternalException
    {
        if (isUsed(EnhancedString.lower(packageName)))
        {
            return;
        }

        // isUsed() gets the lowercased name while isDdmlUsed() gets it as listed, because the
        // "ddmls_ALL.zip" test is case-sensitive.
        if (isDdmlUsed(packageName))
        {
            return;
        }

        if (m_filesForLog.length() > 0)
        {
            m_filesForLog += "\n";
        }

        // The name is recorded before the delete is tried, so the trace also lists deletions that
        // failed.
        m_filesForLog += packageName;

        String  fileName  = "distribution/" + packageName;

        // failure in delete is not so interesting...
        try
        {
            FilesHandler handler = new FilesHandler(m_server.getFullName(), m_server.getPort());
            handler.deleteFile(fileName);
        }
        catch (PssInternalException e)
        {
            SetupLogger.getLogger().warning("1002203", "failed deleting file", new Object[]{fileName, m_server.getName()});
        }
    }

    private boolean isDdmlUsed(String packageName) throws PssInternalException
    {
        if (!packageName.contains("ddmls_ALL.zip"))
        {
            return false;
        }

        // The third and fourth characters of the name, uppercased, are taken as the product code;
        // for example, "xxab...ddmls_ALL.zip" gives "AB".
        String productName = packageName.substring(2,4);
        productName = EnhancedString.upper(productName);

        RegisteredProducts rProducts = RegisteredProducts.getInstance();
        ProductCode pc = rProducts.produceProduct(productName);

        // The archive counts as used only when the server's proxy has a focal installation of that
        // product.
        DbInstallation installation = DbInstallation.loadByProductAndType(m_server.getProxy(), pc, InstallationCode.FOCAL, false, false);

        if (installation == null)
        {
            return false;
        }

        return true;
    }
}
