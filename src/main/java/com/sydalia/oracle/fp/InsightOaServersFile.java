/*
 * Keeps one list of server lines per host and SID, loads it from a local copy under the FP root
 * and sends it out again when it changes. getInstance creates and caches the object on first use
 * and reads root/host/sid/data/prp_Insight_OA_Servers.txt. Callers add lines with addLine and then
 * call updateFileOnFpAndServer. That method sends the joined lines through FilePutter to the "etc"
 * folder and rewrites the local copy. A changed flag shared by these methods decides whether
 * anything is sent.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.SharedUtilities;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

final class InsightOaServersFile {

    private static final String pathSep = System.getProperty("file.separator");

    private static final String insightOaServersFileName = "prp_Insight_OA_Servers.txt";
    private static final String insightOaServersFileDestFolder = "etc";

    /**
     * Maps the database id of host and SID to its instance. The table is only accessed inside the
     * synchronized static methods.
     */
    private static final Hashtable hostInstancesTable = new Hashtable();

    private final Vector serversVector = new Vector();
    private final String hostName;
    private final String oracleSid;
    /**
     * Set by addLine when a new line is stored, and cleared only after both writes in
     * updateFileOnFpAndServer have succeeded.
     */
    private boolean fileContentsChanged = false;

    private InsightOaServersFile(String hostName, String oracleSid) {
        this.hostName = new String(hostName);
        this.oracleSid = new String(oracleSid);
    }

    public static synchronized InsightOaServersFile getInstance(String host, String sid) {

        InsightOaServersFile insightOaServersFile = null;
        String hashKey = SharedUtilities.getDatabaseId(host, sid);

        // The file is read only when an instance is first created. Later calls return the cached
        // object without rereading it, so later changes to the file on disk are not picked up.
        if (hostInstancesTable.containsKey(hashKey))
            insightOaServersFile = (InsightOaServersFile) hostInstancesTable.get(hashKey);
        else {
            insightOaServersFile = new InsightOaServersFile(host, sid);
            hostInstancesTable.put(hashKey, insightOaServersFile);
            PssOracleFpLoggers.mainLogger.fine("Generated new host/sid InsightOaServersFile "+insightOaServersFile.toString());
            // Loading goes through addLine, so any line read sets the changed flag. The first
            // update therefore sends the loaded list even if no new line was added.
            insightOaServersFile.loadFpFile();
        }

        return insightOaServersFile;
    }

    public static synchronized boolean instanceExists(String host, String sid) {
        String hashKey = SharedUtilities.getDatabaseId(host, sid);
        return hostInstancesTable.containsKey(hashKey);
    }

    public static synchronized void init() {
        // nothing needed here
    }

    /**
     * Returns the backing Vector itself, so changes made through it bypass the duplicate check and
     * the changed flag.
     */
    public List getServers() {
        return serversVector;
    }

    public void addLine(String newServerLine) {
        // Lines are compared by exact string match; adding a line that is already present leaves
        // the flag unchanged.
        if (!serversVector.contains(newServerLine)) {
            serversVector.add(newServerLine);
            fileContentsChanged = true;
        }
    }

    private void loadFpFile() {
        String fpFolderName = FpMain.getFpRootDir() + pathSep + hostName + pathSep + oracleSid + pathSep + "data";
        // load old copy of the file
        File insightOaFpFile = new File(fpFolderName, insightOaServersFileName);
        PssOracleFpLoggers.mainLogger.fine("Checking #product-IS# #installation-ISOA# server file for "+toString()+" Now");
        // A missing file is not an error and leaves the list empty. Duplicate lines in the file
        // are stored once.
        if (insightOaFpFile.exists()) {
            PssOracleFpLoggers.mainLogger.fine("Loading #product-IS# #installation-ISOA# server file for "+toString()+" Now");
            try {
                FileReader insightOaFpFileReader = new FileReader(insightOaFpFile);
                BufferedReader reader = new BufferedReader(insightOaFpFileReader);

                String currentLine = null;
                while ((currentLine = reader.readLine()) != null) {
                    addLine(currentLine);
                }
                reader.close();
            }
            catch (IOException ioe) {
                throw new PssInspectRunTimeException("InsightOaServersFile:loadFpFile - Can't read Insight OA FP File " + insightOaFpFile, ioe);
            }
        }
    }

    private void updateFpFile(byte[] dataBytes) {
        String fpFolderName = FpMain.getFpRootDir() + pathSep + hostName + pathSep + oracleSid + pathSep + "data";

        File insightOaFpFile = new File(fpFolderName, insightOaServersFileName);
        PssOracleFpLoggers.mainLogger.fine("Updating #product-IS# #installation-ISOA# server file for "+toString()+" Now");
        try {
            // FileOutputStream replaces any existing content of the local copy.
            FileOutputStream insightOaFpFileOs = new FileOutputStream(insightOaFpFile);
            insightOaFpFileOs.write(dataBytes);
            insightOaFpFileOs.close();
        }
        catch (IOException ioe) {
            throw new PssInspectRunTimeException("InsightOaServersFile:updateFpFile - Can't write Insight OA FP File " + insightOaFpFile, ioe);
        }
    }

    public void updateFileOnFpAndServer() {
        // Nothing is sent when nothing changed or when the list is empty.
        if (fileContentsChanged && serversVector.size() > 0) {
            PssOracleFpLoggers.mainLogger.fine("Updating "+toString());

            ByteArrayOutputStream tempOs = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(tempOs));

            // Lines are joined with "\n" and no trailing newline, so ["a","b"] becomes "a\nb".
            for (int i = 0; i < serversVector.size(); i++) {
                String serverLine = (String) serversVector.get(i);
                if (i > 0) {
                    writer.print("\n");
                }
                writer.print(serverLine);
                PssOracleFpLoggers.mainLogger.fine("Line to be sent "+serverLine);
            }

            // The flush moves the PrintWriter's buffered characters into tempOs before toByteArray
            // reads it.
            writer.flush();

            FilePutter filePutter =
                new FilePutter(hostName,
                               oracleSid,
                               insightOaServersFileDestFolder,
                               insightOaServersFileName,
                               new ByteArrayInputStream(tempOs.toByteArray()));
            // The remote put runs before the local write. If either step throws, the flag stays
            // set and a later call sends the list again.
            filePutter.execute();

            updateFpFile(tempOs.toByteArray());

            // Done
            fileContentsChanged = false;
        }
    }

    @Override
    public String toString() {
        return
            "{ hostName=" + hostName + "/" +
            "oracleSid=" + oracleSid + ": " +
            "serversVector=" + serversVector + " }";
    }
}
