/*
 * Gathers the ends of a server's log files into an output folder. collect lists the remote folder
 * and recurses into subfolders. It applies the log filters and queues whole-file transfers into a
 * temporary folder named after the output folder plus -tmp. The harvester then runs, and fixLogs
 * rewrites each fetched log into the real output folder, keeping only its configured tail length.
 * When the current log is shorter than that, the missing part comes from a matching .prev file.
 * Tail lengths come from DataLog entries keyed by log name, with a default entry as fallback.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.harvester.core.HarvesterManager;
import com.sydalia.infra.harvester.core.HarvesterTransferDataInterface;
import com.sydalia.infra.harvester.core.HarvesterTransferDataSimple;
import com.sydalia.infra.supportfiles.SupportLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FileInfo;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;

public class DataLogs {

    /**
     * Keyed by log name; a later entry with the same name replaces the earlier one.
     */
    private Hashtable<String, DataLog> m_logs;
    private DataFilters m_filters;
    /**
     * Suffix of the file that holds a log's earlier content. Such names fail checkLogFileName, so
     * .prev files are only fetched and used alongside their base log.
     */
    private static final String PREV_FILE_SUFFIX = ".prev";

    public DataLogs() {
        m_logs = new Hashtable<String, DataLog>();
        m_filters = null;
    }

    public void setFilters(DataFilters filters) {
        m_filters = filters;
    }


    public void append(Element settings, Mode mode, Server server)
        throws PssInternalException {
        if (settings == null) {
            // nothing to do
            return;
        }

        Element list = settings.getChild(mode.toString());
        if (list == null) {
            // no log to collect
            return;
        }

        Iterator<?> iter = list.getChildren().iterator();

        while (iter.hasNext()) {
            Element currentSet = (Element)iter.next();
            DataLog log = new DataLog(currentSet);
            m_logs.put(log.getId(), log);
        }
    }

    public void append(DataLogs logs) {
        SupportUtil.addHashtable(m_logs, logs.m_logs);
    }


    private void collectFile(String serverFolder, String outputFolder,
        Server server, String localName, String remoteName,
        long skipAmount, FileInfo fileInfo,
        HarvesterManager manager)
            throws PssInternalException {

        // The whole remote file is queued for transfer; trimming to the tail happens later, in
        // createLogFile.
        String remotePath = serverFolder + "/" + remoteName;
        String localPath = outputFolder + "/" + localName;
        try {
            // If the local path fails SupportUtil.checkFile, this file is skipped with a log
            // message instead of failing the whole collection.
            SupportUtil.checkFile(localPath);
        }
        catch (PssInternalException e) {
            SupportLogger.fine(
                e,
                "cannot copy file ("
                + remotePath
                + ") from server ("
                + server.getDbServer().getName()
                + ") to local server on path ("
                + localPath
                + ")");
            return;
        }


        HarvesterTransferDataInterface data = new HarvesterTransferDataSimple(
            remotePath, "", localPath, "");

        manager.addFileTransfer(data);
    }

    /**
     * Looks up the tail length by exact name and falls back to the default entry; with neither
     * present, the collection fails.
     */
    private long getLogSize(String logName) throws PssInternalException {
        DataLog log = m_logs.get(logName);
        if (log == null) {
            log = m_logs.get("default");
            if (log == null) {
                throw new InfraException(null, "missing default entry for logs");
            }
        }

        return log.getSize();
    }

    private void collectFile(String serverFolder, String outputFolder,
        Server server, FileInfo fileInfo, Map<String, FileInfo> serverFiles,
        HarvesterManager manager)
            throws PssInternalException {

        // Pipes are skipped, and directories are collected recursively into a matching subfolder
        // of the output.
        if (fileInfo.getIsPipe()) {
            return;
        }

        if (fileInfo.isDirectory()) {
            collect(serverFolder + "/" + fileInfo.getName(),
                outputFolder + "/" + fileInfo.getName(),
                server,
                manager);
            return;
        }

        String logName = fileInfo.getName();
        // Only plain names ending in .log, .trc or .out are fetched.
        if (!checkLogFileName(logName)) {
            return;
        }

        long size = getLogSize(logName);
        // Example: a 1000-byte tail for a 600-byte log gives -400, so up to 400 more bytes are
        // wanted from the .prev file.
        long skipSize = fileInfo.getSize() - size;

        if (skipSize < 0) {
            // we have a previous file
            getLogPrevFile(serverFolder, outputFolder, server,
                           logName, -skipSize, serverFiles,
                           manager);

            // we already took care of prev so next gather is from 0
            skipSize = 0;
        }

        collectFile(serverFolder, outputFolder, server, logName,
                    logName, skipSize, fileInfo, manager);
    }

    private void getLogPrevFile(String serverFolder, String outputFolder,
        Server server, String name, long getSize,
        Map<String, FileInfo> serverFiles,
        HarvesterManager manager)
        throws PssInternalException {

        String logName = name + PREV_FILE_SUFFIX;

        FileInfo fileInfo = serverFiles.get(logName);

        if (fileInfo == null) {
            // no .prev file
            return;
        }

        // Offset into the .prev file that would leave getSize bytes. It is clamped at 0 when the
        // .prev file is shorter than that; for example, a 1500-byte .prev with getSize 400 gives
        // 1100.
        long skipSize = fileInfo.getSize() - getSize;

        if (skipSize < 0) {
            skipSize = 0;
        }

        collectFile(serverFolder, outputFolder, server, logName,
                    logName, skipSize, fileInfo, manager);
    }

    public void collect(String serverFolder, String outputFolder,
        Server server)
        throws PssInternalException {

        HarvesterManager manager = new HarvesterManager(
          "SupportFiles_"
          + server.getDbServer().getName()
          + "_"
          + server.getDbServer().getId(),
          server.getDbServer());

        manager.setDeleteFiles(false);
        boolean zipCompressFaster = QuickRegistry.getValueBoolean(
            "/registry/products/infrastructure/support/settings/"
            + "harvester-compress-faster");
        manager.setZipCompressFaster(zipCompressFaster);
        manager.setCheckAllDone(false);

        String tmpLogFolder = outputFolder + "-tmp";

        // Files are gathered into the -tmp folder first, because fixLogs needs the complete files
        // there to cut their tails into the real output folder.
        collect(serverFolder, tmpLogFolder, server, manager);

        // fixLogs runs after harvest so that the transferred files are present in the -tmp folder.
        manager.harvest();

        fixLogs(tmpLogFolder, outputFolder);
    }

    private void collect(String serverFolder, String outputFolder,
        Server server, HarvesterManager manager)
            throws PssInternalException {

        // Also creates the output folder, so every level of recursion has a local folder even if
        // nothing in it is collected.
        Map<String, FileInfo> serverFiles = getFilesList(
            serverFolder, outputFolder, server);

        for (String fileName: serverFiles.keySet()) {
            FileInfo fileInfo = serverFiles.get(fileName);

            // Filters see the full remote path and are applied as log filters.
            if ((m_filters != null)
                && (!m_filters.isValidFile(
                    serverFolder + "/" + fileName,
                    fileInfo,
                    true))) {
                continue;
            }

            collectFile(serverFolder, outputFolder, server, fileInfo,
                        serverFiles, manager);
        }
    }


    private void fixLogs(String tmpFolder, String logFolder)
        throws PssInternalException {
        File folder = new File(tmpFolder);

        // folder.list() yields names only, so each name is joined back onto the current folder.
        // Subfolders are handled depth-first into the same relative path under logFolder.
        for (String logName : folder.list()) {
            String logNameWithSeperator = File.separator + logName;

            File file = new File(tmpFolder + logNameWithSeperator);

            if (file.isDirectory()) {
                fixLogs(tmpFolder + logNameWithSeperator,
                        logFolder + logNameWithSeperator);
                // Removes the temporary subfolder once its logs are moved; File.delete only
                // succeeds on an empty folder.
                file.delete();
            }

            if (checkIfLogFile(file)) {
                createLogFile(file, tmpFolder, logFolder);
            }
        }
    }

    private void createLogFile(File file, String tmpFolder,
        String logFolder)
        throws PssInternalException {
        String logName = file.getName();
        // Read before copying, because copyPartOfTheFile deletes the temporary file once it has
        // been copied.
        long lastModified = file.lastModified();
        long size = getLogSize(logName);

        String logPath =  logFolder + File.separator +
                                logName;

        // Worked example: tail 1000, current file 600 bytes, .prev 1500 bytes. The skip is -400 +
        // 1500 = 1100, so the last 400 bytes of .prev are written first, then all 600 bytes of the
        // current file, giving 1000 bytes.
        long skipSize = (file.length()) - size;

        if (skipSize < 0) {
            // we have a previous file
            String prevFileName = file.getPath() + PREV_FILE_SUFFIX;
            File prevFile = new File(prevFileName);

            if (prevFile.exists()) {
                // make up skip
                skipSize += prevFile.length();

                if (skipSize < 0) {
                    skipSize = 0;
                }

                // .prev goes first so that its tail comes before the current content in the
                // appended output.
                copyPartOfTheFile(logPath, prevFileName, skipSize);
            }

            // Reset whether or not a .prev file existed, so the current file is then copied in
            // full.
            skipSize = 0;
        }

        copyPartOfTheFile(logPath, tmpFolder + File.separator +
            logName, skipSize);
        // Gives the trimmed log the modification time that the fetched file had.
        new File(logPath).setLastModified(lastModified);
    }

    private void copyPartOfTheFile(String fileToWrite, String fileToRead,
        long skipSize)
        throws PssInternalException {

        try {
            String fileToWritePath = replacePath(fileToWrite);
            String fileToReadPath = replacePath(fileToRead);
            SupportUtil.createFolderForFile(fileToWritePath);
            FileOutputStream logFileoutputStream = new FileOutputStream(
                    fileToWritePath, true);
            FileInputStream logFileInputStream = new FileInputStream(
                    fileToReadPath);
            logFileInputStream.skip(skipSize);
            SupportUtil.copyStream(logFileoutputStream,
                                   logFileInputStream, true, true);
            // The source is deleted after copying. Any exception is logged and swallowed, so one
            // failing log does not stop the others.
            new File(fileToReadPath).delete();
        } catch (Exception e) {
            SupportLogger.config(e, "error creating log file "
                                    + fileToWrite + " from " + fileToRead);
        }
    }

    private String replacePath(String path)
        throws PssInternalException {
        return new EnhancedFile(path).getStandardName(true, false);
    }

    private boolean checkIfLogFile(File logFile)
        throws PssInternalException {

        return checkLogFileName(logFile.getName());
    }

    private boolean checkLogFileName(String logName) {

        if (!(logName.endsWith(".log") || logName.endsWith(".trc") ||
            logName.endsWith(".out"))) {
            return false;
        }

        // Names containing a separator are rejected, so only direct entries of a folder count as
        // logs.
        if ((logName.indexOf("/") != -1) || (logName.indexOf("\\") != -1)) {
            return false;
        }

        return true;
    }

    // returns a map of file name => file object
    private Map<String, FileInfo> getFilesList(String serverFolder,
        String outputFolder,
        Server server)
            throws PssInternalException {

        // Creates the local folder before listing; any listing failure is wrapped in an exception
        // that names the server.
        SupportUtil.recurseMakeDir(outputFolder);

        try {
            Map<String, FileInfo> serverFiles = (new FilesHandler(server.getDbServer())
                .listFiles(serverFolder)).getMapFiles();
            return serverFiles;
        }
        catch(Exception e) {
            throw new InfraException(e, "cannot get logs of server (" +
                server.getDbServer().getName() + ")");
        }
    }

}
