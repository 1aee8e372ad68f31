/*
 * Updates replication collector installs. install extracts the Windows package when the OS flavor
 * matches, then deletes a stored authentication flag for each "RSCOL" instance of this server. It
 * then reads the registry tree under the replication instances path and walks it recursively,
 * adding empty OS credentials to every connection node that has none. Values are written by
 * registry path, not through the JDOM elements.
 */
package com.sydalia.sybase.v95updates;

import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;
import com.sydalia.shared.util.update.InterfaceUpdateInstance;

import java.util.Iterator;

import org.jdom.Element;

public class SyRSCollector implements InterfaceUpdateClass
{
  public SyRSCollector()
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

    // The tree is read from the same root that registryUpdates uses, and only after those deletes
    // have been issued.
    String path = "/registry/instances/sybase-replication";

    Element rsTree = utils.registryGetTree(path);

    handleOsAuthentication(path, rsTree, utils);
  }

  private void extractPackage(InterfaceUpdateClassUtilities utils) throws PssInternalException
  {
    if (utils.getServerDetailsCurrent().getOsFlavor() == XmlTags.WIN)
    {
      utils.packageExtractOnCurrentServer("pssy_replication_collector_WIN.zip", true);
    }
  }

  private void registryUpdates(InterfaceUpdateClassUtilities utils) throws PssInternalException
  {
    String registry = "/registry/instances/sybase-replication/";

    String server = utils.getCurrentServerName();

    //
    // for each instance, delete the NT authentication flag from the registry
    //
    for (InterfaceUpdateInstance inst : utils.getInstallationInstances(XmlTags.TECH, "RSCOL"))
    {
      // The key is built per instance under the current server's branch, so entries of other
      // servers are not touched.
      String instanceResource = registry + "/" + server + "/" + inst.getInstanceName() + "/pss_pw_use_NT_authentication";

      utils.registryDelete(instanceResource, false);
    }
  }

  private void handleOsAuthentication(String path, Element element, InterfaceUpdateClassUtilities utils) throws PssInternalException
  {
    //
    // for all the children
    //
    for (Iterator it = element.getChildren().iterator(); it.hasNext();)
    {
      Element elem = (Element) it.next();

      // Traversal is depth-first and post-order: children are handled before their parent, and
      // each child's path is the parent path plus the child's element name. For example, root
      // child "srv1" with child "inst" gets the path
      // "/registry/instances/sybase-replication/srv1/inst", which matches the element's position
      // below the root.
      handleOsAuthentication(path + "/" + elem.getName(), elem, utils);
    }

    //
    // only if it is a registry connectivity
    //
    if (element.getChild("connection") == null) return;

    //
    // check whether OS is filled - if not fill and encrypt it
    //
    if (element.getChild("os") != null) return;

    // Reached only for nodes that have a "connection" child and no "os" child, so existing
    // credentials are never overwritten. User and domain are stored as plain empty strings, while
    // the password is stored as the encrypted form of the empty string.
    utils.registrySetValue(path + "/os/user", "");
    utils.registrySetValue(path + "/os/domain", "");
    utils.registrySetValue(path + "/os/password", (new I3Encrypt()).encrypt(""));
  }
}
