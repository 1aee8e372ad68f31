package com.sydalia.infra.sdk.core;

import com.sydalia.infra.sdk.SdkLogger;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.File;

import org.jdom.Element;

/**
 * Utilities which are SDK related but shall be usable by infra as well
 *
 */
public class SdkUtilities {
	
	/**
	 * Creates the harvester directory of the technology on the given server, unless it already exists.
	 * @param serverName the name of the server
	 * @param technologyCode the SDK technology
	 * @throws PssInternalException 
	 */
	public static void createHarvesterLibrary(String serverName, TechnologyCode technologyCode) throws PssInternalException {
		// Kept outside the try so the wrapping message can name the directory; it stays null when
		// the registry lookup itself fails.
		String harvesterDirectoryName = null;
		try {		
			FilesHandler filesHandler = new FilesHandler(serverName);
			harvesterDirectoryName = harvesterDirectoryName(technologyCode);
			// Creating is idempotent: an existing directory, or file of that name, is left as is
			// and nothing is logged.
			if (filesHandler.fileExists(harvesterDirectoryName)) {
				return;
			}
		
			SdkLogger.fine("Creating harvester directory ( " + harvesterDirectoryName + " )" + 
					" on server " + serverName);
			filesHandler.createDirectory(harvesterDirectoryName);
		} catch (InfraException e) {
			// Only InfraException is wrapped here; other PssInternalException types reach the
			// caller unchanged.
			throw new InfraException(e, "Cannot create harvester directory ( " +
					harvesterDirectoryName + " )" + " on server " + serverName);
		}
	}

	/**
	 * Reads the "dir" attribute of registry/external/<code>/etd/application/collection; returns
	 * null when the attribute is absent.
	 */
	private static String harvesterDirectoryName(TechnologyCode technologyCode) throws PssInternalException {
		// Built with File.separatorChar, so on Windows the key mixes '/' and '\\', e.g.
		// "registry/external/X\\etd\\application\\collection".
		String ETD_COLLECTION_PATH = File.separatorChar + "etd" + File.separatorChar + "application" +
			File.separatorChar + "collection";
		String techConfigPath = "registry/external/" + technologyCode + ETD_COLLECTION_PATH;
        try {
            Element collection = QuickRegistry.getTree(techConfigPath);
			return collection.getAttributeValue("dir");
		} catch(Exception e) {
			throw new InfraException(e, "cannot get configuration for (" + 
					techConfigPath + ")");
		}
	}

	/**
	 * Removes the harvester directory of the technology from the given server, if it exists.
	 * @param serverName the name of the server
	 * @param technologyCode the SDK technology
	 * @throws PssInternalException
	 */
	public static void removeHarvesterLibrary(String serverName, TechnologyCode technologyCode) throws PssInternalException {
		String harvesterDirectoryName = null;
		try {
			FilesHandler filesHandler = new FilesHandler(serverName);
			harvesterDirectoryName = harvesterDirectoryName(technologyCode);
			// Removal is a no-op when the directory is already gone, so repeated uninstalls do not
			// fail.
			if (!filesHandler.fileExists(harvesterDirectoryName)) {
				return;
			}

			SdkLogger.fine("Removing harvester directory ( " + harvesterDirectoryName + " )" + 
					" on server " + serverName);
			filesHandler.deleteFile(harvesterDirectoryName);
		} catch (InfraException e) {
			throw new InfraException(e, "Cannot remove harvester directory ( " +
					harvesterDirectoryName + " )" + " on server " + serverName);
		}
	}
	
	/**
	 * Joins the Insight product code and the technology code with "_", e.g. "<insight>_X" for code
	 * "X".
	 */
	public static String getSdkInstallationCode(String gsdkTechnoloyCode) throws PssInternalException {
		return RegisteredProductInsight.PRODUCT_CODE.getCode() + "_" + gsdkTechnoloyCode;
	}
	
	public static String getSdkInstallationCode(TechnologyCode gsdkTechnoloyCode) throws PssInternalException {
		return getSdkInstallationCode(gsdkTechnoloyCode.getCode());
	}
}
