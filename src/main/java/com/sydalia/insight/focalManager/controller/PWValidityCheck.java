/*
 * Pings the "in-ping-pong" service at the agent named "/product_n_code/PW/FP", with a timeout of
 * 10 * 1000, and sets the check status from the outcome. A reply means success, and connection or
 * communication errors mean failure. Any other exception goes to errorRunningValidityCheck.
 */
package com.sydalia.insight.focalManager.controller;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationException;

import org.jdom.Element;

/**
 * Test PW
 */
class PWValidityCheck extends ValidityCheck
{
  public PWValidityCheck()
  {
  }

  public PWValidityCheck(Element checkElm)
  {
    super(checkElm);
  }

  public void runCheck()
  {

    if (!super.checkDependencies())
      return;

    try
    {
      //Build the client data
      ClientData cd = new ClientData(null, null);

      //Create the requestor and connect to an agent defined by the service name:
      ClientRequestor cr = new ClientRequestor("in-ping-pong", "/product_n_code/PW/FP");
      cr.setTimeout(10 * 1000);
      // The reply itself is not inspected; getting past this call without an exception is what
      // counts as success.
      cd = cr.sendAndReceive(cd);
      setSuccessStatus();
    }
    catch (CommunicationConnectException e)
    {
      setFailStatus();
    }
    catch (CommunicationException e)
    {
      setFailStatus();
    }
    catch (Exception e)
    {
      errorRunningValidityCheck(e);
    }
  }

  public boolean isRelevant()
  {
    return true;
  }

}
