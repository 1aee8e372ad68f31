/*
 * Produces CommunicationSdk handlers: getHandlerClass tells the FactorySdkHandler base which class
 * to build, and produce casts the result of produceInternal to that type.
 */
package com.sydalia.infra.communication.sdk;

import com.sydalia.shared.util.sdk.FactorySdkHandler;
import com.sydalia.shared.util.sdk.SdkHandler;

public class FactoryCommunicationSdk extends FactorySdkHandler {

  @Override
  public Class<? extends SdkHandler> getHandlerClass() {
    return CommunicationSdk.class;
  }

  public CommunicationSdk produce() {
    return (CommunicationSdk) super.produceInternal();
  }
}
