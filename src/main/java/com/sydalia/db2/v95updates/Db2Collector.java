/*
 * Runs the collector step of an update on the current server through the update framework's
 * utility object. install first extracts a common package and the packages for the server's OS,
 * then clears the working files of each collector instance and of the shared symmetrx folders.
 * Last, on UNIX servers only, it runs update script "02" and raises an action item when the script
 * answers "YES". The other lifecycle methods do nothing, and the disk space needed is reported as
 * zero.
 */
package com.sydalia.db2.v95updates;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileInfo;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;
import com.sydalia.shared.util.update.InterfaceUpdateInstance;

import java.util.Hashtable;
import java.util.List;

import org.jdom.Element;

public class Db2Collector implements InterfaceUpdateClass
{

	public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities util) throws PssInternalException
	{
		return 0;
	}

	public void initialize(Element config) throws PssInternalException
	{
		// not used
	}

	public void rollback(Throwable t, InterfaceUpdateClassUtilities util) throws PssInternalException
	{
		// not used

	}

	public void createPreActionItems(InterfaceUpdateClassUtilities util) throws PssInternalException
	{
		// not used

	}

	public void install(InterfaceUpdateClassUtilities util) throws PssInternalException
	{
		// The three steps run in this order on each install call.
		this.extractPackage(util);
		this.deleteCollectorFiles(util);
		this.createActionItemOnlyIfSomething(util);

	}

	private void extractPackage(InterfaceUpdateClassUtilities util) throws PssInternalException
	{
		util.packageExtractOnCurrentServer("psud_collector_ALL.zip", true);
		// A "WIN" flavor gets only the WIN package. SunOS_x86 gets its own package and then the
		// UNIX one. Any other OS type gets UNIX first and then a package named after the type, so
		// a type of "Linux" loads psud_collector_Linux.zip.
		if (util.getServerDetailsCurrent().getOsFlavor().equals("WIN"))
		{
			util.packageExtractOnCurrentServer("psud_collector_WIN.zip", true);
		}
		else if (util.getServerDetailsCurrent().getOsType().equals("SunOS_x86"))
		{
			util.packageExtractOnCurrentServer("psud_collector_SunOS_x86.zip", true);
			util.packageExtractOnCurrentServer("psud_collector_UNIX.zip", true);
		}
		else
		{
			util.packageExtractOnCurrentServer("psud_collector_UNIX.zip", true);
			util.packageExtractOnCurrentServer("psud_collector_" + util.getServerDetailsCurrent().getOsType()
					+ ".zip", true);
		}
	}

	private void deleteCollectorFiles(InterfaceUpdateClassUtilities util) throws PssInternalException
	{
		// refill prepare directory
		for (InterfaceUpdateInstance instance : util.getInstallationInstances(XmlTags.DB2_PROD, XmlTags.DB2_COL_INSTALL))
		{
			// The prepare folder is deleted and then created again, so each instance starts with
			// an empty one.
			util.folderDeleteOnCurrentServerIfExists("products/db2/" + instance.getInstanceName() + "/prepare");
			util.folderCreateOnCurrentServer("products/db2/" + instance.getInstanceName() + "/prepare");

			String folder = "products/db2/" + instance.getInstanceName() + "/data";
			// Paths given to this handler are taken relative to "/server_id/<current server id>".
			FilesHandler handler = new FilesHandler("/server_id/" + util.getCurrentServerId(), true);
			Hashtable<String, FileInfo> filesData = handler.listFiles(folder).getFiles();
			for (String name : filesData.keySet())
			{
				FileInfo info = filesData.get(name);
				// Only plain files are removed, so subfolders in data and their contents are kept.
				if (!info.isDirectory())
				{
					handler.deleteFile(folder + "/" + name);
				}
			}
		}

		// delete all files from data directory
		String folder = "products/db2/symmetrx/data/";
		// The same file-only deletion is applied once to the shared symmetrx data folder, whatever
		// instances exist.
		FilesHandler handler = new FilesHandler("/server_id/" + util.getCurrentServerId(), true);
		Hashtable<String, FileInfo> filesData = handler.listFiles(folder).getFiles();
		for (String name : filesData.keySet())
		{
			FileInfo info = filesData.get(name);
			if (!info.isDirectory())
			{
				handler.deleteFile(folder + "/" + name);
			}
		}

		// delete all files from etc directory
		folder = "products/db2/symmetrx/etc/";
		// The shared etc folder is emptied of plain files the same way, and its subfolders stay.
		handler = new FilesHandler("/server_id/" + util.getCurrentServerId(), true);
		filesData = handler.listFiles(folder).getFiles();
		for (String name : filesData.keySet())
		{
			FileInfo info = filesData.get(name);
			if (!info.isDirectory())
			{
				handler.deleteFile(folder + "/" + name);
			}
		}

	}

	private void createActionItemOnlyIfSomething(InterfaceUpdateClassUtilities util) throws PssInternalException
	{
		// 3000000 ms gives the script up to 50 minutes.
		int timeoutMilliseconds = 3000000;
		String flavor = util.getServerDetailsCurrent().getOsFlavor();

		// Servers of any flavor but UNIX never get this action item.
		if (flavor.equals(XmlTags.UNIX))
		{

			List<String> needToRun = util.runUpdateScriptOnCurrentServerWizardApi("02", false, null, null,
					XmlTags.DB2_PROD, XmlTags.DB2_COL_INSTALL, timeoutMilliseconds);
			// The answer is read from the script's second output line. The call throws if the
			// script returns fewer than two lines.
			String shouldRun = needToRun.get(1);
			if (shouldRun.equals("YES"))
			{
				this.createActionItem(util);
			}
		}
	}

	private void createActionItem(InterfaceUpdateClassUtilities util) throws PssInternalException
	{
		// The message is filled with the server name and the full path of
		// products/db2/install/root.sh under the installation folder.
		UiMessage message = new UiMessage(32213);
		message.setParameter("host", util.getServerDetailsCurrent().getName());
		message.setParameter("file", util.getServerDetailsCurrent().getInstallationFolder()
				+ "/products/db2/install/root.sh");
		util.actionItemCreateForCurrentServer(XmlTags.DB2_PROD, XmlTags.DB2_COL_INSTALL, message);
	}

}
