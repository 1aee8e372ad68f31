/*
 * Removes old web data directories through the update utilities. `deleteOldDataDirectories`
 * deletes three fixed directories under products/www/data without recreating them. Any exception
 * it hits is logged and not rethrown.
 */
package com.sydalia.ifweb.upgrade;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import java.io.File;

public class UpgradeUtils
{
	// ---------------------------------------------------------------
	static public void deleteOldDataDirectories(InterfaceUpdateClassUtilities utilities) throws PssInternalException
	//---------------------------------------------------------------
	{
		// Catching here means a failure on one directory skips the ones after it, and the caller
		// never sees the error.
		try
		{
			String sep = File.separator;
			deleteDirectory(utilities,"products" + sep + "www" + sep + "data" + sep + "url",false);
			deleteDirectory(utilities,"products" + sep + "www" + sep + "data" + sep + "page",false);
			deleteDirectory(utilities,"products" + sep + "www" + sep + "data" + sep + "network",false);
		}
		catch (Exception ex)
		{
			utilities.logMessage(ex.toString());
		}
	}
	
	// ---------------------------------------------------------------
	public static void deleteDirectory(InterfaceUpdateClassUtilities utilities, String dir, boolean shouldRecreate) throws PssInternalException
	//---------------------------------------------------------------
	{
		utilities.logMessage("Deleting directory '" + dir + "'");
		// The "IfExists" call means a directory that is already missing does not stop a later
		// recreate.
		utilities.folderDeleteOnCurrentServerIfExists(dir);
	
		if (shouldRecreate)
		{
			utilities.logMessage("Creating empty directory '" + dir + "'");
			utilities.folderCreateOnCurrentServer(dir);
		}
	}
}
