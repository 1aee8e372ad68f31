/*
 * Runs the base formatting, then sends one in-sync-all request document to the in-sync-handler
 * service and waits for its reply, which is never read afterwards. Any failure while building or
 * sending sets a general server error on the request and is rethrown as an InsightException.
 */
package com.sydalia.insight.jfrd.response.PAConf;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.jfrd.response.BasicResponseFormater;
import com.sydalia.insight.shared.ErrorCode;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class LaunchSyncFormater extends BasicResponseFormater
{
  public void format() throws InsightException
  {
    super.format();

    try
    {            
      Document doc = buildXMLDoc("<root><request id=\"1\" type=\"in-sync-all\"></request></root>");
      ClientData cd = new ClientData(doc, null);
      ClientRequestor cr = new ClientRequestor("in-sync-handler");
      cd = cr.sendAndReceive(cd);
    } catch (Exception e) {
        context.insightRequest.getResponseError().setGeneralError(ErrorCode.ERROR_ON_SERVER, "Error occurred on the server.", "ERROR", null);
        throw new InsightException(new PsiLogMsg("3010103"), e);
    }     
     
  }
  
    private Document buildXMLDoc (String xmlStr) throws JDOMException, IOException
    {
        InputStream is = new ByteArrayInputStream(xmlStr.getBytes());
        SAXBuilder sb = new SAXBuilder();
        Document doc = sb.build(is);
        Element rootElement = doc.getRootElement();
        // The root must be detached before it can go into a new Document, because JDOM lets an
        // element have only one parent.
        rootElement.detach();
        doc = new Document(rootElement);
        return doc;
    }
}
