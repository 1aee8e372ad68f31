/*
 * Runs a batch of alerts requests on one output stream. The constructor builds one
 * AlertsRequestProcessor for each request id, process() opens a "rowsets" element and runs each
 * request in turn, and putXmlOutput writes the batch error element and closes "rowsets". For
 * well-formed output, putXmlOutput has to follow process().
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.shared.RequestParser;
import com.sydalia.db.shared.RequestsParser;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.XmlErrorElement;
import com.sydalia.oracle.shared.XmlUtilities;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

final class AlertsRequestsProcessor
{
    /**
     * Keyed by request id; the iteration order of a Hashtable is not defined, so rowsets may be
     * written in any order.
     */
    private final Hashtable allRequests = new Hashtable();
    private final RequestsParser requestsParser;
    private final PrintStream xmlOutputPrintStream;
    private Document resultDoc = null;
    private Element errorElement = XmlErrorElement.getErrorElement(0,"No Error");
    private boolean errorDetected = false;

    public AlertsRequestsProcessor(RequestsParser newRequest,PrintStream xmlOutputPrintStream)
    {
        this.requestsParser = newRequest;
        this.xmlOutputPrintStream = xmlOutputPrintStream;
        Hashtable requestsTable = newRequest.getRequestsTable();
        ArrayList requestIdsList = new ArrayList(requestsTable.keySet());
        for (int i=0;i<requestIdsList.size();i++) {
            // This local shadows the requestsParser field, which keeps the batch parser.
            RequestParser requestsParser = (RequestParser)requestsTable.get(requestIdsList.get(i));
            AlertsRequestProcessor requestProcessor = new AlertsRequestProcessor(requestsParser,xmlOutputPrintStream);
            allRequests.put(requestIdsList.get(i),requestProcessor);

        }

    }

    public RequestsParser getRequest()
    {
        return requestsParser;
    }

    public boolean getErrorDetected()
    {
        return errorDetected;
    }

    public Iterator GetAllRequests()
    {
        return allRequests.values().iterator();
    }

    public void process()
    {
        // Each processor writes to the one shared stream, so their rowsets come out one after
        // another inside "rowsets".
        ArrayList requestsList = new ArrayList(allRequests.values());
        XmlUtilities.outputXmlStreamStartElement(xmlOutputPrintStream,"rowsets");
        for (int i=0;i<requestsList.size();i++) {
            AlertsRequestProcessor requestProcessor = (AlertsRequestProcessor)requestsList.get(i);
            requestProcessor.process();
            // Called right after process(), because process() catches runtime exceptions itself
            // and always leaves its rowset open.
            requestProcessor.putErrorXmlElement();
        }
    }

    public void postProcess()
    {
        PssOracleFpLoggers.mainLogger.fine("Post processing returned document");
        ArrayList requestsList = new ArrayList(allRequests.values());
        for (int i=0;i<requestsList.size();i++) {
            AlertsRequestProcessor requestProcessor = (AlertsRequestProcessor)requestsList.get(i);
            requestProcessor.postProcess();
        }
    }

    public void putXmlOutput()
    {
        XmlUtilities.outputXmlStreamElement(xmlOutputPrintStream,errorElement);
        XmlUtilities.outputXmlStreamEndElement(xmlOutputPrintStream,"rowsets");
    }
}
