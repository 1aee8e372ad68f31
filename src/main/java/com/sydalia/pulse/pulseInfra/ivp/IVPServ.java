/*
 * Answers an IVP server request. The request body is read fully as UTF-8 and then ignored. The
 * reply is either a fixed failure text, when the requester is disabled, or the infra format of a
 * report taken from the IVPController singleton. Once activateSaveOnIVPRequest has set a base
 * path, each report is also saved to a file that rotates through numbered versions, and a log file
 * listing the latest saves is rewritten. All settings and the save history are static, so every
 * instance shares them.
 */
package com.sydalia.pulse.pulseInfra.ivp;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

public class IVPServ implements ServerClassInterface {

	/**
	 * Appended to every saved report name, and also used in the history heading.
	 */
	public static final String SAVE_FILE_SUFFIX = ".sr";
	/**
	 * Upper bound on history entries, even when numOfVersions is larger.
	 */
	public static final int MAX_NUM_OF_RECORDED_SR_FILES = 10;

	/**
	 * Volatile so that a setEnabled call from another thread is seen by the request threads.
	 */
	private static volatile boolean isEnabled = true;
	/**
	 * A null value means saving is off; when it is set, it is the base path for report files and
	 * for the history file (saveFile + ".log").
	 */
	private static volatile String saveFile = null;
	private static volatile int numOfVersions = 0;
	/**
	 * Last version number used: 0 before the first save, then cycling from 1 to numOfVersions.
	 */
	private static int currentFileVersion = 0;

	/**
	 * Oldest entry first; it is touched only inside the two synchronized methods below.
	 */
	private static ArrayList<String> saveFilesHistory = new ArrayList<String>();

	// Private logger
	private static LogServices rLogger = LogWizard.getLogger("com.sydalia.alerts.infra.ivp", "PU", "PUPNT", true);

	public static void setEnabled(boolean isEnabled) {
		IVPServ.isEnabled = isEnabled;
	}

	public static boolean isRequesterEnabled() {
		return isEnabled;
	}

	/**
	 * Takes effect on the next request; with numOfVerions 3, saves go to arf_v1.sr, arf_v2.sr,
	 * arf_v3.sr, then arf_v1.sr again.
	 */
	public static void activateSaveOnIVPRequest(String arf, int numOfVerions) {
		saveFile = arf;
		IVPServ.numOfVersions = numOfVerions;
	}

	/**
	 * A single version means every save overwrites arf + ".sr".
	 */
	public static void activateSaveOnIVPRequest(String arf) {
		activateSaveOnIVPRequest(arf, 1);
	}

	@Override
	public void serverClassFunction(ServerClassDataInterface clientData) throws Exception {

		if (rLogger.finerActive()) {
			rLogger.finer("3530300: IVP request is to be handled");
		}

		// Consumes the body; a null from a failed read passes through harmlessly because
		// getIVPResponse ignores its argument.
		String inStr = readDataStream(clientData);
		String stringOut = getIVPResponse(inStr);
		clientData.getOutputStream().write(stringOut.getBytes("UTF-8"));
	}

	/**
	 * The input is unused, so every request gets a freshly built report.
	 */
	public String getIVPResponse(String inStr) {
		return handleIVPRequest();
	}

	public String handleIVPRequest() {
		String rc = "";
		IVPReport ivpReport = null;

		if (rLogger.finerActive()) {
			rLogger.finer("3530301: Handle IVP request is called");
		}

		// Check if requester is enabled
		if (false == isRequesterEnabled()) {

			rLogger.log(LogServices.CONFIG, "3530302");
			// In the disabled path no report is built and nothing is saved.
			rc = "+FAIL\n   +2520: Installation Verification Procedure (IVP) Server Class is disabled, possibly because of a shutdown process.~";

		} else {

			// The IVP is not disabled, proceed:

			ivpReport = IVPController.getInstance().getIVPReport();
			// Saving happens before the response is formatted; save failures are only logged, so
			// the client still gets the report.
			saveToFile(ivpReport);
			rc = ivpReport.getIVPInfraFormat();

		}

		if (rLogger.finerActive()) {

			rLogger.finer("3530303: The IVP Report Infra respond is:\n" + rc);

			if (ivpReport != null) {
				String stringFormat = ivpReport.getStringFormat();
				rLogger.finer("3530304: The IVP Report Info string format respond is:\n" + stringFormat);
			}

		}

		return rc;
	}

	private void saveToFile(IVPReport ivpReport) {

		if (saveFile != null) {

			if (rLogger.finerActive()) {
				rLogger.finer("3530306: Saving IVP Report to file " + saveFile);
			}

			try {
				// The version number is used up even if the save then throws, and in that case no
				// history record is added.
				String versionFileName = getNextVersionFileName(saveFile);
				long time = System.currentTimeMillis();
				ivpReport.save(versionFileName);
				recordSrFileCreation(versionFileName, time);
				// The whole history file is rewritten on each save.
				writeHistoryFile();
			} catch (IOException e) {
				if (rLogger.finerActive()) {
					rLogger.finer("3530305: The IVP Report Save operation was failed.", e);
				}
			}
		}

	}

	/**
	 * Blocks until the client's stream ends. Returns null when clientData is null or when reading
	 * throws.
	 */
	public static String readDataStream(ServerClassDataInterface clientData) {

		// We create a StringBuffer
		StringBuffer strBuf = new StringBuffer();

		// The string we return
		String sSend = null;

		// Declaring vars
		int size = 1;
		char buff[] = new char[2048];

		try {

			// null pointer check
			if (clientData != null) {

				// We set an input stream
				InputStream in = clientData.getInputStream();

				// We create a BufferedReader
				BufferedReader objIn = new BufferedReader(new InputStreamReader(in, "UTF-8"));

				// We insert the message to a big string buffer
				while ((size = objIn.read(buff)) > 0 && size != 0) {
					strBuf.append(buff, 0, size);
				}

				// We convert the buffer to String
				sSend = strBuf.toString();
			}

			// logging operations
			if (rLogger.finerActive()) {

				// If finer is active - print the whole read
				rLogger.finer("3503023:Read data is:" + sSend);
			}

		} catch (Exception e) {
			// log the failure (finer)
			if (rLogger.finerActive()) {
				rLogger.finer("3503024: Error reading data from communication", e);
			}

			return null;
		}

		return sSend;

	}

	/**
	 * With numOfVersions 3, successive calls return arf_v1.sr, arf_v2.sr, arf_v3.sr, arf_v1.sr; a
	 * value of 1 or less always gives arf.sr.
	 */
	private static String getNextVersionFileName(String arf) {

		String rc = arf;

		if (numOfVersions > 1) {
			currentFileVersion++;
			if (currentFileVersion > numOfVersions)
				currentFileVersion = 1;

			rc += "_v" + currentFileVersion + SAVE_FILE_SUFFIX;
		} else {
			rc += SAVE_FILE_SUFFIX;
		}

		return rc;
	}

	/**
	 * Adds a "date<TAB>fileName" record and drops the oldest one when the size exceeds
	 * min(numOfVersions, 10), always keeping at least one. With numOfVersions 3, the fourth save
	 * grows the list to 4, which is over 3, so it is cut back to 3. At most one record is removed
	 * per call.
	 */
	private static synchronized void recordSrFileCreation(String fileName, long time) {
		String record = (new Date(time)).toString() + "\t" + fileName;
		saveFilesHistory.add(record);

		int size = saveFilesHistory.size();
		if ((size > 1) && (size > Math.min(numOfVersions, MAX_NUM_OF_RECORDED_SR_FILES))) {
			saveFilesHistory.remove(0);
		}
	}

	/**
	 * Each record is followed by a blank line, oldest first.
	 */
	public static synchronized String getRecordSrFileCreations() {
		String rc = "The last " + SAVE_FILE_SUFFIX + " IVP file creations:\n\n";

		int size = saveFilesHistory.size();

		for (int i = 0; i < size; i++) {
			rc += saveFilesHistory.get(i) + "\n\n";
		}

		return rc;
	}

	private static void writeHistoryFile() throws IOException {
		String historyFileName = saveFile + ".log";
		String historyStr = getRecordSrFileCreations();

		FileWriter fw = new FileWriter(historyFileName);
		PrintWriter pw = new PrintWriter(fw);

		pw.print(historyStr);
		pw.flush();

		pw.close();
		fw.close();
	}

}
