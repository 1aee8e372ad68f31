/*
 * A fixed set of seven license feature codes, each a singleton constant. produce maps a code
 * string to its constant through an ObjectsTable built on first use. Resource keys use the
 * IN_LICENSE_FEATURE_CODE_ prefix, the same prefix AgentLicense uses when translating feature
 * names.
 */
package com.sydalia.infra.license.core;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ObjectsTable;

/** 
 * License feature codes, produced through a shared lookup table.
 */

public class LicenseFeature extends Code
{
  public static final LicenseFeature UI = new LicenseFeature("LUI");
  public static final LicenseFeature INSIGHT = new LicenseFeature("LIS");
  public static final LicenseFeature ALERTS = new LicenseFeature("LPU");
  public static final LicenseFeature PW = new LicenseFeature("LPW");
  public static final LicenseFeature COLLECTOR = new LicenseFeature("LCL");
  public static final LicenseFeature SMARTLINK = new LicenseFeature("LST");
  public static final LicenseFeature FORESIGHT = new LicenseFeature("LFS");
  /**
   * Stays null until the first produce call, then holds all seven constants for every later
   * lookup.
   */
  private static ObjectsTable<LicenseFeature> m_table = null;
  
  private LicenseFeature(String code)
  { super(code); }

  @Override
  protected String getResourceTextPrefix()
  { return "IN_LICENSE_FEATURE_CODE_"; }
  
  /** returns the shared instance for the given code
   */ 
  public static LicenseFeature produce(String code) throws PssInternalException
  {
    if (m_table == null)
    {
      //fill factory
      ObjectsTable<LicenseFeature> table = new ObjectsTable<>();
      table.addType(UI);
      table.addType(INSIGHT);
      table.addType(ALERTS);
      table.addType(PW);
      table.addType(COLLECTOR);
      table.addType(SMARTLINK);
      table.addType(FORESIGHT);
      m_table = table;
    }
    // What comes back for a code outside the seven is decided by ObjectsTable.get.
    return m_table.get(code);
  }
}
