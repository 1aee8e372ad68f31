/*
 * IVPServ answers IVP requests that arrive through the communication layer. It reads the request
 * body and ignores it, takes the current report from IVPController, and writes back the report's
 * infra text encoded as UTF-8. When saving has been switched on with activateSaveOnIVPRequest,
 * each report is also serialized to a rotating .sr file, and a .log file listing recent saves is
 * rewritten. The static isEnabled flag, which setEnabled changes, controls whether a report is
 * built at all.
 */
package com.sydalia.storage.agent.ivp;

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

// The IVP server class.
// It handles a request for an IVP report, returns the report in IVP infra
// format and optionally saves the report as an .sr file.
public class IVPServ implements ServerClassInterface {

    /**
     * Shared by all instances; when false, every request gets a fixed +FAIL text and no report is
     * built.
     */
    private static volatile boolean isEnabled = true;

    public static final String SAVE_FILE_SUFFIX = ".sr";
    /**
     * null turns saving off; it is set together with numOfVersions by activateSaveOnIVPRequest.
     */
    private static volatile String saveFile = null;
    private static volatile int numOfVersions = 0;
    /**
     * Rotating counter that runs from 1 to numOfVersions and is used only when numOfVersions is
     * greater than 1.
     */
    private static int currentFileVersion = 0;

    /**
     * One "date<TAB>file" line per successful save, kept short by recordSrFileCreation.
     */
    private static ArrayList<String> saveFilesHistory = new ArrayList<String>();
    public static final int MAX_NUM_OF_RECORDED_SR_FILES = 10;

    private static LogServices rLogger = LogWizard.getLogger("com.sydalia.alerts.infra.ivp",
                                                             "PU",
                                                             "PUPNT",
                                                             true);

    public static void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public static boolean isRequesterEnabled() {
        return isEnabled;
    }

    /**
     * A versions value of 1 or less means a single .sr file that is overwritten on every request.
     */
    public static void activateSaveOnIVPRequest(String fileName, int versions) {
        saveFile = fileName;
        numOfVersions = versions;
    }

    public static void activateSaveOnIVPRequest(String fileName) {
        activateSaveOnIVPRequest(fileName, 1);
    }

    public void serverClassFunction(ServerClassDataInterface data)
            throws Exception {

        if (rLogger.finerActive()) {
            rLogger.finer("3530300: IVP request is to be handled");
        }

        String inStr = readDataStream(data);
        String stringOut = getIVPResponse(inStr);

        // Encoded as UTF-8 to match the decoding in readDataStream.
        data.getOutputStream().write(stringOut.getBytes("UTF-8"));
    }

    // The request content is ignored
    public String getIVPResponse(String inStr) {
        return handleIVPRequest();
    }

    public String handleIVPRequest() {

        String rc = "";

        IVPReport ivpReport = null;

        if (rLogger.finerActive()) {
            rLogger.finer("3530301: Handle IVP request is called");
        }

        // In the disabled branch the report stays null, so the string-format log below is skipped.
        if (false == IVPServ.isRequesterEnabled()) {
            rLogger.log(4, "3530302");
            rc = "+FAIL\n"
                 + "   +2520: Installation Verification Procedure (IVP) Server Class is disabled, possibly because of a shutdown process.~";
        }
        else {
            ivpReport = IVPController.getInstance().getIVPReport();

            saveToFile(ivpReport);

            rc = ivpReport.getIVPInfraFormat();
        }

        if (rLogger.finerActive()) {
            rLogger.finer("3530303: The IVP Report Infra respond is:\n" + rc);

            if (ivpReport != null) {
                String stringFormat = ivpReport.getStringFormat();

                rLogger
                        .finer("3530304: The IVP Report Info string format respond is:\n"
                               + stringFormat);
            }
        }

        return rc;
    }

    /**
     * Save failures are only logged at finer level, and the response is still returned. The report
     * is saved before the history is recorded, so the history lists only saves that succeeded.
     */
    private void saveToFile(IVPReport ivpReport) {
        if (saveFile != null) {
            if (rLogger.finerActive()) {
                rLogger.finer("3530306: Saving IVP Report to file " + saveFile);
            }

            try {
                String versionFileName = getNextVersionFileName(saveFile);

                long time = System.currentTimeMillis();

                ivpReport.save(versionFileName);

                // Record the sr file details in the history.
                recordSrFileCreation(versionFileName, time);

                writeHistoryFile();

            }
            catch (IOException e) {
                if (rLogger.finerActive()) {
                    rLogger
                            .finer("3530305: The IVP Report Save operation was failed.",
                                   e);
                }
            }
        }
    }

    /**
     * Reads to end of stream in 2048-char chunks. Returns null when clientData is null or reading
     * fails; otherwise returns the text, which may be empty.
     */
    public static String readDataStream(ServerClassDataInterface clientData) {
        StringBuffer strBuf = new StringBuffer();
        String sSend = null;
        int size = 1;
        char[] buff = new char[2048];
        try {
            if (clientData != null) {
                InputStream in = clientData.getInputStream();
                BufferedReader objIn = new BufferedReader(
                    new InputStreamReader(in, "UTF-8"));
                while ((size = objIn.read(buff)) > 0) {
                    if (size == 0) {
                        break;
                    }

                    strBuf.append(buff, 0, size);
                }
                sSend = strBuf.toString();
            }

            if (rLogger.finerActive()) {
                rLogger.finer("3503023:Read data is:" + sSend);
            }

        }
        catch (Exception e) {

            if (rLogger.finerActive()) {
                rLogger.finer("3503024: Error reading data from communication",
                              e);
            }

            sSend = null;
        }
        return sSend;
    }

    /**
     * Example: with fileName "ivp" and numOfVersions 3, successive calls give ivp_v1.sr,
     * ivp_v2.sr, ivp_v3.sr and then ivp_v1.sr again; with numOfVersions 1 or less the name is
     * always ivp.sr.
     */
    private static String getNextVersionFileName(String fileName) {
        String rc = fileName;

        if (numOfVersions > 1) {
            currentFileVersion++;
            if (currentFileVersion > numOfVersions) {
                currentFileVersion = 1;
            }

            rc += ("_v" + currentFileVersion + SAVE_FILE_SUFFIX);
        }
        else {
            rc += SAVE_FILE_SUFFIX;
        }

        return rc;
    }

    /**
     * Example: with numOfVersions 3, adding a fourth record drops the oldest, leaving three. The
     * size > 1 guard keeps the newest record even when numOfVersions is 0 or less.
     */
    private static synchronized void recordSrFileCreation(String fileName,
                                                          long time) {
        String record = new Date(time).toString() + "\t" + fileName;

        saveFilesHistory.add(record);

        int size = saveFilesHistory.size();

        // Keep at most min(numOfVersions, MAX_NUM_OF_RECORDED_SR_FILES)
        // history records
        if (size > 1) {
            if (size > Math.min(numOfVersions, MAX_NUM_OF_RECORDED_SR_FILES)) {
                // Remove the first record
                saveFilesHistory.remove(0);
            }
        }
    }

    public static synchronized String getRecordSrFileCreations() {
        String rc = "The last .sr IVP file creations:\n\n";

        int size = saveFilesHistory.size();

        for (int i = 0; i < size; i++) {
            rc += (saveFilesHistory.get(i) + "\n\n");
        }

        return rc;
    }

    /**
     * Each call overwrites saveFile plus ".log" (for example "ivp.log" when saveFile is "ivp")
     * with the whole history, one record per paragraph.
     */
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
