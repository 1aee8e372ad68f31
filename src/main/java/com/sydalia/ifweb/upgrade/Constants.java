/*
 * Holds the constants of the upgrade step on top of the inherited shared constants, from which it
 * takes IS_OS_WINDOWS and the I4W_UPGRADE_DIR and I4W_INSTALL_DIR folders. Script paths join one
 * of those folders, a base name and an extension chosen by operating system. The PARAM_ keys are
 * the words InstallationInputFileCreator writes at the start of each "key value" line of its input
 * files. The REG_ tags, the rule-type codes and the default delimiters describe how URL parameters
 * are collected.
 */
package com.sydalia.ifweb.upgrade;

import java.io.File;

/**
 * <br>
 * <b>Class Description: </b>
 * <br>
 * Common Constants
 */
public class Constants extends com.sydalia.ifweb.Shared.Constants {

    /**
     * Identifier string of the upgrade package; it is referenced nowhere else in this class.
     */
    public static final String PATCH_CODE = "BU_I3_v870_UPGRADE";

    /**
     * "bat" on Windows, "sh" elsewhere. Static fields are initialised in textual order, so this
     * must stay above every script name that concatenates it.
     */
    public static final String SCRIPT_EXT = IS_OS_WINDOWS ? "bat" : "sh";

    /**
     * Backslash-separated registry location; in the Java literal each doubled backslash stands for
     * a single one.
     */
    public static final String SERVER_PROPS_REG_PATH = "registry\\products\\indepth-web\\\\server-properties";

    /**
     * Result codes of the upgrade: success, general failure, and a failed instance, kept as
     * distinct ints so they can be compared directly.
     */
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final int INSTANCE_FAILED = 2;

    /**
     * Boolean parameters are written as "1" and "0". InstallationInputFileCreator uses these for
     * restart-server, manual-inst and modify-inst, and the same literals for its side flags.
     */
    public static final String PARAM_BOOL_VALUE_TRUE = "1";
    public static final String PARAM_BOOL_VALUE_FALSE = "0";

    /**
     * The folder is concatenated with no separator, so I4W_UPGRADE_DIR must already end with one.
     * On Linux the name ends in "psww_upgrade_instance.sh".
     */
    public static final String INTERNAL_UPGRADE_SCRIPT_NAME = I4W_UPGRADE_DIR +
            "psww_upgrade_instance." +
            SCRIPT_EXT;

    /**
     * Same pattern as above, but under the install folder instead of the upgrade folder.
     */
    public static final String INSTALL_WEB_COLLECTOR_SCRIPT_NAME = I4W_INSTALL_DIR +
            "psww_install_webcollector." +
            SCRIPT_EXT;

    // partitions
    public static final String CREATE_INDEXES_PARTITION_SCRIPT_NAME = I4W_UPGRADE_DIR +
            "psww_create_indexes_v87_partition." +
            SCRIPT_EXT;

    /**
     * Counterpart of the partition script above; the two differ only in their base name.
     */
    public static final String CREATE_INDEXES_NO_PARTITION_SCRIPT_NAME = I4W_UPGRADE_DIR +
            "psww_create_indexes_v87_no_partition." +
            SCRIPT_EXT;

    public static final String INSTALLER_FAILURE_OUTPUT = "+FAIL";

    /**
     * Builds the per-instance script path; for instance "web1" on Windows it gives I4W_UPGRADE_DIR
     * + "upgrade_web1.bat". The instance name is inserted as given, with no escaping.
     */
    public static final String getWrapperScriptName(String sInstanceName) {
        return I4W_UPGRADE_DIR + "upgrade_" + sInstanceName + "." + Constants.SCRIPT_EXT;
    }

    // The name of the default server settings file
    public static final String DEFAULT_SERVER_SETTINGS_PATH =
            "products" + File.separator + "i3fp" + File.separator +
                    "install" + File.separator + "defaults" + File.separator +
                    "ww" + File.separator + "server-properties.xml";

    // General
    public static final String PARAM_SERVER_NAME = "server-name";
    /**
     * Each PARAM_ value is written literally, followed by a single space and the value, so
     * changing one changes the key that readers of the input file see.
     */
    public static final String PARAM_INSTANCE_NAME = "instance-name";
    public static final String PARAM_I3_ROOT = "i3root";
    public static final String PARAM_REAL_NAME = "real-name";
    /**
     * Written only when the instance registry holds web-server-bits, unlike the other keys, which
     * are written empty when their value is missing.
     */
    public static final String PARAM_WEB_SERVER_BITS = "web-server-bits";
    public static final String PARAM_SERVER_TYPE = "server-type";
    public static final String PARAM_SERVER_VERSION = "server-version";
    public static final String PARAM_CONF_FILE = "configuration-file";
    public static final String PARAM_IIS_ID = "iis-id";
    public static final String PARAM_APP_TYPE = "app-type";
    public static final String PARAM_APP_VERSION = "app-version";
    public static final String PARAM_SERVER_SIDE = "server-side";
    public static final String PARAM_CLIENT_SIDE = "client-side";
    /**
     * The update input file always writes manual-inst as 0 and modify-inst as 1.
     */
    public static final String PARAM_MANUAL_INST = "manual-inst";
    public static final String PARAM_MODIFY_INST = "modify-inst";
    public static final String PARAM_DYNAMIC_INST = "dynamic-inst";
    public static final String PARAM_PREV_CLIENT_SIDE = "prev-client-side";
    public static final String PARAM_PREV_DYNAMIC_INST = "prev-dynamic-inst";
    public static final String PARAM_RESTART_SERVER = "restart-server";

    // Client Side Instance Settings
    public static final String PARAM_DOC_ROOT = "doc-root";
    public static final String PARAM_PREV_DIR = "previous-directory";
    public static final String PARAM_CURR_DIR = "install-directory";
    public static final String PARAM_DIR_NAME = "name";
    public static final String PARAM_INCLUDE_SUBDIRS = "include-subfolders";
    public static final String PARAM_BACKUP = "backup";
    public static final String PARAM_COLLECT_EXTENDED_TXT = "collect-extended";

    // Text field tags
    public static final String PARAM_INSTANCE_ID_TXT = "instance-id";
    /**
     * The update input file writes the same instance folder here that the install-agents file
     * writes under doc-root.
     */
    public static final String PARAM_ROOT_DIRECTORY = "root-directory";
    public static final String PARAM_SYSTEM_NAME = "system-name";
    /**
     * client-id, default-app-server, system-name, system-number, username and password are filled
     * only for an instance whose web-server-type is SAP WAS ABAP, from its sap registry branch.
     */
    public static final String PARAM_CLIENT_ID = "client-id";
    public static final String PARAM_DEFAULT_APP_SERVER = "default-app-server";
    public static final String PARAM_SYSTEM_NUMBER = "system-number";
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_PASSWORD = "password";

    // OS Type, Flavor and O.S Bits
    public final static String PARAM_OS_TYPE = "os-type";
    public final static String PARAM_OS_FLAVOUR = "os-flavor";
    /**
     * Written as the decimal form of the int returned by Server.getBits.
     */
    public final static String PARAM_OS_BITS = "os-bits";

    //////////////////////////////////////////////////////////////////
    // This section contains definitions of variables used in scripts
    //////////////////////////////////////////////////////////////////
    public final static String AGENTS_INSTALLER_CMD = I4W_INSTALL_DIR + "psww_install_web." + SCRIPT_EXT;
    /**
     * Installer script paths built like the ones above, all under the install folder with the
     * OS-dependent extension.
     */
    public final static String INSTALL_UPDATE_AGENT_CMD = I4W_INSTALL_DIR + "psww_install_update_agent." + SCRIPT_EXT;
    public final static String INSTALL_UPDATE_SAP_AGENT_CMD = I4W_INSTALL_DIR + "psww_install_update_sap_agent." + SCRIPT_EXT;
    ///////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////
    // This section contains registry definition for parameters collection rules
    ///////////////////////////////////////////////////////////////////////////////////
    public static final int COLLECTION_RULE_TYPE_NONE = 1;
    public static final int COLLECTION_RULE_TYPE_NAME_ONLY = 2;
    public static final int COLLECTION_RULE_TYPE_NAME_AND_VALUE = 3;
    ////////////////////////////////////////////////////////////////////////////////////
    public static final int COLLECTION_URL_PATH_PART = 1;
    public static final int COLLECTION_URL_PARAM_PART = 2;
    ////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////
    // This section contains registry definition for parameters collection definitions
    ///////////////////////////////////////////////////////////////////////////////////
    // Save all the parameters collection rules under one tag
    public static final String REG_PARAMETERS_SETTINGS_TAG = "parameters-settings";

    // General delimiters settings
    public static final String REG_URL_PARTS_SEPERATOR_TAG = "URL-parts-seperator";
    public static final String REG_PARAMETERS_SEPERATOR_TAG = "parameters-seperator";
    public static final String REG_PARAMETERS_PART_RULE_TAG = "parameters-part-rule";

    // Exceptions settings
    public static final String REG_EXCEPTIONS_TAG = "exceptions";
    public static final String REG_EXCEPTION_TAG = "exception";

    // Exception settings
    public static final String REG_PARAMETER_NAME_TAG = "param-name";
    public static final String REG_PARAM_RULE_TAG = "param-rule";

    // Parameter rule values
    public static final String REG_RULE_TYPE_NAME_AND_VAL_TXT = "Parameter name and value";
    public static final String REG_RULE_TYPE_NAME_ONLY_TXT = "Parameter name only";
    public static final String REG_RULE_TYPE_NONE_TXT = "None";
    // Default Parameter rule value
    public static final String REG_DEFAULT_RULE_TYPE = REG_RULE_TYPE_NAME_ONLY_TXT;

    // Parts Delimiters defaults
    public static final char DEFAULT_URL_PATH_SEPARATOR = '/';
    public static final char DEFAULT_URL_PATH_PART_ASSIGNMENT = '=';
    public static final char DEFAULT_URL_FILE_EXTENSION_SPLITTER = '.';
    public static final char DEFAULT_URL_DELIMITER_SPLITTER = '?';
    // Parameters Parts Delimiters defaults
    public static final char DEFAULT_URL_PARAM_SEPARATOR = '&';
    public static final char DEFAULT_URL_PARAM_PART_ASSIGNMENT = '=';
    ///////////////////////////////////////////////////////////////////////////////////
}
