/*
 * Gathers facts about one Oracle instance for the install flow by sending requests through
 * ClientRequestor and reading the replies. Every request takes its host, SID, ports, credentials
 * and home from the shared OrCollectorData. Results land in the version, bits, home and
 * oracleListenerPort fields, which keep their initial null or -1 until the matching method fills
 * them. getOracleData_AutoDiscovery sets home and the listener port, and retrieveVersionAndBits
 * sets version and bits; the getters only return these fields, so they must be called after the
 * matching fetch. verifyI3Listener and verifyInstance change no field and either return normally
 * or throw.
 */
package com.sydalia.oracle.install;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class OrInfoGetter
{
    private final VersionUpdateLogger logger = VersionUpdateLogger.getLogger();
    /**
     * Held by reference, not copied, so changes made to it elsewhere show up in later calls.
     */
    private OrCollectorData orCollectorData;
    private String version = null;
    private String home = null;
    private String bits = null;
    /**
     * -1 means no single numeric port has been found; only getOracleData_AutoDiscovery changes it.
     */
    private int oracleListenerPort = -1;

    public OrInfoGetter(OrCollectorData orCollectorData)
    {
        this.orCollectorData = orCollectorData;
    }

    public String getVersion() throws Exception
    {
        return version;
    }

    public String getBits() throws Exception
    {
        return bits;
    }

    /**
     * Sends the text ping to the agent's in-ping-pong service at the configured host and I3
     * listener port. Any reply whose first line contains PONG in any letter case counts as alive,
     * so "pong ok" passes. Anything else throws.
     */
    public void verifyI3Listener() throws PssInternalException, IOException
    {
        logger.fine("Checking I3 Listener");

        String host = orCollectorData.getHost();
        int i3ListenerPort = orCollectorData.getI3ListenerPort();

        ClientData clientData = new ClientData(new ByteArrayInputStream("ping".getBytes()));

        ClientRequestor requestor = new ClientRequestor("in-ping-pong", host, i3ListenerPort);
        ClientData resp = requestor.sendAndReceive(clientData);
        InputStream inputStream = resp.getReturnedInputStream();
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        // Only the first line is read; an empty reply gives null, which falls to the throwing
        // branch.
        String returnedString = bufferedReader.readLine();

        if ((returnedString != null) && (returnedString.toUpperCase().indexOf("PONG") >= 0))
        {
            logger.fine("Checking I3 Listener - done");
            return;
        }
        else
        {
            throw new PssInternalException("The i3 Listener agent on the " + host + " server does not respond.");
        }
    }

    public String getOracleHome()
    {
        return home;
    }

    public int getOracleListenerPort() throws Exception
    {
        return oracleListenerPort;
    }

    /**
     * Asks the ad-detect-oracle service what it finds on the configured host. It picks the server
     * whose name attribute equals the host, then the first instance inside it whose productName is
     * oracle and whose instanceName equals the SID, both compared ignoring case. If no server or
     * instance matches, home and the port are left as they were.
     */
    public void getOracleData_AutoDiscovery() throws Exception
    {
        logger.fine("Retrieving Oracle Instance data using AutoDiscovery");

        String sid = orCollectorData.getSid();
        String host = orCollectorData.getHost();

        // The request carries only a server-name line; unlike the other requests, the requestor is
        // built without a host or port.
        String input = "server-name " + host + "\n";

        Object[] params = new Object[]{"ad-detect-oracle", input};

        logger.config("5004060", params);

        InputStream is = new ByteArrayInputStream(input.getBytes());

        ClientData clientData = new ClientData(is);

        ClientRequestor requestor = new ClientRequestor("ad-detect-oracle");

        ClientData resp = requestor.sendAndReceive(clientData);
        InputStream respInputStream = resp.getReturnedInputStream();

        // The reply is parsed into a JDOM document and written out pretty-printed, which is used
        // only for the config log.
        Document respDoc = new XmlBuilder(respInputStream).getDocument();

        XMLOutputter xmlOutputter = new XMLOutputter();
        xmlOutputter.setFormat(Format.getPrettyFormat());
        String respStr = xmlOutputter.outputString(respDoc);

        logger.config("5004061", respStr);

        Element respRootElement = respDoc.getRootElement();

        //find the right server and then the right instance
        Element instanceServerElement = null;
        Element instanceElement = null;

        Element serversElement = respRootElement.getChild("servers");
        Element currentServerElement = null;
        String currentServerName = null;
        // The loop condition stops at the first server whose name matches, so a later server with
        // the same name is ignored.
        for (Iterator serversIt = serversElement.getChildren("server").iterator(); ((instanceServerElement == null) && (serversIt.hasNext()));)
        {

            currentServerElement = (Element) serversIt.next();

            //get the current name
            currentServerName = currentServerElement.getAttributeValue("name");

            if ((currentServerName != null) && (currentServerName.equalsIgnoreCase(host)))
            {
                instanceServerElement = currentServerElement;
            }
        }

        if (instanceServerElement != null)
        {
            Element instancesElement = instanceServerElement.getChild("instances");
            Element currentInstanceElement = null;
            String currentInstanceName = null;
            String currentProductName = null;
            // Like the server loop, this stops at the first matching instance.
            for (Iterator instancesIt = instancesElement.getChildren("instance").iterator(); ((instanceElement == null) && (instancesIt.hasNext()));)
            {

                currentInstanceElement = (Element) instancesIt.next();

                //get the current name and product
                currentProductName = currentInstanceElement.getChildText("productName");
                currentInstanceName = currentInstanceElement.getChildText("instanceName");

                if ((currentProductName != null) && (currentProductName.equalsIgnoreCase("oracle")))
                {
                    if ((currentInstanceName != null) && (currentInstanceName.equalsIgnoreCase(sid)))
                    {
                        instanceElement = currentInstanceElement;
                    }
                }
            }
        }

        //if we found the instance info
        String oracleListenerPortsList = null;
        if (instanceElement != null)
        {
            //get the home and port(s) info
            home = instanceElement.getChildText("homeDir");
            oracleListenerPortsList = instanceElement.getChildText("ports");
        }

        if (oracleListenerPortsList != null)
        {

            // ports is space-separated and used only when it holds exactly one entry. "1600" sets
            // the port to 1600, while "1600 1700" splits into two parts and leaves the port
            // unchanged.
            String[] oracleListenerPortsList_Parsed = oracleListenerPortsList.split(" ");

            if (oracleListenerPortsList_Parsed.length == 1)
            {
                try
                {
                    oracleListenerPort = Integer.parseInt(oracleListenerPortsList_Parsed[0]);
                }
                catch (NumberFormatException e)
                {
                    // A single entry that is not an integer is only logged, and the port keeps its
                    // previous value.
                    logger.fine("Got non one listener port: '" + oracleListenerPortsList + "'");
                }
            }
        }

        logger.fine("Retrieving Oracle Instance data using AutoDiscovery - done");
    }

    /**
     * Runs the or-get-data script on the agent and reads version and bits out of the raw reply
     * text by tag position, not by XML parsing. It throws if the script reports an error, if
     * either version tag is missing, or if the bits tags are missing or their trimmed value is
     * neither 32 nor 64.
     */
    public void retrieveVersionAndBits() throws Exception
    {
        logger.fine("Getting Oracle version and number of bits");

        String respStr;

        int i3ListenerPort = orCollectorData.getI3ListenerPort();
        String i3ListenerHostPlatformFlavor = orCollectorData.getI3ListenerHostPlatformFlavor();
        String host = orCollectorData.getHost();
        String sid = orCollectorData.getSid();
        // This local shadows the field of the same name. The value comes from the collected data,
        // and the field is not touched.
        int oracleListenerPort = orCollectorData.getListenerPort();
        String dbaUser = orCollectorData.getDbaUser();
        String dbaPassword = orCollectorData.getDbaPassword();
        String oracleHome = orCollectorData.getHome();

        //set the parameters that will be sent to the agent
        String input;
        String displayInput;
        // Any flavor other than unix, in any letter case, gets the line-based KEY value form.
        if (i3ListenerHostPlatformFlavor.equalsIgnoreCase("unix"))
        {
            // For Unix agents the input is constructed by a space delimited string (order of an argument is important)
            input = host + " " + sid + " " + oracleListenerPort + " " + dbaUser + " " + dbaPassword + " " + oracleHome;
            // displayInput mirrors input with the password masked, and only displayInput is
            // logged.
            displayInput = host + " " + sid + " " + oracleListenerPort + " " + dbaUser + " " + "***password***" + " " + oracleHome;
        }
        else
        {
            // This form starts with a literal empty line and, unlike the unix form, leaves out the
            // listener port.
            input = "empty" + "\n" +
                    "HOST " + host + "\n" +
                    "SID " + sid + "\n" +
                    "DBA " + dbaUser + "\n" +
                    "DBA_PASS " + dbaPassword + "\n" +
                    "ORACLE_HOME " + oracleHome + "\n";

            displayInput = "empty" + "\n" +
                    "HOST " + host + "\n" +
                    "SID " + sid + "\n" +
                    "DBA " + dbaUser + "\n" +
                    "DBA_PASS " + "***password***" + "\n" +
                    "ORACLE_HOME " + oracleHome + "\n";
        }

        Object[] param = {"or-get-data", displayInput};

        logger.config("5004060", param);

        InputStream is = new ByteArrayInputStream(input.getBytes());

        ClientData clientData = new ClientData(is);

        //send the request to the agent
        ClientRequestor requestor = new ClientRequestor("or-get-data", host, i3ListenerPort);
        ClientData resp = requestor.sendAndReceive(clientData);
        InputStream returnedStream = resp.getReturnedInputStream();
        respStr = CommonProcedures.inputStreamToString(returnedStream);

        logger.config("5004061", respStr);

        //check if the agent's script reported an error
        String filtredRespStr = ErrorsHandler.retStrToMsgStr(respStr);
        String msg = ErrorsHandler.msgStrToMsg(filtredRespStr);
        if (ErrorsHandler.isErrorMsgStr(filtredRespStr))
        {
            throw new Exception(msg);
        }

        //get version start/end index
        int versionIndStart = respStr.indexOf("<version>");
        int versionIndEnd = respStr.indexOf("</version>");

        if ((versionIndStart >= 0) && (versionIndEnd >= 0))
        {
            // version is assigned before bits is checked, so a later throw leaves version already
            // updated.
            version = respStr.substring(versionIndStart + "<version>".length(), versionIndEnd);

            //get mandatory bits number start/end index
            int bitsIndStart = respStr.indexOf("<bits>");
            int bitsIndEnd = respStr.indexOf("</bits>");

            if ((bitsIndStart >= 0) && (bitsIndEnd >= 0))
            {
                bits = respStr.substring(bitsIndStart + "<bits>".length(), bitsIndEnd);
                if (bits != null)
                {
                    bits = bits.trim();
                }
            }
            else
            {
                throw new Exception(logger.getMessageText("5004035"));
            }


            // Only exactly 32 or 64 after trimming passes. " 64 " becomes 64 and passes, while
            // 64bit throws.
            if (bits.equals("32") || bits.equals("64"))
            {
                logger.fine("The version is: " + version + ". The number of bits is: " + bits + ".");
            }
            else
            {
                throw new Exception(logger.getMessageText("5004035"));
            }

        }
        else
        {
            throw new Exception(logger.getMessageText("5004034"));
        }

        logger.fine("Getting Oracle version and number of bits - done");
    }

    /**
     * Runs or-verify-instance on the agent with a SYSDBA connection description whose keys are
     * paths under the host and SID. It uses the version held in OrCollectorData, not the field set
     * by retrieveVersionAndBits. It ends normally unless the script reports an error.
     */
    public void verifyInstance() throws Exception
    {
        logger.fine("Verify oracle instance");

        int i3ListenerPort = orCollectorData.getI3ListenerPort();
        String host = orCollectorData.getHost();
        String sid = orCollectorData.getSid();
        int oracleListenerPort = orCollectorData.getListenerPort();
        String dbaUser = orCollectorData.getDbaUser();
        String dbaPassword = orCollectorData.getDbaPassword();
        String oracleHome = orCollectorData.getHome();
        String version = orCollectorData.getVersion();

        // With host db1 and SID ORCL, the prefix is /transient/instances/oracle/db1/ORCL/, and
        // each setting line appends its key after it.
        String basicPath = "/transient/instances/oracle/" + host + "/" + sid + "/";

        //set the parameters that will be sent to the agent
        String input1 = "connect_type SYSDBA" + "\n" +
                basicPath + "\n" +
                basicPath + "home " + oracleHome + "\n" +
                basicPath + "connection/dba-user " + dbaUser + "\n" +
                basicPath + "connection/dba-password ";

        // The input is split around the password so the real and masked strings share every other
        // line. input2 begins with the newline that ends the password line.
        String input2 = "\n" +
                basicPath + "connection/oracle-listener-port " + oracleListenerPort + "\n" +
                basicPath + "connection/version " + version + "\n" +
                "server-operation none" + "\n" +
                "server-name " + orCollectorData.getHost() + "\n" +
                "server-port " + orCollectorData.getI3ListenerPort() + "\n" +
                "server-full-name " + orCollectorData.getVirtualHost() + "\n" +
                "setup-mode install" + "\n" +
                "instance-admin-mode none" + "\n";

        String input = input1 + dbaPassword + input2;
        String displayInput = input1 + "***password***" + input2;

        Object[] param = {"or-verify-instance", displayInput};

        logger.config("5004060", param);

        InputStream is = new ByteArrayInputStream(input.getBytes());

        ClientData clientData = new ClientData(is);

        //send the request to the agent
        ClientRequestor requestor = new ClientRequestor("or-verify-instance", host, i3ListenerPort);
        ClientData resp = requestor.sendAndReceive(clientData);
        InputStream returnedStream = resp.getReturnedInputStream();

        String respStr = CommonProcedures.inputStreamToString(returnedStream);

        logger.config("5004061", respStr);

        //check if the agent's script reported an error
        String filtredRespStr = ErrorsHandler.retStrToMsgStr(respStr);
        String msg = ErrorsHandler.msgStrToMsg(filtredRespStr);
        // An error reported by the script becomes an exception carrying the message derived from
        // the reply.
        if (ErrorsHandler.isErrorMsgStr(filtredRespStr))
        {
            throw new Exception(msg);
        }

        logger.fine("Verify oracle instance done");
    }
}
