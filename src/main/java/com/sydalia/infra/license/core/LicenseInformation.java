/*
 * Holds one license for one server: product, installation and feature codes, from and expiration
 * dates, and two encrypted strings. It can be built from a database row map or from an XML
 * element, each reading its own column or child names into the same fields, with missing values
 * read as empty strings. setAgentInformation resolves the codes, where "*" leaves a code null, and
 * builds the license key. setLicenseInformation later replaces the dates and encrypted strings
 * without touching the codes or the key. isValid checks only the shape of the decrypted strings by
 * counting semicolon-separated fields.
 */
package com.sydalia.infra.license.core;

import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.jdom.Element;

public class LicenseInformation
{
  /* Database columns name */
  public static final String DB_SERVER_NAME = "SERVER_NAME";
  public static final String DB_PRODUCT_CODE = "PRODUCT_CODE";
  public static final String DB_INSTALLATION_CODE = "INSTALLATION_CODE";
  public static final String DB_ENCRYPTED_AGENT_DETAILS = "ENCRYPTED_AGENT_DETAILS";
  public static final String DB_LICENSE_FEATURE_CODE = "FEATURE_CODE";
  public static final String DB_EXPIRATION_DATE = "EXPIRATION_DATE";
  public static final String DB_FROM_DATE = "FROM_DATE";
  public static final String DB_ENCRYPTED_LICENSE_FEATURE = "ENCRYPTED_LICENSE_FEATURE";
  
  /* XML names */
  public static final String XML_FEATURE_CODE = "feature-code";
  public static final String XML_FROM_DATE = "from-date";
  public static final String XML_EXPIRATION_DATE = "expiration-date";
  public static final String XML_ENCRYPTED_FEATURE_DETAILS = "feature-license";
  public static final String XML_DUMMY_AGENT_ID = "id";
  public static final String XML_SERVER_NAME = "server";
  public static final String XML_PRODUCT_CODE = "product";
  public static final String XML_INSTALLATION_CODE = "installation";
  public static final String XML_ENCRYPTED_AGENT_DETAILS = "license";

  /**
   * Field separator inside both decrypted strings; isValid expects seven fields in the agent
   * details and four in the feature details.
   */
  public static final String LICENSE_DELIMITER = ";";
  private Server m_serverDetails;
  private LicenseFeature m_feature;
  private ProductCode m_productCode;
  private InstallationCode m_installationCode;
  private String m_expirationDate;
  private String m_fromDate;
  private String m_encryptedLicenseFeature;
  private String m_encryptedAgentDetails;
  private String m_licenseKey;
  
  public LicenseInformation(Server serverDetails, HashMap<String,String> licenseRow) throws PssInternalException
  {
    m_serverDetails = serverDetails;
    // m_serverDetails must be set first, because setAgentInformation reads the server name to
    // build the key.
    setAgentInformation(getColumnValue(licenseRow, DB_LICENSE_FEATURE_CODE), getColumnValue(licenseRow, DB_PRODUCT_CODE),
        getColumnValue(licenseRow, DB_INSTALLATION_CODE));
    m_fromDate = getColumnValue(licenseRow, DB_FROM_DATE);
    m_expirationDate = getColumnValue(licenseRow, DB_EXPIRATION_DATE);
    m_encryptedLicenseFeature = getColumnValue(licenseRow, DB_ENCRYPTED_LICENSE_FEATURE);
    m_encryptedAgentDetails = getColumnValue(licenseRow, DB_ENCRYPTED_AGENT_DETAILS);
  }
  
  /**
   * Same as the map constructor, but reads child element text under the XML names, for example
   * feature-code instead of FEATURE_CODE.
   */
  public LicenseInformation(Server serverDetails, Element licenseRow) throws PssInternalException
  {
    m_serverDetails = serverDetails;
    setAgentInformation(getColumnValue(licenseRow, XML_FEATURE_CODE), getColumnValue(licenseRow, XML_PRODUCT_CODE),
        getColumnValue(licenseRow, XML_INSTALLATION_CODE));
    m_fromDate = getColumnValue(licenseRow, XML_FROM_DATE);
    m_expirationDate = getColumnValue(licenseRow, XML_EXPIRATION_DATE);
    m_encryptedLicenseFeature = getColumnValue(licenseRow, XML_ENCRYPTED_FEATURE_DETAILS);
    m_encryptedAgentDetails = getColumnValue(licenseRow, XML_ENCRYPTED_AGENT_DETAILS);
  }
  
  /*
   * throws an exception when the license is not valid
   * */
  public void verifyLicense()  throws PssInternalException 
  {   
    if (isValid()) 
      return;
  
    InfraException exception = new InfraException(11260, "invalid license");      
    throw exception;
  }
   
  public boolean isValid()  throws PssInternalException 
  {
    // Anything shorter than two characters fails before any decryption, including the empty string
    // set when no applied license matched.
    if (m_encryptedAgentDetails.length() < 2)
      return false;
  
    I3Encrypt encrypt = new I3Encrypt();
    String agentDetails = encrypt.decrypt(m_encryptedAgentDetails);
    StringTokenizer tokenizer = new StringTokenizer(agentDetails, LICENSE_DELIMITER);
    // StringTokenizer skips empty tokens, so adjacent or trailing delimiters lower the count. For
    // example, "a;b;c;d;e;f;g" gives seven and passes, while "a;;c;d;e;f;g" gives six and fails.
    if (tokenizer.countTokens() != 7)
      return false;
    
    // The feature string is decrypted only after the agent details pass their check, and it must
    // split into exactly four fields.
    String licenseFeature = encrypt.decrypt(m_encryptedLicenseFeature);
    tokenizer = new StringTokenizer(licenseFeature, LICENSE_DELIMITER);
    if (tokenizer.countTokens() != 4)
      return false;
    
    return true;
  }
  
  /**
   * Accepts either a jdom Element or a HashMap. Any other type, an absent column or an absent
   * child yields "", so callers can use equals and length without null checks.
   */
  private String getColumnValue(Object row, String columnName)
  {
    String columnValue = null;
    
    if (row instanceof Element)
      columnValue = ((Element)row).getChildText(columnName);
    else if (row instanceof HashMap)
      columnValue = ((HashMap<String,String>)row).get(columnName);
    
    if (columnValue == null)
      columnValue = "";
   
    return columnValue;
  }
  
  private void setAgentInformation(String featureCode, String productCode, String installationCode) throws PssInternalException
  {
    RegisteredProducts products = RegisteredProducts.getInstance();
    
    // "*" is a wildcard: the matching field stays null, and the key then carries whatever
    // LicenseRow.getData returns for null.
    if (!featureCode.equals("*"))
      m_feature = LicenseFeature.produce(featureCode);      
    if (!productCode.equals("*"))
      m_productCode = products.produceProduct(productCode);  
    if (!installationCode.equals("*"))      
      m_installationCode = products.produceInstallationDynamic(installationCode);
 
    // Key is server name, product, installation and feature joined by underscores. For example,
    // server srv1 with getData results X, Y and Z gives "srv1_X_Y_Z".
    m_licenseKey = m_serverDetails.getServerName() + "_" + LicenseRow.getData(m_productCode) + "_" +  
      LicenseRow.getData(m_installationCode)  + "_" + LicenseRow.getData(m_feature);
  }
  
  /**
   * Replaces only the dates and encrypted strings. The codes and key from construction stay, so
   * the key is unchanged when another license's data is copied in.
   */
  public void setLicenseInformation(String fromDate, String expirationDate, String encryptedLicenseFeature, 
                                    String encryptedAgentDetails)
  {
    m_fromDate = fromDate;
    m_expirationDate = expirationDate;
    m_encryptedLicenseFeature = encryptedLicenseFeature;
    m_encryptedAgentDetails = encryptedAgentDetails;
  }
  
  public ProductCode getProductCode() 
  { return m_productCode; }
  
  public InstallationCode getInstallationCode()
  { return m_installationCode; }
  
  public LicenseFeature getFeatureCode()
  { return m_feature; }
  
  public String getServerName()
  { return m_serverDetails.getServerName(); }
  
  public String getServerProxyName()
  { return m_serverDetails.getProxyAlias(); }
  
  public Server getServerDetails() 
  { return m_serverDetails; }
  
  public String getKey()
  { return m_licenseKey; }
  
  public String getExpirationDate()
  { return m_expirationDate; }
  
  public String getFromDate()
  { return m_fromDate; }

  public String getEncryptedLicenseFeature()
  { return m_encryptedLicenseFeature; }

  public String getEncryptedAgentDetails()
  { return m_encryptedAgentDetails; }
  
  @Override
  public String toString()
  {
    // Comma-joined dump of every field, including both encrypted strings; null codes show as
    // "null".
    String licenseInformation = m_licenseKey + "," + m_serverDetails.getServerName() + "," + m_productCode + "," + m_installationCode + ","
        + m_feature + "," + m_fromDate + "," + m_expirationDate + "," + m_encryptedAgentDetails + "," + m_encryptedLicenseFeature;
    return licenseInformation;
  }

  public int getServerProxyId()
  { return m_serverDetails.getProxyId(); }
}
