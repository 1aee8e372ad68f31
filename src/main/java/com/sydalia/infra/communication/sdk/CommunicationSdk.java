/*
 * Supplies the fixed codes that the SdkHandler base asks for: "I3" as both the SDK code and the
 * instance name, and "IN" as the product code.
 */
package com.sydalia.infra.communication.sdk;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sdk.SdkHandler;

public class CommunicationSdk extends SdkHandler {

  @Override
  protected String getSdkCode() {
    return "I3";
  }

  @Override
  protected String getProductCode() {
    return "IN";
  }

  @Override
  protected String getInstanceName() throws PssInternalException {
    return "I3";
  }
}
