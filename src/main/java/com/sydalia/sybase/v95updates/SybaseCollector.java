/*
 * Updates collector installs on the current server. install extracts the Windows package when the
 * OS flavor matches, then deletes a stored authentication flag for each collector instance, then
 * reads the instance registry tree, then clears each instance's data folder. Instances come from
 * getInstallationInstances with tech "SY" and install type "SYCOL", and registryUpdates and
 * deleteCollectorFiles each query them separately. Rollback and the other hooks do nothing.
 */
package com.sydalia.sybase.v95updates;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileInfo;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;
import com.sydalia.shared.util.update.InterfaceUpdateInstance;

import java.util.Hashtable;

import org.jdom.Element;

public class SybaseCollector implements InterfaceUpdateClass
{
  public SybaseCollector()
  {
  }

  public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities utils) throws PssInternalException
  {
    return 0;
  }

  public void initialize(Element initData) throws PssInternalException
  {
  }

  public void rollback(Throwable th, InterfaceUpdateClassUtilities utils) throws PssInternalException
  {

  }

  public void createPreActionItems(InterfaceUpdateClassUtilities utils) throws PssInternalException
  {

  }

  public void install(InterfaceUpdateClassUtilities utils) throws PssInternalException
  {
    extractPackage(utils);

    registryUpdates(utils);

    String path = "/registry/instances/sybase";

    utils.registryGetTree(path);

    deleteCollectorFiles(utils);
  }

  private void extractPackage(InterfaceUpdateClassUtilities utils) throws PssInternalException
  {
    if (utils.getServerDetailsCurrent().getOsFlavor() == XmlTags.WIN)
    {
      utils.packageExtractOnCurrentServer("pssy_collector_WIN.zip", true);
    }
  }

  private void registryUpdates(InterfaceUpdateClassUtilities utils) throws PssInternalException
  {
    String registry = "/registry/products/indepth-sybase/hosts";

    String server = utils.getCurrentServerName();

    //
    // for each instance, delete the NT authentication flag from the registry
    //
    for (InterfaceUpdateInstance inst : utils.getInstallationInstances(XmlTags.TECH, XmlTags.SY_COL_INSTALL))
    {
      // The key is the hosts root, then the server, the instance, "collector" and the flag name.
      // For example, server "srv1" with instance "inst" gives
      // "/registry/products/indepth-sybase/hosts/srv1/inst/collector/pss_pw_use_NT_authentication".
      String instanceResource = registry + "/" + server + "/" + inst.getInstanceName() + "/collector/pss_pw_use_NT_authentication";

      utils.registryDelete(instanceResource, true);
    }
  }

  private void deleteCollectorFiles(InterfaceUpdateClassUtilities utils) throws PssInternalException
  {
    //
    // for each instance, clear the collector data folder
    //
    for (InterfaceUpdateInstance inst : utils.getInstallationInstances(XmlTags.TECH, XmlTags.SY_COL_INSTALL))
    {
      // Backslashes in the instance name become '$' so that the name forms a single folder
      // segment; for example, "host\inst" gives "products/sybase/host$inst/data".
      String folder = "products/sybase/" + inst.getInstanceName().replace('\\', '$') + "/data";
      // A new handler is built for each instance, rooted at "/server_id/" plus the current server
      // id, so the folder paths resolve on this server.
      FilesHandler filesHandler = new FilesHandler("/server_id/" + utils.getCurrentServerId(), true);

      Hashtable<String, FileInfo> listFiles = filesHandler.listFiles(folder).getFiles();
      listFiles.size();

      for (String file : listFiles.keySet())
      {
        FileInfo fileInfo = listFiles.get(file);

        // Only non-directory entries are deleted here, so subfolders of data are left to the
        // delete and create calls that follow.
        if (!fileInfo.isDirectory())
          filesHandler.deleteFile(folder + "/" + file);

        // Each of the PW, Plans, Proc and Perf folders is deleted if present and then created
        // again, which leaves it empty. Delete must come first, because creating first would be
        // undone by the delete.
        utils.folderDeleteOnCurrentServerIfExists("products/sybase/" + inst.getInstanceName().replace('\\', '$') + "/data/" + "PW");
        utils.folderCreateOnCurrentServer("products/sybase/" + inst.getInstanceName().replace('\\', '$') + "/data/" + "PW");

        utils.folderDeleteOnCurrentServerIfExists("products/sybase/" + inst.getInstanceName().replace('\\', '$') + "/data/" + "Plans");
        utils.folderCreateOnCurrentServer("products/sybase/" + inst.getInstanceName().replace('\\', '$') + "/data/" + "Plans");

        utils.folderDeleteOnCurrentServerIfExists("products/sybase/" + inst.getInstanceName().replace('\\', '$') + "/data/" + "Proc");
        utils.folderCreateOnCurrentServer("products/sybase/" + inst.getInstanceName().replace('\\', '$') + "/data/" + "Proc");

        utils.folderDeleteOnCurrentServerIfExists("products/sybase/" + inst.getInstanceName().replace('\\', '$') + "/data/" + "Perf");
        utils.folderCreateOnCurrentServer("products/sybase/" + inst.getInstanceName().replace('\\', '$') + "/data/" + "Perf");
      }
    }
  }
}
