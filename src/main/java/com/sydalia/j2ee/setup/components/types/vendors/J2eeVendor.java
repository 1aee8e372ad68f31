/*
 * Holds one application server type parsed from a registry XML element: its code, which goes to
 * the Code base class, the version strings under the versions element, and four boolean flags.
 * Vendors sort by comparing their code strings.
 */
package com.sydalia.j2ee.setup.components.types.vendors;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

public class J2eeVendor extends Code implements Comparable<J2eeVendor> {
  public static final String OTHER = "Other";
  public static final String WEBSPHERE = "WebSphere";
  public static final String WEBLOGIC = "WebLogic";
  public static final String TOMCAT = "Tomcat";
  public static final String SAP = "SAP";
  public static final String ORACLE = "Oracle";

  private LinkedList<String> m_versions;
  private boolean m_isClusterSupport;
  /**
   * Read only when cluster support is on; otherwise it keeps the default false.
   */
  private boolean m_isClusterUniqueIdentifiers;
  private boolean m_allowAutoConfig;
  private boolean m_allowStartedByNode;

  public J2eeVendor(Element xml) throws PssInternalException {
    super(xml.getChildText("code"));

    m_versions = new LinkedList<String>();
    // The versions element is required, because JDOM's getChild returns null when it is absent and
    // the chained call would then fail.
    for (Iterator i = xml.getChild("versions").getChildren().iterator(); i.hasNext();) {
      Element versionXml = (Element) i.next();
      m_versions.add(versionXml.getText());
    }

    // An absent allow-auto-config or allow-started-by-node element counts as false.
    m_allowAutoConfig = XmlUtility.getChildTextAsBooleanWithDefault(xml, "allow-auto-config", false);
    m_allowStartedByNode = XmlUtility.getChildTextAsBooleanWithDefault(xml, "allow-started-by-node", false);

    // Unlike the two flags above, cluster-support is read with the mandatory variant of
    // XmlUtility.
    m_isClusterSupport = XmlUtility.getChildTextMandatoryAsBoolean(xml, "cluster-support");
    if (m_isClusterSupport) {
      // cluster-unique-identifiers is read only for cluster-capable vendors, so other vendors need
      // not define it.
      m_isClusterUniqueIdentifiers = XmlUtility.getChildTextMandatoryAsBoolean(xml, "cluster-unique-identifiers");
    }
  }

  public LinkedList<String> getVersions() {
    // Returns the internal list itself, so changes made by a caller alter this vendor.
    return m_versions;
  }

  public boolean getAllowAutoConfig() {
    return m_allowAutoConfig;
  }

  public boolean getAllowStartedByNode() {
    return m_allowStartedByNode;
  }

  public int compareTo(J2eeVendor other) {
    // Plain String ordering by character value, so "Oracle" sorts before "SAP" because 'O'
    // precedes 'S', and uppercase letters come before lowercase ones.
    return getCode().compareTo(other.getCode());
  }

  public boolean isClusterSupport() {
    return m_isClusterSupport;
  }

  public boolean isClusterUniqueIdentifiers() {
    return m_isClusterUniqueIdentifiers;
  }
}
