/*
 * Pings the "in-ping-pong" service through a ClientRequestor built with only that name, and sets
 * the check status from the outcome. Any reply counts as success. Connection or communication
 * failures mark the check failed, and any other exception goes to errorRunningValidityCheck.
 */
package com.sydalia.insight.focalManager.controller;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationException;

import org.jdom.Element;

/**
 * Test I3
 */

class I3ValidityCheck extends ValidityCheck
{
  public I3ValidityCheck()
  {
  }

  public I3ValidityCheck(Element checkElm)
  {
    super(checkElm);
  }

  public void runCheck()
  {

    // When checkDependencies returns false, the method returns without touching the status.
    if (!super.checkDependencies())
      return;

    try
    {
      //Build the client data
      ClientData cd = new ClientData(null, null);

      //Create the requestor and send a ping request
      ClientRequestor cr = new ClientRequestor("in-ping-pong");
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
