/*
 * Names of XML tags and attributes, status strings, path fragments, file names and codes used by
 * SQL Server code. It extends the shared Tags class, so the shared names can also be reached
 * through this class.
 */
package com.sydalia.sqlserver.shared;

import com.sydalia.shared.util.xml.Tags;

public final class XmlTags extends Tags {
    /**
     * The upper-case names in this group (INSTANCE_ID, INSTANCE_NAME, MACHINE_NAME, PORT) differ
     * from the hyphenated names further down. For example, INSTANCE_NAME is "INSTANCE_NAME" while
     * INSTACE_NAME is "instance-name".
     */
    public static final String INSTANCE_ID = "INSTANCE_ID";
    public static final String INSTANCE_NAME = "INSTANCE_NAME";
    public static final String MACHINE_NAME = "MACHINE_NAME";
    public static final String PORT = "PORT";
    /**
     * Has the same value, "tuner", as TUNER. INSTANCE_ATTRIBUTE and INSTANCE also share the value
     * "instance".
     */
    public static final String TUNER_ENTITY="tuner";
    public static final String REQUEST_ENTITY="request";
    public static final String INSTANCE_ATTRIBUTE="instance";
    public static final String SERVER_NAME ="server-name";
    public static final String SERVER = "server";
    public static final String DESCRIPTION = "description";
    public static final String HARVESTER = "harvester";
    public static final String PROPERTIES = "properties";
    public static final String SOURCE_PATH ="source-path";
    public static final String DESTINATION_PATH ="destination-path";
    public static final String INSTACE_NAME ="instance-name";
    public static final String RETREIVE_SERVERS_REQUEST="GetCollectorServerNameForInstance";
    public static final String PREDEFINED_QUERIES_FILE="in_sq_predefined_queries.xml";
    public static final String SQ_HARVESTER_MSG = "sq-wake-harvester";
    /**
     * Windows-style path fragments. START_PATH ends with a backslash and the other path fragments
     * start and end with one, so they join around a folder name. For example, START_PATH + "X" +
     * END_PATH gives "products\sql-server\X\data\Alerts\".
     */
    public static final String START_PATH = "products\\sql-server\\";
    public static final String END_PATH = "\\data\\Alerts\\";
    public static final String LOG_PATH = "\\log\\temp\\";
    public static final String ETC_PATH = "\\etc\\";
    public static final String PROC_PATH = "\\data\\proc\\";
    public static final String PLANS_PATH = "\\data\\plans\\";
    public static final String ERROR_KEYWORDS_FILE ="ErrorKeywords.txt";
    public static final String FILE_PREFIX = "000";
    public static final String FILE_OK_PREFIX = "0ok";
    /**
     * An int rather than a String, unlike the other values here.
     */
    public static final int MAX_FILES_IN_DIR = 30000;
    public static final String MAX_TIME="MAX_TIME";
    public static final String STATUS="STATUS";
    /**
     * The status strings from here to SKIP hold lowercase words. "unload pending" and "reload
     * pending" contain a space.
     */
    public static final String UNLOAD_PENDING="unload pending";
    public static final String UNLOADING="unloading";
    public static final String RELOAD_PENDING="reload pending";
    public static final String RELOADING="reloading";
    public static final String DONE="done";
    public static final String SKIP="skip";
    public static final String TABLE="table";
    public static final String PW_65="pw_65";
    public static final String PARSING_TYPE="parsing-type";
    public static final String REQUEST_NUM="request-num";
    public static final String SQ_RT_TUNER="sq-rt-tuner";
    public static final String SQ_BA_TUNER="sq-ba-tuner";
    public static final String KEY="key";
    public static final String FORMAT="format";
    /**
     * Holds the lowercase string "false".
     */
    public static final String FLASE = "false";
    public static final String STRING="string";
    public static final String NUMBER = "number";
    public static final String HAVING="having";
    public static final String ENTITY="entity";
    public static final String DBFILES = "dbfiles";
    public static final String TUNER = "tuner";
    /**
     * Joins the technology code "SQ" and the installation code "FP" with a slash.
     */
    public static final String SQFP = "SQ/FP";
    public static final String INSTANCE = "instance";
    public static final String Q = "Q";
    public static final  String CONTEXT = "context";
    public static final String DISPLAY = "display";
    public static final String REFERRAL = "referral";
    //Tags in StorageInstanceFP.xml
    public static final String SQ = "SQ";
    public static final String PSS_ALERTS = "pss_alerts";
    public static final String PSS_INSTANCE_ID_IN_PW = "pss_instance_id_in_pw";
    public static final String PRODUCT = "product";
    public static final String ROOT = "root";
    public static final String ACTION = "action";
    public static final String ID_TYPE = "id-type";
    public static final String TYPE = "type";
    public static final String INSTALLATION_TYPE = "installation-type";
    public static final String SQCOL = "SQCOL";
    public static final String METRIC_ID = "metric-id";
    public static final String YES = "YES";
    public static final String RESAMPLE_BY_DEMAND = "resample-by-demand";
    public static final String INSID = "instance-id";
    public static final String USER_NAME = "USER_NAME";
    public static final String IS_SYSADMIN = "IS_SYSADMIN";
    /**
     * "code" is also the name of the child element that RowSetsHandler reads from a rowset's error
     * element.
     */
    public static final String ERROR_CODE = "code";
    /**
     * Kept as a String, so it can be compared directly with the text of such a code element.
     */
    public static final String INSUFFICIENT_PERMISSION_CODE = "5370";
    /**
     * A single comma.
     */
    public static final String APPTIER_DELIMITER = ",";
}
