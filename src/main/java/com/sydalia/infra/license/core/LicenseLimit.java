/*
 * Checks a licensed usage limit for one technology, or for total server CPUs when the limit code
 * equals the infrastructure product code. The constructor copies the limit, expire time and
 * encrypted signature from a DbLimitViolation and counts current usage. It then sets the limit to
 * zero when the rebuilt plaintext does not equal the decrypted signature. isExceeded and
 * verifyAllowedNewInstall compare usage with the limit, and update can raise the limit to the
 * larger of two.
 */
package com.sydalia.infra.license.core;

import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbLimitViolation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

public class LicenseLimit
{
  public static final String SEPERATOR = ";";
  public static final String CPUS = "CPUs";
  private String m_technology;
  private long m_expireTime;
  private int m_current;
  private int m_limit;
  private String m_encrypted;
  
  public LicenseLimit(DbLimitViolation dbLimitViolation, DbInstances instances) throws PssInternalException
  { 
    m_encrypted = dbLimitViolation.getEncrypted();
    m_technology = dbLimitViolation.getLimitCode();
    m_limit = dbLimitViolation.getAmount();
    m_expireTime = dbLimitViolation.getExpireTime();

    if (isCpusTechnology())
    {
      m_current = 0;
      DbServers dbServers = DbServers.loadAll(true, false);
      // For the CPU case, usage is the summed CPU count of every server returned by loadAll(true,
      // false), not a count of instances.
      for (DbServer dbServer : dbServers)
        m_current += dbServer.getCpus();
    }
    else
    {
      TechnologyCode technology = RegisteredProducts.getInstance().produceTechnology(m_technology);
      // Otherwise usage is the number of given instances whose technology matches the limit code.
      m_current = instances.filterByTechnology(technology).size();
    }
    
    // A mismatched signature forces the limit to 0, so any usage above zero is exceeded and no new
    // install is allowed.
    if (!isValid())
      {
      m_limit = 0;
      }
  }
  
  private boolean isCpusTechnology()
  {
    if (RegisteredProductInfrastructure.PRODUCT_CODE.equals(m_technology))
      return true;
    return false;
  }
  
  public boolean isExceeded()
  {
    // The test is strictly greater, so usage equal to the limit is not exceeded.
    // verifyAllowedNewInstall already refuses at that point, for example with limit 5 and current
    // 5.
    if (m_current > m_limit)
      return true;
    return false;
  }
  
  public String getTechnology()
  { return m_technology; }
  
  public String getTechnologyDescription(UiLanguage language) throws PssInternalException
  {
    if (isCpusTechnology())
      return CPUS;
    
    TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(m_technology);
    return technologyCode.getResourceText(language);
  }
  
  public int getCurrent()
  { return m_current; }
  
  public int getLimit()
  { return m_limit; }
  
  public boolean match(TechnologyCode technology)
  { return technology.equals(m_technology); }
  
  public void verifyAllowedNewInstall() throws PssInternalException
  {
    if (m_current < m_limit)
      return;
    
    InfraException e = new InfraException(11315, "limit reached");
    e.setParameter("technology", m_technology);
    e.setParameter("limit", m_limit);
    throw e;   
  }
  
  public boolean isValid() throws PssInternalException
  {
    // Plaintext is technology;limit;expireTime. Both sides lose their last three characters before
    // comparing; for example, "X;5;1234567" becomes "X;5;1234".
    String data = m_technology + SEPERATOR + m_limit + SEPERATOR + m_expireTime;
    String decrypted = new I3Encrypt().decrypt(m_encrypted);
    data = removeMilliseconds(data);
    decrypted = removeMilliseconds(decrypted);
    if (data.equals(decrypted))
      return true;
    return false;
  }

  private String removeMilliseconds(String data)
  { return data.substring(0, data.length() - 3); }
  
  /**
   * Keeps the higher of the two limits and ignores null; current usage is left unchanged.
   */
  public void update(LicenseLimit licenseLimit)
  {
    if (licenseLimit == null)
      return;
    m_limit = Math.max(licenseLimit.getLimit(), m_limit);
  }

}
