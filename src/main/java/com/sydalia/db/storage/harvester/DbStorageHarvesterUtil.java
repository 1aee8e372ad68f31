/*
 * Supplies the storage harvester's settings through ServersProducerInterface: its registry path,
 * message code, local caching folder and the list of servers to harvest from. getServersProperties
 * runs a predefined query and turns each returned row into a ServerProperties. Each one pairs the
 * remote per-unit data folder, with separators chosen by host type, with a relative local per-unit
 * data folder under products/storage/fp. Local data and error_data folders are created along the
 * way. refreshHarvester wakes the harvester by the same message code; UnitTakeChargeSchedule calls
 * it after moving units.
 */
package com.sydalia.db.storage.harvester;

import com.sydalia.db.shared.FpLoggers;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PssIsDatabaseParams;
import com.sydalia.db.shared.PssPwRowsetProcessor;
import com.sydalia.db.shared.XMLUtils;
import com.sydalia.db.storage.StorageConstants;
import com.sydalia.shared.util.harvester.MsgHandler;
import com.sydalia.shared.util.harvester.ServerProperties;
import com.sydalia.shared.util.harvester.ServersProducerInterface;
import com.sydalia.shared.util.logger.Level;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Many configurations of this harvester:
 *
 * <li>getHarvesterI3RegistryPath </li>
 * <li>getCashingPath </li>
 * <li>getServersProperties - overloaded to implement logic of harvester as client ! </li>
 */
public class DbStorageHarvesterUtil implements ServersProducerInterface {

    /**
     * getCommMsg returns it and refreshHarvester wakes the harvester with it, so both refer to the
     * same harvester.
     */
    public final static String fpHarvesterMessageCode = "st-fp-storage-harvester";

    private static final String allHarvestedStorageUnitsPqName = "get-harvested-storage-units";
    private final static String pathSep = System.getProperty("file.separator");

    /**
     * Passed to ServerProperties with the leading dot removed by substring(1), e.g. ".prepared"
     * becomes "prepared".
     */
    public final static String STORAGE_DATA_FILE_SUFFIX = ".prepared";
    public final static String STORAGE_DATA_FILE_SUFFIX_OK = ".prepared_ok";

    public final static String STORAGE_CONFIG_FILE_SUFFIX = ".prepared";
    public final static String STORAGE_CONFIG_FILE_SUFFIX_OK = ".prepared_ok";
    public final static String STORAGE_CONFIG_FILE_BACKUP_PREFIX = "loaded.";

    /**
     * Passed as the last ServerProperties argument for every server.
     */
    public final static int MAX_STORAGE_FILES_IN_DATA_DIR = 200;

    private static final String STORAGE_FILE_SERVER_DIR = "data";

    /**
     * Set true only when mkdirs fails, which then skips the check on later calls. When the folder
     * exists or is created, the flag stays false and isDirectory runs on each call.
     */
    private static boolean fpStorageFolderExists = false;

    public String getHarvesterI3RegistryPath() {
        // Use an OS independent path.
        return "/registry/products/indepth-storage/focal/harvester";
    }

    public String getCommMsg() {
        return fpHarvesterMessageCode;
    }

    public String getCashingPath() {
        if (!fpStorageFolderExists) {
            // The path is relative, so it resolves against the process working directory.
            File fpPath = new File(StorageConstants.getStorageRelativeRootDir() + pathSep + "fp");
            if (!fpPath.isDirectory()) {
                FpLoggers.storageHarvesterLogger.fine("Folder " + fpPath.getAbsolutePath() + " doesn't exist. About to create it.");
                if (!fpPath.mkdirs()) {
                    FpLoggers.storageHarvesterLogger.fine("Failed to create folder: " + fpPath.getAbsolutePath());
                    fpStorageFolderExists = true; // avoid repetitive calls
                }
            }
        }
        // Returns the same path whether or not creation succeeded.
        return StorageConstants.getStorageRelativeRootDir() + pathSep + "fp";
    }

    /**
     * overloaded to implement logic of harvester - returns a list of ALL storage harvester properties
     *
     * @return List of ServerProperties (info on server name, port, dir path on server, dir path on local machine, required files suffixes)  for all harvester servers
     */
    public List getServersProperties() {

        ArrayList storageHarvesterList = new ArrayList();

        // Runs the predefined query named by allHarvestedStorageUnitsPqName from
        // psst_predefined_queries_FP.xml; each result row describes one unit on one server.
        Document allInstancesDoc = PssIsDatabaseParams.execPredefinedQuery(
                null, -1, "psst_predefined_queries_FP.xml",
                allHarvestedStorageUnitsPqName, null, null,
                false, FpLoggers.storageHarvesterLogger, FpLoggers.storageHarvesterLogFine);

        // formatting the instances list only when FINE logging is enabled, for performance reason.
        if (FpLoggers.storageHarvesterLogger.isLoggerLevelEnabled(Level.FINE)) {
            String docStr = XMLUtils.getFormattedDocString(allInstancesDoc);
            FpLoggers.storageHarvesterLogger.fine("-1", "Storage Harvester Servers List = " + docStr, null);
        }
        // Parse all harvested servers ================================
        PssPwRowsetProcessor rowsetProc = new PssPwRowsetProcessor(allInstancesDoc);
        Element rowsetElement = rowsetProc.getRowsetResult();
        Hashtable allHarvestedStorageUnitsList = new Hashtable();
        Iterator rowsItr = rowsetElement.getChildren("row").iterator();
        while (rowsItr.hasNext()) {
            Element rowElement = (Element) rowsItr.next();

            // get attribute rownum
            Attribute rowAttr = rowElement.getAttribute("rownum");
            if (FpLoggers.storageHarvesterLogFine) {
                FpLoggers.storageHarvesterLogger.fine("Found rownum " + rowAttr.getValue());
            }
            // get row elements - machine, unit id, port, host type
            String serverName = rowElement.getChild("machine-name").getText();
            String storageUnitId = rowElement.getChild("unit-id").getText();
            String serverPort = rowElement.getChild("server-port").getText();
            String serverHostType = rowElement.getChild("host-type").getText();
            // Local folders are ensured before the row's ServerProperties is built, so the
            // harvester has a destination for the unit.
            makeUnitDirsIfNeeded(storageUnitId);
            // The remote folder on the unit's server is paired with the relative local folder
            // where its prepared files land.
            ServerProperties newHarvesterServerProperties =
                    new ServerProperties(serverName, Integer.parseInt(serverPort), getStorageFileServerDir(storageUnitId, serverHostType),
                            getStorageFileFpRelativeDir(storageUnitId), (DbStorageHarvesterUtil.STORAGE_DATA_FILE_SUFFIX).substring(1),
                            (DbStorageHarvesterUtil.STORAGE_DATA_FILE_SUFFIX_OK).substring(1),
                            (DbStorageHarvesterUtil.MAX_STORAGE_FILES_IN_DATA_DIR));
            if (FpLoggers.storageHarvesterLogFine) {
                FpLoggers.storageHarvesterLogger.fine("Adding ServerProperties object with: " + serverName + ", " + serverPort + ", " + getStorageFileServerDir(storageUnitId, serverHostType) + ", " + getStorageFileFpRelativeDir(storageUnitId) + ", " + (DbStorageHarvesterUtil.STORAGE_DATA_FILE_SUFFIX).substring(1) + ", " + (DbStorageHarvesterUtil.STORAGE_DATA_FILE_SUFFIX_OK).substring(1) + ", " + (DbStorageHarvesterUtil.MAX_STORAGE_FILES_IN_DATA_DIR));
            }
            storageHarvesterList.add(newHarvesterServerProperties);
        }
        return storageHarvesterList;
    }

    /**
     * Callers must handle the exception; UnitTakeChargeSchedule marks its run as failed when this
     * throws.
     */
    public static void refreshHarvester() throws Exception {
        MsgHandler.wakeHarvester(fpHarvesterMessageCode);
    }

    /**
     * Always returns false.
     */
    public boolean stopHarvestingFromServers() {

        return false;
    }

    // ****************** some util methods for harvester
    private String getStorageFileFpDir(String storageUnitId) {
        // Absolute local data folder under the i3-root-dir parameter. Example: root R and unit 7
        // give R/products/storage/fp/7/data with the local separator.
        return GlobalParamsMgr.getParams().getParam("i3-root-dir") + pathSep + "products" + pathSep +
                "storage" + pathSep + "fp" + pathSep + storageUnitId + pathSep + "data";
    }

    /**
     * Same layout as the data folder, ending in error_data instead.
     */
    private String getStorageFileFpErrorDir(String storageUnitId) {
        return GlobalParamsMgr.getParams().getParam("i3-root-dir") + pathSep + "products" + pathSep +
                "storage" + pathSep + "fp" + pathSep + storageUnitId + pathSep + "error_data";
    }

    private String getStorageFileFpRelativeDir(String storageUnitId) {
        // Relative form of the same local data folder; this form goes into ServerProperties.
        return "products" + pathSep +
                "storage" + pathSep + "fp" + pathSep + storageUnitId + pathSep + "data";
    }

    private String getStorageFileServerDir(String storageUnitId, String serverHostType) {
        String remotePathSep;
        // Any host type other than UNIX, in any letter case, gets backslashes. Example: unit 7 on
        // UNIX yields products/storage/data/UNIT_7, and on any other host type
        // products\storage\data\UNIT_7.
        if (serverHostType.equalsIgnoreCase("UNIX")) {
            remotePathSep = "/";
        } else {
            remotePathSep = "\\";
        }

        return "products" + remotePathSep +
                "storage" + remotePathSep + "data" + remotePathSep + "UNIT_" + storageUnitId;
    }

    /**
     * Creates the unit's data and error_data folders when they are missing; a failed mkdirs is
     * only logged and the caller carries on.
     */
    private void makeUnitDirsIfNeeded(String storageUnitId) {
        File unitPath = new File(getStorageFileFpDir(storageUnitId));
        FpLoggers.storageHarvesterLogger.fine("checking for folder  " + getStorageFileFpDir(storageUnitId));

        if (!unitPath.isDirectory()) {
            FpLoggers.storageHarvesterLogger.fine("Folder " + unitPath.getAbsolutePath() + " doesn't exist. About to create it.");
            if (!unitPath.mkdirs()) {
                FpLoggers.storageHarvesterLogger.fine("Failed to create folder: " + unitPath.getAbsolutePath());
            }
        }

        File unitErrorPath = new File(getStorageFileFpErrorDir(storageUnitId));
        FpLoggers.storageHarvesterLogger.fine("checking for folder  " + getStorageFileFpErrorDir(storageUnitId));

        if (!unitErrorPath.isDirectory()) {
            FpLoggers.storageHarvesterLogger.fine("Folder " + unitErrorPath.getAbsolutePath() + " doesn't exist. About to create it.");
            if (!unitErrorPath.mkdirs()) {
                FpLoggers.storageHarvesterLogger.fine("Failed to create folder: " + unitErrorPath.getAbsolutePath());
            }
        }
    }
}
