/*
 * Holds message identifiers and a helper for rendering XML documents as text. The constants are
 * keys that harvester code passes to HarvesterLogger; for example, the harvesting task logs
 * FAILED_DEL_FILES_ERR, DEL_SIGNITURE_FILE, FAILED_GET_FILES_LIST_ERR and FAILED_TO_HARVEST_ERR
 * together with a string array of arguments such as a file name or server name. The class is final
 * and has only static members.
 */
package com.sydalia.infra.harvester.executive;

import com.sydalia.shared.util.xml.XmlPrinter;

import org.jdom.Document;

public final class Hmsg {



    /**
     * Each constant is an identifier passed in place of message text, and all values here are
     * distinct, so a new entry must take a value no other constant uses.
     */
    public static final String HAVESTER_INTERNAL_ERR = "1000920";
    public static final String HAVESTER_THREAD_ERR = "1000921";
    public static final String HAVESTER_SHUTTING_ERR = "1000922";
    public static final String HAVESTER_RESAMPLE_ERR = "1000923";
    public static final String FAILED_DEL_FILES_ERR = "1000924";
    public static final String FAILED_TO_HARVEST_ERR = "1000925";
    public static final String FAILED_GET_FILES_LIST_ERR = "1000926";
    public static final String DEST_FOLDER_CHECK_ERR = "1000927";
    public static final String GET_FILES_LIST_ERR = "1000928";
    public static final String HAVESTER_COMM_ERR = "1000929";
    public static final String HAVESTER_COMM_OK = "1000930";

    public static final String HARVESTER_INIT_ERR = "1000931";
    public static final String INVALID_PARAM_ERR = "1000932";
    public static final String HARVESTER_REGISTER_ERR = "1000933";
    public static final String HARVESTER_WAKE_UP_ERR = "1000934";
    public static final String UPDATE_SRV_ERR = "1000935";
    public static final String FOLDER_REACHED_MAX_FILES = "1000936";
    public static final String DEL_SIGNITURE_FILE = "1000937";
    public static final String ERR_PREPARE_PATH_LIST = "1000938";
    public static final String ERR_SCH_FOLDER_TASK = "1000939";
    public static final String ERR_SCH_HARVEST_TASK = "1000940";
    public static final String ERR_CHECK_DISK_SPACE = "1000941";
    public static final String FULL_DISK_MSG = "1000942";
    public static final String STOP_CMD_MSG = "1000943";
    public static final String ERR_SLEEP_ON_QUEUE = "1000944";
    public static final String DESTINATION_NOT_EXISTS = "1000945";
    public static final String ERR_INIT_PATH_LIST = "1000946";
    public static final String FIREWALL_PROBLEM = "1000947";
    public static final String FIREWALL_SOLUTION = "1000948";
    public static final String ERR_CREATE_CACHE_FILE = "1000949";
    public static final String ERR_READ_CACHE_FILE = "1000950";
    public static final String REGISTRY_READ_ERR = "1000951";
    public static final String REGISTRY_CACHE_READ_ERR = "1000952";
    public static final String NOT_VALID_CACHE_FILE = "1000953";
    public static final String WAIT_FOR_INIT = "1000954";
    public static final String WAIT_FOR_SRV_LIST = "1000955";
    public static final String INIT_SUCCEED = "1000956";
    public static final String SRV_SUCCEED = "1000957";


    /**
     * Prints the root element of an XML document
     * @param XmlDoc document to print
     * @return the printed document, or the error message if printing failed
     */
    public static String getXmlDocStr(Document XmlDoc)
    {
        // Any exception is caught and its message is returned instead, including the
        // NullPointerException raised when the document is null, so the method never throws. The
        // returned message can itself be null when the exception carries none.
        try {
            return new XmlPrinter(XmlDoc.getRootElement()).toString();
        } catch (Exception e) {
            return e.getMessage();
        }
    }
}
