package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.harvester.core.HarvesterManager;
import com.sydalia.infra.harvester.core.HarvesterTransferDataInterface;
import com.sydalia.infra.harvester.core.HarvesterTransferDataSimple;
import com.sydalia.infra.supportfiles.SupportConsts;
import com.sydalia.infra.supportfiles.SupportLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.jdom.Element;

/***
 * Data object to hold a list of files structure that need to collect for support package report
 */
public class DataFiles {
    /**
     * A set, but DataFile does not override equals, so duplicates are only removed when it is the
     * same object.
     */
    private HashSet<DataFile> m_files = new HashSet<DataFile>();

    private DataFilters m_filters = null;

    public void setFilters(DataFilters filters) {
        m_filters = filters;
    }

    /**
     *
     * add new file to collect
     * @param settings setting that can contain files to add or remove from the support package report
     * @param configurationMode support configuration mode
     * @param server server to collect support for
     * @param instanceName instance name of the product
     * @throws PssInternalException
     */
    public void append(Element settings, Mode configurationMode, Server server, String instanceName) throws PssInternalException {
        if (settings == null)
            return;

        // The child element named after the mode holds the file sets for that mode.
        Element list = settings.getChild(configurationMode.toString());
        if (list == null)
            return;

        Iterator<?> iter = list.getChildren("fileset").iterator();
        while (iter.hasNext()) {
            Element currentSet = (Element) iter.next();

            DataFile file = new DataFile(currentSet, server, instanceName);
            m_files.add(file);
        }
    }

    public void append(DataFile file) {
        m_files.add(file);
    }

    public void append(DataFiles files) {
        m_files.addAll(files.m_files);
    }

    private void downloadSupportFile(String fileName, Server server, String outputFolder, HarvesterManager manager)
            throws PssInternalException {
        String toFile = outputFolder + "/" + fileName;
        SupportUtil.createFolderForFile(toFile);

        try {
            SupportLogger.finer("handling file (" + fileName + ") on server (" + server.getDbServer().getName() + ")");

            // A checkFile failure is caught below, logged at fine level, and skips only this file.
            SupportUtil.checkFile(toFile);

            // Filtering applies only when at least one file filter exists; with none, every
            // matched file is kept.
            if (m_filters != null && m_filters.getFilterSize(false) > 0 && !m_filters.isValidFile(fileName, null, false)) {
                SupportLogger.fine("filtered file " + fileName + " on server " + server.getDbServer().getName());

                return;
            }

            HarvesterTransferDataInterface data = new HarvesterTransferDataSimple(fileName, "", toFile, "");
            manager.addFileTransfer(data);

            SupportLogger.finer("file (" + fileName + ") on server (" + server.getDbServer().getName() + ") done");
        } catch (PssInternalException e) {
            SupportLogger.fine(e, "cannot copy file (" + fileName + ") from server (" + server.getDbServer().getName()
                    + ") to local server on path (" + toFile + ")");
        }
    }

    private void downloadSupportFiles(HashSet<String> files, Server server, String outputFolder)
            throws PssInternalException {
        SupportLogger.fine("gathering files to download from" + server.getDbServer().getName());

        HarvesterManager manager = new HarvesterManager(Data.SUPPORT_PREFIX + server.getDbServer().getName() + "_"
                + server.getDbServer().getId(), server.getDbServer());
        // Harvest settings: source files are not deleted, and all-done checking is turned off.
        manager.setDeleteFiles(false);

        manager.setZipCompressFaster(QuickRegistry.getValueBoolean(SupportConsts.COMPRESS_FASTER));
        manager.setCheckAllDone(false);

        Iterator<String> filesI = files.iterator();
        while (filesI.hasNext()) {
            String file = filesI.next();

            downloadSupportFile(file, server, outputFolder, manager);
        }

        long scriptStartTime = System.currentTimeMillis();
        SupportLogger.fine("start downloading files from " + server.getDbServer().getName());

        // Transfers are only queued per file; the actual download happens here for the whole set
        // at once.
        manager.harvest();

        SupportLogger.fine("finish downloading files from " + server.getDbServer().getName() + " in "
                + (System.currentTimeMillis() - scriptStartTime));
    }

    /**
     *
     * collect from each file on the list the specific file on the list
     * and get it for the support package
     *
     * @param outputFolder folder for collect support package
     * @param server server that collect support for
     * @throws PssInternalException
     */
    public void collect(String outputFolder, Server server) throws PssInternalException {
        // The server's file list is loaded once and shared by all file sets.
        ServerFiles serverFiles = new ServerFiles(server);
        serverFiles.load();

        // A set, so a file matched by several file sets is downloaded once.
        HashSet<String> allSupportFiles = new HashSet<String>();

        Iterator<DataFile> fileSets = m_files.iterator();
        while (fileSets.hasNext()) {
            DataFile fileset = fileSets.next();

            HashSet<String> filesetFiles = fileset.collect(serverFiles.getFiles());

            allSupportFiles.addAll(filesetFiles);
        }

        downloadSupportFiles(allSupportFiles, server, outputFolder);
    }


    /**
     * get new list of data that need to run from other server
     * @param allServers all servers list
     * @param myServer server to check for sub servers
     * @throws PssInternalException
     */
    public void handleCrossServers(Collection<ServerHandler> allServers, DbServer myServer)
            throws PssInternalException {
        Iterator<DataFile> files = m_files.iterator();

        while (files.hasNext()) {
            DataFile file = files.next();

            // The iterator's remove is used because m_files cannot be changed directly while it is
            // being iterated.
            if (file.handleCrossServers(allServers, myServer))
                files.remove();
        }
    }
}
