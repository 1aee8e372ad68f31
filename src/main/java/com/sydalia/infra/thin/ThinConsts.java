/*
 * Shared names and limits for the package: header attribute names, request type names, timeouts,
 * folder and file paths, and parameter names. Install, uninstall and data type names for a
 * technology join a prefix and a suffix, for example TYPE_INSTALL_PREFIX plus TYPE_SUFFIX_DN gives
 * "installdn" and TYPE_DATA_PREFIX plus TYPE_SUFFIX_OS gives "data-os". Folder constants end with
 * a slash so file names can be appended directly, and getVarFolder builds per-instance folders
 * under FOLDER_VAR.
 */
package com.sydalia.infra.thin;

public class ThinConsts {
    /**
     * Name of the headers tag that carries the HEADER_ attributes below.
     */
    public static final String HEADERS = "headers";
    // definitions (attributes) in the headers tag
    public static final String HEADER_UNIQUE_ID = "unique-id";
    public static final String HEADER_INSTANCE = "instance";
    public static final String HEADER_INSTANCE_ID = "id";
    public static final String HEADER_QUEUE_TIME = "queue-time";
    public static final String HEADER_SERVER = "server";
    public static final String HEADER_TYPE = "type";
    public static final String HEADER_TECHNOLOGY = "technology";
    public static final String HEADER_TYPE_VERSION = "type-version";
    public static final String HEADER_NODE = "node";
    public static final String HEADER_APPLICATION = "application";
    public static final String HEADER_TIER = "tier";
    public static final String HEADER_RECOVERED_ID = "recovered-id";
    public static final String HEADER_SLICE_TIME = "slice-time";
    public static final String HEADER_SLICE_SIZE = "slice-size";
    public static final String HEADER_DATA_TRUNC = "trunc";
    public static final String HEADER_RESTART = "restart";
    public static final String HEADER_FOLDER = "folder";
    public static final String HEADER_GET_OS_DATA = "get-os-data";

    // types prefixes
    public static final String TYPE_UNINSTALL_PREFIX = "uninstall";
    /**
     * A startsWith test on "install" does not match the uninstall types, since those begin with
     * "un".
     */
    public static final String TYPE_INSTALL_PREFIX = "install";
    public static final String TYPE_DATA_PREFIX = "data-";

    // j2ee types
    public static final String TYPE_SUFFIX_JE = "";
    public static final String TYPE_INSTALL_JE = "install";
    public static final String TYPE_UNINSTALL_JE = "uninstall";
    /**
     * This J2EE data type ends in "jr", not the J2EE suffix, so it can't be rebuilt from prefix
     * plus suffix.
     */
    public static final String TYPE_DATA_JR = "data-jr";
    public static final String TYPE_DATA_SMARTLINK_J2EE = "data-smartlink";

    // web wrapper types
    public static final String TYPE_SUFFIX_WW = "ww";
    /**
     * Equals TYPE_INSTALL_PREFIX + TYPE_SUFFIX_WW.
     */
    public static final String TYPE_INSTALL_WW = "installww";
    public static final String TYPE_UNINSTALL_WW = "uninstallww";
    /**
     * Smartlink data types use a technology word ("web", "dotnet") rather than the short suffix.
     */
    public static final String TYPE_DATA_SMARTLINK_WEB = "data-smartlink-web";
    public static final String TYPE_DATA_WW = "data-ww";

    // dot net types
    public static final String TYPE_SUFFIX_DN = "dn";
    public static final String TYPE_INSTALL_DN = "installdn";
    public static final String TYPE_UNINSTALL_DN = "uninstalldn";
    public static final String TYPE_DATA_DN = "data-dn";
    public static final String TYPE_DATA_SMARTLINK_DOTNET = "data-smartlink-dotnet";

    // operating system
    public static final String TYPE_SUFFIX_OS = "os";
    public static final String TYPE_INSTALL_OS = "installos";
    public static final String TYPE_UNINSTALL_OS = "uninstallos";
    public static final String TYPE_DATA_OS = "data-os";

    // adapter types
    public static final String TYPE_DATA_INSTALL = "data-install";
    public static final String TYPE_DATA_TEST_OLD = "data-test";
    public static final String TYPE_DATA_TEST_NEW = "data-test-new";

    // time outs
    public static final int TIMEOUT_INSTALL = 5 * 60 * 1000;
    public static final int TIMEOUT_GENERAL = 30 * 1000;

    // certificate parameters
    public static final String SSL = "SSLv3";

    // files and folders ende with the slash
    public static final String FOLDER_BASE = "";
    /**
     * Files directly under this folder are named by the FILE_ constants that follow.
     */
    public static final String FOLDER_VAR = FOLDER_BASE + "var/";
    public static final String FILE_SUPPORT = FOLDER_VAR + "support.zip";
    public static final String FILE_SUPPORT_TEMP = FOLDER_VAR + "support_temp.out";
    public static final String FILE_PROPERTIES = FOLDER_BASE + "properties.out";
    public static final String FILE_LOG = FOLDER_BASE + "infra.log";
    public static final String FILE_TIME_OFFSET = FOLDER_BASE + "time_offset.txt";
    public static final String FILE_UNIQUE_ID = FOLDER_BASE + "unique_id.txt";

    // these files are located in the var/ folder
    public static final String FILE_APPLICATION_VAR = "application.txt";
    public static final String FILE_PARAMETERS_VAR = "parameters.xml";
    public static final String FILE_UNINSTALLED = "uninstalled.ind";

    public static final String FOLDER_ETC = "etc/";
    /**
     * Paths under etc/, built the same way as the var/ paths.
     */
    public static final String FILE_STORE_LISTENER = FOLDER_ETC + "listener.ks";
    public static final String FILE_STORE_CLIENT = FOLDER_ETC + "client.ks";
    public static final String FILE_AES = FOLDER_ETC + "key.aes";
    public static final String FILE_PERMISSIONS = FOLDER_ETC + "permissions.txt";
    public static final String FILE_HOST = FOLDER_ETC + "ssl_host.txt";
    public static final String FILE_PORT = FOLDER_ETC + "ssl_port.txt";
    public static final String FILE_KEYSTORE_PASSWORD = FOLDER_ETC + "store.aes";
    public static final String FILE_APPLICATION_ETC = FOLDER_ETC + "application.txt";
    public static final String FILE_TIER = FOLDER_ETC + "tier.txt";
    public static final String FILE_LINK = "Go to Vendor.example.URL";

    // parameters
    public static final String PARAMETER_ERROR_CODE = "error-code";
    public static final String PARAMETER_INSTANCE_ID = "instance-id";
    public static final String PARAMETER_SERVER_ID = "server-id";
    public static final String PARAMETER_I3_TIME = "i3-time";
    public static final String PARAMETER_USE_SMARTLINK = "use-smartlink";
    /**
     * Same string as HEADER_SLICE_SIZE, so both lookups use the key "slice-size".
     */
    public static final String PARAMETER_SLICE_SIZE = "slice-size";
    public static final String PARAMETER_ERROR_MESSAGE = "error-message";
    public static final String PARAMETER_REAL_NAME = "real-name";

    // slice size 30 seconds
    public static final long SLICE_SIZE = 30 * 1000;

    /**
     * Layout is var folder, then type suffix, then instance name, for example
     * getVarFolder("inst1", "dn") gives FOLDER_VAR + "dn/inst1/".
     */
    public static String getVarFolder(String instanceName, String typeSuffix) {
        return (ThinConsts.FOLDER_VAR + typeSuffix + "/" + instanceName + "/");
    }
}
