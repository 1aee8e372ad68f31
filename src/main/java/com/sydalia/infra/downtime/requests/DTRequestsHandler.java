/*
 * Server entry point for the downtime service. It reads an XML document of requests, runs each one
 * in order and writes back a responses document. On success, the responses element carries the
 * request name, one response per request and a final error element with code 0. If any request
 * fails, the responses gathered so far are dropped, and the reply holds only an error element with
 * the failure's code and message.
 */
package com.sydalia.infra.downtime.requests;

import com.sydalia.infra.downtime.DTLogger;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

public class DTRequestsHandler implements ServerClassInterface {
    
    //---------------- serverClassFunction ----------------//
    public void serverClassFunction(ServerClassDataInterface data) throws CommunicationException {
        Document in = data.getXml();

        Document out = doWork(in);

        data.putXml(out);
    }
    
    //---------------- doWork ----------------//
    private Document doWork(Document in) {
        try {
            return handle(in);
        } catch (PssInternalException e) {
            // The failure is logged before the error reply is built, and that reply has no name
            // attribute.
            DTLogger.logWarning(e, "1001401");

            Element main = new Element("responses");
            Document doc = new Document(main);
            addError(main, e);

            return doc;
        }
    }

    //---------------- method addError ----------------//
    private void addError(Element main, PssInternalException e) {
        // An error number of 0 is reported as "-1", keeping code 0 for success; an error number of
        // 42 is reported as "42".
        String errorCode = "-1";

        if (e.getErrorNumber() != 0) {
            errorCode = Integer.toString(e.getErrorNumber());
        }

        Element error = new Element("error");
        main.addContent(error);
        error.addContent((new Element("code")).setText(errorCode));
        error.addContent((new Element("description")).setText(e.getMessage()));
    }

    //---------------- handle ----------------//
    private Document handle(Document in) throws PssInternalException {
        Element root = in.getRootElement();
        String name = root.getAttributeValue("name");
        if (name == null) {
            throw new InfraException(null, "name attribute missing");
        }

        // Read as an int and passed unchanged to every request in the document.
        int userId = XmlUtility.getChildTextMandatoryAsInt(root, "login-user-id");

        Element main = new Element("responses");
        Document result = new Document(main);
        main.setAttribute("name", name);

        loopOnRequests(root, main, userId);

        // Appended after all responses, so on success the code-0 error element comes last.
        Element error = new Element("error");
        main.addContent(error);
        error.addContent((new Element("code")).setText("0"));

        return result;
    }

    //---------------- method loopOnRequests ----------------//
    private void loopOnRequests(Element requests, Element result, int userId) throws PssInternalException {
        // Only children named request are handled, in document order. With none, the reply holds
        // just the name attribute and the success element.
        Iterator<?> requestsIterator = requests.getChildren("request").iterator();
        while (requestsIterator.hasNext()) {
            Element request = (Element) requestsIterator.next();
            Element response = (new DTRequestHandler(request, userId)).handle();
            result.addContent(response);
        }
    }

    public static final String SERVICE_ID = "in-downtime";
}
