/*
 * Handles a request saying that a monitored instance was installed, uninstalled or changed, and
 * brings the local caches, folders and PW tables in line with it. serverClassFunction first reads
 * the parameters from an XML document or from a line-based stream. Those parameters set
 * operationMode, server, instance and databaseId, and every later step reads these fields. For
 * install, uninstall and unknown modes it then reloads the caches and global params, rewrites
 * PS_UDDA_ACT_INS_DATA under a class-wide lock, creates or deletes the instance folders, adds a
 * default cabinet/folder row for installs and wakes the harvester. Failures become a FAIL-RESOURCE
 * reply carrying failReason, which helpers overwrite with a specific message before they throw.
 */
package com.sydalia.db2.fp;

import com.sydalia.db.dblayer.DBConnection;
import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.DBStatement;
import com.sydalia.db.dblayer.batch.SQLBatch;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db.loader.PreparedFilesManager;
import com.sydalia.db.loader.conf.LoaderConfiguration;
import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PredefinedQuery;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssPwDatabaseIds;
import com.sydalia.db.shared.SharedUtilities;
import com.sydalia.db.shared.XMLErrorElement;
import com.sydalia.db.shared.XMLUtils;
import com.sydalia.db2.shared.Constants;
import com.sydalia.db2.shared.FpLoggers;
import com.sydalia.db2.shared.PwLoadFilter;
import com.sydalia.shared.dbms.normalize.NormalizeCommunicationWrapper;
import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.loader.LoaderException;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.exception.PssInternalRuntimeException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.harvester.MsgHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Handles FP update requests: refreshes the FP caches and Global Params
 * Manager and updates the related PW data.
 */
public final class FpRefresh implements ServerClassInterface {
    /**
     * Default databaseId before any instance is known; in stream input an instance-id of this
     * value means no specific instance.
     */
    private static final String UNDEFINED = "UNDEFINED";

    /**
     * In stream input this instance-id value leaves operationMode at UNKNOWN, which later
     * truncates the PW instances table and reinserts every cached instance.
     */
    private static final String REFRESH_ALL = "REFRESH_ALL";

    private static final String ELEMENT_SOURCE_INSTALLATION_CODE = "source-installation-code";

    private static final String ELEMENT_SOURCE_INSTANCE_NAME = "source-instance-name";

    private static final String ELEMENT_SOURCE_SERVER_NAME = "source-server-name";

    private static final String ELEMENT_FREE_PARAMETERS = "free-parameters";

    private static final String ELEMENT_RENAME_SERVER_OLD_NAME = "old-server";

    private static final String ELEMENT_RENAME_SERVER_NEW_NAME = "updated-server";

    private static final String ELEMENT_MODE = "mode";

    /**
     * UNKNOWN is also the refresh-all path: updatePWUDInstancesTable truncates the table and
     * inserts all instances when the mode is neither install nor uninstall.
     */
    public enum OperationMode {
        INSTALL_DB2_COLLECTOR, UNINSTALL_DB2_COLLECTOR, RENAME_SERVER, MOVE_DB2_FOCAL, UNKNOWN
    }

    /**
     * Set by readParameters through setOperationMode or directly for stream input; it stays
     * UNKNOWN when no specific instance is named.
     */
    OperationMode operationMode = OperationMode.UNKNOWN;

    /**
     * The work-mode strings are compared case-insensitively in setOperationMode; REINSTALL maps to
     * the same mode as INSTALL.
     */
    private static final String WORK_MODE_INSTALL = "INSTALL";

    private static final String WORK_MODE_UNINSTALL = "UNINSTALL";

    private static final String WORK_MODE_REINSTALL = "REINSTALL";

    private static final String WORK_MODE_MOVE_FOCAL = "MOVE-FOCALPOINT";

    private static final String WORK_MODE_RENAME_SERVER = "RENAME-SERVER";

    /**
     * Built as instance(server), e.g. instance DB1 on server host1 gives "DB1(host1)"; it stays
     * UNDEFINED for refresh-all requests and is used in log messages and in the failure reply.
     */
    private String databaseId = UNDEFINED;
    private String server = null;
    private String instance = null;
    private String oldServerName = null;
    private String newServerName = null;

    /**
     * Helpers replace this default with a specific reason just before throwing, and
     * serverClassFunction appends the throwable's text, so the reply explains the first failure.
     */
    private String failReason = "Check #product-UD# #installation-FP# log files for more information.";
    
    public FpRefresh() {
    }

    /**
     * Sets the target instance and its databaseId directly, without parsing a request;
     * operationMode stays UNKNOWN.
     */
    private FpRefresh(String server, String instance) {
        this.server = server;
        this.instance = instance;
        this.databaseId = instance + "(" + server + ")";
    }

    /**
     * Process a request to update the FP data
     */
    public void serverClassFunction(ServerClassDataInterface data)
            throws Exception {
        if (FpLoggers.mainLogFine) {
            FpLoggers.mainLogger.fine("FpRefresh got update request");
        }
        // Initialize objects used for communication.
        Document inpDoc = null;
        InputStream inpStream = null;

        // getXml may return null, in which case the stream form is read instead; a
        // CommunicationException here is only logged and processing goes on.
        try {
            inpDoc = data.getXml();
            if (inpDoc == null) {
                inpStream = data.getInputStream();
            }
        } catch (CommunicationException ce) {
            FpLoggers.mainLogger
                    .fine("Cannot retrieve XML/Stream from input data.");
            FpLoggers.mainLogger.severe("5200100", null,
                    new Object[] { databaseId }, ce);
        }
        // The output stream is obtained outside the main try so that a success or failure reply
        // can be written whatever happens below.
        OutputStream outStream = data.getOutputStream();
        PrintWriter printWriter = new PrintWriter(outStream);

        boolean success = true;
        try {

            if (inpDoc != null) {
                // Input parameters were available as XML input
                FpLoggers.mainLogger
                        .fine("Trying to read input parameters from a XML input");
                readParameters(inpDoc);
            } else {
                // Input parameters were available as stream input
                FpLoggers.mainLogger
                        .fine("Trying to read input parameters from a stream input");
                readParameters(inpStream);
            }

            FpLoggers.mainLogger.fine("-1", "The informer mode is: "
                    + operationMode, null);
            // Move-focal and rename requests only log the mode; no caches, tables or folders are
            // touched for them.
            if (operationMode == OperationMode.MOVE_DB2_FOCAL || operationMode == OperationMode.RENAME_SERVER) {
                SharedUtilities.debugPrintln("Retrieved mode: " + operationMode);
            } else {

                // Don't refresh cache for cases that are not real FP updates
                refreshFpCache();
                // success reflects only per-instance insert failures in the refresh-all case; any
                // exception skips the remaining steps and is handled by the catch below.
                success = updatePWUDInstancesTable();
                // UNKNOWN has no case here, so a refresh-all request only rewrites the table and
                // wakes the harvester.
                switch (operationMode) {
                case INSTALL_DB2_COLLECTOR:
                    createFPDirectories();
                    // Runs after updatePWUDInstancesTable because it reads norm_cluster_id, which
                    // normalizeClusterName stores through setRegistry during that call.
                    updatePWForInstance();
                    break;
                case UNINSTALL_DB2_COLLECTOR:
                    deleteFPDirectories();
                    break;
                }
                wakeHarvesters();
            }
        } catch (Throwable t) {
            success = false;
            failReason += "\n" + t;
            FpLoggers.mainLogger.severe("5200100", null,
                    new Object[] { databaseId }, t);
        }

        // The reply protocol is line based: a PROGRESS line with 100 100 on success; otherwise a
        // FAIL-RESOURCE line, a coded message containing %instance%, and PARAM lines that supply
        // instance and reason.
        if (success) {
            printWriter.println("+ PROGRESS\n+ 100 100");
        } else {
            printWriter.println("+ FAIL-RESOURCE");
            printWriter
                    .println("+ 32450:Instance installation / update failed for %instance%.");
            printWriter.println("+ PARAM instance=" + databaseId);
            printWriter.println("+ PARAM reason=" + failReason);
        }
        // PrintWriter buffers its output, so without this flush the reply could stay unsent; the
        // writer is not closed, so the caller's stream stays open.
        printWriter.flush();
    }

    /**
     * Wakes the UD FP harvester
     */
    public void wakeHarvesters() throws Exception {
        FpLoggers.mainLogger.fine("-1",
                "Refreshing #product-UD# #installation-FP# harvester...", null);
        // The harvester is addressed by the name "ud-fp-harvester".
        MsgHandler.wakeHarvester("ud-fp-harvester");
    }

    /**
     * Updates the PW Database for a newly added Instance
     */
    private void updatePWForInstance() {
        if (FpLoggers.mainLogFine)
            FpLoggers.mainLogger
                    .fine("FpRefresh:updatePwForInstance - Generating LoadBuilder for Instance "
                            + instance);
        LoadBuilder loadBuilder;
        if (FpLoggers.mainLogFine) {
            FpLoggers.mainLogger.fine("Generating LoadBuilder for Instance "
                    + instance);
        }
        // The IOException is turned into an unchecked exception after setting failReason, so
        // serverClassFunction's catch reports a PW communication failure.
        try {
            // Gather the statements and create a LoadBuilder object to execute.
            // Commit is put at the end
            loadBuilder = new LoadBuilder("pw");
        } catch (IOException ioe) {
            failReason = "Unable to communicate with #product-PW# #installation-FP# and/or #product-PW# Database.";
            throw new PssInternalRuntimeException(
                    "FpRefresh:updatePwForInstance - Failed to get connection pool to PW",
                    ioe);
        }

        GlobalParams gp = GlobalParamsMgr.getParams(server, instance);

        // The normalized cluster id is set by normalizeClusterName earlier in the same install
        // request.
        String clusterNormalizedId = gp.getParam("norm_cluster_id");

        // With no normalized id the method returns without touching PW, and the request is still
        // reported as a success.
        if (clusterNormalizedId.equals("NOT_FOUND")) {
            // no normalized cluster id, don't add entity to PW
            if (FpLoggers.mainLogFine)
                FpLoggers.mainLogger
                        .fine("FpRefresh: Normalized cluster id not found. Skip updating PW for instance.");
            return;
        }
        
        // Delete-then-insert keeps the step repeatable: a second install of the same cluster
        // leaves exactly one Default/Default row. The id is inserted unquoted because it is the
        // numeric text of a Long, and the trailing commit applies both statements together.
        String[] loadBuilderStatements = new String[] {
            "delete from PS_UDFO_CABINET_FOLDER where UDFO_CLUSTER_ID = " + clusterNormalizedId + " and UDFO_CABINET = 'Default' and UDFO_FOLDER = 'Default'",
            "insert into PS_UDFO_CABINET_FOLDER(UDFO_CLUSTER_ID, UDFO_CABINET, UDFO_FOLDER) values (" + clusterNormalizedId + ",'Default', 'Default')",
            "commit" 
        };

        try {
            for (int i = 0; i < loadBuilderStatements.length; i++) {
                loadBuilder.addStatement(loadBuilderStatements[i]);
                if (FpLoggers.mainLogFine)
                    FpLoggers.mainLogger.fine("FpRefresh: Adding statement "
                            + loadBuilderStatements[i]);
            }

            // The response is checked at two levels: first the root element's error fields, then
            // those of the first rowset child.
            Document loadBuilderResponse = loadBuilder.getResponse();
            if (FpLoggers.mainLogFine)
                FpLoggers.mainLogger.fine("FpRefresh: LoadBuilder response "
                        + XMLUtils.getFormattedDocString(loadBuilderResponse));
            Element pwRowsetsElement = loadBuilderResponse.getRootElement();
            XMLErrorElement error = new XMLErrorElement(pwRowsetsElement);

            // An error code of 0 means no error at this level.
            if (error.errorCode() != 0) {
                String errDesc = error.description();
                String extCode = error.extCode();
                String extDesc = error.extDescription();
                // These four codes fail the request without logging the extended details.
                if (error.errorCode() == 8100
                        || error.errorCode() == 9100
                        || error.errorCode() == 9200
                        || error.errorCode() == 10200
                ) {
                    failReason = "Got error from #product-PW# #installation-FP#. Check #product-PW# #installation-FP# log files.";
                    throw new PssInspectRunTimeException(
                            "PW error. PW Database may be down. Check PW FP log files.");

                } else if (errDesc == null || extCode == null || extDesc == null) {
                    // could not read extended error info
                } else {
                    // Logs the numeric code together with the three descriptive fields before
                    // failing.
                    FpLoggers.mainLogger.severe("5000971", null, new Object[] {
                            new Integer(error.errorCode()), errDesc, extCode,
                            extDesc });
                    failReason = "Got error from #product-PW# #installation-FP#. Check #product-PW# #installation-FP# log files.";
                    throw new PssInspectRunTimeException(
                            "PW error. PW Database may be down. Check I4DB2 FP & PW FP log files.");
                }
            } else {
                // getChild returns only the first rowset element, so only that rowset's error
                // fields are checked; a response with no rowset passes.
                Element pwRowsetElement = pwRowsetsElement.getChild("rowset");
                if (pwRowsetElement == null) {
                    // no rowsets elements in the result
                } else {
                    XMLErrorElement rowsetError = new XMLErrorElement(
                            pwRowsetElement);

                    // Same rules as the root-level check: the four listed codes always fail, and
                    // other codes fail only when all extended fields are readable.
                    if (rowsetError.errorCode() != 0) {
                        String errDesc = rowsetError.description();
                        String extCode = rowsetError.extCode();
                        String extDesc = rowsetError.extDescription();
                        if (rowsetError.errorCode() == 8100
                                || rowsetError.errorCode() == 9100
                                || rowsetError.errorCode() == 9200
                                || rowsetError.errorCode() == 10200
                        ) {
                            failReason = "Got error from #product-PW# #installation-FP#. Check #product-PW# #installation-FP# log files.";
                            throw new PssInspectRunTimeException(
                                    "PW error. PW Database may be down. Check PW FP log files.");

                        } else if (errDesc == null || extCode == null
                                || extDesc == null) {
                            // could not read extended error info
                        } else {
                            FpLoggers.mainLogger.severe("5000971", null,
                                    new Object[] {
                                            new Integer(rowsetError.errorCode()),
                                            errDesc, extCode, extDesc });
                            failReason = "Got error from #product-PW# #installation-FP#. Check #product-PW# #installation-FP# log files.";
                            throw new PssInspectRunTimeException(
                                    "PW error. PW Database may be down. Check I4DB2 FP & PW FP log files.");
                        }
                    }
                }
            }
        } catch (IOException ioe) {
            FpLoggers.mainLogger.severe("5000971", null,
                    new Object[] { instance }, ioe);
            failReason = "Unable to communicate with #product-PW# #installation-FP# and/or #product-PW# Database.";
            throw new PssInspectRunTimeException(
                    "FpRefresh:updatePwForInstance - Cannot add Statement to LoadBuilder");
        } catch (LoaderException le) {
            FpLoggers.mainLogger.severe("5000971", null,
                    new Object[] { instance }, le);
            failReason = "Unable to communicate with #product-PW# #installation-FP# and/or #product-PW# Database.";
            throw new PssInspectRunTimeException(
                    "FpRefresh:updatePwForInstance - Cannot add statements to LoadBuilder");
        }
        // Reached only when neither level reported an error that the rules above turn into a
        // failure.
        FpLoggers.mainLogger.fine("-1", "Instance " + databaseId + "("
                + instance + ") was updated in #product-PW#", null);
    }

    /**
     * Clears the cached PW data and re-reads the GlobalParams file.
     */
    public void refreshFpCache() throws RetrieverException, IOException,
            JDOMException {
        FpLoggers.mainLogger.config("-1",
                "Refreshing #product-UD# #installation-FP# Cache...", null);
        // Both PW-side caches are cleared before the params reload, so later lookups read fresh
        // data.
        PssPwDatabaseIds.getInstance().clearCache();

        PwLoadFilter.clearCache();

        // Refresh GlobalParams manager data
        GlobalParamsMgr.init("products/db2/conf/global_params.xml",
                Constants.DB2_PRODUCT_CODE);
        FpLoggers.mainLogger.fine("-1", "Done.", null);
    }

    /**
     * Removes the Collector folder's of an instance
     */
    public void deleteFPDirectories() throws PssInternalException {
        if (FpLoggers.mainLogFine) {
            FpLoggers.mainLogger.fine("deleteFPDirectories - starting.");
        }
        // The instance folder is products/<product dir>/fp/<server>/<instance>.
        String fpFolder = "products/" + FpMain.getProductDir() + "/fp";
        String instanceFolder = fpFolder + "/" + server + "/" + instance;
        // Rejects server or instance values that resolve outside the fp folder, such as an
        // instance of "../x", before anything is deleted.
        if (!isInsideFolder(fpFolder, instanceFolder)) {
            throw new PssInternalException(
                    "FpRefresh:deleteFPDirectories - Instance folder is outside of "
                            + fpFolder + ": " + instanceFolder);
        }
        // Deletion goes through a FilesHandler bound to the local host name and removes subfolders
        // too.
        if (new File(instanceFolder).exists()) {
            if (FpLoggers.mainLogFine) {
                FpLoggers.mainLogger.fine("Deleting the directory: "
                        + instanceFolder + ", including subdirectories.");
            }
            String udfpHost = new SiteConfigParms().getLocalName();
            FilesHandler filesHandler = new FilesHandler(udfpHost);
            filesHandler.deleteFileRecursive(instanceFolder);
        }
        // A folder still present after deletion is only logged; the uninstall still reports
        // success.
        if (new File(instanceFolder).exists()) {
            if (FpLoggers.mainLogFine) {
                FpLoggers.mainLogger.fine("Failed to delete recursively.");
            }
        }
        if (FpLoggers.mainLogFine) {
            FpLoggers.mainLogger.fine("deleteFPDirectories - finished.");
        }
    }

    /**
     * Checks that the given path resolves to a location below the base folder.
     */
    private static boolean isInsideFolder(String baseFolder, String path) {
        try {
            String basePath = new File(baseFolder).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            // Appending the separator makes a sibling like /a/fp-old fail for base /a/fp, and it
            // also rejects the base folder itself; canonical paths resolve "..", so /a/fp/../x
            // counts as outside.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException ioe) {
            // A path that cannot be resolved is treated as outside, so callers refuse to act on
            // it.
            return false;
        }
    }

    /**
     * Creates the Collector folder for the instance
     */
    public void createFPDirectories() {
        if (FpLoggers.mainLogFine) {
            FpLoggers.mainLogger.fine("createFPDirectories - starting.");
        }

        // Folder locations come from the loader configuration through PreparedFilesManager for
        // this server and instance.
        LoaderConfiguration loaderConfig = LoaderConfiguration.getConfiguration(
                Constants.DB2_PRODUCT_CODE, FpMain.getProductDir());
        PreparedFilesManager fm = new PreparedFilesManager(server, instance,
                loaderConfig, FpLoggers.mainLogger);

        // Create the Data and ERROR folders
        fm.dataFolder().mkdirs();
        fm.errorFolder().mkdirs();
        if (FpLoggers.mainLogFine) {
            FpLoggers.mainLogger.fine("createFPDirectories - finished.");
        }
    }

    /**
     * Determine the workflow process mode. Set the mode according to the mode
     * and the source-installation-code tag in the input parameters.
     */
    private void setOperationMode(String workMode, String installCode) {
        // With install code UDCOL, INSTALL and REINSTALL select install and UNINSTALL selects
        // uninstall; any other work mode with UDCOL leaves operationMode at its current value.
        if (installCode != null && installCode.equals("UDCOL")) {
            if ((workMode.equalsIgnoreCase(WORK_MODE_INSTALL))
                    || (workMode.equalsIgnoreCase(WORK_MODE_REINSTALL))) {
                operationMode = OperationMode.INSTALL_DB2_COLLECTOR;
            } else if (workMode.equalsIgnoreCase(WORK_MODE_UNINSTALL)) {
                operationMode = OperationMode.UNINSTALL_DB2_COLLECTOR;
            }
        } else if (workMode.equalsIgnoreCase(WORK_MODE_MOVE_FOCAL)) {
            operationMode = OperationMode.MOVE_DB2_FOCAL;
        } else if (installCode != null && installCode.equals("INBA") 
                && workMode.equalsIgnoreCase(WORK_MODE_RENAME_SERVER)) {
            operationMode = OperationMode.RENAME_SERVER;
        } else {
            operationMode = OperationMode.UNKNOWN;
        }
    }

    /**
     * init the local data members according to the input XML doc.
     */
    private void readParameters(Document inpDoc) {
        if (FpLoggers.mainLogFine) {
            FpLoggers.mainLogger.fine("Reading input document");
        }

        Element req = inpDoc.getRootElement();
        // JDOM's getChildText returns null for a missing child, and setOperationMode accepts a
        // null install code.
        String mode = req.getChildText(ELEMENT_MODE);
        String installCode = req.getChildText(ELEMENT_SOURCE_INSTALLATION_CODE);
        setOperationMode(mode, installCode);
        if (operationMode == OperationMode.INSTALL_DB2_COLLECTOR
                || operationMode == OperationMode.UNINSTALL_DB2_COLLECTOR) {
            // Only install and uninstall read server and instance; other modes leave them null and
            // databaseId at UNDEFINED.
            server = req.getChildText(ELEMENT_SOURCE_SERVER_NAME);
            instance = req.getChildText(ELEMENT_SOURCE_INSTANCE_NAME);
            databaseId = instance + "(" + server + ")";
        } else if (operationMode == OperationMode.RENAME_SERVER) {
            // Rename requests carry the old and new server names inside free-parameters; these are
            // the fields renameServerUpdate reads.
            Element freeParametersElement = req.getChild(ELEMENT_FREE_PARAMETERS);
            oldServerName = freeParametersElement.getChildText(ELEMENT_RENAME_SERVER_OLD_NAME);
            newServerName = freeParametersElement.getChildText(ELEMENT_RENAME_SERVER_NEW_NAME);           
        }
    }

    /**
     * init the local data members according to the input stream.
     */
    private void readParameters(InputStream inpStream) {
        if (FpLoggers.mainLogFine) {
            FpLoggers.mainLogger.fine("Reading input stream");
        }

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(inpStream));
        String inpLine;
        String instanceId = null;
        try {
            inpLine = reader.readLine();
            while (inpLine != null) {
                // Only lines of exactly two space-separated tokens count, e.g. "instance-id 42"
                // sets instanceId to "42"; if several lines match, the last one wins.
                StringTokenizer tokens = new StringTokenizer(inpLine, " ");
                if (tokens.countTokens() == 2) {
                    String paramName = tokens.nextToken();
                    String paramValue = tokens.nextToken();
                    if (paramName.equals("instance-id")) {
                        instanceId = paramValue;
                    }
                }
                inpLine = reader.readLine();
            }
        } catch (IOException ioe) {
            // Read failures set a specific failReason and become unchecked, so serverClassFunction
            // reports them.
            failReason = "Unable to read input parameters. Check #product-UD# #installation-FP# log files for more information.";
            throw new PssInspectRunTimeException(
                    "FpRefresh:readParameters - Failed to read input stream",
                    ioe);
        }

        // A concrete id means a single-instance install: server and instance are looked up through
        // the id, while an absent, UNDEFINED or REFRESH_ALL id leaves the mode UNKNOWN for a full
        // refresh.
        if (instanceId != null && !instanceId.equals(UNDEFINED)
                && !instanceId.equals(REFRESH_ALL)) {
            // the input doesn't mean REFRESH ALL INSTANCES
            // so this is a specific instance install
            operationMode = OperationMode.INSTALL_DB2_COLLECTOR;
            GlobalParams gp = GlobalParamsMgr.getParamsByI3Id(instanceId);
            server = gp.server();
            instance = gp.instance();
            databaseId = instance + "(" + server + ")";
        }
    }

    /**
     * This method is called when renaming server.
     */
    private void renameServerUpdate() throws CommunicationException,
            PssInternalException {
        // Server-level folders under fp, one per server name, each holding that server's instance
        // folders.
        String oldInstanceFolderPath = "products/" + FpMain.getProductDir()
                + "/fp/" + oldServerName;
        String newInstanceFolderPath = "products/" + FpMain.getProductDir()
                + "/fp/" + newServerName;
        String fpFolder = "products/" + FpMain.getProductDir() + "/fp";
        // Both names are checked against the fp folder before anything is deleted or renamed.
        if (!isInsideFolder(fpFolder, oldInstanceFolderPath)
                || !isInsideFolder(fpFolder, newInstanceFolderPath)) {
            throw new PssInternalException(
                    "FpRefresh:renameServerUpdate - Server folder is outside of "
                            + fpFolder);
        }
        if (FpLoggers.mainLogFine) {
            FpLoggers.mainLogger.fine("renameServerUpdate - starting.");
        }

        String udfpHost = new SiteConfigParms().getLocalName();

        // The names are compared ignoring case, so a rename that only changes letter case does
        // nothing here.
        if (! newServerName.equalsIgnoreCase(oldServerName)) {
            FilesHandler filesHandler = new FilesHandler(udfpHost);
            // Acts only when both folders exist: the new one is deleted recursively, then the old
            // one is renamed into its place; renameTo's boolean result is not checked.
            if (filesHandler.fileExists(oldInstanceFolderPath) && 
                filesHandler.fileExists(newInstanceFolderPath)) {
                if (FpLoggers.mainLogFine)
                    FpLoggers.mainLogger.fine("Rename folder '"
                            + oldServerName + "' to  '"
                            + newServerName + "'.");
                filesHandler.deleteFileRecursive(newInstanceFolderPath);
                (new File(oldInstanceFolderPath)).renameTo(new File(newInstanceFolderPath));
            }
        }
        if (FpLoggers.mainLogFine) {
            FpLoggers.mainLogger.fine("renameServerUpdate - finished.");
        }
    }
    
    /**
     * Executes the prepared insert once for one instance. The 18 values follow the column order of
     * insertUDDAStmt, with norm_cluster_id given twice to fill UDDA_INCL_ID and
     * UDDA_NORM_CLUSTER_ID, and the three installed flags default to "0" when absent.
     */
    private void insertInstanceIntoPWUD(GlobalParams gp, String apptierIds, DBStatement insertBatch) throws DBLayerException {
        if (FpLoggers.mainLogFine)
            FpLoggers.mainLogger.fine("Adding to instances table: [SID: "
                    + gp.instance() + "; Server: " + gp.server()
                    + "; Instance ID: " + gp.id() + "]");

        insertBatch.execute(new Object[] {
                gp.getParam("database-id"),
                gp.instance(), 
                gp.id(),
                gp.server(), 
                gp.getParam("db2-instance"),
                gp.getParam("database"),
                gp.getParam("partition"),
                gp.getParam("cluster-type"),
                gp.getParam("db2-version"),
                gp.getParam("logical-db-name"), 
                gp.getParam("phys-db-name"),
                gp.getParam("phys-db-id"),
                gp.getParam("norm_cluster_id"),
                gp.getParam("interpointInstalled", "0"),
                gp.getParam("UDSAP", "0"),
                gp.getParam("UDSYM", "0"),
                apptierIds,
                gp.getParam("norm_cluster_id")
        });
    }
    
    /**
     * Inserts instances into the PW PS_UDDA_ACT_INS_DATA table.
     */
    private boolean insertIntoPWUDInstancesTable(boolean insertAllInstances, DBConnection conn) throws DBLayerException, RetrieverException{
        boolean success = true;
        SQLBatchFactory f = SQLBatchFactory.getInstance();

        // The statement is looked up by name in the shared factory and created only if missing, so
        // later requests reuse the same definition.
        SQLStatement insertUDDAStmt = (SQLStatement) f.getBatch("insertUDDAStmt", true);
        if (insertUDDAStmt==null) {
            insertUDDAStmt = f.createStatement(
                    "insertUDDAStmt",
                    "insert into PS_UDDA_ACT_INS_DATA (UDDA_INSTANCE_NAME, UDDA_I3_INSTANCE_NAME, UDDA_INSTANCE_ID, UDDA_SERVER_NAME, " +
                                "UDDA_DB2_INSTANCE_NAME, UDDA_DB2_DATABASE_NAME, UDDA_DB2_PARTITION_NUMBER, UDDA_DATABASE_TYPE, " +
                                "UDDA_INSTANCE_VERSION, UDDA_LOGICAL_DB_NAME, UDDA_PHYS_DB_NAME, UDDA_PHYS_DB_ID, UDDA_INCL_ID, " +
                                "UDDA_INTRPNT_INSTALLED, UDDA_INTRPNT_SAP_INSTALLED, UDDA_EMC_PNT_INSTALLED, UDDA_APP_TIER_IDS, UDDA_NORM_CLUSTER_ID) " +
                            "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", (short) 1, "pw" ); 
        }
        // The apptier map is built once per call from the local query, then looked up by each
        // instance's numeric id.
        Hashtable<Integer, ArrayList<Integer>> apptiersPerInstance = buildApptiersPerInstance();
        DBStatement insertBatch = conn.prepareStatement("insertUDDA", insertUDDAStmt, null );
        if (!insertAllInstances) {
            GlobalParams gp = GlobalParamsMgr.getParams(server, instance);
            // The current instance's id must be numeric.
            Integer currInstanceId = Integer.valueOf(gp.id());
            String apptierIds = getApptiersList(apptiersPerInstance.get(currInstanceId));
            insertInstanceIntoPWUD(gp, apptierIds, insertBatch);
        } else {
            // insert all the installed instances in the cache
            GlobalParams[] allInstancesParams = GlobalParamsMgr.getAllInstancesParams();
            if (allInstancesParams.length > 0) {
                for (int i = 0; i < allInstancesParams.length; i++) {
                    GlobalParams gp = allInstancesParams[i];
                    // In the all-instances case each failure is caught and logged as a warning,
                    // and success becomes false, so the other instances are still inserted and the
                    // caller still commits.
                    try {
                        Integer currInstanceId = Integer.valueOf(gp.id());
                        String apptierIds = getApptiersList(apptiersPerInstance.get(currInstanceId));
                        insertInstanceIntoPWUD(gp, apptierIds, insertBatch);  
                    } catch (Throwable t) {
                        success = false;
                        FpLoggers.mainLogger.warning(
                                "5200100",
                                null,
                                new Object[] { databaseId }, t);
                    }
                }
            }
        }
        return success;
    }
    
    /**
     * Delete the current instance from the PW PS_UDDA_ACT_INS_DATA table.
     */
    private void deleteInstanceFromPWUDInstancesTable(DBConnection conn) throws DBLayerException {
        if (FpLoggers.mainLogFine)
            FpLoggers.mainLogger.fine("Deleting from PWUD instances table: " + "[Instance: " + instance
                    + "; Server: " + server + "]");

        SQLBatchFactory f = SQLBatchFactory.getInstance();
        // Created once under the name deleteUDDAStmt and reused on later calls, like the insert
        // statement.
        SQLStatement deleteUDDAStmt = (SQLStatement) f.getBatch("deleteUDDAStmt", true);
        if (deleteUDDAStmt==null) {
            deleteUDDAStmt = f.createStatement(
                    "deleteUDDAStmt",
                    "delete from PS_UDDA_ACT_INS_DATA where UDDA_I3_INSTANCE_NAME = ? AND UDDA_SERVER_NAME = ?", (short) 1, "pw" );
        }
        DBStatement deleteBatch = conn.prepareStatement("deleteUDDA", deleteUDDAStmt, null);
        // Rows are matched on the instance name and the server, the same values written to
        // UDDA_I3_INSTANCE_NAME and UDDA_SERVER_NAME on insert.
        deleteBatch.execute(new Object[] { instance, server });
    }
    
    /**
     * Truncate the PW PS_UDDA_ACT_INS_DATA table.
     */
    private void truncatePWUDInstancesTable(DBConnectionManager cm) throws DBLayerException {
        if (FpLoggers.mainLogFine)
            FpLoggers.mainLogger.fine("Truncating PWUD Instances Table...");
        SQLBatchFactory f = SQLBatchFactory.getInstance();
        Object batch = f.getBatch("truncateUDDA", true);
        if (batch==null) {
            batch = f.createStatement(
                    "truncateUDDA",
                    "truncate table PS_UDDA_ACT_INS_DATA", (short) 1, "pw" );
        }
        ((SQLBatch)batch).execute(cm,null,null,true);
    }

    public boolean updatePWUDInstancesTable() throws DBLayerException,
            PssInternalException {
        if (FpLoggers.mainLogFine) {
            FpLoggers.mainLogger.fine("updatePWUDInstancesTable - starting.");
        }

        boolean success = true;
        // The lock is static, so requests on separate FpRefresh objects cannot interleave their
        // truncate, delete and insert steps on the shared table.
        synchronized (lock) {
            // normalize cluster name
            if (operationMode == OperationMode.INSTALL_DB2_COLLECTOR) {
                // Normalizing first stores norm_cluster_id in the instance params, so the insert
                // below writes the new id.
                normalizeClusterName();
            }

            // turn on delete / insert flags
            boolean doDeleteOneInstance  = operationMode == OperationMode.INSTALL_DB2_COLLECTOR 
                    || operationMode == OperationMode.UNINSTALL_DB2_COLLECTOR; 
            boolean doInsert = operationMode != OperationMode.UNINSTALL_DB2_COLLECTOR;
            boolean doInsertAllInstances = doInsert && (operationMode != OperationMode.INSTALL_DB2_COLLECTOR);
            
            DBConnectionManager cm = new DBConnectionManager();
            try {
                DBConnection conn = cm.connectPW("pw");
                
                if (doDeleteOneInstance) {
                    deleteInstanceFromPWUDInstancesTable(conn);
                } else {
                    truncatePWUDInstancesTable(cm);
                }
                if (doInsert) {
                    success = insertIntoPWUDInstancesTable(doInsertAllInstances, conn);
                }
                // A single commit covers the delete or truncate and the inserts; an exception
                // before it skips the commit.
                conn.commit();
            } finally {
                // Releasing in finally frees the PW connections even when a step throws.
                cm.releaseAll();
            }
        }
        if (FpLoggers.mainLogFine)
            FpLoggers.mainLogger.fine("updatePWUDInstancesTable - finished.");
        return success;
    }

    /**
     * Creates a table containing the instances and the apptiers installed each instance
     */
    private Hashtable<Integer,ArrayList<Integer>> buildApptiersPerInstance() throws RetrieverException{
        String queryName = "get-apptiers-and-instances";
        String filename ="psud_global_params_queries.xml";
        Hashtable<Integer,ArrayList<Integer>> apptiersPerInstance = new Hashtable<Integer,ArrayList<Integer>>();
        Integer currInstance = null;
        ArrayList<Integer> apptiers = new ArrayList<Integer>();
        
        // Runs the named query from the queries file against the hsql database; each row holds an
        // instance-id and an apptier-id.
        PredefinedQuery q = new PredefinedQuery (filename, queryName, "hsql");
        Element result = q.execute(null);
        
        for (Iterator itr = result.getChildren("row").iterator(); itr.hasNext();){
            Element currRow = (Element) itr.next();
            Integer instanceId = Integer.valueOf(currRow.getChildText("instance-id"));
            // Rows are grouped by runs of the same instance id, e.g. rows (1,10),(1,11),(2,20)
            // give {1:[10,11], 2:[20]}; an id that shows up again after another id replaces its
            // earlier list, so the query must return rows grouped by instance.
            if (!instanceId.equals(currInstance)){
                if (currInstance != null){
                    apptiersPerInstance.put(currInstance,apptiers);
                    apptiers = new ArrayList<Integer>();
                }
                currInstance = instanceId;
            }
            
            Integer apptierId =  Integer.valueOf(currRow.getChildText("apptier-id"));
            apptiers.add(apptierId);            
        }
        
        // Stores the last group, which the loop never closes; an empty result gives an empty map.
        if (currInstance != null){
            apptiersPerInstance.put(currInstance,apptiers);
        }  
        return apptiersPerInstance;
    }
    
    /**
     * This wraps every id in commas so a single id can be matched as ",id,". For example, [3, 17]
     * gives ",3,17,"; an empty or null list (an instance without apptier rows) gives ",".
     */
    private String getApptiersList(ArrayList<Integer> apptiersList){
        if (apptiersList == null) {
            apptiersList = new ArrayList<Integer>();
        }
        // The capacity is only a size hint of about four characters per id; the buffer grows as
        // needed.
        StringBuffer apptiers = new StringBuffer(apptiersList.size()*4);
        apptiers.append(',');
        for (Iterator itr = apptiersList.iterator();itr.hasNext();){
            Integer currApptier = (Integer)itr.next();
            apptiers.append(currApptier);
            apptiers.append(',');
        }
        return apptiers.toString();
    }

    /**
     * Shared by all FpRefresh objects and used only by updatePWUDInstancesTable.
     */
    private static Object lock = new Object();

    /**
     * Gets a numeric id for the instance's phys-db-name from the normalizer table
     * PW_UDCN_CLUSTER_NAMES_N and stores it as the norm_cluster_id registry param. Any failure
     * sets failReason and throws, which stops the PW table update before its commit.
     */
    private void normalizeClusterName() throws PssInternalException {
        if (FpLoggers.mainLogFine) {
            FpLoggers.mainLogger.fine("FpRefresh:normalizeClusterName - Generating normalized cluster id");
        }
        GlobalParams gp = GlobalParamsMgr.getParams(server, instance);
        String clusterName = gp.getParam("phys-db-name");
        if (FpLoggers.mainLogFine) {
            FpLoggers.mainLogger.fine("Normalize the cluster name '" + clusterName +"'");
        }

        NormalizeCommunicationWrapper normalizer = new NormalizeCommunicationWrapper();
        String tableName = "PW_UDCN_CLUSTER_NAMES_N";
        String[] namesForIds = new String[1];
        namesForIds[0] = clusterName;

        HashMap normalizedIds = null;
        normalizedIds = normalizer.getIds(namesForIds, tableName);

        // A null or empty result and a result without this cluster name fail with different
        // reasons, so the reply tells the two cases apart.
        if ((normalizedIds == null) || (normalizedIds.size() == 0)) {
            failReason = "Unable to normalize the cluster name " + clusterName
                    + ". Empty id set is returned.";
            throw new PssInternalException(
                    "FpRefresh:normalizeClusterName - Failed to normalize the cluster name "
                            + clusterName + ". Empty id set is returned.");
        }
        if (!normalizedIds.containsKey(clusterName)) {
            failReason = "Unable to normalize the cluster name " + clusterName
                    + ". Inadequate id set is returned.";
            throw new PssInternalException(
                    "FpRefresh:normalizeClusterName - Failed to normalize the cluster name "
                            + clusterName + ". Inadequate id set is returned.");
        }
        // The normalizer's value for the name is used as a Long and stored as its decimal text.
        Long normalizedClusterId = (Long) normalizedIds.get(clusterName);
        gp.setRegistry("product-db2-instance",
                "norm_cluster_id", normalizedClusterId
                        .toString());
        if (FpLoggers.mainLogFine) {
            FpLoggers.mainLogger
                    .fine("Normalization succeeded. The normalized cluster id is "
                            + normalizedClusterId.toString());
        }
    }
}
