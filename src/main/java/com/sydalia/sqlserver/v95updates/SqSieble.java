/*
 * Update step whose install extracts the Windows Siebel package on the current server, and only
 * when the OS flavor equals XmlTags.WIN. On other flavors, install changes nothing. The remaining
 * hooks are empty and report zero disk space.
 */
package com.sydalia.sqlserver.v95updates;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import org.jdom.Element;

/**
 * Update class forcing an update of the Siebel files
 *
 */
public class SqSieble implements InterfaceUpdateClass
{

  public void rollback(Throwable t, InterfaceUpdateClassUtilities iiuu) throws PssInternalException
  {
    // Intentionally left blank.
  }

  public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities iiuu) throws PssInternalException
  {
    // Reports that no disk space is needed.
    return 0;
  }

  public void createPreActionItems(InterfaceUpdateClassUtilities iiuu) throws PssInternalException
  {
    // Intentionally left blank.
  }

  public void initialize(Element element) throws PssInternalException {
    // Intentionally left blank
  }

  public void install(InterfaceUpdateClassUtilities iiuu) throws PssInternalException
  {
    extractPackage(iiuu);
  }

  /**
   * The whole step is this single conditional extract. The boolean true is passed through
   * unchanged to packageExtractOnCurrentServer.
   */
  private void extractPackage(InterfaceUpdateClassUtilities iiuu) throws PssInternalException {
    // only extract on current agent
    if(iiuu.getServerDetailsCurrent().getOsFlavor() == XmlTags.WIN)
      iiuu.packageExtractOnCurrentServer("pssq_siebel_WIN.zip", true);
  }
}
