/*
 * Names the XML elements and attributes used in harvester requests and replies, adding to the
 * names inherited from Tags.
 */
package com.sydalia.infra.harvester.executive;

import com.sydalia.shared.util.xml.Tags;

public final class Htags extends Tags {

    /**
     * DIR, FILE_LIST, FILE_INFO, FILE_SIZE and FILE_CREATED_TIME are read when a server's
     * file-list reply is parsed. Each file-list element carries a dir attribute and holds
     * file-info children.
     */
    public static final String DIR = "dir";
    public static final String FILE_LIST = "file-list";
    public static final String FILE_INFO = "file-info";
    public static final String FILE_SIZE = "file-size";
    public static final String FILE_CREATED_TIME = "write-time";
    public static final String REQUEST = "request";
    public static final String SUPPORT_FILE = "support-file";
    public static final String MAIN = "main";
    public static final String GET = "get";
    public static final String HARVESTER = "harvester";
    public static final String SERVER_NAME = "server-name";
    public static final String SOURCE_PATH = "source-path";
    public static final String RETRIES_NUM = "retries-num";
    public static final String DESTINATION_PATH = "destination-path";
    public static final String DATA_POST = "data-post";
    public static final String STAMP_POST = "stamp-post";
    public static final String PROPERTIES = "properties";
    public static final String MAX_FILES = "max-files";
    public static final String DISK_SPACE = "disk-space";
    public static final String AVAILABLE = "available";
    public static final String SERVERS_PROPERTIES = "servers-properties";
    public static final String SERVER_PROPERTIES = "server-properties";
    /**
     * Both are sent as attributes of a file-list request. Each is added only when the configured
     * per-interval maximum is positive or old-to-new order is enabled.
     */
    public static final String MAX_FILES_NUMBER = "max-files-number";
    public static final String OLD_TO_NEW = "old-to-new";


}
