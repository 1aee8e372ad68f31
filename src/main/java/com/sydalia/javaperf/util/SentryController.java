/*
 * Maintains a per-component marker file under the agents directory two levels above the configured
 * indepth.j2ee.home. START rewrites the file with the current time in epoch seconds, and STOP
 * removes it. The constructor reads the home directory, the separator and an on/off flag from
 * BootstrapProperties once. execute then dispatches to createEntry or deleteEntry, and both
 * resolve the file through getName. main is the command-line entry and takes a component code and
 * an action; errors are printed and also written through logMessage's lazily opened shared writer.
 */
package com.sydalia.javaperf.util;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

/**
 * Creates or deletes the Sentry indication file of a JE component ("Data Collector" or "FP") in the
 * <i>&lt;install-dir&gt;/infra/sentry/agents</i> directory.
 *
 */
public class SentryController {

	/**
	 * Only these two component codes map to a file name in getName, matched ignoring case.
	 */
	public static final String COLLECTOR_PROCESS = "JECOL";
	public static final String FP_PROCESS = "FP";
	public static final String PRODUCT_CODE = "JE";
	public static final String EXTENSION = ".xml";
	public static final String UNDERSCORE = "_";

	/**
	 * createEntry nests these in this order, so the file holds one line: the creation time in
	 * seconds wrapped in create-time inside indication-file.
	 */
	public static final String START_TAG ="<indication-file>";
	public static final String END_TAG ="</indication-file>";
	public static final String START_CREATE ="<create-time>";
	public static final String END_CREATE ="</create-time>";

	public String filepath = "";
	public boolean sentryFlag = true;

	public String i3_home = "";
	public String indepth_j2ee_home = "";
	public String file_sep = "" ;
	/**
	 * Shared by every instance and by main: logMessage opens pw on logfp on first use, and main
	 * flushes and closes it at exit.
	 */
	public static String logfp = "";
	public static PrintWriter pw = null;

	public SentryController(){
		indepth_j2ee_home = BootstrapProperties.getInstance().getProperty("indepth.j2ee.home");
		file_sep = BootstrapProperties.getInstance().getProperty("file.separator");
		String flag = BootstrapProperties.getInstance().getProperty("indepth.j2ee.sentry");
		// A missing or empty property leaves marking enabled; any other value goes through
		// Boolean.valueOf, so only "true" in any case keeps it on and "yes" turns it off.
		if (isNull(flag))
			sentryFlag = true;
		else
			sentryFlag = Boolean.valueOf(flag).booleanValue();

		// Climbs two directories from the home; with home /x/y/z and "/" the directory is
		// /x/y/z/../../infra/sentry/agents/, ending in the separator so getName can append a file
		// name directly.
		i3_home = indepth_j2ee_home + file_sep + ".." +file_sep + "..";
		filepath = i3_home + file_sep + "infra" + file_sep + "sentry" + file_sep + "agents" + file_sep;
	}

	/**
	 * Null and the zero-length string count as empty; whitespace counts as a value.
	 */
	public boolean isNull(String str){
		if (str == null)
			return true;
		if (str.equalsIgnoreCase(""))
			return true;
		return false;
	}

	public void createEntry(String process) throws Exception {
		// Removing any old file first makes START replace a previous marker instead of appending
		// to it.
		deleteEntry(process);
		String fname = getName(process);
		try {
			FileWriter fw = new FileWriter(fname);
			PrintWriter pw = new PrintWriter(fw);
			pw.println(START_TAG+ START_CREATE + getTimeInSeconds() + END_CREATE + END_TAG);
			pw.flush();
			pw.close();
		}catch(IOException ex){
			ex.printStackTrace();
			// IO failures are rethrown as a plain Exception naming the target file, and execute
			// then adds the process and action.
			String message = "Failed to createEntry in: "+fname+" "+ex.getMessage();
			throw new Exception(message);
		}
	}

	public void deleteEntry(String process) {
		String fname = getName(process);
		File file = new File(fname);
		// A missing file is not an error, so STOP on a component with no marker just does nothing.
		if (file.exists())
			file.delete();
	}

	public void execute(String process, String action)throws Exception{
		try {
			// With marking disabled every action is ignored; an action other than START or STOP,
			// compared ignoring case, is ignored as well.
			if (sentryFlag){
				if (action.equalsIgnoreCase("STOP")){
					deleteEntry(process);
				} else if (action.equalsIgnoreCase("START")){
					createEntry(process);
				}
			}
		}catch (Exception anyex){
			anyex.printStackTrace();
			String message = "Exception in executing the sentryController , process: " +process+" action: "+action+" "+anyex.getMessage();
			throw new Exception(message);
		}catch (Error anyerr){
			// Errors are also converted to a checked Exception carrying the process and action, so
			// callers see one failure type.
			anyerr.printStackTrace();
			String message = "Exception in executing the sentryController , process: " +process+" action: "+action+" "+anyerr.getMessage();
			throw new Exception(message);
		}
	}

	public static void logMessage(String s){
		try {
			if (pw == null){
				FileWriter fw = new FileWriter(logfp);
				pw = new PrintWriter(fw);
			}
			// Every message gets the PSJE[ERROR] prefix and is flushed at once rather than waiting
			// for close.
			pw.println("PSJE[ERROR] "+s);
			pw.flush();
		} catch(Exception ex){
			ex.printStackTrace();
			// If the log cannot be opened or written, the message goes to standard output instead.
			System.out.println("PSJE[ERROR] Cannot create a Sentry.log " + logfp);
			System.out.println("PSJE[ERROR] Message to be logged: " + s);
		}
	}

	public String getTimeInSeconds(){
		long timeMillis = Calendar.getInstance().getTime().getTime();
		// Integer division truncates, e.g. 1999 ms becomes 1 second.
		long timeSec = timeMillis/1000;
		return(Long.toString(timeSec));
	}

	public String getName(String process){
		String name = "";
		// Names follow JE_<code>.xml, e.g. "fp" gives JE_FP.xml in the agents directory, using the
		// constant's case rather than the argument's; any other code leaves the name empty.
		if (process.equalsIgnoreCase(COLLECTOR_PROCESS)){
			name = filepath+PRODUCT_CODE+UNDERSCORE+COLLECTOR_PROCESS+EXTENSION;
		} else if (process.equalsIgnoreCase(FP_PROCESS)){
			name = filepath+PRODUCT_CODE+UNDERSCORE+FP_PROCESS+EXTENSION;
		}
		return name;
	}

	public static void usage(){
		System.out.println("Usage: com.sydalia.javaperf.admin.SentryController {JECOL/FP} {START/STOP}");
		logMessage("Usage: com.sydalia.javaperf.admin.SentryController {JECOL/FP} {START/STOP}");
	}

    public static void main(String args[]){
		try {
			SentryController sc = new SentryController();
			// Exactly two arguments are required; otherwise usage is printed and logged and the
			// process exits with status 1 before any file is touched.
			if (args.length != 2){
				logMessage("Illegal Usage");
				System.out.println("PSJE[ERROR] Illegal Usage");
				usage();
				System.exit(1);
			}
			String process = args[0];
			String action = args[1];
			sc.execute(process, action);
			// pw is non-null only if logMessage ran, so there is a log to close only when
			// something was logged.
			if (pw != null){
				pw.flush();
				pw.close();
			}
		}catch (Exception e){e.printStackTrace();}
	}
}
