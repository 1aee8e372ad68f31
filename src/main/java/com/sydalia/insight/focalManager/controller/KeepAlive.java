/*
 * Answers an XML keep-alive request with a rowsets/error document that holds a code and a
 * description. The request root must have the text "keep-alive". On that or any other failure,
 * "3010153" is logged and the reply uses error block "1214". For a valid request, the type-0
 * checks from Controller are scanned. The first one whose status is false is reported with its
 * failed error block; if none failed, error block "0" is sent. Each response is printed to the
 * debug XML log before it is sent.
 */
package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.util.Collection;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Answers a keep-alive request and returns the FP status
 */

public class KeepAlive implements ServerClassInterface
{
  private static final String keepAliveRequestType = "keep-alive";

  public KeepAlive()
  {
  }

  public void serverClassFunction(ServerClassDataInterface data) throws Exception
  {
    String errCode = null;
    String errMsg = null;

    Document responseDoc = null;
    try
    {
      // 1. First try to receive the request document.
      try
      {
        Document requestDoc = data.getXml();
        Element requestElm = requestDoc.getRootElement();

        if (!requestElm.getText().equals(keepAliveRequestType))
          throw new InsightException(new PsiLogMsg("3010151"));
      }
      catch (Exception e)
      {
        // Any failure here, including a missing document or root, becomes the same 3010151
        // exception, which the outer catch turns into the 1214 reply.
        throw new InsightException(new PsiLogMsg("3010151"));
      }

      // 2. Get the first failed check in the list
      Controller controller = Controller.getInstance();
      Collection checksList = controller.getCheckByType(0);
      ValidityCheck validityCheck;
      Iterator it = checksList.iterator();
      // Only the first failing check in iteration order is reported, and the method returns right
      // after sending it. An empty collection leads straight to the success reply.
      while (it.hasNext())
      {
        validityCheck = (ValidityCheck) it.next();
        if (!validityCheck.getCheckStatus())
        {
          errCode = validityCheck.getFailedErrorBlock().getMsgCode();
          // The failure reply carries formatLogErr text, while the success and error replies use
          // getMsgDesc.
          errMsg = validityCheck.getFailedErrorBlock().formatLogErr();
          responseDoc = createKeepAliveResponse(errCode, errMsg);
          PsiLog.printXmlDoc(PsiConstants.PSI_XML_DBG, responseDoc, true);
          data.putXml(responseDoc);
          return;
        }
      }

      // If failed check was not found - send success with 0 code.
      errCode = ErrorManager.getInstance().getErrorBlock("0").getMsgCode();
      errMsg = ErrorManager.getInstance().getErrorBlock("0").getMsgDesc();
      responseDoc = createKeepAliveResponse(errCode, errMsg);
      PsiLog.printXmlDoc(PsiConstants.PSI_XML_DBG, responseDoc, true);
      data.putXml(responseDoc);

    }
    catch (Exception e)
    {
      PsiLog.logError("3010153", e);

      // Create the standard error XML
      errCode = ErrorManager.getInstance().getErrorBlock("1214").getMsgCode();
      errMsg = ErrorManager.getInstance().getErrorBlock("1214").getMsgDesc();

      responseDoc = createKeepAliveResponse(errCode, errMsg);
      PsiLog.printXmlDoc(PsiConstants.PSI_XML_DBG, responseDoc, true);
      data.putXml(responseDoc);
    }
  }

  private Document createKeepAliveResponse(String errorCode, String errMsg)
  {
    Element errorElm = new Element("error");
    errorElm.addContent(new Element("code").setText(errorCode));
    errorElm.addContent(new Element("description").setText(errMsg));
    return new Document(new Element("rowsets").addContent(errorElm));

  }

}
