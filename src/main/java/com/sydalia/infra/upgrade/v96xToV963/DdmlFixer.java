/*
 * Renames DDML files that an uninstall list marks as removed, so that they carry a ".uninstall"
 * suffix. Two folders are scanned: the installer's DDML folder, and then the table-definition
 * folder of the last upgrade if the registry names one. In each folder, every file ending in
 * "ddmls.xml.uninstall" is read as XML. Each file it lists that still exists in that folder gets
 * the suffix. The constructor resolves one proxy, which is then used for both the registry read
 * and the log lines.
 */
package com.sydalia.infra.upgrade.v96xToV963;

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
	private DbProxy m_proxy;
	
	public DdmlFixer() throws PssInternalException
	{
		// The proxy is resolved once here and reused by doWork and checkDeletedDdmlFiles.
		m_proxy = new SiteConfigParms().getLocalDbServer().getProxy();
	}
	
	public void doWork() throws PssInternalException
	{
		// The base folder is checked before the registry is read, so it is processed even when no
		// upgrade entry exists.
		checkDeletedDdmlFiles(BaseSchemaInstaller.m_ddmlFolder);

		Element ddmls = QuickRegistry.getTree("/registry/products/infrastructure/update/ddmls", m_proxy, false);
		if (ddmls == null)
			return;
		
		// The child "PW" text becomes the folder suffix; for example, "X" gives
		// "products/dbms/files/tables_definition_X/".
		String lastDDMLSUpgradeFolder = ddmls.getChildText("PW");
		if (lastDDMLSUpgradeFolder == null)
			return;
		
		String lastUpgradeDisrectoryFullPAth = "products/dbms/files/tables_definition_" + lastDDMLSUpgradeFolder + "/";
		checkDeletedDdmlFiles(lastUpgradeDisrectoryFullPAth);
	}
	
	private void checkDeletedDdmlFiles(String folderName) throws PssInternalException
	{
		UpgradeScriptV963.log("Checking uninstalled ddmls on proxy " + m_proxy.getAlias() + " folder " + folderName);
		
		List<File> uninstallDdmls = getUninstalledDdmls(folderName);
		for (File uninstallFile : uninstallDdmls)
		{
			handleUninstalledDdml(folderName, uninstallFile);
		}
	}

	private List<File> getUninstalledDdmls(String folder) throws PssInternalException
	{
		ArrayList<File> uninstallDdmls = new ArrayList<File>();
		
		File[] files = new File(folder).listFiles();
		for (File file : files)
		{
			// The match is a case-sensitive suffix test: "pw_ddmls.xml.uninstall" matches, but
			// "ddmls.xml" does not.
			if (file.getName().endsWith("ddmls.xml.uninstall"))
				uninstallDdmls.add(file);
		}
		
		return uninstallDdmls;
	}

	private void handleUninstalledDdml(String folderName, File file) throws PssInternalException
	{
		Element root = new XmlBuilder(file).getRoot();
		
		// This exception propagates out of checkDeletedDdmlFiles, so the remaining uninstall lists
		// and the second folder are not processed.
		if (!root.getName().equals("ddml-files"))
			throw new InfraException(null, "The file " + file.getPath() + " XML is misformatted." +
					" Root element should be " + "ddml-files");
		
		ArrayList<Element> includedFiles = new ArrayList<Element>();
		// All pw-ddml-file entries are handled before the ps-ddml-file entries.
		includedFiles.addAll(XmlUtility.getChildren(root, "pw-ddml-file"));
		includedFiles.addAll(XmlUtility.getChildren(root, "ps-ddml-file"));
		
		for (Element includedFileElement : includedFiles)
		{
			String fileName = folderName + "/" + includedFileElement.getAttributeValue("name");
			File includedFile = new File(fileName);
			// Files that are missing, including ones already renamed on an earlier run, are
			// skipped, so a repeated run does not fail on them.
			if (!includedFile.exists())
				continue;
			
			// The file is renamed within the same folder; for example, "a.xml" becomes
			// "a.xml.uninstall".
			new LocalFilesUtility().moveFile(includedFile.getPath(), includedFile.getPath() + ".uninstall");
		}
	}
}
