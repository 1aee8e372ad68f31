/*
 * Checks a keep-alive message from Alerts and answers with an empty error response. The message is
 * valid only when the root's first "request" child has a request-name attribute equal to
 * "keep-alive". Otherwise the handler throws PssInspectRunTimeException. main stores its arguments
 * in the inherited threadArgs field and runs one handler on a new thread inside a logging thread
 * group.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.XmlUtilities;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;

import java.io.OutputStream;
import java.io.PrintStream;

import org.jdom.Document;
import org.jdom.Element;

public final class FpAlertsKeepAliveRequestHandler extends FpRequestHandler
{

    private static final String reqNameAttr = "request-name";

    private static final String keepAliveStr = "keep-alive";

    public static void main(String[] args) throws Exception
    {
        threadArgs = args;

        ThreadGroup pssThreadGroup = new LogThreadGroupExtension("oracle.focal");

        new Thread(pssThreadGroup, new FpAlertsKeepAliveRequestHandler()).start();
    }

    @Override
    protected void executeLogic(Document inpDoc, OutputStream xmlOutputStream)
    {
        // prepare the xml output stream

        PrintStream xmlOutputPrintStream = new PrintStream(xmlOutputStream);

        // Written before validation, so the declaration is already on the stream when an invalid
        // message throws.
        xmlOutputPrintStream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

        Element requestsElement = inpDoc.getRootElement();

        Element requestElement = requestsElement.getChild("request");

        boolean validRequest = false;

        // A document without a request child stays invalid.
        if (requestElement != null)
        {
            String keepAlive = requestElement.getAttributeValue(reqNameAttr);

            if (keepAliveStr.equals(keepAlive))
            {
                validRequest = true;

                if (PssOracleFpLoggers.mainLogFine)
                {
                    PssOracleFpLoggers.mainLogger.fine("Got keep alive from Alerts.");
                }
            }
        }

        if (PssOracleFpLoggers.mainLogFine)
        {
            PssOracleFpLoggers.mainLogger.fine("Got keep alive meesage, validRequest=" + validRequest);
        }

        if (!validRequest)
        {
            if (PssOracleFpLoggers.mainLogFine)
            {
                // The whole input document is dumped only when fine logging is on.
                PssOracleFpLoggers.mainLogger.fine("Got invalid keep alive message data\n" + XmlUtilities.getFormattedDocString(inpDoc));
            }

            throw new PssInspectRunTimeException("FpAlertsKeepAliveRequestHandler:executeLogic - Invalid Alerts keep alive message!");
        }

        // write an empty error response XML

        putErrorXmlOutput(xmlOutputStream);

        if (PssOracleFpLoggers.mainLogFine)
        {
            PssOracleFpLoggers.mainLogger.fine("XML output prepared");
        }
    }

}
