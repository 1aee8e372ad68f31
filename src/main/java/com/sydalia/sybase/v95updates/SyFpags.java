/*
 * Extracts packages on the current server at most once per server, guarded by a commit marker
 * named "1": install checks the marker, extracts only when it is absent, then records it so a
 * later run skips extraction. The other lifecycle methods do nothing, and the disk space estimate
 * is always zero.
 */
package com.sydalia.sybase.v95updates;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import org.jdom.Element;

public class SyFpags implements InterfaceUpdateClass
{
  public SyFpags()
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
    if (!utils.commitCheckOnCurrentServer("1"))
    {
      extractPackage(utils);

      // The marker is written only after extractPackage returns, so an exception during extraction
      // leaves it unset and the next run extracts again.
      utils.commitCreateForCurrentServer("1");
    }
  }

  private void extractPackage(InterfaceUpdateClassUtilities utils) throws PssInternalException
  {
    // The shared archive is added only when the OS flavor matches XmlTags.WIN; the resources
    // archive is extracted for every flavor.
    if (utils.getServerDetailsCurrent().getOsFlavor() == XmlTags.WIN)
    {
      utils.packageExtractOnCurrentServer("pssy_shared_WIN.zip", true);
    }
    utils.packageExtractOnCurrentServer("pssy_resources_ALL.zip", true);
  }
}
