/*
 * Works out the license state of one required-license row for one server. The constructor builds
 * server details and a LicenseInformation from the row. It then searches the applied licenses for
 * one that LC.checkValid accepts for that product, installation, feature and server, and copies in
 * its dates and encrypted data. After that it derives a LicenseStatus from the expiration date and
 * resolves display names in the user's language. The resulting object answers status queries and
 * exposes a key made of the proxy id plus the license key. It can render itself as an XML text
 * line on a PrintStream or as a jdom row for the UI report.
 */
package com.sydalia.infra.license.core;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.license.LC;
import com.sydalia.shared.util.license.LCServerData;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;
import com.sydalia.shared.util.xml.XmlStreamWriter;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.LinkedList;

import org.jdom.Element;

public class AgentLicense
{
  /**
   * Column keys read from the required-license row or written as element names by listLicense; the
   * public ones let other classes use the same names.
   */
  public static final String PRODUCT_NAME = "PRODUCT_NAME";
  private static final String INSTALLATION_NAME = "INSTALLATION_NAME";
  private static final String FEATURE_NAME = "FEATURE_NAME";
  private static final String LICENSE_STATUS = "LICENSE_STATUS";
  private static final String SERVER_OS = "SERVER_OS";
  private static final String SERVER_FLAVOR = "SERVER_FLAVOR";
  private static final String SERVER_MODEL = "SERVER_MODEL";
  private static final String SERVER_CPUS = "SERVER_CPUS";
  public static final String SERVER_PROXY_NAME = "PROXY_NAME";
  public static final String SERVER_PROXY_ID = "PROXY_ID";
  
  /**
   * Prefix of the UI message constant for a feature display name; the feature code object's string
   * form is appended to it in setTranslations.
   */
  public static final String RES_FEATURE_CODE = "IN_LICENSE_FEATURE_CODE_";
  private LicenseInformation m_licenseInformation;
  private LicenseStatus m_licenseStatus;
  private String m_productName;
  private String m_installationName;
  private String m_licenseFeatureName;
  
  public AgentLicense(HashMap<String,String> requiredLicenseRow, LinkedList<HashMap<String,String>> appliedLicenses, 
      UiLanguage userLanguage) throws PssInternalException
  {
    String serverName = requiredLicenseRow.get("SERVER_NAME");
    String serverOs = requiredLicenseRow.get(SERVER_OS);
    String serverFlavor = requiredLicenseRow.get(SERVER_FLAVOR);
    String serverCpus = requiredLicenseRow.get(SERVER_CPUS);
    String serverModel = requiredLicenseRow.get(SERVER_MODEL);
    String serverProxyName = requiredLicenseRow.get(SERVER_PROXY_NAME);
    // Integer.parseInt throws NumberFormatException when PROXY_ID is absent or not numeric, so
    // every required row must carry a numeric proxy id.
    int proxyId = Integer.parseInt(requiredLicenseRow.get(SERVER_PROXY_ID));
    
    Server serverDetails = new Server(serverName, serverFlavor, serverOs, serverCpus, serverModel, serverProxyName, proxyId);
    m_licenseInformation = new LicenseInformation(serverDetails, requiredLicenseRow);
    // Must run before LicenseStatus is built. Afterwards the expiration date is either the
    // matching applied license's date or "" when nothing matched, and the status is computed from
    // that value, not from the required row's own date.
    seekAndSetLicense(appliedLicenses); 
    m_licenseStatus = new LicenseStatus(m_licenseInformation.getExpirationDate(), userLanguage);
    
    // Translations need the product, installation and feature codes that LicenseInformation
    // resolved in its constructor.
    setTranslations(userLanguage);
  }
  
  public String getProxyAlias() 
  { return m_licenseInformation.getServerProxyName(); }
  
  public int getProxyId()
  { return m_licenseInformation.getServerProxyId(); }
  
  public String getServerName()
  { return m_licenseInformation.getServerName(); }
  
  /**
   * The first matching applied license wins, and the loop returns at once, so later licenses that
   * would also validate are ignored. With no match, or an empty list, all four license fields
   * become empty strings.
   */
  private void seekAndSetLicense(LinkedList<HashMap<String,String>> appliedLicenses) throws PssInternalException
  {
    for (HashMap<String,String> currentLicense : appliedLicenses)
    {
      if (licenseMatches(currentLicense))
      {
        m_licenseInformation.setLicenseInformation(currentLicense.get(LicenseInformation.DB_FROM_DATE),
          currentLicense.get(LicenseInformation.DB_EXPIRATION_DATE), 
          currentLicense.get(LicenseInformation.DB_ENCRYPTED_LICENSE_FEATURE),
          currentLicense.get(LicenseInformation.DB_ENCRYPTED_AGENT_DETAILS));
        return;
      }
    }   
    m_licenseInformation.setLicenseInformation("", "", "", "");
  }
  
  private boolean licenseMatches(HashMap<String,String> license) throws PssInternalException
  {
    // The match is decided by LC.checkValid, given both encrypted strings from the applied
    // license, the expected product, installation and feature codes, and this server's data
    // converted fresh on each call.
    LCServerData serverData = m_licenseInformation.getServerDetails().toLCServerData();  
    return LC.checkValid(license.get(LicenseInformation.DB_ENCRYPTED_AGENT_DETAILS),
                         license.get(LicenseInformation.DB_ENCRYPTED_LICENSE_FEATURE),
                         m_licenseInformation.getProductCode().getCode(), 
                         m_licenseInformation.getInstallationCode().getCode(), 
                         m_licenseInformation.getFeatureCode().getCode(), 
                         serverData);
  }
  
  private void setTranslations(UiLanguage userLanguage) throws PssInternalException
  {
    m_productName = m_licenseInformation.getProductCode().getResourceText(userLanguage);
    m_installationName = m_licenseInformation.getInstallationCode().getResourceText(userLanguage);
    // Product and installation names come from their own getResourceText, while the feature name
    // goes through UiMessageConstants using the prefixed key.
    m_licenseFeatureName = translate(RES_FEATURE_CODE + m_licenseInformation.getFeatureCode(), userLanguage);
  }
  
  private String translate(String code, UiLanguage userLanguage) throws PssInternalException
  {
    if (code == null || code.equals(""))
      return "";
    
    UiMessageConstants messageConstants = new UiMessageConstants(userLanguage);
    return messageConstants.getConstant(code);      
  }
  
  /**
   * Prefixing the proxy id keeps keys apart for the same server and codes seen through different
   * proxies. For example, proxy 3 with license key K gives "3_K", while proxy 4 gives "4_K".
   */
  public String getKey()
  { return m_licenseInformation.getServerProxyId() + "_" + m_licenseInformation.getKey(); }
  
  public boolean isValid()
  { return m_licenseStatus.valid(); }
  
  public boolean isAboutToExpire()
  { return m_licenseStatus.aboutToExpire(); }
  	
	public boolean isMatch(ProductCode productCode)
	{ return m_licenseInformation.getProductCode().equals(productCode); }
	
  public boolean isMatch(InstallationCode installationCode)
  { return installationCode.equals(m_licenseInformation.getInstallationCode()); }
  
  public ProductCode getProductCode()
  { return m_licenseInformation.getProductCode(); }
  
  public InstallationCode getInstallationCode()
  { return m_licenseInformation.getInstallationCode(); }
  
  public LicenseFeature getFeatureCode()
  { return m_licenseInformation.getFeatureCode(); }
  
  public String getExpirationDate()
  { return m_licenseInformation.getExpirationDate(); }
  
  public String getStatusDescription()
  { return m_licenseStatus.getLicenseStatusDescription(); }
  
  /**
   * Writes one row as XML text on a single line. The name elements carry translated text, while
   * the three code elements carry the code objects, so readers get both display and machine
   * values.
   */
  public void listLicense(PrintStream output)
  {
    StringBuffer buffer = new StringBuffer();
    
    buffer.append(XmlStreamWriter.getXmlTagStart("row", null));
    buffer.append(XmlStreamWriter.getXmlElement("SERVER_NAME", getServerName(), null, false));
    buffer.append(XmlStreamWriter.getXmlElement(SERVER_PROXY_NAME, getProxyAlias(), null, false));    
    buffer.append(XmlStreamWriter.getXmlElement(PRODUCT_NAME, m_productName, null, false));
    buffer.append(XmlStreamWriter.getXmlElement(INSTALLATION_NAME, m_installationName, null, false));
    buffer.append(XmlStreamWriter.getXmlElement(FEATURE_NAME, m_licenseFeatureName, null, false));
    buffer.append(XmlStreamWriter.getXmlElement(LICENSE_STATUS, getStatusDescription(), null, false));
    buffer.append(XmlStreamWriter.getXmlElement(LicenseInformation.DB_PRODUCT_CODE, m_licenseInformation.getProductCode(), null));
    buffer.append(XmlStreamWriter.getXmlElement(LicenseInformation.DB_INSTALLATION_CODE, m_licenseInformation.getInstallationCode(), null));
    buffer.append(XmlStreamWriter.getXmlElement(LicenseInformation.DB_LICENSE_FEATURE_CODE, m_licenseInformation.getFeatureCode(), null));
    buffer.append(XmlStreamWriter.getXmlElement(LicenseInformation.DB_EXPIRATION_DATE, getExpirationDate(), null, false));  
    buffer.append(XmlStreamWriter.getXmlTagEnd("row"));
    output.println(buffer.toString());
  }
  
	/**
	 * Builds a jdom row holding only codes plus the status indicator. Calling detach on a freshly
	 * created element, which has no parent, simply returns that element.
	 */
	public Element listLicenseForUiReport()
	{
    Element row = new Element("row");	  
	  
	  Element content = new Element("AGENT_TYPE");
	  content.setText(m_licenseInformation.getInstallationCode().getCode());
	  row.addContent(content.detach());
	  
	  content = new Element("FEATURE");
	  content.setText(m_licenseInformation.getFeatureCode().getCode());
	  row.addContent(content.detach());
	  
	  content = new Element("PRODUCT");
	  content.setText(m_licenseInformation.getProductCode().getCode());
	  row.addContent(content.detach());
	  
	  
	  content = new Element("ABOUT_TO_EXPIRE");
	  // ABOUT_TO_EXPIRE holds the full status indicator string, not a boolean; for example, "E" is
	  // the value isExpired tests for.
	  content.setText(m_licenseStatus.getStatusIndicator());
	  row.addContent(content.detach());
	  
	  return row;
	}
  
  public boolean expires(int threshold) throws PssInternalException
  { return m_licenseStatus.expires(threshold); }
  
  public int daysToExpire() throws PssInternalException
  { return m_licenseStatus.daysToExpire(); }
  
  public String getStatusIndicator()
  { return m_licenseStatus.getStatusIndicator(); }
  
  /**
   * Relies on getStatusIndicator returning non-null, since equals is called on its result; "E" and
   * "N_L" are the only values tested here.
   */
  public boolean isExpired()
  {
    if (getStatusIndicator().equals("E"))
      return true;
    return false;
  }
  
  public boolean isNotLicensed()
  {
    if (getStatusIndicator().equals("N_L"))
      return true;
    return false;
  }
  
  /**
   * A product with no technology counts as related to every environment. Otherwise at least one
   * instance from getInstances(true) must have the same technology code, so an empty instance list
   * gives false.
   */
  public boolean isEnvironmentRelated(DbEnvironment dbEnvironment) throws PssInternalException
  {
    TechnologyCode technologyCode = m_licenseInformation.getProductCode().getTechnologyCode();
    if (technologyCode == null)
      return true; // product not tied to a technology
    DbInstances dbInstances = dbEnvironment.getInstances(true);
    for (DbInstance dbInstance : dbInstances) 
      if (dbInstance.getTechnologyCode().equals(technologyCode))
        return true; // found a related instance
    return false;
    
  }
}
