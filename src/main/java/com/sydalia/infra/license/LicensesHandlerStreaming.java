/*
 * Maps three license request types to their request classes for the service id in-licenses:
 * retrieve-licenses, agents-snapshot and check-product-license. Unlike LicensesHandlerSimple, it
 * answers true to isStreamingMode.
 */
package com.sydalia.infra.license;

import com.sydalia.infra.license.requests.RequestAgentsSnapshot;
import com.sydalia.infra.license.requests.RequestCheckProductLicense;
import com.sydalia.infra.license.requests.RequestRetrieveLicenses;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class LicensesHandlerStreaming extends Handler
{
  public static final String SERVICE_ID = "in-licenses";
  
  public LicensesHandlerStreaming() throws PssInternalException
  { super(); }
  
  /**
   * Returning true is what separates this handler from LicensesHandlerSimple, which registers only
   * apply-license.
   */
  @Override
  public boolean isStreamingMode() { return true; }
  
  @Override
  protected void fillRequestsTable() throws PssInternalException
  {
    addRequestType("retrieve-licenses", RequestRetrieveLicenses.class);
    addRequestType("agents-snapshot", RequestAgentsSnapshot.class);
    addRequestType("check-product-license", RequestCheckProductLicense.class);
  }
}
