package com.sydalia.infra.thin.core.client;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.thin.FactoryThin;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.net.ssl.SSLSocket;

/**
 * Command-line check that the thin client can reach its server over SSL.
 */
public class ThinTestConnection {

	private static final int WAIT_TIME = 8000;

	/**
	 * Throwable is caught so that every failure, errors included, ends up as a printed message.
	 */
	public static void test() {
		// print all errors to the command line
		try {
			new ThinTestConnection().doWork();

		} catch (Throwable e) {
			System.out.println("SSL TEST FAILURE:");
			PssInternalException.printMessageStackTrace(e);
		}
	}

	private void doWork() throws Exception {
		System.out.println("Testing connection, please wait...");

		// wait before the test; a management file might already exist with a
		// future time, which extends the wait.
		waitToRun();

		// connect to the server and check its response.
		boolean success = testSSLConnection();

		if (success) {
			System.out.println("SSL TEST OK");

		} else {
			System.out.println("SSL TEST FAIL");
		}
	}

	/**
	 * var/SSL_TEST.txt holds the next allowed run time in ms. A time in the past gives an 8000 ms
	 * wait; a time 5000 ms ahead gives 13000 ms. Any wait over 120000 ms is cut to 30000. The file
	 * is written before sleeping, so a run started meanwhile queues behind this one.
	 */
	private void waitToRun() throws Exception {
		File uniqueFile = new File("var/SSL_TEST.txt");
		long nextRunTime = System.currentTimeMillis();
		
		// if file doesn't exist create it. Otherwise read the text file.
		if (!uniqueFile.exists()) {
			new File("var/").mkdirs();
			uniqueFile.createNewFile();
		} else {
			// A freshly created empty file fails to parse and falls back to now.
			String data = new LocalFilesUtility().getAllFileData(uniqueFile);
			try {
				nextRunTime = Long.parseLong(data);
			} catch (Exception e) {
				// file content is not a valid time in milliseconds.
				nextRunTime = System.currentTimeMillis();
			}
		}

		long sleep = 0;
		
		// check if now is already on the next available time to run. If it isn't we need to
		// calculate how much to wait till it comes.
		if (System.currentTimeMillis() > nextRunTime) {
			sleep = WAIT_TIME;
		} else {
			sleep = nextRunTime - System.currentTimeMillis() + WAIT_TIME;
		}
		
		// if sleep is over 2 minutes, set the sleep time to 30 seconds
		if (sleep > 120000) {
			sleep = 30000;
		}

		// set next available time to run and change the file content to that value in
		// milliseconds.
		String data = String.valueOf(System.currentTimeMillis() + sleep);
		new EnhancedFile(uniqueFile).createWithData(data);
		
		// now we can sleep for the required time.
		EnhancedTime.sleep(sleep);
	}
	
    // send a test request over the client's SSL socket and check that the
    // response contains "SSL TEST OK".
    private boolean testSSLConnection() throws Exception {
		String currentDir = System.getProperty("user.dir");
		ThinProducer thinProducer = (ThinProducer)FactoryThin.getProducer("", currentDir, "none");
		
		SSLSocket socket = thinProducer.getClient().createSocket();
		
		// create the streams reader/writer
		PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
		out.println("GET - SSL thin test");
		out.flush();
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

		// read the response and look for 'SSL TEST OK' response
		boolean testOk = false;
		String line;
		// Reads until the server closes the stream; a match on any line passes.
		while ((line = in.readLine()) != null) {
			if (line.indexOf("SSL TEST OK") != -1) {
				testOk = true;
			}
		}

		out.close();
		in.close();
		socket.close();

		return testOk;
    }
}
