/*
 * Serves or-inform-data requests from Alerts by parsing the document into requests and handing
 * them to an AlertsRequestsProcessor. The processor's response goes to the output after an XML
 * declaration line. getRequestsDescriptors returns one descriptor built from the user and request
 * ids, or none when they can't be read. main starts one handler thread in a logging thread group.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.shared.FpRequestDescriptor;
import com.sydalia.db.shared.RequestsParser;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;

public final class FpAlertsRequestHandler extends FpRequestHandler
{

    private static String OR_INFORM_DATA = "or-inform-data";

    public static void main(String[] args) throws Exception
    {
        threadArgs = args;

        ThreadGroup pssThreadGroup = new LogThreadGroupExtension("oracle.focal");

        new Thread(pssThreadGroup, new FpAlertsRequestHandler()).start();
    }

    public FpAlertsRequestHandler()
    {
        // Passes the or-inform-data message code to the base handler.
        super(OR_INFORM_DATA);
    }

    @Override
    protected void executeLogic(Document inpDoc, OutputStream xmlOutputStream)
    {
        // prepare the xml output stream

        PrintStream xmlOutputPrintStream = new PrintStream(xmlOutputStream);

        xmlOutputPrintStream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

        RequestsParser requestsParser = new RequestsParser(inpDoc, PssOracleFpLoggers.mainLogger);

        AlertsRequestsProcessor requestsProcessor = new AlertsRequestsProcessor(requestsParser, xmlOutputPrintStream);

        if (PssOracleFpLoggers.mainLogFine)
        {
            PssOracleFpLoggers.mainLogger.fine("FpAlertsRequestHandler:executeLogic - requestsProcessor created");
        }

        // process, postProcess and putXmlOutput run in this order on one processor, which writes
        // to the print stream it was given.
        requestsProcessor.process();

        // do the post processing

        requestsProcessor.postProcess();

        // write the collected output

        requestsProcessor.putXmlOutput();
    }

    @Override
    protected ArrayList getRequestsDescriptors(final Document inpDoc)
    {
        ArrayList requestsDescriptors = new ArrayList();

        try
        {
            Element rootElm = inpDoc.getRootElement();

            Element userElm = rootElm.getChild("user");
            Element reqElm = rootElm.getChild("request");

            // If the user or request child is missing, getChild returns null and this call throws;
            // the empty catch swallows that, so the method returns an empty list instead of
            // failing.
            FpRequestDescriptor rd = new FpRequestDescriptor(userElm.getAttributeValue("id"), reqElm.getAttributeValue("id"));

            requestsDescriptors.add(rd);
        }
        catch (Exception e)
        {}

        return requestsDescriptors;
    }

}
