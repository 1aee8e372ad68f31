package com.sydalia.infra.update.core.load;

import com.sydalia.infra.files.core.actions.CheckFreeSpace;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.UpdateManifest;
import com.sydalia.infra.update.core.UpdateResources;
import com.sydalia.infra.update.core.UpdatesIds;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.zip.EnhancedZipFile;

import java.io.File;
import java.util.Random;

import org.jdom.Element;

/**
 * Handle loading update from local resources.
 */
public class UpdateLocalLoader
{
	private GuiApi m_guiApi;
	
	public UpdateLocalLoader(GuiApi guiApi)
	{
		m_guiApi = guiApi;
	}
	
    public void loadUpdateFolder(UpdateId updateId, String tempFolder, boolean loadPackagesFromTempFolder) throws PssInternalException
	{
    	// create update folders
    	String targetFolder = DistributionSource.getInstance().getFolderUpdate(updateId);
		new File(targetFolder).mkdirs();
		
		// load manifest, first in temp folder, then in the update folder
		String manifestPath = tempFolder + "/" + "manifest.xml";
		if (!new File(manifestPath).exists())
			throw new InfraException(null, "manifest.xml file is missing in folder " + tempFolder);
        Element manifestXml = new XmlBuilder(manifestPath).getRoot();
        UpdateManifest manifest = new UpdateManifest(tempFolder);        
        new XmlPrinter(manifestXml).print(targetFolder + "/" + "manifest.xml");
		// The cache is cleared before the marker exists, so a rebuild in between skips this
		// update; it is cleared again by the load that follows.
		KnownUpdates.clearCache();
		
        // load update resources
        UpdateResources resources = new UpdateResources(tempFolder);
        resources.save(targetFolder, updateId);
        
        // mark update as ready
		Download.markUpdateManifestReady(updateId);
        	        
		// Load packages from the temp folder, else download
	    if (loadPackagesFromTempFolder)
    	{
    		manifest.getPackages().loadFromTempFolder(tempFolder);
    	}
    	else
    	{
    		manifest.getPackages().downloadAll(m_guiApi, true);
    	}
	    
		// Package loading may change the distribution state, so its cache is dropped at the end.
		DistributionSource.clearCache();
	}	
	
	/**
	 * Load all updates from zip files.
	 *    zip file contains folder per update. 
	 *    each folder is loaded into its update folder
	 *    ready file is created automatically for each folder that was loaded successfully
	 * @return list of the updates ids that were created
	 * @throws PssInternalException 
	 */
	public UpdatesIds loadUpdatesZip(String zipPath) throws PssInternalException
	{
		// Free space is checked before extraction so a large zip fails early instead of filling
		// the disk.
		checkFreeSpace(zipPath);
		
		String tempFolder = extractToTempFolder(zipPath);
		
		// The temp folder is always removed, on success, on error and when no update folder was
		// found.
		try {
			
			UpdatesIds ids = loadUpdatesZipExtracted(tempFolder);
			
			if (ids.size() == 0)
				throw new InfraException(null, "no updates were loaded, check the zip files has sub folder for each update");
			
			return ids;
		}	
		finally
		{
			new LocalFilesUtility().deleteFileRecursive(tempFolder); // clear temp content
		}
	}

	private void checkFreeSpace(String zipPath) throws PssInternalException
	{
		// Required space is the zip size times the configured factor; a 100 MB zip with factor 3
		// needs 300 MB.
		long total = new File(zipPath).length() * SetupRegistrySettings.getInstance().getSettingInt("extract-disk-space-factor");
		new CheckFreeSpace(null, total).invoke();
	}

	private UpdatesIds loadUpdatesZipExtracted(String tempFolder) throws PssInternalException
	{
		UpdatesIds ids = new UpdatesIds();

		// Every top-level directory in the zip is treated as one update named after the folder;
		// plain files are ignored.
		for (File file: new File(tempFolder).listFiles()) // load all update folders
		{
			if (file.isDirectory())
			{
				UpdateId id = new UpdateId(file.getName());
				try {
					loadUpdateFolder(id, file.getPath(), true);			
				} catch (Exception e)
				{
					// The first failure stops the loop, so updates loaded before it stay in place
					// while later ones are not loaded.
					throw new InfraException(e, "failed loading update " + id);	
				}
				ids.add(id);			
			}
		}
		return ids;
	}

	private String extractToTempFolder(String zipPath) throws PssInternalException
	{
		// Time plus a random long keeps concurrent extractions from sharing a folder.
		String tempFolder = "./products/i3fp/update/temp/" + new EnhancedTime().getTimeForFileName() + "_" + new Random().nextLong();
		new EnhancedZipFile(zipPath).extractAll(tempFolder);
		// Ensures the folder exists even if the zip had no entries, so listing it does not return
		// null.
		new File(tempFolder).mkdirs();
		return tempFolder;
	}
}
