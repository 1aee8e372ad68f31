/*
 * Collects diagnostic files into support/i3fp when it is called as a server service. It reads the
 * request body to choose between full and normal mode, creates the output folder, then writes
 * event, thread, OS and database dump files before replying "Done". When the event or thread
 * collector fails, handleError writes the stack trace into that collector's file, so the remaining
 * steps still run. doWork is the step a subclass overrides to gather a different set of files into
 * the same folder.
 */
package com.sydalia.infra.supportfiles.requests;

import com.sydalia.infra.db.manage.DbDump;
import com.sydalia.infra.eventviewer.EventsDump;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.supportfiles.core.Mode;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.memory.ThreadsReporter;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;

public class RequestI3fpInternalSupport implements ServerClassInterface {
	public static final String SERVICE_ID = "in-i3fp-support-data";
	/**
	 * The path is relative, so the files land under the process's working directory.
	 */
	protected static final String OUTPUT_FOLDER = "support/i3fp";

	@Override
	public void serverClassFunction(ServerClassDataInterface myData) throws Exception {
		// Required arguments
		boolean modeFull = false;
		String input = new EnhancedInputStream(myData.getInputStream()).loadToString();

		// Only the end of the trimmed body is checked: any input ending with the full-mode code
		// turns on full collection, and anything else keeps the normal mode.
		if (input.trim().endsWith(Mode.FULL.getCode())) {
			// Full information
			modeFull = true;
		}

		// Create output directory if not created yet
		new File(OUTPUT_FOLDER).mkdirs();
		doWork(modeFull);
		// The reply is written only after every collector has returned, so a caller that sees
		// "Done" can pick up the files.
		myData.getOutputStream().write(new String("Done").getBytes("UTF-8"));
	}
	

	protected void doWork(boolean modeFull) throws PssInternalException {
		// Marks this thread as not the main one before collecting; the Mi3 subclass passes true
		// instead.
		MainThread.setMainThread(false);
		getEvents(modeFull);
		getThreads();

		getJavaOs();
		dumpDb();
	}

	private void dumpDb() throws PssInternalException {
		dumpDb(true);
		dumpDb(false);
	}

	/**
	 * With isMain true the path becomes support/i3fp/dump_db_main.txt, otherwise
	 * dump_db_proxy.txt. Failures here are not caught, so they end the request.
	 */
	private void dumpDb(boolean isMain) throws PssInternalException {
		String path = OUTPUT_FOLDER + "/dump_db_";

		if (isMain) {
			path += "main";
		}
		else {
			path += "proxy";
		}
		path += ".txt";
		new DbDump(isMain, path).dump();
	}

	private void getJavaOs() throws PssInternalException {
		// The cast to the com.sun bean gives access to the swap and physical memory sizes, which
		// the standard interface does not expose.
		OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		String data = "";
		data = data + "\nOS Version " + os.getVersion();
		data = data + "\nOS Name " + os.getName();
		data = data + "\nCPUs " + os.getAvailableProcessors();
		data = data + "\nMemory swap total " + os.getTotalSwapSpaceSize();
		data = data + "\nMemory swap free " + os.getFreeSwapSpaceSize();
		data = data + "\nMemory physical total " + os.getTotalPhysicalMemorySize();
		data = data + "\nMemory physical free " + os.getFreePhysicalMemorySize();
		data = data + "\nMemory committed virtual " + os.getCommittedVirtualMemorySize();
		new EnhancedString(data).saveToFile(OUTPUT_FOLDER + "/psin_java_os" + ".txt");
	}

	private void getEvents(boolean modeFull) throws PssInternalException {
		// Events are dumped only when the product is installed somewhere in the database;
		// otherwise no events file is written.
		if (!RegisteredProductPw.TYPE_FOCAL.isInstalledAnywhereInDb())
			return;

		String path = OUTPUT_FOLDER + "/psin_events" + ".txt";
		try {
			new EventsDump().dump(path, modeFull);
		}
		catch (Exception e) {
			handleError(e, path);
		}
	}

	private void getThreads() throws PssInternalException {
		String path = OUTPUT_FOLDER + "/psin_threads" + ".txt";
		try {
			new ThreadsReporter().dump(path);
		}
		catch (Exception e) {
			handleError(e, path);
		}
	}

	/**
	 * Overwrites outputPath with the stack trace, so the bundle shows why that file lacks its
	 * data. If even that write fails, both traces go to standard error and nothing is thrown.
	 */
	protected void handleError(Exception error, String outputPath) throws PssInternalException {
		try {
			FileOutputStream out = new FileOutputStream(outputPath);
			PrintStream print = new PrintStream(out);
			error.printStackTrace(print);
			print.flush();
			out.flush();
			print.close();
			out.close();
		}
		catch (Exception e2) {
			error.printStackTrace();
			e2.printStackTrace();
		}
	}

}
