package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

/**
 * Only keeps an ExecutionContext built from the parameters; nothing reads it.
 */
public class ProcessChainDetails
{
  //TODO - why is context set if not used in any way - it's possible to get rid of parameters p
  private ExecutionContext m_context;

  public ProcessChainDetails(Parameters p) throws SapBiException {
    m_context = new ExecutionContext(p);
  }
}
