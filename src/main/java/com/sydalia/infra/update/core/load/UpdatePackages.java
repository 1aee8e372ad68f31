package com.sydalia.infra.update.core.load;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.actions.MoveToDistributionSource;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.files.core.transferred.TransferredFile;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.update.UpdateLogger;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FileExtractEventType;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.util.HashSet;

import org.jdom.Element;

/**
 * Contains a list of all packages part of this update. Those packages are assumed to be located in the installed updates packages folder, forming this way the update distribution.
 */
public class UpdatePackages
{
	private static final String ELEMENT_PACKAGES = "packages";
	public static final String ELEMENT_PACKAGE = "package";

	private UpdateId m_updateId;

	/**
	 * Being a set, duplicate package names from the manifest or addPackage collapse into one
	 * entry, and iteration order is unspecified, so every loop over packages may visit them in any
	 * order.
	 */
	private HashSet<String> m_packages = new HashSet<String>(); // files names in update folder

	/**
	 * Allocate an empty update packages.
	 */
	public UpdatePackages(UpdateId updateId)
	{
		m_updateId = updateId;
	}

	/**
	 * Allocates an update packages and loads it.
	 */
	public UpdatePackages(Element manifest, UpdateId updateId)
	{
		m_updateId = updateId;
		// A manifest with no packages element yields an empty set rather than an error; every loop
		// below then does nothing.
		Element packages = manifest.getChild(ELEMENT_PACKAGES);

		if (packages == null)
			return;

		for (Object child : packages.getChildren(ELEMENT_PACKAGE))
		{
			Element childXml = (Element)child;
			// The element text is kept verbatim as the file name, with no trimming or path
			// stripping.
			m_packages.add(childXml.getText());
		}
	}

	/**
	 * Adds package to list of packages. Doesn't extract package directories from path, just adds.
	 */
	public void addPackage(String name) throws PssInternalException
	{
		m_packages.add(name);
	}

	/**
	 * Return a list of packages in xml format.
	 */
	public Element toXml() throws PssInternalException
	{
		return toXml(false, null, false, false);
	}

	/**
	 * Return a list of packages in xml format.
	 */
	public Element toXml(boolean fullPath, DbProxy dbProxy, boolean getFromCd, boolean localDistribution) throws PssInternalException
	{
		Element packages = new Element(ELEMENT_PACKAGES);

		for (String packageName : m_packages)
		{
			String path = packageName;

			// localDistribution wins over fullPath when both are set; the path is then relative to
			// the working folder and no distribution source lookup is made.
			if (localDistribution)
			{
				path = "distribution/" + packageName;
			}
			else if (fullPath)
			{
				path = getFilePath(m_updateId, getFromCd, packageName, dbProxy);
			}

			packages.addContent(new Element(ELEMENT_PACKAGE).setText(path));
		}

		return packages;
	}

	/**
	 * Gets the actual file path, from which the file will be taken when updating.
	 */
	public static String getFilePath(UpdateId updateId, boolean getFromCd, String packageName, DbProxy dbProxy) throws PssInternalException
	{
		// With getFromCd the update id is cleared, so the distribution source is asked for the
		// package without tying it to this update.
		if (getFromCd)
			updateId = null; // look the file up without an update id

		File file = DistributionSource.getInstance().getFile(dbProxy, packageName, updateId, true);
		String path = file.getPath();
		// The path is normalized through EnhancedFile so callers get one standard form regardless
		// of how the distribution source built it.
		path = new EnhancedFile(path).getStandardName(false, false);

		return path;
	}

	/**
	 * @return all packages of the update.
	 */
	public HashSet<String> getPackages()
	{
		// Returns the live set, not a copy; changes by the caller alter this update's package
		// list.
		return m_packages;
	}

	/**
	 * Downloads all packages.
	 */
	public void downloadAll(GuiApi guiApi, boolean overrideFiles) throws PssInternalException
	{
		UpdateLogger.finer("loading packages for " + m_updateId);

		try
		{
			downloadAllWorker(guiApi, overrideFiles);
		}
		catch (Throwable e)
		{
			throw new InfraException(e, "error loading packages for " + m_updateId);
		}
	}

	private void downloadAllWorker(GuiApi guiApi, boolean overrideFiles) throws PssInternalException
	{
		// if the update was completely loaded before, don't bother to do it again.
		if (overrideFiles == false && Download.isUpdateAllReady(m_updateId))
			return;

		DbServer main = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
		TransferredFiles files = new TransferredFiles();

		for (String packageName : m_packages)
		{
			if (overrideFiles)
			{
				// Both the package and its .rsa companion are removed so a stale signature never
				// sits next to a freshly downloaded package.
				deleteFile(packageName);
				deleteFile(packageName + ".rsa");
			}

			TransferredFile file = new TransferredFile(main, null, packageName);
			// Packages are transferred as archives only; extraction is left for later.
			file.setExtract(false);
			file.setUpdateId(m_updateId);
			files.addFile(file);
		}

		files.prepareAndTransfer(guiApi, 0, FileExtractEventType.UPDATE, main.getProxy());
		// Marked ready only after the whole transfer returns; any exception leaves the mark unset
		// so the next call retries.
		Download.markUpdateAllReady(m_updateId);
	}

	/**
	 * Deletes a file from the update packages folder.
	 */
	private void deleteFile(String fileName) throws PssInternalException
	{
		String folder = DistributionSource.getInstance().getFolderUpdate(m_updateId);
		String path = folder + fileName;

		File file = new File(path);

		// One retry is made before giving up; a file that is already absent counts as success.
		file.delete();

		if (!file.exists())
			return;

		file.delete();

		if (!file.exists())
			return;

		// Reached only when the file still exists after two delete attempts.
		throw new InfraException(null, "unable to remove file " + path);
	}

	/**
	 * Mark all the update packages as deleted.
	 */
	public void markDeleted(DbProxy dbProxy, UpdateId removingUpdateId) throws PssInternalException
	{
		for (String packageName : m_packages)
		{
			DistributionSource.getInstance().markPackageDeleted(dbProxy.getId(), removingUpdateId, packageName, true);
		}
	}

	/**
	 * Remove the deleted mark from all the update packages.
	 */
	public void removeMarkDeleted(DbProxy dbProxy) throws PssInternalException
	{
		for (String packageName : m_packages)
		{
			DistributionSource.getInstance().removePackageDeletedMark(dbProxy.getId(), m_updateId, packageName);
		}
	}

	/**
	 * Get the required disk space for extraction in Bytes.
	 */
	public long getDiskSpaceStandard(DbServer server) throws PssInternalException
	{
		long required = 0;

		for (String packageName : m_packages)
		{
			if (!isRelevant(server, packageName))
				continue;

			File file = new File(DistributionSource.getInstance().getFolderUpdate(m_updateId) + "/" + packageName);
			// Only packages relevant to this server count. Each size is multiplied by the
			// configured factor; for example a 100 MB package with factor 3 requires 300 MB.
			required += file.length() * SetupRegistrySettings.getInstance().getSettingInt("extract-disk-space-factor");
		}

		return required;
	}

	/**
	 * Checks if a package is relevant to current installed server.
	 */
	public static boolean isRelevant(DbServer server, String packageName) throws PssInternalException
	{
		// Matching is case-insensitive. For example "Agent_Linux_2.zip" becomes "agent_linux"
		// before the suffix checks.
		packageName = EnhancedString.lower(packageName);

		// remove the .zip extension
		if (packageName.endsWith(".zip"))
			packageName = packageName.substring(0, packageName.length() - 4);

		// support _n pattern at the end of zip file
		int lastUnderscore = packageName.lastIndexOf("_");
		if (lastUnderscore != -1)
		{
			String suffix = packageName.substring(lastUnderscore + 1);
			// Only an all-digit suffix is dropped, so "x_all" keeps "all" and "x_12" becomes "x".
			if (suffix.matches("\\d+"))
				packageName = packageName.substring(0, lastUnderscore);
		}

		// all packages are relevant
		if (packageName.endsWith("all"))
			return true;

		// the package ends with the OS flavor. this is relevant.
		if (packageName.endsWith(EnhancedString.lower(server.getOsFlavor().getPackageName())))
			return true;

		// the package ends with the OS type. this is relevant.
		if (packageName.endsWith(EnhancedString.lower(server.getOsType().getPackageName())))
			return true;

		return false;
	}

	/**
	 * Move a list of packages from the temp folder to the distribution folder.
	 */
	public void loadFromTempFolder(String tempFolder) throws PssInternalException
	{
		String updateFolder = DistributionSource.getInstance().getFolderUpdate(m_updateId);
		new File(updateFolder).mkdirs();
		boolean allFound = true;

		for (String packageName : m_packages)
		{
			String source = tempFolder + "/" + packageName;
			String target = "distribution/" + packageName;

			String sourceRsa = source + ".rsa";
			String targetRsa = target + ".rsa";

			File sourceFile = new File(source);
			File sourceRsaFile = new File(sourceRsa);

			// A package and its .rsa must both be present or both be absent; exactly one of the
			// pair is an error.
			if (sourceFile.exists() && !sourceRsaFile.exists() || (!sourceFile.exists() && sourceRsaFile.exists()))
				throw new InfraException(null, "update " + m_updateId + " packages are missing RSA for package " + packageName);

			if (sourceFile.exists() && sourceRsaFile.exists())
			{
				// The pair is moved into the relative "distribution" folder first, then handed to
				// the distribution source, which places it under the update folder.
				new LocalFilesUtility().moveFile(source, target);
				new LocalFilesUtility().moveFile(sourceRsa, targetRsa);

				try
				{
					new MoveToDistributionSource(null, packageName, updateFolder).invoke();
				}
				catch (Throwable e)
				{
					throw new InfraException(e, "error handling package " + packageName + " which is part of update " + m_updateId);
				}
			}
			else
			{
				// Packages missing from the temp folder are not an error; they only keep the
				// update from being marked ready.
				allFound = false;
			}
		}

		// Only when every package was found is the update marked ready, so a later download will
		// not be skipped for a partial set.
		if (allFound)
			Download.markUpdateAllReady(m_updateId);
	}
}
