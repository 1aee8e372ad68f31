/*
 * Reads the optional helper.xml file under products/oracle in the working directory and keeps its
 * overrides in static fields and in one shared object per host or per host and database instance.
 * init parses the file once, sets global flags, and walks the is-overrides section, where each
 * child element is a host and each child of a host is an instance. The per-host and per-instance
 * objects come from getInstance, which caches them in a synchronized table, so later callers of
 * getInstance see the flags init set. If init has not run or found no file, every flag keeps its
 * default.
 */
package com.sydalia.oracle.shared;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.shared.util.logger.Level;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public final class PssHelperFileParams {

  // This class extracts the information from the optional helper.xml file
  //  The file is used to override default values and settings

  // Static variables used by static methods
  private static final String pathSep = System.getProperty("file.separator");
  /**
   * Relative path built with the local separator, so it resolves against the working directory,
   * e.g. ./products/oracle/helper.xml on UNIX.
   */
  private static final String xmlHelperFileName =
      "." + pathSep +
      "products" + pathSep + 
      "oracle"   + pathSep + "helper.xml";

  /**
   * Set true only after the file has been opened and parsed; a missing or unparsable file leaves
   * it false.
   */
  public static boolean helperFileExists = false;
  public static boolean debugMessages = false;
  public static boolean logLevelParamPresent = false;
  public static Level logLevel = Level.INFO;
  public static boolean fullDataChecks = false;
  public static boolean useEncryptedFilesParamPresent = false;
  public static String useEncryptedFiles = "YES";
  public static boolean useQueriesIndexParamPresent = false;
  public static String useQueriesIndex = "YES";
  // Stores additional instances monitored with PF
  public static HashSet alertsInstances = new HashSet();
  /**
   * Database ids of instances whose insight-oa-savvy element reads YES.
   */
  public static HashSet insightOaInstances = new HashSet();
  /**
   * Holds raw host element names whose symmetrix-agent element reads YES, not database ids.
   */
  public static HashSet symmetrixServers = new HashSet();

  // Static hash table used to store helper instances
  private static Hashtable hostInstancesTable = new Hashtable();
  
  // Private instance variables
  private final String hostName;
  /**
   * Empty string for the server-level entry created by the one-argument getInstance.
   */
  private final String oracleSid;

  /**
   * Each product has a pair: the ParamPresent flag is set when the element exists at all, and the
   * is flag only when its text is YES, so callers can tell an absent setting from an explicit
   * other value.
   */
  public boolean symmAgentInstalledParamPresent = false;
  public boolean isSymmAgentInstalled = false;
  public boolean symmInstalledParamPresent = false;
  public boolean isSymmInstalled = false;
  public boolean vxInstalledParamPresent = false;
  public boolean isVxInstalled = false;
  public boolean xpInstalledParamPresent = false;
  public boolean isXpInstalled = false;
  public boolean hdsInstalledParamPresent = false;
  public boolean isHdsInstalled = false;
  public boolean essInstalledParamPresent = false;
  public boolean isEssInstalled = false;
  public boolean smartuneInstalledParamPresent = false;
  public boolean isSmartuneInstalled = false;
  public boolean interpointSapInstalledParamPresent = false;
  public boolean isInterpointSapInstalled = false;
  public boolean interpointOaInstalledParamPresent = false;
  public boolean isInterpointOaInstalled = false;
  public boolean insightOracleSavvyParamPresent = false;
  public boolean isInsightOracleSavvyInstalled = false;
  public boolean insightOaSavvyInstalledParamPresent = false;
  public boolean isInsightOaSavvyInstalled = false;
  public boolean insightTacInstalledParamPresent = false;
  public boolean isInsightTacInstalled = false;
  public boolean insightSmartuneInstalledParamPresent = false;
  public boolean isInsightSmartuneInstalled = false;
  public boolean alertsInstalledParamPresent = false;
  public boolean isInterpointSiebelInstalled = false;
  public boolean siebelInstalledParamPresent = false;
  public boolean isInterpointJ2eeInstalled = false;
  public boolean interpointJ2eeInstalledParamPresent = false;
  public boolean isAlertsInstalled = false;
  /**
   * Taken from pss-int-trace; there is no presence flag, so 0 means either absent or explicitly 0.
   */
  public long pssIntTrace = 0;

  // Private constructor
  private PssHelperFileParams(String hostName, String oracleSid) {
    this.hostName = PssHostData.getHostRegName(new String(hostName));
    this.oracleSid = new String(oracleSid);
  } // end of PssHelperFileParams Constructor

  /**
   * Returns the cached entry for the host and sid, creating and storing one on first use; being
   * static synchronized makes the check and insert atomic, so two threads never get different
   * objects for one key.
   */
  public static synchronized PssHelperFileParams getInstance(
     String host, String sid) {
    PssHelperFileParams helperFileParams = null;
    String hashKey = SharedUtilities.getDatabaseId(PssHostData.getHostRegName(host),sid);
    if (hostInstancesTable.containsKey(hashKey)) {
      helperFileParams = (PssHelperFileParams)hostInstancesTable.get(hashKey);
    } else {
      helperFileParams = new PssHelperFileParams(host, sid);
      hostInstancesTable.put(hashKey,helperFileParams);
    }
    return(helperFileParams);
  } // end of getInstance

  
  /**
   * Server-level entry, keyed with an empty sid.
   */
  public static synchronized PssHelperFileParams getInstance(String host) {
    return(getInstance(host,""));
  } // end of getInstance


  /**
   * Unlike getInstance, this only checks the table and never creates an entry.
   */
  public static synchronized boolean instanceExists(String host, String sid) {
    String hashKey = SharedUtilities.getDatabaseId(PssHostData.getHostRegName(host),sid);
    return(hostInstancesTable.containsKey(hashKey));
  } // end of instanceExists

 public static synchronized boolean serverExists(String host) {
    return(instanceExists(host,""));
  } // end of serverExists

  
  /**
   * Flags are only ever set true and the sets only grow, so a second call adds to earlier results
   * rather than resetting them.
   */
  public static synchronized void init() {
    FileInputStream xmlInputFileStream;
    try {
      // A missing file is normal: returning here leaves every default and helperFileExists false.
      xmlInputFileStream = new FileInputStream(xmlHelperFileName);
    } catch (FileNotFoundException fnfe) {
      // Unable to find the helper.xml file. So just return without any parameters
      // being set. Default values get used from then on
      return;
    }

    PssOracleFpLoggers.mainLogger.info(
      "6000965","Reading helper.xml file",null);

    // Create the JDOM document from the xml helper file
    Document inputXmlDoc;
    try {
      SAXBuilder builder = new SAXBuilder();
      // Do not resolve external entities
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      inputXmlDoc = builder.build(xmlInputFileStream) ;
    } catch ( JDOMException jde ){ 
      PssOracleFpLoggers.mainLogger.warning(
        "6000962","Unable to read products/oracle/helper.xml file. See #product-OR# #installation-FP# log files for more information.",null,jde);
      return;
    } catch ( IOException ioe ) {
      PssOracleFpLoggers.mainLogger.warning(
        "6000962","Unable to read products/oracle/helper.xml file. See #product-OR# #installation-FP# log files for more information.",null,ioe);
      return;
    }
    XmlUtilities.checkRootElement(inputXmlDoc,"helper");
    // Get root
    Element rootElement = inputXmlDoc.getRootElement();
    // Get top level parameters
    Element debugMessagesElement = rootElement.getChild("debug");
    if (debugMessagesElement != null) {
      // Case-insensitive match against YES; Locale.ENGLISH keeps upper-casing independent of the
      // default locale. Text is not trimmed, so " yes" does not match.
      if (debugMessagesElement.getText().toUpperCase(Locale.ENGLISH).equals("yes".toUpperCase(Locale.ENGLISH))) {
        debugMessages = true;
      }
    }
    // Printed after debugMessages is set so this message itself follows the new setting.
    SharedUtilities.debugPrintln(
     "PssHelperFileParams:init Setting debugMessages to - " +
     debugMessages);
    Element isOverrides = rootElement.getChild("is-overrides");
    // Now iterate through hosts and their instances
    if (isOverrides != null) {
      // Host names come from element names, not attributes, e.g.
      // <is-overrides><hostA>...</hostA></is-overrides> yields host hostA.
      Iterator hostsItr = isOverrides.getChildren().iterator();
      PssHelperFileParams hostHelper;
      if (hostsItr != null) {
        while (hostsItr.hasNext()) {
          Element hostElement = (Element)hostsItr.next();
          String hostName = hostElement.getName();
          // Server-level entry that receives the symmetrix-agent setting.
          hostHelper = PssHelperFileParams.getInstance(hostName);
          Element symmAgentElement = hostElement.getChild("symmetrix-agent");
          if (symmAgentElement != null) {
            hostHelper.symmAgentInstalledParamPresent = true;
            if (symmAgentElement.getText().toUpperCase(Locale.ENGLISH).equals("YES")) {
              hostHelper.isSymmAgentInstalled = true;
              symmetrixServers.add(hostName);
            }
          } 
          PssOracleFpLoggers.mainLogger.fine("hostHelper="+hostHelper);
          // Walks every child of the host again, including symmetrix-agent, which the name test
          // below skips; every other child is treated as an instance.
          Iterator sidsItr = hostElement.getChildren().iterator();
          if (sidsItr != null) {
            while (sidsItr.hasNext()) {
              Element sidElement = (Element)sidsItr.next();
              if (!sidElement.getName().equals("symmetrix-agent")) {
                String sidName = sidElement.getName();
                // Example: <hostA><ORCL><alerts>YES</alerts></ORCL></hostA> gives the entry for
                // hostA and ORCL isAlertsInstalled true and adds that database id to
                // alertsInstances.
                PssHelperFileParams sidHelper = getInstance(hostName,sidName);
                PssOracleFpLoggers.mainLogger.info(
                 "6000966","helper.xml overrides settings for instance %s(%s)",
                 new Object[] {sidName,hostName});
                // Each product element below follows the same pattern: presence sets the
                // ParamPresent flag, text YES in any case sets the is flag.
                Element symmElement = sidElement.getChild("symmetrix"); 
                if (symmElement != null) {
                  sidHelper.symmInstalledParamPresent = true;
                  if (symmElement.getText().toUpperCase(Locale.ENGLISH).equals("YES")) {
                    sidHelper.isSymmInstalled = true;
                  } 
                } 
                Element vxElement = sidElement.getChild("vxpoint"); 
                if (vxElement != null) {
                  sidHelper.vxInstalledParamPresent = true;
                  if (vxElement.getText().toUpperCase(Locale.ENGLISH).equals("YES")) {
                    sidHelper.isVxInstalled = true;
                  } 
                } 
                Element xpElement = sidElement.getChild("crosspoint");
                if (xpElement != null) {
                  sidHelper.xpInstalledParamPresent = true;
                  if (xpElement.getText().toUpperCase(Locale.ENGLISH).equals("YES")) {
                    sidHelper.isXpInstalled = true;
                  } 
                } 
                Element hdsElement = sidElement.getChild("hds"); 
                if (hdsElement != null) {
                  sidHelper.hdsInstalledParamPresent = true;
                  if (hdsElement.getText().toUpperCase(Locale.ENGLISH).equals("YES")) {
                    sidHelper.isHdsInstalled = true;
                  } 
                } 
                Element essElement = sidElement.getChild("ess"); 
                if (essElement != null) {
                  sidHelper.essInstalledParamPresent = true;
                  if (essElement.getText().toUpperCase(Locale.ENGLISH).equals("YES")) {
                    sidHelper.isEssInstalled = true;
                  } 
                } 
                Element smartuneElement = sidElement.getChild("smartune"); 
                if (smartuneElement != null) {
                  sidHelper.smartuneInstalledParamPresent = true;
                  if (smartuneElement.getText().toUpperCase(Locale.ENGLISH).equals("YES")) {
                    sidHelper.isSmartuneInstalled = true;
                  } 
                } 
                Element interpointSapElement = sidElement.getChild("interpoint-sap"); 
                if (interpointSapElement != null) {
                  sidHelper.interpointSapInstalledParamPresent = true;
                  if (interpointSapElement.getText().toUpperCase(Locale.ENGLISH).equals("YES")) {
                    sidHelper.isInterpointSapInstalled = true;
                  } 
                } 
                Element interpointJ2eeElement = sidElement.getChild("interpoint-j2ee"); 
                if (interpointJ2eeElement != null) {
                  sidHelper.interpointJ2eeInstalledParamPresent = true;
                  if (interpointJ2eeElement.getText().toUpperCase(Locale.ENGLISH).equals("YES")) {
                    sidHelper.isInterpointJ2eeInstalled = true;
                  } 
                } 
                Element interpointOaElement = sidElement.getChild("interpoint-oa"); 
                if (interpointOaElement != null) {
                  sidHelper.interpointOaInstalledParamPresent = true;
                  if (interpointOaElement.getText().toUpperCase(Locale.ENGLISH).equals("YES")) {
                    sidHelper.isInterpointOaInstalled = true;
                  } 
                } 
                Element insightOracleSavvyElement = sidElement.getChild("insight-oracle-savvy"); 
                if (insightOracleSavvyElement != null) {
                  sidHelper.insightOracleSavvyParamPresent = true;
                  if (insightOracleSavvyElement.getText().toUpperCase(Locale.ENGLISH).equals("YES")) {
                    sidHelper.isInsightOracleSavvyInstalled = true;
                  } 
                } 
                Element insightOaSavvyElement = sidElement.getChild("insight-oa-savvy"); 
                if (insightOaSavvyElement != null) {
                  sidHelper.insightOaSavvyInstalledParamPresent = true;
                  if (insightOaSavvyElement.getText().toUpperCase(Locale.ENGLISH).equals("YES")) {
                    sidHelper.isInsightOaSavvyInstalled = true;
                    // Uses the raw host name here, which matches the table key because
                    // getHostRegName returns its argument unchanged.
                    insightOaInstances.add(SharedUtilities.getDatabaseId(hostName,sidName));
                  } 
                } 
                Element insightTacElement = sidElement.getChild("insight-tac"); 
                if (insightTacElement != null) {
                  sidHelper.insightTacInstalledParamPresent = true;
                  if (insightTacElement.getText().toUpperCase(Locale.ENGLISH).equals("YES")) {
                    sidHelper.isInsightTacInstalled = true;
                  } 
                } 
                Element insightSmartuneElement = sidElement.getChild("insight-smartune"); 
                if (insightSmartuneElement != null) {
                  sidHelper.insightSmartuneInstalledParamPresent = true;
                  if (insightSmartuneElement.getText().toUpperCase(Locale.ENGLISH).equals("YES")) {
                    sidHelper.isInsightSmartuneInstalled = true;
                  } 
                } 
                Element alertsElement = sidElement.getChild("alerts"); 
                if (alertsElement != null) {
                  sidHelper.alertsInstalledParamPresent = true;
                  if (alertsElement.getText().toUpperCase(Locale.ENGLISH).equals("YES")) {
                    sidHelper.isAlertsInstalled = true;
                    alertsInstances.add(SharedUtilities.getDatabaseId(hostName,sidName));
                  } 
                } 
                Element pssIntTraceElement = sidElement.getChild("pss-int-trace");
                if (pssIntTraceElement != null) {
                  // Non-numeric text throws NumberFormatException out of init, so later instances,
                  // full-data-checks and helperFileExists are never processed.
                  sidHelper.pssIntTrace = Long.parseLong(pssIntTraceElement.getText());
                } 
                Element siebelElement = sidElement.getChild("interpoint-siebel");
                if (siebelElement != null) {
                  sidHelper.siebelInstalledParamPresent = true;
                  if (siebelElement.getText().toUpperCase(Locale.ENGLISH).equals("YES")) {
                    sidHelper.isInterpointSiebelInstalled = true;
                  } 
                } 
                PssOracleFpLoggers.mainLogger.fine("sidHelper="+sidHelper);
              }
            }
          }  
        }
      }
    }
      
    // Read after the overrides, so a failure inside them skips this setting too.
    Element fullDataChecksElement = rootElement.getChild("full-data-checks");
    if (fullDataChecksElement != null) {
      if (fullDataChecksElement.getText().toUpperCase(Locale.ENGLISH).equals("YES")) {
        fullDataChecks = true;
      }
    }

    // Indicate helper file exists
    helperFileExists = true;

    // Close the input configuration file
    try {
      // A close failure throws after helperFileExists is already true.
      xmlInputFileStream.close();
    } catch (IOException ioe) {
      throw new PssInspectRunTimeException(
        "PssHelperFileParams:PssHelperFileParams - Can't close the helper xml file "+xmlHelperFileName,
        ioe);
    }

    // Log the additional monitored instances and Symmetrix servers
    PssOracleFpLoggers.mainLogger.config("-1",
      "Additional Instances to be monitored by #product-PF# are: " + alertsInstances,null);

    PssOracleFpLoggers.mainLogger.config("-1",
      "Additional Servers configured with Symmetrix are: " + symmetrixServers,null);

  } // end of init method


  @Override
  public String toString() {
    // Used by the fine-level logging in init; prints only the is flags and pssIntTrace, not the
    // ParamPresent flags.
    return(
      "{ " +
      "hostName=" + hostName + "/" +
      "oracleSid=" + oracleSid + ": " +
      "isSymmAgentInstalled=" + isSymmAgentInstalled + "," +
      "isSymmInstalled=" + isSymmInstalled + "," +
      "isVxInstalled=" + isVxInstalled + "," +
      "isXpInstalled= " + isXpInstalled + "," +
      " isHdsInstalled=" + isHdsInstalled + "," +
      " isEssInstalled=" + isEssInstalled + "," +
      " isSmartuneInstalled=" + isSmartuneInstalled + "," +
      " isInterpointSapInstalled=" + isInterpointSapInstalled + "," +
      " isInterpointOaInstalled=" + isInterpointOaInstalled + "," +
      " isInsightOracleSavvyInstalled=" + isInsightOracleSavvyInstalled + "," +
      " isInsightOaSavvyInstalled=" + isInsightOaSavvyInstalled + "," +
      " isInsightTacInstalled=" + isInsightTacInstalled + "," +
      " isInsightSmartuneInstalled=" + isInsightSmartuneInstalled + "," +
      " isAlertsInstalled=" + isAlertsInstalled + "," +
      " pssIntTrace=" + pssIntTrace + "," +
      " isInterpointSiebelInstalled=" + isInterpointSiebelInstalled + "," +
      " isInterpointJ2eeInstalled=" + isInterpointJ2eeInstalled + 
      " }"
    );
  } // end of toString method

} // end of PssHelperFileParams class
