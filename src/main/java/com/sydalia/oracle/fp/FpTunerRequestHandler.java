/*
 * Serves tuner requests for an Oracle instance named as "sid(host)". executeLogic splits the
 * instance name and checks the user's permission on the first request, then branches on the
 * referral method. For "run", a statement monitor and a handler start on their own threads and an
 * empty OK rowset is returned at once. Other methods run the tuner synchronously, and "online"
 * also gets a monitor thread that is interrupted when the tuner returns. getRequestsDescriptors
 * turns each request element into an FpRequestDescriptor.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.roles.RolesManager;
import com.sydalia.db.roles.UserRequestPermission;
import com.sydalia.db.shared.FpRequestDescriptor;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.RequestParser;
import com.sydalia.db.shared.RequestsParser;
import com.sydalia.oracle.shared.NativeProcessController;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.oracle.shared.TunerWrapper;
import com.sydalia.shared.util.logger.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

public final class FpTunerRequestHandler extends FpRequestHandler {

    /**
     * Passed to the base class constructor.
     */
    private static String OR_NEW_TUNER = "or-new-tuner";

    public FpTunerRequestHandler() {
        super(OR_NEW_TUNER);
    }

    /**
     * Parses a tuner request document and writes the XML answer.
     *
     * @param inpDoc - an input document of an XML request.
     */
    @Override
    protected void executeLogic(Document inpDoc, OutputStream xmlOutputStream) {
        RequestsParser requestsParser = new RequestsParser(inpDoc, PssOracleFpLoggers.mainLogger);
        PssOracleFpLoggers.mainLogger.fine("RequestsParser created");
        // '(' and ')' each act as a delimiter and empty tokens are skipped, so "ORCL(dbhost)"
        // yields exactly "ORCL" and "dbhost". A name without parentheses yields one token and is
        // rejected below.
        StringTokenizer instanceTokens = new StringTokenizer(requestsParser.getTunerInstance(), "()");
        if (instanceTokens.countTokens() != 2) {
            // invalid instance name
            throw new PssInspectRunTimeException("FpTunerRequestHandler:executeLogic - Invalid instanceName " + requestsParser.getTunerInstance());
        }
        PssOracleFpLoggers.mainLogger.fine("Getting host and sid");
        // Token order is SID first, then host.
        String sidName = instanceTokens.nextToken();
        String hostName = instanceTokens.nextToken();

        Logger tunerLogger = PssOracleFpLoggers.getTunerLogger(hostName, sidName);
        tunerLogger.fine("Tuner request for host " + hostName + " sid=" + sidName);

        String tunerCmd = "START";
        // The remainder keeps the sign of the dividend, so a positive time in milliseconds maps to
        // 0..2147483647. For example, 2147483653 ms gives 5.
        long connectionId = System.currentTimeMillis() % Integer.MIN_VALUE;
        String tunerConnectionId = Long.toString(connectionId);

        tunerLogger.fine("Checking request type");

        // Only the first parsed request supplies the permission check and the method. An empty
        // requests table makes next() throw NoSuchElementException.
        RequestParser rp = (RequestParser) requestsParser.getRequestsTable().values().iterator().next();
        Thread rsmThread = null;

        // Check permission first
        RolesManager rolesManager = RolesManager.getInstance();
        UserRequestPermission userPermission = rolesManager.checkPermission(rolesManager.getUserId(inpDoc), rp.getRequestElement());
        // Permission 0 sets the inherited error element, writes the error reply and returns before
        // any thread starts. Permission 2 grants full permission. Any other value continues with
        // userHasPermisison false.
        if (userPermission.getPermission() == 0) {
            errorElement = userPermission.getDisplayedErrorElement();
            putErrorXmlOutput(xmlOutputStream);
            return;
        }
        boolean userHasPermisison = userPermission.getPermission() == 2;

        String requestMethod = rp.getReferral().getMethod();
        // The monitor is started for both "run" and "online", with the timeout read from the tune
        // parameters ("-1" when it is not set).
        if (requestMethod.equals("run") || requestMethod.equals("online")) {
            RunStatementMonitor rsm = new RunStatementMonitor(getRunTimeout(rp.getTuneParameters(), tunerLogger), tunerConnectionId, sidName, hostName);
            rsmThread = new Thread(rsm, "Thread - Run Statement Monitor [ " + SharedUtilities.getDatabaseId(hostName, sidName) + " ] (" + tunerConnectionId + ")");
            rsmThread.start();
            tunerLogger.fine("Started RunStatementMonitor thread " + rsmThread);
        }
        if (requestMethod.equals("run")) {
            // The handler receives the monitor thread and keeps running after this method returns;
            // the OK reply below does not wait for it.
            RunStatementHandler rsh = new RunStatementHandler(hostName, sidName, tunerConnectionId, inpDoc, rsmThread, userHasPermisison);
            Thread rshThread = new Thread(rsh, "Thread - Run Statement Handler [ " + SharedUtilities.getDatabaseId(hostName, sidName) + " ] (" + tunerConnectionId + ")");
            rshThread.start();

            tunerLogger.fine("Started RunStatementHandler thread " + rshThread);

            // We return OK and no columns
            String okMessage = "<rowsets>" + "<rowset id=\"run-stmt-request\">"
                    + "<rowset-info>" + "<affected-rows>0</affected-rows>" + "<more-rows>FALSE</more-rows>" + "</rowset-info>"
                    + "<error>" + "<code>0</code>" + "<description></description>" + "</error>" + "</rowset>" + "</rowsets>";
            try {
                // The fixed reply reports zero affected rows, no more rows and error code 0.
                xmlOutputStream.write(okMessage.getBytes());
                xmlOutputStream.flush();
            }
            catch (IOException ioe) {
                throw new PssInspectRunTimeException("TunerWrapper:executeFromFp - Can't write to output stream", ioe);
            }
            tunerLogger.fine("Finished processing RUN");

        } else {
            tunerLogger.fine("Before creating instance of TunerWrapper");
            TunerWrapper tunerWrapper = new TunerWrapper();
            tunerLogger.fine("Calling executeFromFp");
            tunerWrapper.executeFromFp(hostName, sidName, tunerCmd, tunerConnectionId, inpDoc, xmlOutputStream, NativeProcessController.FpRequestHandler, userHasPermisison);
            tunerLogger.fine("After calling executeFromFp");

            // Only "online" can reach this point with a monitor, which is interrupted once
            // executeFromFp has returned.
            if (rsmThread != null)
                rsmThread.interrupt();
        }
    }

    /**
     * Returns the run-stop-after text only when run-is-stop-after is exactly "1", and otherwise
     * "-1". A missing element throws; the exception is logged with two warnings and the result is
     * also "-1", because the assignment is the last step that can run.
     */
    private String getRunTimeout(Element tunerElement, Logger tunerLog) {
        String timeout = "-1";

        try {
            Element sspElement = tunerElement.getChild("statement-server-parms");

            Element rsaElement = sspElement.getChild("run-is-stop-after");
            if (rsaElement.getText().equals("1"))
                timeout = sspElement.getChild("run-stop-after").getText();
        } catch (Exception e) {
            tunerLog.warning("5000955",
                             "Invalid #i3-UI# request. Check #product-OR# #installation-FP# log files for more information.", null, e);
            tunerLog.warning("5000955",
                             "Invalid #i3-UI# request. Check #product-OR# #installation-FP# log files for more information.", null,
                             new Object[] { "Failed to get timeout for Run Statement, use unlimited timeout" });
        }

        return timeout;
    }

    /**
     * takes an input XML document, parses it, and generates RequestDescriptor objects
     * put them into ArrayList and returns the list.
     *
     * @param inpDoc - request document
     * @return  ArrayList - list of RequestDescriptor objects
     */
    @Override
    protected ArrayList getRequestsDescriptors(Document inpDoc) {

        // Any missing referral, context, time-frame or tuner element throws inside the loop. That
        // exception is swallowed, so the list holds only the descriptors built before it. For
        // example, if the second of three requests has no context, one descriptor is returned.
        ArrayList requestsDescriptors = new ArrayList();
        try {
            Element rootElm = inpDoc.getRootElement();
            Iterator requestsItr = rootElm.getChildren("request").iterator();
            while (requestsItr.hasNext()) {
                Element reqElement = (Element) requestsItr.next();

                Element refElement = reqElement.getChild("referral");

                Element contextElement = reqElement.getChild("context");
                Element timeFrameElement = contextElement.getChild("time-frame");

                // create a request descriptor
                Element tunerElement = reqElement.getChild("tuner");
                // getChildText gives null for an absent child, so a missing leaf such as
                // request-num is passed on as null rather than ending the loop.
                FpRequestDescriptor rd = new FpRequestDescriptor(refElement.getChildText("sphere"), refElement.getChildText("entity"),
                                                                 refElement.getChildText("method"), timeFrameElement.getChildText("summary-level"),
                                                                 tunerElement.getChildText("parsing-type"), tunerElement.getChildText("request-num"));

                requestsDescriptors.add(rd);
            } // while
        } catch (Exception e) {
            // ignore
        }
        return requestsDescriptors;
    }
}
