/*
 * Upgrades the web product's Focal Point component on the current server. install clears the old
 * data-loader and data-retriever resource folders and the old data directories, extracts the
 * packages for the server's OS plus the shared ones, then updates the init files of the main and
 * data-loader services. Each step is a call on the InterfaceUpdateClassUtilities handle passed in,
 * and no state is kept between calls. Rollback, pre-action items and initialize do nothing, and no
 * extra disk space is reported.
 */
package com.sydalia.ifweb.upgrade.updates.focal;

import com.sydalia.ifweb.upgrade.UpgradeUtils;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;

import org.jdom.Element;

public class WebFocal implements InterfaceUpdateClass
{
  /*
   * (non-Javadoc)
   * @see com.sydalia.shared.util.update.InterfaceUpdateClass#initialize(org.jdom.Element)
   */
  @Override
  public void initialize(Element parameters) throws PssInternalException
  {
  }
  
  @Override
  public void install(InterfaceUpdateClassUtilities utilities) throws PssInternalException
  {
    utilities.logMessage("Started Web FP upgrade");
    // Old resource and data directories are removed before any package is extracted; an exception
    // from any step stops the rest, so the end message is logged only when every step succeeds.
    deleteOldDlResourceFiles(utilities);
    deleteOldDrResourceFiles(utilities);
    UpgradeUtils.deleteOldDataDirectories(utilities);
    extractPackage(utilities);
    // Runs after extraction; the package it names for both services, psww_fp_shared_ALL.zip, is
    // one of those extracted just before.
    updateServiceInit(utilities);
    utilities.logMessage("End Web FP upgrade");
  }

  private void updatFocalConfig(InterfaceUpdateClassUtilities utilities) throws PssInternalException
  {
    utilities.runJavaScriptOnCurrentServer("com.sydalia.ifweb.Shared.utils.UpdateDataloaderConf",
                                           "java\\3rd_party\\jdom.jar;products\\www\\lib\\psww_shared.jar",
                                           null,
                                           null, "none", "none", "WW", "FP", 200000);
  }
  

  
  private void updateServiceInit(InterfaceUpdateClassUtilities utilities) throws PssInternalException
  {
    // Update Main
    String serviceInitPath = "products/www/bin/psww_focal_init.xml";
    String packageName = "psww_fp_shared_ALL.zip";
    // Previous class path given as an XML snippet: semicolon-separated entries with backslash
    // separators and jar wildcards.
    String previousClassPath =
      "<class-path>java\\lib\\psin*.jar;java\\3rd_party\\*.jar;products\\www\\lib\\psww*.jar;products\\www\\infra\\lib\\psww*.jar;java\\lib\\psww_psisGrouping.jar;java\\lib\\psai*.jar;java\\lib\\psww*.jar</class-path>";
    // The main service's previous heap option is -Xmx512m; the data-loader below passes -Xmx400m
    // instead.
    String previousJvmOptions = "<jvm-options><option>-Xmx512m</option></jvm-options>";
    // The previous-value snippets and the package name go to serviceUpdateInit with the flag true;
    // the same call is repeated below for the data-loader init file.
    utilities.serviceUpdateInit(serviceInitPath, packageName, previousClassPath, previousJvmOptions, true );
    
    // update DataLoader
    serviceInitPath = "products/www/bin/psww_dataloader_init.xml";
    packageName = "psww_fp_shared_ALL.zip";
    // Same list as the main service's except that java\lib\psww_psisGrouping.jar is absent.
    previousClassPath =
      "<class-path>java\\lib\\psin*.jar;java\\3rd_party\\*.jar;products\\www\\lib\\psww*.jar;products\\www\\infra\\lib\\psww*.jar;java\\lib\\psai*.jar;java\\lib\\psww*.jar</class-path>";
    previousJvmOptions = "<jvm-options><option>-Xmx400m</option></jvm-options>";
    utilities.serviceUpdateInit(serviceInitPath, packageName, previousClassPath, previousJvmOptions, true );

  }

  /**
   * Update existing registry tags with tags from default.
   */
  private void updatFocalRegistry(InterfaceUpdateClassUtilities utilities) throws PssInternalException
  {    
    updateRegistryNewElement( utilities, "platforms" );
    updateRegistryNewElement( utilities, "user-agents" );
    updateRegistryNewElement( utilities, "file-types" );
    utilities.registrySetValue("/registry/products/indepth-web//focal-point/client-side/pseudo-client-side", "true");
  }

  private void updateUserAgents(InterfaceUpdateClassUtilities utilities) throws PssInternalException
  {
    //copy the user-agents tag from the defaults Focal Point file into the registry.
    String focalDefaultsFileName = "products/i3fp/install/defaults/ww/www-fp.xml";
    String i3FPServerName = utilities.getFocalServerName("IN");
    int i3FPServerPort = utilities.getServerDetails(i3FPServerName).getPort();
    
    FilesHandler filesHandler = new FilesHandler(i3FPServerName, i3FPServerPort);
    String content = filesHandler.getFileContent(focalDefaultsFileName);
    
    XmlBuilder xmlBuilder = XmlBuilder.loadString(content);
    Element root = xmlBuilder.getRoot();

    Element userAgentsSrc = root.getChild("user-agents");
    userAgentsSrc.detach();
    utilities.registrySetTree("/registry/products/indepth-web//focal-point", userAgentsSrc);
  }
  
  private void updateRegistryNewElement(InterfaceUpdateClassUtilities utilities, String elementName) throws PssInternalException
  {
    //copy the given tag from the defaults Focal Point file into the registry.
    String focalDefaultsFileName = "products/i3fp/install/defaults/ww/www-fp.xml";
    String i3FPServerName = utilities.getFocalServerName("IN");
    int i3FPServerPort = utilities.getServerDetails(i3FPServerName).getPort();
    
    FilesHandler filesHandler = new FilesHandler(i3FPServerName, i3FPServerPort);
    String content = filesHandler.getFileContent(focalDefaultsFileName);
    
    XmlBuilder xmlBuilder = XmlBuilder.loadString(content);
    Element root = xmlBuilder.getRoot();

    Element newElement = root.getChild(elementName);
    newElement.detach();
    utilities.registrySetTree("/registry/products/indepth-web//focal-point", newElement);
  }
  
  private void extractPackage(InterfaceUpdateClassUtilities utilities) throws PssInternalException
  {
    // extract the Focal Point package from UNIX\WIN directory according to current focal point OS.
    if ( "WIN".equals(utilities.getServerDetailsCurrent().getOsFlavor()) )
    { 
      utilities.packageExtractOnCurrentServer("psww_fp_WIN.zip", true);
      utilities.packageExtractOnCurrentServer("psww_shared_WIN.zip", true);
    }
    else // UNIX
    {
      utilities.packageExtractOnCurrentServer("psww_fp_UNIX.zip", true);
      utilities.packageExtractOnCurrentServer("psww_shared_UNIX.zip", true);
    }
    
    // These four cross-platform packages are extracted on every OS, after the OS-specific pair.
    utilities.packageExtractOnCurrentServer("psww_ivp_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("psww_resources_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("psww_shared_ALL.zip", true);
    utilities.packageExtractOnCurrentServer("psww_fp_shared_ALL.zip", true);
  }
  
  private void deleteOldDlResourceFiles(InterfaceUpdateClassUtilities utilities) throws PssInternalException
  {
    // File.separator is that of the JVM running this code, so on Windows the path becomes
    // products\www\focalpoint\dataloader\resources.
    String sep = File.separator;
    UpgradeUtils.deleteDirectory(utilities, "products" + sep + "www" + sep + "focalpoint" + sep + "dataloader" + sep + "resources", true);
  }

  private void deleteOldDrResourceFiles(InterfaceUpdateClassUtilities utilities) throws PssInternalException
  {
    String sep = File.separator;
    UpgradeUtils.deleteDirectory(utilities, "products" + sep + "www" + sep + "focalpoint" + sep + "dataretriever" + sep + "resource", true);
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
    // Returns zero, so this update declares no extra disk space.
    return 0;
  }
}
