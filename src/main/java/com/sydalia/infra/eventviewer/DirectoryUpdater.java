/*
 * Feeds event files to ParsEventFile and forwards pending load files to a remote service. update
 * returns at once unless PmdbManager reports ready. If silentLoad is set, it then sends every file
 * in the load folder, and it always walks the data folder recursively. Each data file becomes a
 * SafeFile, reused through a static table, and is paired with the server whose numeric id names
 * its folder just under "data". Static caches keep server ids by proxy and name, and hold the
 * event-detail sequence generator.
 */
package com.sydalia.infra.eventviewer;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.infraRequest.DBUtils;
import com.sydalia.shared.dbms.utils.SequenceGenerator;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.locking.SafeFile;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XMLAnswerException;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class DirectoryUpdater {

    public static final String QUERY_PURGE = "purgeEvents";

    public static final String EVT_FILES_RELATIVE_PATH = "./products/i3fp/events";

    private static final String EVT_DATA_PATH_TOKEN = "data";

    public static final String EVT_DATA_FILES_RELATIVE_PATH = EVT_FILES_RELATIVE_PATH
            + File.separatorChar
            + EVT_DATA_PATH_TOKEN;
    public static final String EVT_PWLOAD_RELATIVE_PATH = EVT_FILES_RELATIVE_PATH
            + File.separatorChar
            + "load";

    /**
     * Prefixes the communication root folder by plain concatenation; update() instead scans the
     * relative path, which File resolves against the working directory.
     */
    public static final String EVT_FILES_PATH = CommunicationRootFolder.getRootFolder()
            + EVT_FILES_RELATIVE_PATH;

    /**
     * Maps a file to the first SafeFile created for it, so repeated scans reuse one instance per
     * file; entries are only added, in checkFileSystem.
     */
    private static Hashtable<SafeFile, SafeFile> curentlyUpdatedFile = new Hashtable<SafeFile, SafeFile>();


    static int loadCounter = 0;
    /**
     * Reset to false once every load file has been sent without a retryable failure.
     */
    public static volatile boolean m_dbDown = false;
    /**
     * The fifteen event-detail column names, in a fixed order.
     */
    public static final List<Object> listOfColumns = new ArrayList<Object>();

    static {
        listOfColumns.add("INED_EVENT_ID");
        listOfColumns.add("INED_TIMESTAMP");
        listOfColumns.add("INED_EVENT_CREATE_TIME_STR");
        listOfColumns.add("INED_LOGGER_NAME");
        listOfColumns.add("INED_I3_CREATE_TIME");
        listOfColumns.add("INED_LEVEL");
        listOfColumns.add("INED_RESOURCE_ID");
        listOfColumns.add("INED_EVENT_TEXT");
        listOfColumns.add("INED_INPR_CODE");
        listOfColumns.add("INED_INTE_CODE");
        listOfColumns.add("INED_INSM_ID");
        listOfColumns.add("INED_INSM_LOCAL_SERVER_ID");
        listOfColumns.add("INED_INIT_CODE");
        listOfColumns.add("INED_INCE_NAME");
        listOfColumns.add("INED_LOG_FILES");
    }

    /**
     * While true, update retries the load folder and keeps the flag set until a pass succeeds.
     */
    static boolean silentLoad = false;

    // cache of server ids, keyed by proxy id and server name
    private static volatile Hashtable<String, Integer> m_serverTranslation = new Hashtable<String, Integer>();

    // sequence generator for event detail ids
    private static SequenceGenerator m_generator = null;

    public DirectoryUpdater() {
    }

    /**
     * Synchronized so the generator is created at most once; later calls just draw the next value.
     */
    public static synchronized long getNextSequence() throws PssInternalException, SQLException {
        if (m_generator == null) {
            m_generator = SequenceGenerator.getGenerator("PW_INED_EVENT_DETAILS_T", "pw");
        }
        return m_generator.next();
    }

    public void update() throws PssInternalException {

        if (!PmdbManager.getInstance().isReady())
            return;
        if (silentLoad) {
            silentLoad = !makeLoad();
        }
        checkFileSystem(new File(EVT_DATA_FILES_RELATIVE_PATH));
    }

    public static String getServerId(DbProxy dbProxy, String serverName)
            throws PssInternalException {

        // Example: proxy id 7 and server "srv1" give the key "7_srv1".
        String key = dbProxy.getId() + "_" + serverName;

        // look in cache
        Integer serverId = m_serverTranslation.get(key);
        if (serverId == null) {
            // load the server from the DB and cache its id (0 when not found)
            DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, serverName, false, false);
            if (dbServer == null) {
                // A missing server is cached as 0 too, so later calls answer "0" without querying
                // again.
                serverId = 0;
            } else {
                serverId = dbServer.getId();
            }

            m_serverTranslation.put(key, serverId);
        }
        return Integer.toString(serverId);
    }

    private boolean makeLoad() {
        File fTmp = new File(EVT_PWLOAD_RELATIVE_PATH);
        File[] files = fTmp.listFiles();
        // Stops at the first file whose load must be retried, leaving it and all later files for
        // the next pass.
        for (int i = 0; i < files.length; i++) {
            if (!makeLoad(files[i])) {
                return false;
            }
        }
        m_dbDown = false;
        return true;
    }

    private boolean makeLoad(File file) {
        Element rootErrorEl = null;
        int count = 0;
        if (!file.isDirectory() && !file.getName().endsWith(".cmp")) {
            count = 0;
        }
        try {
            // The count comes from the name after its first four characters: "load12" yields 12,
            // and a non-numeric suffix leaves 0.
            count = Integer.parseInt(file.getName().substring(4));
        } catch (Exception ex) {
        }

        // skip zero
        if (count == 0) {
            // Such files are neither sent nor deleted.
            return true;
        }

        FileInputStream datain = null;
        try {
            // Open the file
            datain = new FileInputStream(file);
            Document returnedDoc = sendLoadToPW(datain);
            rootErrorEl = returnedDoc.getRootElement();
            XmlAnswer.checkNoErrorAllLevels(rootErrorEl);
        } catch (IOException ex) {
            EventsLogger.getLogger().config("1000614", "can't load event file.", null, ex);
        } catch (InfraException ex1) {
            // An InfraException keeps the file and stops this pass.
            return false;
        } catch (XMLAnswerException ex2) {
            String strTmp = null;
            try {
                strTmp = DBUtils.getSubElementText(DBUtils.getSubElement(rootErrorEl, "error"), "code");
            } catch (Exception exp) {
            }
            // Error codes 9200 and 9100, or no readable code, keep the file for a retry; any other
            // error is logged and the file is deleted.
            if (strTmp == null || strTmp.equals("9200") || strTmp.equals("9100")) {
                return false;
            }
            EventsLogger.getLogger().config("1000613", "can't load events .File will be removed.", null, new Object[] {
                    rootErrorEl, ex2});
        } catch (Exception ex) {
            EventsLogger.getLogger().config("1000611", "can't load event .", null, ex);
        } finally {
            // The stream is closed here, before the delete below.
            if (datain != null) {
                try {
                    datain.close();
                } catch (IOException ex) {
                }
            }
        }

        // Reached after success or any non-retryable failure; a failed delete is only logged and
        // still counts as done.
        if (!file.delete())
            EventsLogger.getLogger().config("1000608", "can not remove file :%s",
                    new Object[] {file.getAbsolutePath()});

        return true;
    }

    /**
     * Posts the stream as a pw-data-load request and returns the XML document the service answers
     * with.
     */
    public static Document sendLoadToPW(InputStream pis) throws PssInternalException {
        ClientData data = new ClientData(pis);

        ClientRequestor requestor = new ClientRequestor("pw-data-load",
                "/product_n_code/PW/FP");
        data = requestor.sendAndReceive(data);

        return data.getReturnedXml();
    }

    /**
     * Scans the given folder directly, without the readiness check or the silent load.
     */
    public void update(String path) throws PssInternalException {
        checkFileSystem(new File(path));
    }

    /**
     * Checks the file system for changes and loads them to DBMS.
     *
     * @throws PssInternalException
     */
    private void checkFileSystem(File f) throws PssInternalException {
        if (!f.exists())
            return;

        // Reloaded on each call, including each recursive call for a subfolder.
        DbServers allServers = DbServers.loadAll(false, true);
        File files[] = f.listFiles();
        for (int i = 0; i < files.length; ++i) {
            if (files[i].isDirectory()) {
                checkFileSystem(files[i]);
            } else {
                try {
                    // only one instance of the file.
                    SafeFile key = new SafeFile(files[i]);
                    // The lookup relies on SafeFile equality, so a file seen before maps to its
                    // stored instance.
                    SafeFile safeFile = curentlyUpdatedFile.get(key);
                    if (safeFile == null) {
                        curentlyUpdatedFile.put(key, key);
                        safeFile = key;
                    }
                    DbServer dbServer = getServer(safeFile, allServers);
                    new ParsEventFile(safeFile, dbServer).perform();
                } catch (Exception ex1) {
                    // Errors are logged per file, so the remaining files are still processed.
                    EventsLogger.getLogger().warning("1000603", "loading error", null, ex1);
                }
            }
        }
    }

    private DbServer getServer(File file, DbServers allServers) throws PssInternalException {

        if (file == null)
            return null;

        String current = file.getName();
        String parent = current;
        // Walks up the ancestors while remembering the previous name. For data/12/a.evt, "12" is
        // current when parent "data" is reached, so server 12 is fetched. A non-numeric folder
        // throws NumberFormatException, and a file with no data ancestor gets null.
        while ((file = file.getParentFile()) != null) {
            parent = file.getName();
            if (parent.equals(EVT_DATA_PATH_TOKEN)) {
                int id = Integer.parseInt(current);
                return allServers.getById(id, true);
            }
            current = parent;
        }
        return null;
    }

    public static String prepareString(String source, int limit) {
        if (source == null) {
            return null;
        }
        // Any casing of "null" comes back as lowercase "null", without applying the limit.
        if (source.equalsIgnoreCase("null"))
            return "null";
        // A limit of zero or less disables truncation; limit 5 turns "abcdefgh" into "abcde"
        // before illegal characters are replaced.
        if (limit > 0) {
            if (source.length() > limit) {
                source = source.substring(0, limit);
            }
        }
        source = new EnhancedString(source).replaceUtf8IllegalChars();
        return source;
    }
}
