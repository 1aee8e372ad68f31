/*
 * Extracts four archives on the current server for every OS flavor; install does nothing else.
 */
package com.sydalia.sybase.v95updates;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class SybaseIn implements InterfaceUpdateClass
{
  public SybaseIn()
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
  }

  private void extractPackage(InterfaceUpdateClassUtilities utils) throws PssInternalException
  {
    utils.packageExtractOnCurrentServer("pssy_i3fp_ALL.zip", true);

    utils.packageExtractOnCurrentServer("pssy_ba_ALL.zip", true);

    utils.packageExtractOnCurrentServer("pssy_ini_ALL.zip", true);

    utils.packageExtractOnCurrentServer("pssy_replication_i3fp_ALL.zip", true);
  }

  /**
   * Reads the tree at the old product path. For each child other than "focalpoint" and "hosts", it
   * creates a directory named after that child below "hosts/" and then writes the child's tree at
   * the "hosts/" path.
   */
  private void registryUpdates(InterfaceUpdateClassUtilities utils) throws PssInternalException
  {
    String oldPath = "/registry/products/indepth-sybase/";
    String newPath = oldPath + "hosts/";

    Element indepth = utils.registryGetTree(oldPath);

    for (Element elem : XmlUtility.getChildren(indepth))
    {
      // Skipping "hosts" keeps the target node from being copied into itself. For example, a child
      // "srv1" yields the directory "/registry/products/indepth-sybase/hosts/srv1".
      if (elem.getName().equals("focalpoint")) continue;
      if (elem.getName().equals("hosts")) continue;

      utils.registryCreateDir(newPath + elem.getName());

      utils.registrySetTree(newPath, elem);
    }
  }
}
