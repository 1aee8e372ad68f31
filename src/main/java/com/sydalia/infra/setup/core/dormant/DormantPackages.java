/*
 * Tracks, for each package file in a dormant template, the folder name it was taken from, and
 * converts that map to and from a "files" complex parameter. When a server is installed,
 * handlePackagesVersions compares each recorded folder with the folder where the distribution
 * source now holds the package and its partial staging files. A changed folder marks the file as
 * outdated. Outdated files are sent to the server with their ".rsa" companions and extracted, and
 * the basic agent is restarted. When any outdated file is an agent or JRE package, an error asking
 * for the template to be recreated is thrown instead.
 */
package com.sydalia.infra.setup.core.dormant;

import com.sydalia.infra.communication.ba.BasicAgent;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FileExtractEventType;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

public class DormantPackages
	{
	private static String PARAMETER_NAME = "files";
	private static String SUB_PARAMETER_NAME = "name";
	private static String SUB_PARAMETER_FOLDER = "folder";
	/**
	 * Keyed by file name with the folder name as value; adding the same file name twice keeps only
	 * the last folder.
	 */
	private HashMap<String, String> m_packagesFolders;
	
	public DormantPackages()
		{
		m_packagesFolders = new HashMap<String, String>();
		}
	
	public DormantPackages(Parameters parameters) throws PssInternalException
		{
		m_packagesFolders = new HashMap<String, String>();
		ComplexParameter complexParameter = (ComplexParameter)parameters.getParameter(PARAMETER_NAME, false);
		if (complexParameter == null)
			{
			// No "files" parameter leaves the map empty, so nothing will be found outdated.
			return;
			}
		for (ComplexSubParameter subParameter : complexParameter.getSubParameters())
			{
			String file = subParameter.getAttributeValue(SUB_PARAMETER_NAME, true);
			String folder = subParameter.getAttributeValue(SUB_PARAMETER_FOLDER, true);
			m_packagesFolders.put(file, folder);
			}
		}
	
	public ComplexParameter toParameter() throws PssInternalException
		{
		ComplexParameter complexParameter = new ComplexParameter(PARAMETER_NAME, "");
		for (String file : m_packagesFolders.keySet())
			{
			String folder = m_packagesFolders.get(file);
			ComplexSubParameter subParameter = new ComplexSubParameter();
			subParameter.setAttribute(SUB_PARAMETER_NAME, file);
			subParameter.setAttribute(SUB_PARAMETER_FOLDER, folder);
			complexParameter.addSubParameter(subParameter);
			}
		return complexParameter;
		}
	
	private String getFileFolder(File file) throws PssInternalException
		{
		EnhancedFile enhancedFile = new EnhancedFile(file);
		// Only the name returned by EnhancedFile.getLastDirectoryName is stored and compared,
		// never the full path.
		return enhancedFile.getLastDirectoryName();
		}

	public void addFile(File file) throws PssInternalException
		{
		m_packagesFolders.put(file.getName(), this.getFileFolder(file));
		}
	
	public void handlePackagesVersions(DbServer server) throws PssInternalException
		{
		LinkedList<String> filesToUpdate = this.getPackagesToUpdate(server.getProxy());
		this.updateFiles(server, filesToUpdate);
		}

	private void updateFiles(DbServer server, LinkedList<String> filesToUpdate) throws CommunicationException, PssInternalException
		{
		if (filesToUpdate.size() == 0)
			{
			return;
			}
		// When the registry setting "transfer-files" is off, outdated packages are left as they
		// are and no error is raised.
		if (this.isTransferFiles() == false)
			{
			return;
			}
		// Agent and JRE packages cannot be updated in place; the template has to be recreated
		if (this.containsFile(filesToUpdate, "psin_ba_") || this.containsFile(filesToUpdate, "jre_"))
			{
			// The prefix test above means a name such as "jre_x.zip" triggers error 17564, and it
			// happens before any file is transferred.
			InfraException e = new InfraException(null, "recreate template");
			e.setErrorNumber(17564);
			e.setParameter("name", server.getName());
			throw e;
			}
		FilesHandler filesHandler = new FilesHandler(server);
		DistributionSource source = DistributionSource.getInstance();
		for (String fileName : filesToUpdate)
			{
			File file = source.getFile(server.getProxy(), fileName, null, true);
			// The package and its ".rsa" file are both transferred before the package is
			// extracted.
			filesHandler.transferFile(file.getPath(), fileName);
			filesHandler.transferFile(file.getPath() + ".rsa", fileName + ".rsa");
			filesHandler.extractFile(fileName, true, null, FileExtractEventType.INSTALL);
			}
		// The agent is restarted once after all files, and only when at least one file was
		// updated.
		BasicAgent agent = new BasicAgent(server);
		agent.restart();
		}
	
	private boolean isTransferFiles() throws PssInternalException
		{
		SetupRegistrySettings registrySettings = SetupRegistrySettings.getInstance();
		return registrySettings.getSettingBoolean("transfer-files");
		}
	
	private boolean containsFile(LinkedList<String> filesToUpdate, String name)
		{
		for (String fileName : filesToUpdate)
			{
			if (fileName.startsWith(name))
				{
				return true;
				}
			}
		return false;
		}
	
	private LinkedList<String> getPackagesToUpdate(DbProxy proxy) throws PssInternalException
		{
		LinkedList<String> filesToUpdate = new LinkedList<String>();
		for (String fileName : m_packagesFolders.keySet())
			{
			String folder = m_packagesFolders.get(fileName);
			// Partial staging files are skipped here because checkPartialStaging reaches them
			// through their base package.
			if (DistributionSource.isPartialStaging(fileName))
				{
				continue;
				}

			this.addPackageToUpdate(proxy, filesToUpdate, fileName, folder);
			}
		return filesToUpdate;
		}
	
	private void addPackageToUpdate(DbProxy proxy, LinkedList<String> filesToUpdate, String fileName, String originalFolder) throws PssInternalException
		{
		File file = DistributionSource.getInstance().getFile(proxy, fileName, null, false);
		String currentFolder = this.getFileFolder(file);
		// A package whose current folder differs from the recorded one is queued; equal folders
		// mean the template copy is current.
		if (currentFolder.equals(originalFolder) == false)
			{
			filesToUpdate.add(fileName);
			}
		this.checkPartialStaging(proxy, filesToUpdate, fileName);
		}
	
	private void checkPartialStaging(DbProxy proxy, LinkedList<String> filesToUpdate, String basePackageName) throws PssInternalException
		{
		DistributionSource source = DistributionSource.getInstance();
		LinkedList<File> partialsList = source.getPartialStaging(proxy, basePackageName);
		for (File file : partialsList)
			{
			String currentFolder = this.getFileFolder(file);
			// The map lookup gives null when this partial staging file was not recorded in the
			// template.
			String originalFolder = m_packagesFolders.get(file.getName());
			if (new EnhancedString(currentFolder).equalsIgnoreNull(originalFolder) == false)
				{
				filesToUpdate.add(file.getName());
				}
			}
		}
	}
