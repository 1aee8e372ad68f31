/*
 * Registers a single request type, apply-license, handled by RequestApplyLicense, for the service
 * id in-license-simple, and keeps the base streaming setting.
 */
package com.sydalia.infra.license;

import com.sydalia.infra.license.requests.RequestApplyLicense;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class LicensesHandlerSimple extends Handler
{
  public static final String SERVICE_ID = "in-license-simple";
  
  public LicensesHandlerSimple() throws PssInternalException
  { super(); }
  
  @Override
  protected void fillRequestsTable() throws PssInternalException
  { addRequestType("apply-license", RequestApplyLicense.class); }
}
