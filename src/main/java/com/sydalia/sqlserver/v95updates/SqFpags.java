/*
 * Update step whose install extracts resource packages on the current server. The shared Windows
 * package is extracted only when the OS flavor is WIN, and the two all-platform resource packages
 * are extracted on every run. The other update hooks do nothing and report zero disk space.
 * XmlTags here resolves to the class in this package, not to the shared one.
 */
package com.sydalia.sqlserver.v95updates;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import org.jdom.Element;

/**
 * Update class extracting the shared SQL Server and storage resource packages.
 */
public class SqFpags implements InterfaceUpdateClass
{

  /**
   * Does nothing, so a failure after extraction leaves the extracted files in place.
   */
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

  /**
   * The only hook here that changes anything on the server.
   */
  public void install(InterfaceUpdateClassUtilities iiuu) throws PssInternalException
  {
      extractPackage(iiuu);
  }

    private void extractPackage(InterfaceUpdateClassUtilities iiuu) throws PssInternalException {
        // only extract on current agent
        if(iiuu.getServerDetailsCurrent().getOsFlavor() == XmlTags.WIN)
         iiuu.packageExtractOnCurrentServer("pssq_shared_WIN.zip",true);

            // Not governed by the if above. Without braces, that if covers only the one extract,
            // so this line and the next run on every OS flavor.
            iiuu.packageExtractOnCurrentServer("pssq_resources_ALL.zip",true);
            iiuu.packageExtractOnCurrentServer("psst_resources_ALL.zip",true);
    }
}
