/*
 * Handles requests from an adaptive instrumentation admin page and talks to a collector over a
 * "j2c-management" command channel. process must run first, because it stores the host, jvmid and
 * port that every later call (getSettings, getStatus, the post handlers) reads back from fields.
 * If the port parameter is missing, it is looked up by asking the archive agent over a plain
 * socket for its collector list. Depending on the "commit" parameter, process then sends either a
 * configure-and-run command or a cancel command. Failures are not thrown to the caller: each is
 * recorded through addError under a numeric code, and code 5 marks errors on which the status page
 * should reload.
 */
package com.sydalia.javaperf.analysis.model;

import com.sydalia.javaperf.analysis.DataModel;
import com.sydalia.javaperf.analysis.DataModelError;
import com.sydalia.javaperf.archive.conf.ArchiveAgentConfiguration;
import com.sydalia.javaperf.archive.conf.Collector;
import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.j2c.rmi.CollectorClientCommandChannel;
import com.sydalia.javaperf.j2c.rmi.J2CRMIPlugIn;
import com.sydalia.javaperf.j2c.rmi.XMLResultWrapper;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.UIEngine;
import com.sydalia.javaperf.ui.conf.UIConfiguration;
import com.sydalia.javaperf.util.I3CommonTime;
import com.sydalia.javaperf.util.xml.XMLEncoder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class AdaptiveWizardAdminModel extends DataModel {
    /**
     * One shared logger for all instances.
     */
    private final static Trace trace = Trace.getInstance(AdaptiveWizardAdminModel.class);

    /**
     * Set from the request in process and read by every command-sending method.
     */
    private String request_host = null;
    /**
     * -1 means no usable port; process reports it as error 3.
     */
    private int request_port = -1;
    private String request_jvmid = null;

    /**
     * Kept in decoded form; getAlertStatus XML-encodes it on the way out.
     */
    private String alert_status_msg = null;

    /**
     * Holds the XML from the most recent command that was sent, and stays an empty string until
     * one is sent.
     */
    private String post_result = "";

    /**
     * Used as the error code for all three failure kinds in getStatus that should make the browser
     * reload.
     */
    private static final int DATA_MODEL_ERR_CODE_TO_TRIGGER_BROWSER_RELOAD = 5;

    /**
     * Used only in getStatus to test that status XML is well formed. If the factory fails it stays
     * null, and the parse step then throws into the catch that reports code 5.
     */
    private DocumentBuilder documentBuilder = null;

    public AdaptiveWizardAdminModel() {
        try {
            documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        }
        catch (Exception e) {
            trace.log(TraceLevel.WARNING, "DocumentBuilderFactory exception " + e.getMessage());
        }
    }

    public void process(HttpServletRequest request) {
        try {

            trace.log(TraceLevel.DEBUG, "BEGIN AdaptiveWizardAdminModel ");

            // Builds a query-string echo purely for the debug log; for example, parameters host=a
            // and jvmid=7 give "ui?&host=a&jvmid=7", in whatever order the request enumerates
            // them.
            String r = new String("ui?");
            Enumeration en = request.getParameterNames();
            while (en.hasMoreElements()) {
                String name = (String) en.nextElement();
                trace.log(TraceLevel.DEBUG, "PARAM:" + name + "=" + request.getParameter(name));
                r = r + "&" + name + "=" + request.getParameter(name);

            }
            trace.log(TraceLevel.DEBUG, "REQUEST:" + r);
            //JVMID
            //COLLECTOR_HOST
            //COLLECTOR_PORT
            request_jvmid = request.getParameter("jvmid");
            //first possible collector host short-cut
            request_host = request.getParameter("host");
            //second possible collector port short-cut
            String port = request.getParameter("port");

            //get the port # of the collector given a host
            if (port != null) {
                // A non-numeric port throws NumberFormatException, which the outer catch reports
                // as error 4.
                request_port = Integer.parseInt(port);
            } else {
                // The lookup returns -1 when no collector matches or the query fails, which the
                // checks below report as error 3.
                request_port = queryCollectorsForPort(request_host, request_jvmid);
                port = "" + request_port;
            }

            //handle any alert message on the request
            String alert = request.getParameter("alert");
            // A single-character alert is ignored; only values of two or more characters are
            // decoded and stored.
            if (alert != null && alert.length() > 1) {
                setAlertStatus(XMLEncoder.unencode(alert));
            }


            trace.log(TraceLevel.DEBUG, "AdaptiveWizardAdminModel process " + request_host + ":" + request_port + " " + request_jvmid);

            //check for validity of HOST
            if (request_host == null) {
                //param missing - produce errors
                addError(new DataModelError(1, "HOST is required and null"));
            }
            //check for validity of JVMID
            else if (request_jvmid == null) {
                //param missing - produce errors
                addError(new DataModelError(2, "JVMID is required and null"));
            }

            //check for the validity of PORT
            else if (request_port == -1) {
                //param missing - produce errors
                addError(new DataModelError(3, "PORT is required and invalid or missing"));
            }
            //Are we handling a POST of config data?
            else if ("true".equals(request.getParameter("commit"))) {
                //posting data to the collector
                processPostedData(request);
            }
            //Are we handling a cancel request?
            else if ("cancel".equals(request.getParameter("commit"))) {
                //cancelling adaptive instrumentation on the collector
                processPostedDataCancel(request);
            }

        }
        catch (Exception e) {
            // Any exception during parsing or the posted-data calls ends up as error 4 with the
            // exception's toString text.
            e.printStackTrace();
            trace.log(TraceLevel.ERROR, "AdaptiveWizardAdminModel process error", e);
            //error exception
            addError(new DataModelError(4, e.toString()));
        }
        trace.log(TraceLevel.DEBUG, "END AdaptiveWizardAdminModel ");
    }

    public String getHost() {
        return request_host;
    }

    public int getPort() {
        return request_port;
    }

    public void setPort(int p) {
        request_port = p;
    }

    public String getJvmId() {
        return request_jvmid;
    }

    protected void processPostedData(HttpServletRequest request) {
        trace.log(TraceLevel.DEBUG, "AdaptiveWizardAdminModel processPostedData BEGIN");
        // Set only when the GetStatus reply contains "survey-caller-enabled"; it decides below
        // whether the survey flag is inverted.
        boolean is_v75_collector = false;
        try {
            CollectorClientCommandChannel cccc = null;
            XMLResultWrapper wrapper = null;

            //lets confirm that we are modifying a v7.5 or later collector + agent
            cccc = J2CRMIPlugIn.getInstance().
                    createCollectorClientCommandChannel("j2c-management", request_host, request_port);

            // A separate GetStatus probe made before any change; an ERROR reply adds error 15 but
            // does not stop the configuration from being sent.
            InputStream is = cccc.sendCommand("GetStatus", null);
            wrapper = cccc.createXMLResultWrapper(is);

            String xml_result = wrapper.unwrap().getXml();
            String type_result = wrapper.unwrap().getResultType();
            String desc_result = wrapper.unwrap().getResultDescription();
            trace.log(TraceLevel.VERBOSE, this, "CHANNEL GetStatus xml_result:" + xml_result);
            trace.log(TraceLevel.VERBOSE, this, "CHANNEL GetStatus type_result:" + type_result);
            trace.log(TraceLevel.VERBOSE, this, "CHANNEL GetStatus desc_result:" + desc_result);

            if ("ERROR".equals(type_result)) {
                addError(new DataModelError(15, desc_result));
            }
            if (xml_result.indexOf("survey-caller-enabled") > -1) {
                is_v75_collector = true;
            }
            trace.log(TraceLevel.DEBUG, "Retrieved Collector version is_v75_collector = " + is_v75_collector);

//disable adaptive?
            String enable_adaptive_previous = request.getParameter("enable_adaptive_previous");
            String enable_adaptive = request.getParameter("enable_adaptive");
            // A checkbox that is not ticked is absent from the request, so a missing value is read
            // as "false".
            if (enable_adaptive == null) {
                enable_adaptive = "false";
                trace.log(TraceLevel.DEBUG, this, "Synthetic Input: Name=enable_adaptive value=" + enable_adaptive);
            }
            // Sends EnableAdaptive false only when the previous state was on and the new one is
            // off. For example, previous "true" with the box unticked sends the disable command;
            // previous "false" with the box unticked sends nothing. Each command opens a new
            // channel.
            if ("false".equals(enable_adaptive) && "true".equals(enable_adaptive_previous)) {
                trace.log(TraceLevel.DEBUG, this, "CHANNEL EnableAdaptive = " + enable_adaptive);
                cccc = J2CRMIPlugIn.getInstance().
                        createCollectorClientCommandChannel("j2c-management", request_host, request_port);
                ArrayList params = new ArrayList();
                params.add(request_jvmid);
                params.add("false");
                trace.log(TraceLevel.DEBUG, this, "CHANNEL Send EnableAdaptive");
                wrapper = cccc.createXMLResultWrapper(cccc.sendCommand("EnableAdaptive", params));
                if ("ERROR".equals(wrapper.unwrap().getResultType())) {
                    addError(new DataModelError(55, wrapper.unwrap().getResultDescription()));
                }
                // This result is replaced by the SetAndRunAdaptive reply sent later in the method.
                post_result = wrapper.unwrap().getXml();
                trace.log(TraceLevel.DEBUG, this, "CHANNEL READ EnableAdaptive result:" + post_result);
            }


//apply ixp?
            String apply_ixp_enabled = request.getParameter("apply_ixp_enabled");
            if (apply_ixp_enabled == null) {
                apply_ixp_enabled = "false";
            }
//overhead budget
            String overhead_budget_previous = request.getParameter("overhead_budget_previous");
            String overhead_budget = request.getParameter("overhead_budget");
            // Falls back to the value the page had before whenever the field is not posted; the
            // same applies to collection_duration below.
            if (overhead_budget == null) {
                overhead_budget = overhead_budget_previous;
            }
//collection duration
            String collection_duration_previous = request.getParameter("collection_duration_previous");
            String collection_duration = request.getParameter("collection_duration");
            if (collection_duration == null) {
                collection_duration = collection_duration_previous;
            }
//survey selection
            String filename = request.getParameter("filename");

            String collect_new_survey = request.getParameter("collect_new_survey");
            // "x" marks that no survey file has been chosen yet. A missing filename parameter
            // makes this throw, which is caught below as error 7.
            if (filename.equals("x")) {
//forcibly collect a new survey when there is no filename selected yet
                collect_new_survey = "true";
            } else if (collect_new_survey == null) {
                collect_new_survey = "false";
            }
//We need to invert collect_new_survey to use_existing_survey when talking to the v7.5 Collector
            String use_existing_survey = collect_new_survey;
            // For such a collector the flag is inverted: collect_new_survey "true" gives "false",
            // and any other text gives "true", because Boolean parsing treats everything except a
            // case-insensitive "true" as false.
            if (is_v75_collector) {
                //its a v75 collector try and set use_existing_survey
                use_existing_survey = "" + !(new Boolean(collect_new_survey).booleanValue());
            }
//build args
            ArrayList params = new ArrayList();
            params.add(request_jvmid);
            params.add(enable_adaptive);
            params.add(overhead_budget);
            params.add(collection_duration);
            params.add(use_existing_survey);
            params.add(apply_ixp_enabled);
//send command
            trace.log(TraceLevel.DEBUG, this, "CHANNEL SetAndRunAdaptive ");

            cccc = J2CRMIPlugIn.getInstance().
                    createCollectorClientCommandChannel("j2c-management", request_host, request_port);

            trace.log(TraceLevel.DEBUG, this, "CHANNEL Send SetAndRunAdaptive ");

            // Sends the full configuration and starts the run on a new channel.
            wrapper = cccc.createXMLResultWrapper(cccc.sendCommand("SetAndRunAdaptive", params));

            post_result = wrapper.unwrap().getXml();
            trace.log(TraceLevel.DEBUG, this, "CHANNEL READ SetAndRunAdaptive result : " + post_result);
            trace.log(TraceLevel.DEBUG, this, "CHANNEL READ SetAndRunAdaptive result type: " + wrapper.unwrap().getResultType());
            trace.log(TraceLevel.DEBUG, this, "CHANNEL READ SetAndRunAdaptive result descr: " + wrapper.unwrap().getResultDescription());
            if ("ERROR".equals(wrapper.unwrap().getResultType())) {
                // Unlike the other commands, an ERROR reply is thrown here so that the catch block
                // can turn in-progress errors into an alert.
                throw new Exception(wrapper.unwrap().getResultDescription());
            }


        }
        catch (Exception e) {
// error exception
            e.printStackTrace();
            trace.log(TraceLevel.DEBUG, "processPostedData DataModelError", e);
            String msg = e.getMessage();
            // A message starting with "ERROR_IN_PROGRESS" becomes the alert text with that prefix
            // and one following space removed; for example, "ERROR_IN_PROGRESS job running" gives
            // "job running". Every other failure becomes error 7.
            if (msg != null && msg.startsWith("ERROR_IN_PROGRESS")) {
                setAlertStatus(msg.substring("ERROR_IN_PROGRESS ".length(), msg.length()));
            } else {
                addError(new DataModelError(7, msg));
            }
        }
        trace.log(TraceLevel.DEBUG, "AdaptiveWizardAdminModel processPostedData END");
    }

    private void setAlertStatus(String status) {
        alert_status_msg = status;
    }

    /**
     * Returns the stored alert XML-encoded so the page can embed it.
     */
    public String getAlertStatus() {
        return XMLEncoder.encode(alert_status_msg);
    }

    /**
     * Sends CancelAdaptive with only the jvmid. An ERROR reply is reported as error 8 and an
     * exception as error 9, and the reply XML is kept in post_result either way.
     */
    protected void processPostedDataCancel(HttpServletRequest request) {
        try {
            CollectorClientCommandChannel cccc = null;
            XMLResultWrapper wrapper = null;
            ArrayList params = null;

            params = new ArrayList();
            params.add(request_jvmid);
            cccc = J2CRMIPlugIn.getInstance().
                    createCollectorClientCommandChannel("j2c-management", request_host, request_port);
            wrapper = cccc.createXMLResultWrapper(cccc.sendCommand("CancelAdaptive", params));
            post_result = wrapper.unwrap().getXml();
            trace.log(TraceLevel.DEBUG, this, "CHANNEL READ processPostedDataCancel result:" + post_result);
            if ("ERROR".equals(wrapper.unwrap().getResultType())) {
                addError(new DataModelError(8, wrapper.unwrap().getResultDescription()));
            }
        }
        catch (Exception e) {
// error exception
            e.printStackTrace();
            trace.log(TraceLevel.DEBUG, "processPostedDataCancel DataModelError", e);
            addError(new DataModelError(9, e.toString()));
        }
    }

    /**
     * Returns the last command's XML, or an empty string if process sent no command.
     */
    public String processPostResult() {
        trace.log(TraceLevel.DEBUG, "processPostResult " + post_result);
        return post_result;
    }

    public String getSettings() {
        // Placeholder configuration returned only if the command below throws before settings is
        // reassigned.
        String settings = "<adaptive_config jvm=\"Loading\">" +
                "<begin_file> Loading </begin_file>" +
                "<begin_date> Loading </begin_date>" +
                "<begin_millis>0</begin_millis>" +
                "<end_file> loading </end_file>" +
                "<end_date> Loading </end_date>" +
                "<end_millis> 0 </end_millis> " +
                "<settings><overhead_budget>0</overhead_budget><collection_duration>0</collection_duration>" +
                "<heatseeker-enabled>true</heatseeker-enabled><adaptive-enabled>true</adaptive-enabled>" +
                "<conditional-enabled>true</conditional-enabled>" +
                "</settings></adaptive_config>";
        try {

//clear the survey data cache

            InstrumentationExplorerModel.flushSurveyDataCache();

            // Each call opens its own channel to the stored host and port, so process must already
            // have set them.
            CollectorClientCommandChannel channel = J2CRMIPlugIn.getInstance().
                    createCollectorClientCommandChannel("j2c-management", request_host, request_port);

            InputStream is = channel.sendCommand("GetAdaptiveConfig", Arrays.asList(new String[]{request_jvmid}));

            XMLResultWrapper wrapper = channel.createXMLResultWrapper(is);

            String xml = wrapper.unwrap().getXml();
            String type_result = wrapper.unwrap().getResultType();
            String desc_result = wrapper.unwrap().getResultDescription();
            trace.log(TraceLevel.DEBUG, this, "CHANNEL READ getSettings xml_result:" + xml + ":");
            trace.log(TraceLevel.DEBUG, this, "CHANNEL READ getSettings type_result:" + type_result + ":");
            trace.log(TraceLevel.DEBUG, this, "CHANNEL READ getSettings desc_result:" + desc_result + ":");

            // An ERROR reply adds error 10, but settings is still replaced by whatever XML the
            // reply carried.
            if ("ERROR".equals(wrapper.unwrap().getResultType())) {
                addError(new DataModelError(10, wrapper.unwrap().getResultDescription()));
            }
            settings = xml;
        }
        catch (Exception e) {
            e.printStackTrace();
            trace.log(TraceLevel.DEBUG, "getStatus DataModelError", e);
            // Exceptions are reported as error 11 and the "Loading" placeholder is returned.
            addError(new DataModelError(11, e.toString()));
        }
        trace.log(TraceLevel.DEBUG, "getSettings " + settings);
        return settings;
    }

    public String getStatus() {
        // Default status returned on every failure path, with a zero fp_time and step 1 of 7.
        String status = "<status>\n" +
                " <status-item>\n" +
                "  <timestamp> 0 </timestamp>\n" +
                "  <message> Unexpected Status </message>\n" +
                "  <current-step>1</current-step>\n" +
                "  <total-steps>7</total-steps> \n" +
                " </status-item>  \n" +
                " <finished>false</finished> \n" +
                " <finish_time>0</finish_time> \n" +
                " <offset>0</offset> \n" +
                " <current-step>1</current-step> \n" +
                " <total-steps>7</total-steps> \n" +
                "</status>\n" +
                "<fp_time>0</fp_time>";


        try {
            CollectorClientCommandChannel channel = J2CRMIPlugIn.getInstance().
                    createCollectorClientCommandChannel("j2c-management", request_host, request_port);

            InputStream is = channel.sendCommand("GetAdaptiveStatus", Arrays.asList(new String[]{request_jvmid}));

            XMLResultWrapper wrapper = channel.createXMLResultWrapper(is);

            String xml = wrapper.unwrap().getXml();
            trace.log(TraceLevel.DEBUG, this, "CHANNEL READ getStatus result:" + xml);

            // The reply is checked in order: two exact error descriptions map to reload code 5,
            // and any other ERROR maps to code 12. All three paths return the default status.
            if ("ERROR".equals(wrapper.unwrap().getResultType()) &&
                    "Attempted to unwrap invalid XML".equals(wrapper.unwrap().getResultDescription())) {
                addError(new DataModelError(DATA_MODEL_ERR_CODE_TO_TRIGGER_BROWSER_RELOAD,
                        "Requesting Status Reload due to XML unwrap error code " + DATA_MODEL_ERR_CODE_TO_TRIGGER_BROWSER_RELOAD
                                + " " + wrapper.unwrap().getResultDescription()));
                trace.log(TraceLevel.WARNING, " Requesting Status Reload due to XML unwrap error code " + DATA_MODEL_ERR_CODE_TO_TRIGGER_BROWSER_RELOAD
                        + " " + wrapper.unwrap().getResultDescription());
                return status;
            } else if ("ERROR".equals(wrapper.unwrap().getResultType()) &&
                    "String index out of range: -259".equals(wrapper.unwrap().getResultDescription())) {
                addError(new DataModelError(DATA_MODEL_ERR_CODE_TO_TRIGGER_BROWSER_RELOAD,
                        "Requesting Status Reload due to String index error code " + DATA_MODEL_ERR_CODE_TO_TRIGGER_BROWSER_RELOAD
                                + " " + wrapper.unwrap().getResultDescription()));
                trace.log(TraceLevel.WARNING, " Requesting Status Reload due to String index error code " + DATA_MODEL_ERR_CODE_TO_TRIGGER_BROWSER_RELOAD
                        + " " + wrapper.unwrap().getResultDescription());
                return status;
            } else if ("ERROR".equals(wrapper.unwrap().getResultType())) {
                addError(new DataModelError(12, wrapper.unwrap().getResultDescription()));
                trace.log(TraceLevel.WARNING, "Error code 12 " + wrapper.unwrap().getResultDescription());
                return status;
            }


//get the common time
            long i3fptime = 0;
            try {
                i3fptime = I3CommonTime.getTime();
            }
            catch (Exception ee) {
                trace.log(TraceLevel.ERROR, "Ignoring I3CommonTime.getTime " + ee + ".  This error will cause the Adaptive Instrumentation Status panel's Data Collection Duration countdown timer to display an unexpected time remaining.", ee);
            }
//append the I3CommonTime in seconds to the status
            xml += "<fp_time>" + i3fptime / 1000 + "</fp_time>\n";

//validate that we can actually use the xml
            try {

                // The reply plus the appended fp_time are sibling top-level elements, so they are
                // wrapped in one root element before parsing; without the wrapper even valid
                // replies would fail the check.
                StringBuffer sb = new StringBuffer();
                sb = sb.append("<root>");
                sb = sb.append(xml);
                sb = sb.append("</root>");

                // The parse result is discarded; only success or failure matters.
                documentBuilder.parse(new ByteArrayInputStream(sb.toString().getBytes()));
                // Only XML that parsed successfully replaces the default status.
                status = xml;
            }
            catch (Exception ee) {  //the xml is unusable, keep the default status
                // XML that does not parse is reported as reload code 5, and the default status is
                // returned instead.
                addError(new DataModelError(DATA_MODEL_ERR_CODE_TO_TRIGGER_BROWSER_RELOAD,
                        "Requesting Status Reload due to Document check error code " + DATA_MODEL_ERR_CODE_TO_TRIGGER_BROWSER_RELOAD
                                + " " + ee.getMessage()));
                trace.log(TraceLevel.ERROR, "Requesting Status Reload due to Document check error code " + DATA_MODEL_ERR_CODE_TO_TRIGGER_BROWSER_RELOAD
                        + " " + ee.getMessage(), ee);
                return status;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            trace.log(TraceLevel.DEBUG, "getStatus DataModelError", e);
            // Any other failure, including channel creation, is reported as error 13 and the
            // default status is returned.
            addError(new DataModelError(13, e.toString()));
        }
        trace.log(TraceLevel.DEBUG, "getStatus " + status);
        return status;
    }

    //query collectors to find the host port
    public int queryCollectorsForPort(String host, String jvmid) {
        trace.log(TraceLevel.DEBUG, "AdaptiveWizardAdminModel BEGIN queryCollectorsForPort " + host + ":" + ("?") + " " + request_jvmid);
        Socket socket = null;
        try {
            UIConfiguration conf = UIEngine.getConfiguration();

//make a connection to the AA listener port
            int socket_timeout = 15000;
            if (BootstrapProperties.getInstance().getProperty("indepth.j2ee.j2c.connect.timeout.secs") != null) {
                try {
                    // The configured value is in seconds and is multiplied by 1000; text that does
                    // not parse falls back to 15000.
                    socket_timeout = new Integer(BootstrapProperties.getInstance().getProperty("indepth.j2ee.ui.socket.connect.timeout.secs")).intValue() * 1000;
                }
                catch (Exception e) {
                    socket_timeout = 15000;
                    e.printStackTrace();
                }
                trace.log(TraceLevel.DEBUG, "Socket timeout = " + socket_timeout);
            }
            
//open socket connection to the archive agent
            trace.log(TraceLevel.DEBUG, "AdaptiveWizardAdminModel queryCollectorsForPort making AA connection");
            // Connects to the archive agent whose host and port come from the UI configuration.
            socket = new Socket(conf.getArchiveAgent().getHost(),
                    conf.getArchiveAgent().getPort());

            // The read timeout keeps the unmarshal below from blocking without limit if the agent
            // does not reply.
            socket.setSoTimeout(socket_timeout);

// Create a PrintWriter to write lines to the socket
            PrintWriter out = new PrintWriter(
                    new OutputStreamWriter(socket.getOutputStream()));
            // Line-based request: the command is sent as one line and flushed, and the whole reply
            // is then read as XML into an ArchiveAgentConfiguration.
            out.println("GetConfig");
            out.flush();
            trace.log(TraceLevel.DEBUG, "AdaptiveWizardAdminModel queryCollectorsForPort sent command");
// Create a Reader for reading the data back in
            Reader in = new InputStreamReader(socket.getInputStream());

            ArchiveAgentConfiguration archiveAgentConfiguration =
                    ArchiveAgentConfiguration.unmarshal(in);

            Collector[] configuredCollectors = archiveAgentConfiguration.getListener().getCollectors().getCollector();
            trace.log(TraceLevel.DEBUG, "AdaptiveWizardAdminModel queryCollectorsForPort got collectors");
            // Returns the port of the first collector whose trimmed host name equals the trimmed
            // requested host; for example, " app1 " matches "app1". A null host throws and is
            // reported as error 14.
            for (int i = 0; i < configuredCollectors.length; i++) {
                trace.log(TraceLevel.DEBUG, " AdaptiveWizardAdminModel queryCollectorsForPort configuredCollector=" + configuredCollectors[i].getHostName());
                if (configuredCollectors[i].getHostName().trim().
                        equals(host.trim())) {
                    return configuredCollectors[i].getPort();
                }
            }
        }
        catch (Exception e) {
            // Any connection, parse or lookup failure is recorded as error 14, and -1 is returned.
            addError(new DataModelError(14, "AdaptiveWizardAdminModel  queryCollectorsForPortFailed to retrieve J2EE Collector list"));
            trace.log(TraceLevel.DEBUG, "AdaptiveWizardAdminModel END queryCollectorsForPort Failed to retrieve J2EE Collector list", e);
        }
        finally {
            // Runs on every path, including the early return from inside the loop, so the socket
            // is always closed.
            if (socket != null) {
                try {
                    socket.close();
                }
                catch (Exception e) {
                    trace.log(TraceLevel.DEBUG, "AdaptiveWizardAdminModel queryCollectorsForPort socket close", e);
                }
            }
        }
        // -1 means no configured collector matched the host, which process reports as error 3.
        return -1;

    }

}
