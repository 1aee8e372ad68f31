/*
 * Removes the web client collector from the current server as an upgrade step, then leaves an
 * action item that points at the collector folder. install logs a start message, runs the
 * collector installer with an uninstall flag, creates the action item and logs an end message, in
 * that order. The other lifecycle methods do nothing, and the class reports no disk space need.
 */
package com.sydalia.ifweb.upgrade.updates.collector;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import java.io.File;

import org.jdom.Element;

/**
 * Web Client-Collector Installer.
 * In this installer we remove the web client collector from the current server.
 *
 */
public class WebCollector implements InterfaceUpdateClass
{
  /**
   *  Initialize the class.
   */
  @Override
  public void initialize(Element parameters) throws PssInternalException
  {
  }
  
  @Override
  public void install(InterfaceUpdateClassUtilities utilities) throws PssInternalException
  {
    utilities.logMessage("Started Web Client Collector upgrade");
    removeClientCollector(utilities);
    // Runs only after the uninstall call returns; if removeClientCollector throws, no action item
    // is created and the end message is not logged.
    createActionItem(utilities);
    utilities.logMessage("End Web Client Collector upgrade");
  }

  public void removeClientCollector(InterfaceUpdateClassUtilities utilities) throws PssInternalException
  {     
    // Runs the installer's main entry point with the two jars as its semicolon-separated class
    // path and the single argument -uninstall.
    utilities.runJavaScriptOnCurrentServer("com.sydalia.ifweb.install.CollectorInstaller.main",
                                           "products/www/lib/psww_shared.jar;products/www/lib/psww_install_collector.jar",
                                           new String[] { "-uninstall"} ,
                                           null, "none", "none", "WW", "WWCOL", 200000);
  }
  
  private void createActionItem(InterfaceUpdateClassUtilities utilities) throws PssInternalException
  {
    String path = utilities.getServerDetailsCurrent().getInstallationFolder() + "/" + "products" + "/" + "www" + "/" + "collector";
    
    UiMessage uiMessage = new UiMessage(3505);
    // getAbsolutePath resolves a relative installation folder against the working directory, so
    // the message always carries a full path; an installation folder of /opt/app gives
    // /opt/app/products/www/collector.
    uiMessage.setParameter("PATH", new File(path).getAbsolutePath());
    utilities.actionItemCreateForCurrentServer("WW", "WWCOL", uiMessage);
  }
  
  @Override
  public void createPreActionItems(InterfaceUpdateClassUtilities utilities) throws PssInternalException
  {
  }
  
  @Override
  public void rollback(Throwable error, InterfaceUpdateClassUtilities utilities) throws PssInternalException
  {
  }

  @Override
  public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities utilities) throws PssInternalException
  {
    return 0;
  }
}
