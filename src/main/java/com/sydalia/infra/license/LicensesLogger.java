/*
 * Hands out one shared license-area Logger, created by LogService on the first call and reused
 * afterwards.
 */
package com.sydalia.infra.license;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class LicensesLogger
{
  private static Logger m_log = null;
  
  public static Logger getLogger()
  {
    if (m_log == null)
      m_log = LogService.loadLogger("com.sydalia.infra.license", null, "IN", "FP", null, null, false, null);
    return m_log;
  }
}
