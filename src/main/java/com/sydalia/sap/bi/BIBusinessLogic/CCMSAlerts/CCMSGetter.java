package com.sydalia.sap.bi.BIBusinessLogic.CCMSAlerts;

import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.rfc.FunctionModuleHandler;
import com.sydalia.sap.bi.rfc.SAPInstanceParams;
import com.sydalia.sap.bi.rfc.SapBiFunctionModuleException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * The class gets all the Monitor tree nodes of a given Monitor (CCMS indepth metrics)
 */

public class CCMSGetter
{

    // The order of the fields in BAPI_SYSTEM_MON_GETTREE
    public final static int MTSYSID_POS = 0,
            MTMCNAME_POS = 1,
            MTNUMRANGE_POS = 2,
            MTUID_POS = 3,
            MTCLASS_POS = 4,
            MTINDEX_POS = 5,
            EXTINDEX_POS = 6,
            ALTREENUM_POS = 7,
            ALIDXINTRE_POS = 8,
            ALLEVINTRE_POS = 9,
            ALPARINTRE_POS = 10,
            OBJECTNAME_POS = 11,
            MTNAMESHRT_POS = 12,
            CUSGRPNAME_POS = 13,
            DELIVERSTA_POS = 14,
            HIGHALVAL_POS = 15,
            HIGHALSEV_POS = 16,
            ALSYSID_TREE_POS = 17,
            MSEGNAME_TREE_POS = 18,
            ALUNIQNUM_TREE_POS = 19,
            ALINDEX_TREE_POS = 20,
            ALERTDATE_TREE_POS = 21,
            ALERTTIME_TREE_POS = 22,
            LASTVALDAT_POS = 23,
            LASTVALTIM_POS = 24,
            ACTUALVAL_POS = 25,
            ACTUALSEV_POS = 26,
            VALSYSID_POS = 27,
            VMSEGNAME_POS = 28,
            VALUNIQNUM_POS = 29,
            VALINDEX_POS = 30,
            VALERTDATE_POS = 31,
            VALERTTIME_POS = 32,
            VALERTDUM_POS = 33,
            COUNTOFACT_POS = 34,
            COUNTSUM_POS = 35,
            TDSTATUS_POS = 36;

    // The order of the fields in BAPI_SYSTEM_MT_GETALERTDATA
    public final static int ALSYSID_POS = 0,
            MSEGNAME_POS = 1,
            ALUNIQNUM_POS = 2,
            ALINDEX_POS = 3,
            ALERTDATE_POS = 4,
            ALERTTIME_POS = 5,
            MTSYSID_ALERTS_POS = 6,
            MTMCNAME_ALERTS_POS = 7,
            MTNUMRANGE_ALERTS_POS = 8,
            MTUID_ALERTS_POS = 9,
            MTCLASS_ALERTS_POS = 10,
            MTINDEX_ALERTS_POS = 11,
            EXTINDEX_ALERTS_POS = 12,
            VALUE_POS = 13,
            SEVERITY_POS = 14,
            FIELDNAME_POS = 15,
            STATUS_POS = 16,
            OBJECTNAME_ALERTS_POS = 17,
            MANDT_POS = 18,
            USERID_POS = 19,
            STATCHGDAT_POS = 20,
            STATCHGTIM_POS = 21,
            STATCHGBY_POS = 22,
            REPORTEDBY_POS = 23,
            MSCGLID_POS = 24,
            GONEDATE_POS = 25,
            GONETIME_POS = 26,
            MSGCLASS_POS = 27,
            MSGID_POS = 28,
            MSG_POS = 29;

    public final static int MONITOR_NAME_POS = 0,
            MONITOR_SET_POS = 1;

    public final static String CCMS_MONITORS_CONFIGURATION_FILE =
            File.separator + "registry" + File.separator + "products" +
                    File.separator + "indepth-sap" + File.separator + "ccmsConfigFile";

    private Parameters mParams;
    private boolean isCentralSAPSystem = false;
    private String originalSapInstance = null;

    /**
     * CCMSGetter Constructor.
     *
     * @param params BI parameters
     */
    public CCMSGetter(Parameters params) throws SapBiException {
        // The registry file is read before anything else, so a missing or unreadable file fails
        // construction even when no central system is configured.
        String centralSid = getCentralSid();
        try {
            // When a central CCMS system is configured, all RFC calls go to that system and the
            // caller's SID is kept only to filter its rows out of the shared tree.
            if (centralSid != null) {
                isCentralSAPSystem = true;
                originalSapInstance = params.getSapSID();
                SAPInstanceParams instanceParams = new SAPInstanceParams(centralSid);
                mParams = instanceParams.getParams();
            } else {
                mParams = params;
            }
        }
        catch (Exception e) {
            // Any failure while building the central system parameters, including from
            // SAPInstanceParams, is wrapped with the central SID in the message.
            throw new SapBiException(
                    "Could not instantiate Parameters for central sid: " + centralSid, e);
        }
    }

    private String getCentralSid() throws SapBiException {

        Element ccmsConfigElement = null;
        String ccmsCentralSystem = null;

        try {
            ccmsConfigElement = QuickRegistry.getTree(CCMS_MONITORS_CONFIGURATION_FILE);
        }
        catch (Exception e) {
            throw new SapBiException(
                    "Error reading ccms configuration file: " +
                            CCMS_MONITORS_CONFIGURATION_FILE, e
            );
        }

        // Without a ccmsSourceSystem child the result stays null and the caller's own parameters
        // are used; an empty element yields an empty string, which is not null and so still counts
        // as a central system.
        Element ccmsSourceSystem = ccmsConfigElement.getChild("ccmsSourceSystem");
        if (ccmsSourceSystem != null) {
            ccmsCentralSystem = ccmsSourceSystem.getValue();
        }
        return ccmsCentralSystem;
    }

    /**
     * uses BAPI_SYSTEM_MON_GETTREE for getting levels in tree of a given monitor
     *
     * @param monitorName name of the monitor
     * @param monitorSet set the monitor belongs to
     * @return a result set of the information of the monitors in the tree
     * @throws SapBiException
     */
    @SuppressWarnings("empty-statement")
    public Iterable<String[]> getMonitorTreeNodes(String monitorName, String monitorSet)
            throws SapBiException {

        FunctionModuleHandler fmHandler = new FunctionModuleHandler(mParams);

        // connect
        fmHandler.connect("BAPI_SYSTEM_MON_GETTREE");

        // fill in parameters

        // Add username if exists
        fmHandler.send_parm("EXTERNAL_USER_NAME", mParams.getSAPBiUser());

        // send the relevant monitor name and set
        String names[] = {"MONI_NAME", "MS_NAME"};
        String vals[] = {monitorName, monitorSet};
        fmHandler.send_struct("MONITOR_NAME", names, vals);

        // execute
        fmHandler.execute(true, "XAL", "1.0");

        // proceed as no ERROR_MESSAGE has been returned

        // get table TREE_NODES of all monitors in the tree
        String[] field_name_arr = {
                "MTSYSID",
                "MTMCNAME",
                "MTNUMRANGE",
                "MTUID",
                "MTCLASS",
                "MTINDEX",
                "EXTINDEX",
                "ALTREENUM",
                "ALIDXINTRE",
                "ALLEVINTRE",
                "ALPARINTRE",
                "OBJECTNAME",
                "MTNAMESHRT",
                "CUSGRPNAME",
                "DELIVERSTA",
                "HIGHALVAL",
                "HIGHALSEV",
                "ALSYSID",
                "MSEGNAME",
                "ALUNIQNUM",
                "ALINDEX",
                "ALERTDATE",
                "ALERTTIME",
                "LASTVALDAT",
                "LASTVALTIM",
                "ACTUALVAL",
                "ACTUALSEV",
                "VALSYSID",
                "VMSEGNAME",
                "VALUNIQNUM",
                "VALINDEX",
                "VALERTDATE",
                "VALERTTIME",
                "VALERTDUM",
                "COUNTOFACT",
                "COUNTSUM",
                "TDSTATUS"
        };

        Iterable<String[]> sap_rs =
                fmHandler.table_to_record_set("TREE_NODES", field_name_arr);

        // Filtering applies only when going through a central system, where the tree also holds
        // nodes of other instances.
        return isCentralSAPSystem ? filterBiInstance(sap_rs) : sap_rs;
    }

    /**
     * filters the tree nodes according to the location in tree and BI instance
     *
     * @param sap_rs tree nodes to filter
     * @return the tree nodes that are kept
     */
    private Iterable<String[]> filterBiInstance(Iterable<String[]> sap_rs) {
        List<String[]> filteredSet = new ArrayList<String[]>();
        for (String[] row : sap_rs) {
            // Rows keep their original order, which getAlerts relies on when it sends the tree.
            if (shouldNotFilter(row)) {
                filteredSet.add(row);
            }
        }
        return filteredSet;
    }

    private boolean shouldNotFilter(String[] row) {
        // Row indexes follow the *_POS constants, which must match the order of field_name_arr in
        // getMonitorTreeNodes.
        String MTSYSID = row[MTSYSID_POS];
        String shortName = row[MTNAMESHRT_POS];
        String levelInTree = row[ALLEVINTRE_POS];

        // monitor of the original instance, or a monitor without system id on level 3
        if (MTSYSID != null && (MTSYSID.equals(originalSapInstance)
                || (MTSYSID.equals("") && levelInTree.equals("3")))) {
            return true;
        }

        // name is sid of original BI instance, and is at the proper level in the tree
        if (shortName != null && shortName.equals(originalSapInstance)
                && levelInTree.equals("2")) {
            return true;
        }
        return false;
    }

    /**
     * uses BAPI_SYSTEM_MT_GETALERTDATA for getting Alerts of a Monitor Tree Element
     *
     * @param monitorSet,monitorName the monitor to search in
     * @param MTMCNAME,MTUID identify the Monitor Tree Element
     * @return a result set of all the alerts, or null if the element was not found
     * @throws SapBiException
     */
    public Iterable<String[]> getAlerts(String monitorSet, String monitorName,
                                        String MTMCNAME, String MTUID) throws SapBiException {

        // The whole tree is fetched again here, and on a central system it is already filtered to
        // the original instance.
        Iterable<String[]> mtes = getMonitorTreeNodes(monitorName, monitorSet);
        String find[] = null;

        for (String[] mte : mtes) {

            String mtmcname = mte[MTMCNAME_POS];
            // trim the space in the mtuid
            String mtuid = mte[MTUID_POS].trim();

            if (mtmcname.equals(MTMCNAME) && mtuid.equals(MTUID)) {
                find = mte;
                break;
            }
        }

        // A null return means the element is not in the tree, which is different from an element
        // that has no alerts.
        if (null == find) {
            return null;
        }

        FunctionModuleHandler fmHandler = new FunctionModuleHandler(mParams);

        // connect
        fmHandler.connect("BAPI_SYSTEM_MT_GETALERTDATA");

        // fill in parameters

        // Add username if exists
        fmHandler.send_parm("EXTERNAL_USER_NAME", mParams.getSAPBiUser());

        // send root node
        String[] field_name_arr_for_root = {
                "MTSYSID",
                "MTCLASS",
                "MTNUMRANGE",
                "MTMCNAME",
                "MTUID",
                "MTINDEX",
                "EXTINDEX"
        };
        // Values must stay in the same order as field_name_arr_for_root; the untrimmed MTUID is
        // sent back as it was received.
        String[] val_arr = {
                find[MTSYSID_POS],
                find[MTCLASS_POS],
                find[MTNUMRANGE_POS],
                find[MTMCNAME_POS],
                find[MTUID_POS],
                find[MTINDEX_POS],
                find[EXTINDEX_POS],
        };
        fmHandler.send_table_1st_row("ROOT_NODES", field_name_arr_for_root, val_arr);

        // send tree of the root node to get alerts about
        String[] field_name_arr_for_tree = {
                "MTSYSID",
                "MTCLASS",
                "MTNUMRANGE",
                "MTMCNAME",
                "MTUID",
                "MTINDEX",
                "EXTINDEX",
                "ALIDXINTRE",
                "ALLEVINTRE"
        };

        // The whole tree, not only the matching element, is sent as TREE_NODES. The list is known
        // to be non-empty because the loop above found a match in it.
        Iterator<String[]> iter = mtes.iterator();
        String[] mte = iter.next();
        String[] val_arr_1 = {
                mte[MTSYSID_POS],
                mte[MTCLASS_POS],
                mte[MTNUMRANGE_POS],
                mte[MTMCNAME_POS],
                mte[MTUID_POS],
                mte[MTINDEX_POS],
                mte[EXTINDEX_POS],
                mte[ALIDXINTRE_POS],
                mte[ALLEVINTRE_POS]
        };
        // The first row opens the table and each later row is appended; the same array is refilled
        // and sent for each row.
        fmHandler.send_table_1st_row("TREE_NODES", field_name_arr_for_tree, val_arr_1);

        while (iter.hasNext()) {
            mte = iter.next();
            // positions follow field_name_arr_for_tree
            val_arr_1[0] = mte[MTSYSID_POS];
            val_arr_1[1] = mte[MTCLASS_POS];
            val_arr_1[2] = mte[MTNUMRANGE_POS];
            val_arr_1[3] = mte[MTMCNAME_POS];
            val_arr_1[4] = mte[MTUID_POS];
            val_arr_1[5] = mte[MTINDEX_POS];
            val_arr_1[6] = mte[EXTINDEX_POS];
            val_arr_1[7] = mte[ALIDXINTRE_POS];
            val_arr_1[8] = mte[ALLEVINTRE_POS];
            fmHandler.send_table_row(field_name_arr_for_tree, val_arr_1);
        }

        // execute
        try {
            fmHandler.execute(true, "XAL", "1.0");
        }
        catch (SapBiFunctionModuleException e) {
            String errNum = e.getMsgNo();
            // Message 596 is treated as "no alerts", and the ALERT_DATA table is then still read,
            // presumably empty.
            if (errNum.equals("596")) {
                // 596 - At least one required table is missing in input
                // this means we don't have alerts for this monitor
            }
            else {
                throw e;
            }
        }

        // get table of all alerts
        String[] field_name_arr_res = {
                "ALSYSID",
                "MSEGNAME",
                "ALUNIQNUM",
                "ALINDEX",
                "ALERTDATE",
                "ALERTTIME",
                "MTSYSID",
                "MTMCNAME",
                "MTNUMRANGE",
                "MTUID",
                "MTCLASS",
                "MTINDEX",
                "EXTINDEX",
                "VALUE",
                "SEVERITY",
                "FIELDNAME",
                "STATUS",
                "OBJECTNAME",
                "MANDT",
                "USERID",
                "STATCHGDAT",
                "STATCHGTIM",
                "STATCHGBY",
                "REPORTEDBY",
                "MSCGLID",
                "GONEDATE",
                "GONETIME",
                "MSGCLASS",
                "MSGID",
                "MSG"
        };
        return fmHandler.table_to_record_set("ALERT_DATA", field_name_arr_res);

    }

    /**
     * uses BAPI_SYSTEM_MON_GETLIST for getting right monitors from tree.
     *
     * @return a result set of the info of the monitors in ccms configuration file
     */
    public List<String[]> getFilteredCcmsMonitors() throws SapBiException {
        FunctionModuleHandler fmHandler = new FunctionModuleHandler(mParams);

        // connect
        fmHandler.connect("BAPI_SYSTEM_MON_GETLIST");

        // fill in parameters

        // Add username if exists
        fmHandler.send_parm("EXTERNAL_USER_NAME", mParams.getSAPBiUser());

        // execute
        try {
            fmHandler.execute(true, "XAL", "1.0");
        }
        catch (SapBiException e) {
            String errMessage = e.getMessage();
            // The return code is taken as everything after "RC=" in the message, for example "...:
            // RC=353" gives "353". If the message has no "RC=", indexOf returns -1 and the
            // substring starts at index 2.
            String errNum = errMessage.substring(errMessage.indexOf("RC=") + 3);
            if (errNum.equals("353")) {
                // 353 - No Monitor returned by BAPI: RC=353
                // this is ok, we might not have monitors for the given user
            }
            else {
                throw e;
            }
        }

        // get table MONITOR_NAMES of the allowed to user monitors
        String[] field_name_arr = {
                "MONI_NAME",
                "MS_NAME"
        };

        Iterable<String[]> sap_rs =
                fmHandler.table_to_record_set("MONITOR_NAMES", field_name_arr);

        // Keys are set concatenated with name with no separator, for example set "SAP" and name
        // "BI" give "SAPBI". This means different pairs can collide on the same key.
        Map<String, String[]> monitorsMap = null;

        // read MONITOR_NAMES monitor-set pairs
        List<String[]> moniNamesList = new ArrayList<String[]>();
        monitorsMap = readMonitorsFromXML();
        for (String[] row : sap_rs) {
            String monitorName = row[MONITOR_NAME_POS];
            String monitorSet = row[MONITOR_SET_POS];

            // filter out monitors which are not in XML
            String[] monitor = monitorsMap.get(monitorSet + monitorName);
            // Only monitors that are both allowed for the user in SAP and listed in the
            // configuration file are returned, as {name, set} pairs.
            if (monitor != null) {
                moniNamesList.add(new String[]{monitorName, monitorSet});
            }
        }
        return moniNamesList;
    }

    /**
     * @return list of ccms monitor from the XML file
     */
    private Map<String, String[]> readMonitorsFromXML() throws SapBiException {
        Map<String, String[]> monitorsMap = new HashMap<String, String[]>();

        Element monitorsElement = null;

        try {
            monitorsElement = QuickRegistry.getTree(CCMS_MONITORS_CONFIGURATION_FILE);
        }
        catch (Exception e) {
            // reading registry has failed
            throw new SapBiException(
                    "Error reading ccms configuration file: " + CCMS_MONITORS_CONFIGURATION_FILE, e
            );
        }

        // A missing monitors element, or a monitor entry without set or name, throws a
        // NullPointerException here.
        List<Element> monitorList = monitorsElement.getChild("monitors").getChildren();

        for (Element monitor : monitorList) {
            String set = monitor.getChild("set").getValue();
            String name = monitor.getChild("name").getValue();

            String[] moniArr = new String[]{name, set};

            // A duplicate set and name pair overwrites the earlier entry.
            monitorsMap.put(set + name, moniArr);
        }
        return monitorsMap;
    }

}
