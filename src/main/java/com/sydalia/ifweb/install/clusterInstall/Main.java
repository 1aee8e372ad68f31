/*
 * Entry point for one step of an IFWEB cluster install, driven entirely by command-line arguments.
 * With -jvmName it writes a cluster name into the registry for an instance and reports the outcome
 * through the exit code. Otherwise it installs a named instance into a cluster, optionally
 * overriding its ports and context root, and prints the result to standard output. Logging is set
 * up once in the static block, before main runs.
 */
package com.sydalia.ifweb.install.clusterInstall;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.ifweb.Shared.Constants;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.setup.Cluster;

public class Main
{

  private static AppLogger logger;
  /**
   * Set by updateJvmName when any exception occurs, read by main to pick the exit code, and never
   * reset.
   */
  private static boolean jvmNameFailed = false;
  static
  {
    try
    {
      AppLogger.setLoggerDefinitions(
              "WW",
              "WWWEB",
              "ww",
              false, false, false,
              "web.clusterInstall", "web.clusterInstall");
      logger = new AppLogger("main");
    } catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  // strips one pair of surrounding double quotes, if present
  private static String trimQuotes(String inStr)
  {
    // The length check stops a lone quote from counting as a pair: "\"a\"" yields a, but "\"" is
    // returned unchanged.
    if (inStr.length() > 1 && inStr.startsWith("\"") && inStr.endsWith("\""))
      return inStr.substring(1, inStr.length() - 1);
    return inStr;
  }

  public static void updateJvmName(String clusterName, String instanceName){
    logger.config("Setting cluster name '" + clusterName + "' for instanceName: '" + instanceName +"'");
    try
    {
      String localName = (new SiteConfigParms()).getLocalName();
      // The cluster name is stored under the real-instance-name key beneath this machine's
      // instance registry path.
      String regPath = Constants.instanceRegPath(localName,instanceName) + "real-instance-name";
      QuickRegistry.setValue(regPath, clusterName);
    } catch(Exception e)
    {
      // The exception is logged rather than rethrown, so this flag is the only way the failure
      // reaches the exit code.
      jvmNameFailed = true;
      logger.severe(e);
    }
  }
  
  public static void main(String[] args)
  {
    if (args.length < 2)
    {
      System.exit(1); //indicates error for IFWEB installation
    }
    if (args[0].equals("-jvmName")){
      // This mode needs exactly the flag, a cluster name and an instance name, and it always exits
      // before the install path below.
      if (args.length != 3)
        System.exit(1);
      String clusterName = trimQuotes(args[1]);
      String instanceName = trimQuotes(args[2]);
      updateJvmName(clusterName, instanceName);
      System.exit(jvmNameFailed ? 1 : 0); //indicates success or error for IFWEB installation
    }
    String clusterName = trimQuotes(args[0]);
    String instanceName = trimQuotes(args[1]);
    String ports = null;
    String contextRoot = null;
    // Later arguments are positional: the third holds ports, the fourth the context root, and any
    // beyond are ignored; missing ones stay null, so no override is set.
    if (args.length > 2)
    {
      ports = trimQuotes(args[2]);
    }
    if (args.length > 3)
    {
      contextRoot = trimQuotes(args[3]);
    }
    
    logger.config("Cluster install is starting with parameters: cluster name '" + clusterName + "', instance name: '" + instanceName +"', "
             + "ports: '" + ports + "', contextRoot: " + contextRoot);
    
    try
    {
      Cluster cluster = new Cluster("WW", clusterName);
      cluster.setWaitingAllowed(true);
      if (ports!= null)
        cluster.setOverrideInstallParameter("web-ports", ports);
      if (contextRoot!= null)
        cluster.setOverrideInstallParameter("web-site-name", contextRoot);
      int  instanceId = cluster.installInstance(instanceName);
      logger.config("Cluster install completed successfuly, instance id is: " + instanceId);
      System.out.println(Integer.toString(instanceId));  
    }
    catch (PssInternalException e)
    {
      logger.severe(e);
      // This catch handles only PssInternalException, which the caller sees as the line Error on
      // standard output, not as a nonzero exit code.
      System.out.println("Error");
    }
  }
}
