/*
 * Runs one admin operation (start, stop, log, support or status) on the focal point process, then
 * reports the outcome. Each constructor runs controller(), which picks the operation, dispatches
 * through doOperation() and then probes isRunning(). It reports the result, the current state, any
 * log paths and any support archive through I3Output.log. isRunning() takes protocol and port from
 * loadConfiguration(), fetches a status XML page over HTTP and reads the component statuses from
 * it. start() and rollLogs() run external commands on a ProcExec thread; stop() sends a socket
 * message to the collector.
 */
package com.sydalia.javaperf.admin;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.lib.config.ConfigPlugIn;
import com.sydalia.javaperf.lib.config.TomcatServerConfiguration;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.SocketMessage;
import com.sydalia.javaperf.util.io.Path;
import com.sydalia.javaperf.util.ssl.CustomSSLProtocolSocketFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HostParams;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class FPController extends AbstractController {

	/**
	 * Matched case-insensitively in doOperation and must be non-null by then.
	 */
	private String _operation;
	/**
	 * Relative path of the support zip, set by rollLogs; I3Output prints a SUPPORT line only when
	 * this is non-null.
	 */
	private String support;
	/**
	 * Stays null unless the "log" operation runs setLogs, so other operations report no log lines.
	 */
	private String[] logs;
	private boolean debug;
	private static final String FILE_SEPARATOR =
		BootstrapProperties.getInstance().getProperty("file.separator");
	private static final String FP_STATUS_FILE = "/indepthj2ee/fpStatus";

    /**
     * Stays 0 until loadConfiguration runs; isRunning always calls it before building the URL.
     */
    protected int port = 0;
    protected String host = "localhost";
    protected String protocol = "HTTP";
	protected TomcatServerConfiguration uiConfig = null;

	/**
	 * All the work happens here: the operation is performed and reported before the constructor
	 * returns.
	 */
	public FPController(HashMap hm){
		debug = com.sydalia.javaperf.admin.CommandProcessor.debug;
		controller(hm);
	}

	/**
	 * _operation is set before controller() runs, so the value given here is performed instead of
	 * the "-O" entry of the map.
	 */
	public FPController(HashMap hm,String operation){
		debug = com.sydalia.javaperf.admin.CommandProcessor.debug;
		_operation = operation;
		controller(hm);
	}

	/**
	 * Fetches the XML document at the URL in one bootstrap property and evaluates the XPath from
	 * another against it. Returns null when either property is absent or when fetching, parsing or
	 * evaluation throws; every exception prints the same message.
	 */
	public String getUIPort()
	{
		try {
			String xmlUrl = BootstrapProperties.getInstance().getProperty("indepth.j2ee.ui.server.xml.path");
			if(xmlUrl == null)
				return null;

			String xpath = BootstrapProperties.getInstance().getProperty("indepth.j2ee.ui.xpath");
			if(xpath == null) {
				System.out.println("The indepth.j2ee.ui.xpath parameter must be provided");
				return null;
			}
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Turns off external entity resolution and expansion while the remote document is
			// parsed.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new URL(xmlUrl).openStream()));
			XPath xpa = new DOMXPath(xpath);
			// A non-string XPath result fails the cast, and that exception is caught below, so the
			// method returns null.
			return (String) xpa.evaluate(doc);
		} catch (Exception e) {
			System.out.println("The indepth.j2ee.ui.server.xml.path parameter must be provided");
			return null;
		}
	}

	/**
	 * Lists "logs" under the working directory and keeps names that start with "j2ee" and end with
	 * ".log", e.g. j2ee_fp.log becomes "logs" + separator + "j2ee_fp.log". Returns false only when
	 * the directory cannot be listed; if an exception is caught, it still returns true and logs is
	 * left unchanged.
	 */
	public boolean setLogs(){
		ArrayList logFileNames = new ArrayList();
		try {
			String dirname = "logs";
			Path logdir = new Path(dirname);
			String [] fileNames = logdir.list();

			if (fileNames == null) {
				// An empty array rather than null, so the debug loop and I3Output print no log
				// lines.
				logs = new String[0];
				return false;
			}
			for (int i = 0; i < fileNames.length; i++) {
				if (fileNames[i].endsWith(".log") && fileNames[i].startsWith("j2ee"))
					logFileNames.add(dirname + FILE_SEPARATOR + fileNames[i]);
			}
			logs = (String[]) logFileNames.toArray(new String[0]);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Reported log paths reach I3Output through the logs field that setLogs fills, not through
	 * this method.
	 */
	public String[] getLogs() throws ControllerException {
		return null;
	}

	public void setRunning(boolean running) {
	}

	/**
	 * Returns true only when the status page answered and both the archive agent and the database
	 * report a status other than RED. The comm agent status is read but left out of the result.
	 */
	public boolean isRunning() {
		boolean aa = false;
		boolean db = false;
		boolean ui = false;
		boolean ca = false;
		final String RED_STATUS = "RED";
		HttpMethod method = null;
		HttpClient client = null;
		HostConfiguration hostConfiguration = null;

		System.out.println("FPController: isRunning()");

		try {

			InputStream response = null;
			try {

                // prime protocol/port from file, if present, in case it was changed
                try {
					// loadConfiguration first assigns HTTP and 20761, so if it fails those values,
					// or whatever it set before failing, are used.
					loadConfiguration();
				}
				catch (Exception e) {
					// continue with defaults
				}

				String url = protocol + "://" + host + ":" + port + FP_STATUS_FILE;
				System.out.println("url: "+url);
                try {

					// if HTTPS is enabled, register the custom SSL socket factory
					if ((uiConfig != null) && uiConfig.getHttpsEnabled())
					{
						// Protocol.registerProtocol changes the JVM-wide scheme registry, so every
						// later HttpClient uses this socket factory for https, with 8443 as the
						// default port.
						Protocol myhttps = new Protocol("https", new CustomSSLProtocolSocketFactory(), 8443);
    		Protocol.registerProtocol("https", myhttps);
					}

					client = new HttpClient();

                } catch (Exception e) {
					e.printStackTrace();
                }

				hostConfiguration = new HostConfiguration();
				hostConfiguration.setHost(host);

				HttpConnectionParams httpConnectionParams = new HttpConnectionParams();
				// 5000 ms read timeout; a timeout is an IOException and lands in the outer catch
				// with every flag still false.
				httpConnectionParams.setSoTimeout(5000);
				HostParams hostParams = new HostParams(httpConnectionParams);
				hostConfiguration.setParams(hostParams);

				//Prepare a request object
				method = new GetMethod(url);

				//Execute the request
				client.executeMethod(hostConfiguration, method);
				System.out.println("returned status: " + method.getStatusCode());
			}
			catch (HttpException e) {
				// HttpException is an IOException, so it is handled by the outer catch, where ui
				// stays false.
				throw e;
			}

			//Read the data from the response
			response = method.getResponseBodyAsStream();
			// Set as soon as the request completes, whatever the HTTP status code; a failure page
			// still counts as the UI being up.
			ui = true;
			try {
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setExpandEntityReferences(false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(new InputSource(response));


				Element root = doc.getDocumentElement();
				XPath xpa = new DOMXPath("//archiveAgent/status");
				// If a status element is missing, the dereference throws and the catch below runs,
				// leaving this flag and every later flag false.
				Node statusNode = (Node) xpa.selectSingleNode(root);
				String status = statusNode.getFirstChild().getNodeValue();
				// Only the exact text "RED" counts as down; any other text counts as up.
				aa = status != null && !RED_STATUS.equals(status);

				xpa = new DOMXPath("//database/status");
				statusNode = (Node) xpa.selectSingleNode(root);
				status = statusNode.getFirstChild().getNodeValue();
				db = status != null && !RED_STATUS.equals(status);

				xpa = new DOMXPath("//commAgent/status");
				statusNode = (Node) xpa.selectSingleNode(root);
				status = statusNode.getFirstChild().getNodeValue();
				ca = status != null && !RED_STATUS.equals(status);

				// Returns the connection to the client after the body has been consumed by the
				// parser.
				if (method != null) {
	                method.releaseConnection();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				System.out.println("Unable to parse Focal Point status");
				try {
					method.releaseConnection();
				} catch(Exception ignore) {}
			}
		} catch (java.io.IOException ioe) {
			System.out.println("Unable to connect to Focal Point");
			try {
				method.releaseConnection();
			} catch(Exception ignore) {}
		}
		if (debug) {
			System.out.println("ping AA returned" + aa);
			System.out.println("ping DB returned" + db);
			System.out.println("ping UI returned" + ui);
			System.out.println("ping comm agent returned" + ca);
		}

        return aa && db && ui; // the status test will not test comm agent currently
	}

	public String getUniqueProcessID() {
		return "";
	}

	/**
	 * Reads the operation from "-O" when none is set, as when constructed with the map alone.
	 */
	public void controller(HashMap hm){
		// Both start out as failure values, so the finally block still reports FAIL with an empty
		// status if doOperation throws.
		boolean returnStatus = false;
		String  currentStatus = "";

		if(_operation == null)
			_operation = (String) hm.get("-O");

        System.out.println("FPController: controller()");

		try{
			// The operation runs before the status probe, so currentStatus shows the state after,
			// e.g., a stop has been sent.
			returnStatus = doOperation(hm);

			if (isRunning()) {
				currentStatus = "+ START";
			}
			else {
				currentStatus = "+ STOP";
			}

			if(debug){
				java.lang.System.out.println("Reporting returnStatus: " + returnStatus);
				java.lang.System.out.println("Reporting currentStatus: " + currentStatus);
				if (logs!=null){
					for(int x=0;x< logs.length;x++){
						if (logs[x] != null)
							java.lang.System.out.println("Reporting log: " + logs[x]);
					}
				}
			}
		}
		catch(ControllerException c){
			c.printStackTrace();
		}
		finally{
			// Runs in every case, so each invocation prints exactly one result block.
			I3Output.log(returnStatus,currentStatus,logs,support);
		}
	}

	/**
	 * Tests each operation name in turn; the names differ, so at most one branch runs. Unknown
	 * names return false.
	 */
	public boolean doOperation(HashMap hm)
		throws ControllerException {

		boolean Return = false;

		try{
			if(_operation.equalsIgnoreCase("start"))
				Return = start();

			if(_operation.equalsIgnoreCase("stop"))
				Return = stop();

			if(_operation.equalsIgnoreCase("log"))
				Return = setLogs();

			if(_operation.equalsIgnoreCase("support"))
				Return = rollLogs();

			// Nothing to do here; the state itself comes from the isRunning() call made afterwards
			// in controller().
			if(_operation.equalsIgnoreCase("status"))
				Return = true;
		}
		catch(ControllerException e){
			// Turns a failed operation into a FAIL report instead of aborting controller().
			Return = false;
			if(debug)
				e.printStackTrace();
		}
		return Return;
	}

	public static void main(String[] args)
	{
		HashMap hm = new HashMap();
		hm.put("-O","START");
		hm.put("-T","FP");
		// The constructor performs the "-O" operation, so START runs once.
		new FPController(hm);
	}


	/**
	 * Zips the config and logs directories plus an installer log into support/psje_fp_<yyMMdd in
	 * GMT>_support.zip. It runs the zip tool found at infra/utils/zip relative to the working
	 * directory. Returns true once the zip thread has been joined.
	 */
	public boolean rollLogs()
		throws ControllerException{
		boolean state = true;
		SimpleDateFormat supportfilename_formatter = new SimpleDateFormat("yyMMdd");
		supportfilename_formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		String supportfilename = "psje_fp_" + supportfilename_formatter.format(new Date()) + "_support.zip";
		ProcExec pe;
		Thread t;
		String fs;
		String command;
		String recurse;
		String quiet;
		String filename;
		String dir1;
		String dir2;
		String dir3;
		String[] commands;

		try {
			String home = BootstrapProperties.getInstance().getProperty("indepth.j2ee.home");
			// A missing home would make every path below relative to "null", so the method stops
			// here; the outer catch rewraps this exception.
			if (home == null)
				throw new ControllerException("Precise home must be set");

            if(debug)
                System.out.println("Starting to Roll the Logs");

               pe = new ProcExec();
               t = new Thread(pe);
               fs = Path.separator;
               command = "infra" + fs + "utils" + fs + "zip";
               recurse = "-r";
               quiet = "-q";
               filename = "support" + fs + supportfilename;
               dir1 = home + fs + "config";
               dir2 = home + fs + "logs" ;
               // Two directory levels above home, then logs/J2EE_Installer.log.
               dir3 = home + fs + ".." + fs + ".." + fs + "logs" + fs + "J2EE_Installer.log";

               // Recorded before the command runs, so the report names the archive even if the zip
               // run itself fails inside ProcExec.
               support = "support" + fs + supportfilename;

               if(debug)
                   System.out.println("Command is :" +command+recurse+quiet+filename+dir1+dir2+dir3);

               // Passed to exec as a separate-argument array, so no shell splits paths that
               // contain spaces.
               commands = new String[7];

               commands[0] = command;
               commands[1] = recurse;
               commands[2] = quiet;
               commands[3] = filename;
               commands[4] = dir1;
               commands[5] = dir2;
               commands[6] = dir3;

               if(debug)
               {
                   System.out.println("Starting to Roll the Logs");
                   System.out.println("Command is: " + Arrays.asList(commands));
               }

               pe.setCommand(commands);
               t.setDaemon(true);
               t.start();
               // Joining right after start makes this call block until ProcExec.run returns;
               // ProcExec.run catches its own exceptions, so a zip failure does not reach this
               // method.
               t.join();
		}
 		catch (Exception e) {
			if (debug)
				Trace.getInstance(getClass()).log(TraceLevel.FATAL,this,"Catastrophic Support Failure");
			// Every failure, including the missing-home case, leaves as a ControllerException
			// carrying the original message.
			throw new ControllerException(e.getMessage());
		}
		return state;
	}


	/**
	 * Launches bin/startindepth.bat under the home directory. ProcExec's single-script path does
	 * not wait for the script, so the join returns right after launch. isRunning then probes at
	 * once, and state is false unless the status page is already healthy.
	 */
	public boolean start()
		throws ControllerException{
		boolean state = true;

		try {
			String home = BootstrapProperties.getInstance().getProperty("indepth.j2ee.home");
			// Prints only when the operation really is start.
			if(debug && _operation.equalsIgnoreCase("start")){
				System.out.println("Start Called in FP Controller");
				System.out.println("Precise Home is: "+home);
			}

			ProcExec pe = new ProcExec();
			Thread t = new Thread(pe);
			pe.setCommand(home + Path.separator + "bin" + Path.separator + "startindepth.bat");
			t.setDaemon(true);
			t.start();
			t.join();

			if (!isRunning())
				state = false;
		}
		catch (Exception e) {
			if(debug)
				Trace.getInstance(getClass()).log(TraceLevel.FATAL,this,"Catastrophic Launch Failure");
		throw new ControllerException(e.getMessage());
		}
		return state;
	}

	/**
	 * Any IOException from sending the stop message becomes a ControllerException with no message,
	 * which doOperation turns into false.
	 */
	public boolean stop()
		throws ControllerException
	{
		try {
			return sendFPStop();
		} catch (IOException e) {
			e.printStackTrace();
			throw new ControllerException();
		}
	}

	/**
	 * Sends a fixed admin message to the collector host and port from AdminPlugIn. Returns true
	 * when the send does not throw; otherwise it throws an IOException naming host:port, and the
	 * message object is cleaned up on both paths.
	 */
	protected boolean sendFPStop() throws IOException {
		String collectorHost = AdminPlugIn.getInstance().getCollectorHost();
		int collectorPort = AdminPlugIn.getInstance().getCollectorPort();
		SocketMessage socketMessage = null;
		boolean sent;
		try {
			socketMessage = new SocketMessage(collectorHost, collectorPort);
			socketMessage.sendMessage("Admin       " + "ex:7001");
			sent = true;
		} catch (IOException e) {
			sent = false;
			throw new IOException(
				"\nUnable to send collector command 'stop' to '" + collectorHost + ":" + collectorPort + ":" + "':\n"
					+ "("
					+ e.getMessage()
					+ ")"
					+ "\nEnsure that the collector and "
					+ "the application server are running.\n");
		} finally {
			if (socketMessage != null) {
				socketMessage.cleanup();
			}
		}
		return sent;
	}

	/**
	 * Assigns HTTP and port 20761, then reads jakarta-tomcat/conf/server.xml under the home
	 * directory and overrides both from it. uiConfig is kept for the HTTPS check in isRunning. If
	 * the home property is null, java.io.File treats the path as relative to the working
	 * directory.
	 */
	protected void loadConfiguration() throws Exception
	{
		protocol = "HTTP";
		port = 20761;
		String pebblesHome = BootstrapProperties.getInstance().getProperty("indepth.j2ee.home");

		File serverFile = new File(new File(new File(pebblesHome, "jakarta-tomcat"), "conf"), "server.xml");
		if (serverFile != null)
		{
			this.uiConfig = ConfigPlugIn.getInstance().createTomcatServerConfiguration(serverFile);
			protocol = uiConfig.getCommunicationProtocol();
			port = new Integer(uiConfig.getHttpPort()).intValue();
			System.out.println("loadConfiguration: protocol = " + protocol + "  port = " + port);
		}
		else {
			protocol = "HTTP";
			port = 20761;
			System.out.println("loadConfiguration: using defaults:  protocol = " + protocol + "  port = " + port);
		}
	}

}
