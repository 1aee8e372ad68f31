/*
 * Renames the DDML files listed in each "ddmls.xml.uninstall" manifest by appending ".uninstall"
 * to them. It does this first in the base schema folder, then in a tables_definition folder whose
 * suffix comes from the local database server's registry. doWork calls checkDeletedDdmlFiles once
 * per folder; that method collects the manifests through getUninstalledDdmls and hands each one to
 * handleUninstalledDdml.
 */
package com.sydalia.infra.upgrade.v96xToV961;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.dbms.install.BaseSchemaInstaller;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class DdmlFixer
{
    /**
     * Set once in the constructor; doWork uses it for the registry read and checkDeletedDdmlFiles
     * uses it for the log line.
     */
    private DbProxy m_proxy;

    public DdmlFixer() throws PssInternalException
    {
        m_proxy = new SiteConfigParms().getLocalDbServer().getProxy();
    }

    public void doWork() throws PssInternalException
    {
        // The base folder is handled before the registry is read, so it is processed even when
        // both early returns below are taken.
        checkDeletedDdmlFiles(BaseSchemaInstaller.m_ddmlFolder);

        Element ddmls = QuickRegistry.getTree("/registry/products/infrastructure/update/ddmls", m_proxy, false);

        if (ddmls == null) {
            return;
        }

        String lastDDMLSUpgradeFolder = ddmls.getChildText("PW");

        // If the registry tree or its PW child is missing, the upgrade folder is skipped and only
        // the base folder has been handled.
        if (lastDDMLSUpgradeFolder == null) {
            return;
        }

        // For example, a PW value of "X" gives "products/dbms/files/tables_definition_X/", which
        // is used as the base for the included file names.
        String lastUpgradeDisrectoryFullPAth = "products/dbms/files/tables_definition_" + lastDDMLSUpgradeFolder + "/";

        checkDeletedDdmlFiles(lastUpgradeDisrectoryFullPAth);

    }

    private void checkDeletedDdmlFiles(String folderName) throws PssInternalException
    {
        UpgradeScriptV961.log("Checking uninstalled ddmls on proxy " + m_proxy.getAlias() + " folder " + folderName);
        List<File> uninstallDdmls = getUninstalledDdmls(folderName);
        for (File uninstallFile : uninstallDdmls)
        {
            handleUninstalledDdml(folderName, uninstallFile);
        }
    }

    private List<File> getUninstalledDdmls(String folder) throws PssInternalException
    {
        List<File> uninstallDdmls = new ArrayList<>();

        File[] files = new File(folder).listFiles();

        for (File file : files)
        {
            // The suffix match is case-sensitive and only looks at files directly in the folder;
            // "core.ddmls.xml.uninstall" matches, but a renamed "a.xml.uninstall" does not.
            if (file.getName().endsWith("ddmls.xml.uninstall"))
            {
                uninstallDdmls.add(file);
            }
        }
        return uninstallDdmls;
    }

    private void handleUninstalledDdml(String folderName, File file) throws PssInternalException
    {
        Element root = new XmlBuilder(file).getRoot();
        // A manifest with the wrong root throws, and the exception ends checkDeletedDdmlFiles for
        // any manifests still waiting in its list.
        if (!root.getName().equals("ddml-files"))
        {
            throw new InfraException(null, "The file " + file.getPath() + " XML is misformatted. Root element should be " + "ddml-files");
        }
        List<Element> includedFiles = new ArrayList<>();
        // Entries from pw-ddml-file are collected before those from ps-ddml-file, so they are
        // renamed first.
        includedFiles.addAll(XmlUtility.getChildren(root, "pw-ddml-file"));
        includedFiles.addAll(XmlUtility.getChildren(root, "ps-ddml-file"));
        for (Element includedFileElement : includedFiles)
        {
            String fileName = folderName + "/" + includedFileElement.getAttributeValue("name");
            File includedFile = new File(fileName);
            // Listed files that are absent are skipped, so a file already renamed on an earlier
            // run causes no error.
            if (!includedFile.exists())
            {
                continue;
            }
            // For example, "tables.xml" becomes "tables.xml.uninstall" in the same folder.
            new LocalFilesUtility().moveFile(includedFile.getPath(), includedFile.getPath() + ".uninstall");
        }
    }

}
