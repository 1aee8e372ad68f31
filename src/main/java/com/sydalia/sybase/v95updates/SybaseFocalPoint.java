/*
 * Updates the focal point on Windows servers. install extracts the Windows package, then rewrites
 * the service init file with new class-path and JVM options. On any other OS flavor both steps are
 * skipped and install does nothing.
 */
package com.sydalia.sybase.v95updates;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import org.jdom.Element;

public class SybaseFocalPoint implements InterfaceUpdateClass
{
  public SybaseFocalPoint()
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

    //
    // update the Focal Point service init file
    //
    if (utils.getServerDetailsCurrent().getOsFlavor() == XmlTags.WIN)
    {
      // The archive name is built from the OS flavor, so on this branch it is "pssy_fp_WIN.zip",
      // the same archive extractPackage has just extracted. The class-path entries are separated
      // by ';', and the JVM option passes the %windir% variable as SystemDir.
      utils.serviceUpdateInit("products/sybase/bin/pssy_focal_init.xml", "pssy_fp_" + utils.getServerDetailsCurrent().getOsFlavor() + ".zip", "<class-path>java/lib/psin*.jar;java/lib/pssy*.jar;java/lib/psdb*.jar;java/3rd_party/*.jar</class-path>",
          "<jvm-options><option>-DSystemDir=%windir%</option></jvm-options>", true);
    }
  }

  private void extractPackage(InterfaceUpdateClassUtilities utils) throws PssInternalException
  {
    if (utils.getServerDetailsCurrent().getOsFlavor() == XmlTags.WIN)
    {
      utils.packageExtractOnCurrentServer("pssy_fp_WIN.zip", true);
    }
  }
}
