/*
 * Runs one administrative operation on the collector and reports the outcome, all from the
 * constructor. controller() settles the operation, doOperation dispatches it to start, stop, log
 * listing, support-archive creation or a status no-op, then a local port probe picks "+ START" or
 * "+ STOP" and a finally block passes status, logs and support file to I3Output.log. Start and
 * support run an external command through ProcExec on a daemon thread and wait for it; stop sends
 * a message through SocketMessage. The logs and support fields are filled only by the log and
 * support operations and read at reporting time.
 */
package com.sydalia.javaperf.admin;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.SocketMessage;
import com.sydalia.javaperf.util.io.Path;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class CollectorController extends AbstractController {
	private String _operation;

	/**
	 * Written to the collector socket by isRunning as a probe; no reply is read.
	 */
	private final String handShake = "AgentManager";

	private String support;

	/**
	 * Hides the inherited list field of the same name; stays null unless the log operation runs.
	 */
	private String[] logs;

	/**
	 * Copied once at construction, so later changes to the shared flag do not affect an existing
	 * controller.
	 */
	private boolean debug = CommandProcessor.debug;

	private static final String FILE_SEPARATOR = BootstrapProperties
			.getInstance().getProperty("file.separator");

	public CollectorController(HashMap hm) {
		controller(hm);
	}

	/**
	 * The operation passed here is set before controller() runs, so it is used in preference to
	 * the "-O" entry of the map.
	 */
	public CollectorController(HashMap hm, String s) {
		// set the operation
		_operation = s;
		controller(hm);
	}

	/**
	 * Keeps names in the relative "logs" directory that start with "j2ee" and end with ".log",
	 * e.g. "j2ee_agent.log" becomes "logs" + separator + "j2ee_agent.log". Returns false only when
	 * the listing is null; an exception is printed and true is still returned.
	 */
	public boolean setLogs() {
		ArrayList logFileNames = new ArrayList();
		String[] fileNames = null;

		try {
			String dirname = "logs";
			Path logdir = new Path(dirname);
			fileNames = logdir.list();

			// check for null and return if true
			if (fileNames == null) {
				// An empty array lets reporting show no logs instead of null.
				this.logs = new String[0];
				return false;
			}
			for (int i = 0; i < fileNames.length; i++) {
				if ((fileNames[i].endsWith(".log"))
						&& (fileNames[i].startsWith("j2ee"))) {
					logFileNames
							.add(new String(dirname
									+ CollectorController.FILE_SEPARATOR
									+ fileNames[i]));
				}
			}
			this.logs = (String[]) logFileNames
					.toArray(new String[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public String[] getLogs() throws ControllerException {
		return null;
	}

	public void setRunning(boolean running) {
	};

	/**
	 * This method retrieves the collector port number and tries to create a
	 * socket to the collector on the local host. This method returns
	 * true if it detects that the collector is running, else false;
	 * 
	 * @return A boolean indicated that the collector is up or not.
	 */
	public boolean isRunning() {
		// Stays true only if a connection opens and the handshake is written; any connect or write
		// failure gives false.
		boolean returnval = true;
		String gcp = String.valueOf(AdminPlugIn.getInstance()
				.getCollectorPort());

		if (debug)
			System.out.println("The Global Collector Port is : " + gcp);
		try {
			// Probes localhost, whereas sendCollectorStop uses the configured collector host.
			Socket s = new Socket("localhost", Integer.parseInt(gcp));
			OutputStreamWriter osw = new OutputStreamWriter(s.getOutputStream());
			osw.write(handShake, 0, handShake.length());
			osw.close();
			s.close();
		} catch (UnknownHostException ue) {
			returnval = false;
		} catch (IOException e) {
			returnval = false;
		}
		return returnval;
	}

	public String getUniqueProcessID() {
		return "";
	}

	public void controller(HashMap hm) {
		boolean returnStatus = false;
		String currentStatus = "";
		if (_operation == null) {
			_operation = (String) hm.get("-O");
		}
		try {
			returnStatus = doOperation(hm);
			// The status comes from a fresh probe after the operation, independent of
			// returnStatus: "status" returns true yet reports "+ STOP" when nothing listens.
			if (isRunning()) {
				currentStatus = "+ START";
			} else
				currentStatus = "+ STOP";
			if (debug) {
				System.out.println("Reporting returnStatus: " + returnStatus);
				System.out.println("Reporting currentStatus: " + currentStatus);
				if (logs != null)
					for (int x = 0; x < logs.length; x++) {
						if (logs[x] != null)
							System.out.println("Reporting log: " + logs[x]);
					}
			}
		} catch (ControllerException c) {
			c.printStackTrace();
		} finally {
			if (debug)
				System.out.println(support);
			// Runs in finally, so a report is produced even if an unchecked exception escapes;
			// support is null unless the support operation ran.
			I3Output.log(returnStatus, currentStatus, logs, support);
		}

	}

	/**
	 * Matches case-insensitively and returns false for an unknown operation; a null operation
	 * throws NullPointerException, which this catch does not handle.
	 */
	public boolean doOperation(HashMap hm) throws ControllerException {
		boolean Return = false;
		try {
			if (_operation.equalsIgnoreCase("start"))
				Return = start();
			if (_operation.equalsIgnoreCase("stop"))
				Return = stop();
			if (_operation.equalsIgnoreCase("log"))
				Return = setLogs();
			if (_operation.equalsIgnoreCase("support"))
				Return = rollLogs();
			if (_operation.equalsIgnoreCase("status"))
				Return = true;
		} catch (ControllerException e) {
			// Failures from start, stop or rollLogs become a false result here, so controller
			// never sees them.
			Return = false;
			if (debug)
				e.printStackTrace();
		}

		return Return;

	}

	public static void main(String[] args) {

		HashMap hm = new HashMap();
		hm.put("-O", "START");
		hm.put("-i", "54");
		hm.put("-k", "petstore");
		hm.put("-L", "59");
		hm.put("-T", "JECOL");
		// The constructor performs the "-O" operation, so START runs once.
		new CollectorController(hm);
	}

	/**
	 * The archive name carries the current day in GMT as yyMMdd, so a second run on the same GMT
	 * day produces the same name.
	 */
	public boolean rollLogs() throws ControllerException {
		boolean state = true;

		SimpleDateFormat supportfilename_formatter = new SimpleDateFormat(
				"yyMMdd");
		supportfilename_formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		String supportfilename = "psje_jecol_"
				+ supportfilename_formatter.format(new Date())
				+ "_support.zip";
		try {
			String home = BootstrapProperties.getInstance().getProperty(
					"indepth.j2ee.home");

			// Caught below and rethrown as a new ControllerException with the same message.
			if (home == null)
				throw new ControllerException("Precise home must be set");

			if (debug)
				System.out.println("Starting to Roll the Logs");
			ProcExec pe = new ProcExec();
			Thread t = new Thread(pe);
			String fs = Path.separator;
			// Runs a zip tool relative to the working directory: recursive and quiet, writing the
			// archive under "support" from the config and logs directories plus the installer log
			// two levels above home.
			String command = "infra" + fs + "utils" + fs + "zip";
			String recurse = "-r";
			String quiet = "-q";
			String filename = "support" + fs + supportfilename;
			String dir1 = home + fs + "config";
			String dir2 = home + fs + "logs";
			String dir3 = home + fs + ".." + fs + ".." + fs + "logs" + fs
					+ "J2EE_Installer.log";
			// Set before the command runs, so the report names the archive even if zipping fails.
			this.support = "support" + fs + supportfilename;
			if (debug)
				System.out.println("Command is :" + command + recurse + quiet
						+ filename + dir1 + dir2 + dir3);
			String[] commands = new String[] { command, recurse, quiet,
					filename, dir1, dir2, dir3 };

			if (debug) {
				System.out.println("Starting to Roll the Logs");
				System.out.println("Command is: " + commands.toString());
			}
			pe.setCommand(commands);
			t.setDaemon(true);
			t.start();
			// Waits for the thread to finish; true is returned whenever no exception occurs, since
			// the command's result is not examined.
			t.join();

		} catch (Exception e) {
			state = false;
			if (debug)
				Trace.getInstance(getClass()).log(TraceLevel.FATAL, this,
						"Catastrophic Support Failure");
			throw new ControllerException(e.getMessage());
		}
		return state;
	}

	/**
	 * Launches home/bin/j2c, waits for the launching thread, then returns false if the collector
	 * port still does not answer; a null home property yields the path "null/bin/j2c".
	 */
	public boolean start() throws ControllerException {
		boolean state = true;
		try {
			String home = BootstrapProperties.getInstance().getProperty(
					"indepth.j2ee.home");
			if (debug && _operation.equalsIgnoreCase("start")) {
				System.out.println("Start Called in Collector Controller");
				System.out.println("Precise Home is: " + home);
			}
			ProcExec pe = new ProcExec();
			Thread t = new Thread(pe);
			pe.setCommand(home + Path.separator + "bin" + Path.separator
					+ "j2c");
			t.setDaemon(true);
			t.start();
			t.join();
			if (!isRunning())
				state = false;
		} catch (Exception e) {
			state = false;
			if (debug)
				Trace.getInstance(getClass()).log(TraceLevel.FATAL, this,
						"Catastrophic Launch Failure");
			throw new ControllerException(e.getMessage());
		}
		return state;
	}

	/**
	 * An IOException is printed and replaced by a message-less ControllerException, which
	 * doOperation turns into false.
	 */
	public boolean stop() throws ControllerException {
		boolean Return = false;
		try {
			Return = sendCollectorStop();
		} catch (IOException e) {
			Return = false;
			e.printStackTrace();
			throw new ControllerException();
		}
		return Return;
	}

	/*
	 * Sends a STOP message to the collector @throws IOException
	 */
	protected boolean sendCollectorStop() throws IOException {
		// Host and port come from the admin plug-in configuration rather than from the operation's
		// map.
		String host = AdminPlugIn.getInstance().getCollectorHost();
		int port = AdminPlugIn.getInstance().getCollectorPort();
		SocketMessage socketMessage = null;
		boolean sent;
		try {
			socketMessage = new SocketMessage(host, port);
			socketMessage.sendMessage("Admin       " + "ex:7001");
			sent = true;
		}
		catch (IOException e) {
			sent = false;
			// Replaces the original exception with one naming host and port and the original
			// message.
			throw new IOException("\nUnable to send collector command 'stop' to '"
							+ host + ":" + port + ":" + "':\n" + "(" + e.getMessage()
							+ ")"
							+ "\nEnsure that the collector and "
							+ "the application server are running.\n");
		} finally {
			// Cleanup runs whether sending succeeded or failed.
			if (socketMessage != null) {
				socketMessage.cleanup();
			}
		}
		return sent;
	}

}
