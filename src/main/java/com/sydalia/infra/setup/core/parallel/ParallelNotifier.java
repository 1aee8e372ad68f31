/*
 * Delivers a ParallelRequest to the parallel-session registry. When CommunicationForI3FP.inI3FP is
 * set, it calls ParallelSessions directly in-process. Otherwise it serializes the request with
 * toXml and sends it as a "parallel" request through a Requestor.
 */
package com.sydalia.infra.setup.core.parallel;

import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;

import org.jdom.Element;

public class ParallelNotifier
{
  public void update(ParallelRequest information) throws PssInternalException
  {
    if (CommunicationForI3FP.inI3FP == true)
    {
      ParallelSessions.getInstance().update(information);
      return;
    }

    Requestor requestor = new Requestor("in-setup-simple");

    Element main = new Element("main");
    main.addContent(information.toXml());

    requestor.addRequest("parallel", main);

    requestor.sendRequests();
  }
}
