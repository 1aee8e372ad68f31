package com.sydalia.shared.dbms.install;

import com.sydalia.shared.dbms.utils.InvalidVersionException;
import com.sydalia.shared.dbms.utils.MultiLevelVersion;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.PrintStream;
import java.util.List;

import org.jdom.Element;

/**
 * Checks m_dbVersion against version lists read from the registry tree, and writes
 * +FAIL/+code/+PARAM lines to the given stream for the caller to interpret. setDdbVersion must be
 * called first.
 */
public class LoginVerifier {

  /**
   * The database version.
   */
  protected static String m_dbVersion = null;

  /**
   * String to display during error.
   */
  protected static String m_versionText = null;

  /**
   * The logger.
   */
  private static Logger logger = LogService.loadLogger("com.sydalia.shared.dbms.install", null, "IN", "INBA", null, null, false, null);

  /**
   * This method verifies that the database version is not in the
   * non-supported versions list.
   * 
   * @see isVersionInList
   * @return boolean - false if the database version is in the
   *         non-supported list or the registry could not be read, true otherwise.
   * @throws InvalidVersionException
   */
  public static boolean isNotSupportedVersion(PrintStream out, String registryPath) throws InvalidVersionException {
    // The conversion happens before the registry read, so a missing or malformed m_dbVersion
    // throws instead of printing +FAIL.
    MultiLevelVersion dbVer = null; // The database version as a comparable
                                    // object.
    dbVer = new MultiLevelVersion(m_dbVersion);
    List<Element> nonsupportedVersionElements = null;
    List<Element> supportedVersionElements = null;

    try {
       Element params = QuickRegistry.getTree(registryPath);
       Element nonSupported = params.getChild("nonsupported-versions");
       Element supported = params.getChild("supported-versions");
       // Both lists are read inside the try block, so a missing section or an unreadable tree
       // becomes the +8544 failure output.
       nonsupportedVersionElements = XmlUtility.getChildren(nonSupported, "version");
       supportedVersionElements = XmlUtility.getChildren(supported, "version");
     } catch (Exception e) {
      logger.log(Level.SEVERE, "2050132", new Object[] { e.getMessage() }, e);
      out.println("+FAIL");
      out.println("+8544:Cannot get valid dbms versions from registry : %message%");
      out.println("+PARAM message=" + e.getMessage());
      return false;
    }

    // isVersionInList leaves m_versionText set to the entry that matched, and that text is printed
    // below as the version.
    if (isVersionInList(nonsupportedVersionElements, dbVer, null)) {
      out.println("+FAIL");
      out.println("+8215:Database version %version% is not supported for the Performace Warehouse.\nThe supported versions are: %list%.");
      out.println("+PARAM version=" + m_versionText);
      out.println("+PARAM list=" + supportedListText(supportedVersionElements, dbVer));

      return false;
    }
    return true;
  }

  /**
   * This method verifies that the database version is valid.
   * 
   * @see isVersionInSupportedList
   * @return boolean - true if the database version is in
   *         the supported list, false otherwise.
   * @throws InvalidVersionException
   */
  public static boolean isValidVersion(PrintStream out, String registryPath) throws InvalidVersionException {
    MultiLevelVersion dbVer = null; // The database version as a comparable
                                    // object.
    dbVer = new MultiLevelVersion(m_dbVersion);
    List<Element> supportedVersionElements = null;

    try {
       Element params = QuickRegistry.getTree(registryPath);
       Element supported = params.getChild("supported-versions");
       supportedVersionElements = XmlUtility.getChildren(supported, "version");
    } catch (Exception e) {
      logger.log(Level.SEVERE, "2050132", new Object[] { e.getMessage() }, e);
      out.println("+FAIL");
      out.println("+8544:Cannot get valid dbms versions from registry : %message%");
      out.println("+PARAM message=" + e.getMessage());
      return false;
    }

    // This is filled only with versions that did not match. On success its content is discarded.
    StringBuffer supportedVersionsList = new StringBuffer("");
    if (!isVersionInSupportedList(supportedVersionElements, dbVer, supportedVersionsList)) {
      out.println("+FAIL");
      out.println("+8216:Database version %version% may not supported for the Performace Warehouse.\nThe supported versions are: %list%.");
      // Unlike the non-supported message, this prints the raw database version rather than an
      // alias.
      out.println("+PARAM version=" + m_dbVersion);
      out.println("+PARAM list=" + supportedVersionsList.toString());
      return false;
    }
    return true;
  }

  /**
   * This method checks whether the database version matches one of the
   * versions in the given list. m_versionText is set to the text of the
   * last checked version.
   * 
   * @param verList the version elements to check
   * @param dbVer The database version.
   * @param supportedVersionsList if not null, the aliases of the
   *        non-matching versions are appended to it
   * @return boolean - true if the database version matches one in the list.
   * @throws InvalidVersionException
   */
  public static boolean isVersionInList(List<Element> verList, MultiLevelVersion dbVer, StringBuffer supportedVersionsList) throws InvalidVersionException {
    Element versionElm = null;
    // When the list is empty, the method returns false and m_versionText keeps its previous value.
    if (verList.size() > 0) {
      for (int counter = 0; counter < verList.size(); counter++) {
        versionElm = verList.get(counter);
        String versionS = versionElm.getText();
        String versionAlias;
        if (versionElm.getAttributeValue("alias") != null) {
          versionAlias = versionElm.getAttributeValue("alias");
          m_versionText = versionAlias + "(" + versionS + ")";
        } else {
          versionAlias = versionS;
          m_versionText = versionS;
        }

        // The alias is appended only after a failed comparison, so the matching entry never
        // appears in the collected list.
        if (isVersionsCompared(dbVer, versionS)) {
          return true;
        }

        if (supportedVersionsList != null) {
          // used in isValidVersion only
          supportedVersionsList.append(versionAlias);
          supportedVersionsList.append("; ");
        }
      } // for
    } // if for supported release
    return false;
  }

  /**
   * @param dbVer the database version
   * @param compare2Ver the version to compare with
   * @return true if dbVer equals compare2Ver or is one of its sub versions
   * @throws InvalidVersionException
   */
  public static boolean isVersionsCompared(MultiLevelVersion dbVer, String compare2Ver) throws InvalidVersionException {
    MultiLevelVersion current0Version = null; // The lowest sub version of
                                               // compare2Ver.
    MultiLevelVersion current100Version = null; // The highest sub version of
                                                 // compare2Ver.
    MultiLevelVersion currentVersion = null; // The version to compare with
                                              // as a comparable object.

    currentVersion = new MultiLevelVersion(compare2Ver);

    // Qualify the start and the end version and build MultiLevelVersion
    // objects.
    current0Version = new MultiLevelVersion(compare2Ver + ".0");
    // The ".0" and ".100000" suffixes bound every sub-version. For example, listing "9.2" also
    // accepts 9.2.0.4. Sub-levels above 100000 fall outside the match.
    current100Version = new MultiLevelVersion(compare2Ver + ".100000");

    if (dbVer.compareTo(currentVersion) == 0 || dbVer.isBetween(current0Version, current100Version)) {
        return true;
    }
    return false;

  }

  private static String supportedListText(List<Element> verList, MultiLevelVersion dbVer) {
    StringBuffer supportedVersionsList = new StringBuffer("");
    Element versionElm = null;
    List<Element> releaseLst = null;

    for (int i = 0; i < verList.size(); i++) {
      versionElm = verList.get(i);
      String versionS = (versionElm.getText()).trim();
      String versionAlias;
      if (versionElm.getAttributeValue("alias") != null) {
        versionAlias = versionElm.getAttributeValue("alias");
      } else {
        versionAlias = versionS ;
      }

      supportedVersionsList.append("~   * ");
      supportedVersionsList.append(versionAlias);
      // Nested release elements are listed after their version alias, with each one ending in ";
      // ".
      releaseLst = XmlUtility.getChildren(versionElm, "release");
      
      if (releaseLst.size() > 0) {
        supportedVersionsList.append(": ");
        for (int counter = 0; counter < releaseLst.size(); counter++) {          
          supportedVersionsList.append(releaseLst.get(counter).getText());
          supportedVersionsList.append("; ");
        }
      } 
    } // for
    return supportedVersionsList.toString();
  }

  public static boolean isVersionInSupportedList(List<Element> verList, MultiLevelVersion dbVer, StringBuffer supportedVersionsList)
      throws InvalidVersionException {
    Element versionElm = null;
    List<Element> releaseLst = null;
    StringBuffer releaseList = new StringBuffer("");

    for (int i = 0; i < verList.size(); i++) {
      versionElm = verList.get(i);
      String versionS = (versionElm.getText()).trim();
      String versionAlias;
      if (versionElm.getAttributeValue("alias") != null) {
        versionAlias = versionElm.getAttributeValue("alias");
      } else {
        versionAlias = versionS ;
      }

      releaseLst = XmlUtility.getChildren(versionElm, "release");
      // When a version has release children, only those releases are matched and the version's own
      // text is ignored. Otherwise the version text itself is compared.
      if (releaseLst.size() > 0) {
        // The buffer is reset for each version, so the appended list shows only that version's
        // releases that did not match.
        releaseList = new StringBuffer("");
        if (isVersionInList(releaseLst, dbVer, releaseList )) {
          return true;
        }
      } else if (isVersionsCompared(dbVer, versionS)) {
        return true;
      }
      
      // Each entry starts with "~   * ". supportedVersionsList must not be null here.
      supportedVersionsList.append("~   * ");
      supportedVersionsList.append(versionAlias);
      if (releaseLst.size() > 0) {
        supportedVersionsList.append(": ");
        supportedVersionsList.append(releaseList.toString());
      } 
    } // for
    return false;
  }

  /**
   * set the database version
   */
  public static void setDdbVersion(String version) {
    m_dbVersion = version;
  }
}
