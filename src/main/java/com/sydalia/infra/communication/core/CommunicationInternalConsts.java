/*
 * Holds shared string and number constants for the listener. They cover raw HTTP/1.0 response
 * lines, message-entry XML element names, query-string keys and size and time limits.
 */
package com.sydalia.infra.communication.core;

public class CommunicationInternalConsts {

    public static final String ENFORCE_TRACE = "TRACE"; // if this keyword is defined, trace is enforced, even for msgcodes
    // that were not defined to be traced.

    public static final String CRLF = "\r\n";
    /**
     * A raw HTTP/1.0 status line ending in CRLF.
     */
    public static final String RESPCODE_OK = "HTTP/1.0 200 OK" + CRLF;
    /**
     * The double CRLF ends the header block, so the text after it is the response body.
     */
    public static final String FAILURE_SUFFIX = CRLF + CRLF + "Internal Server Error Occured" + CRLF;
    public static final String RESPCODE_FAIL = "HTTP/1.0 500 ERROR" + FAILURE_SUFFIX;

    /**
     * The prefix stands alone so a 502 response can be matched without its suffix.
     */
    public static final String RESPCODE_FAIL_CONNECT_PREFIX = "HTTP/1.0 502 ERROR";
    public static final String RESPCODE_FAIL_CONNECT = RESPCODE_FAIL_CONNECT_PREFIX + FAILURE_SUFFIX;

    public static final String SERVER_CLASS_METHOD_NAME = "serverClassFunction";
    public static final String SECTION_PRODUCTS = "products";
    public static final String MSG_ACTION_TYPE = "type";
    public static final String MSG_ACTION_CLASS = "CLASS";
    public static final String MSG_ACTION_CMD = "CMD";

    public static final String MSG_CLASS_NAME = "classname";
    public static final String REGISTRY_ELEMENT_MAIN = "get";

    public static final String MSG_TRAILER = "LiStEnEr";
    /**
     * 64000 bytes, slightly less than 64 KiB.
     */
    public static final int BUFFER_SIZE = 64000;

    public static final String HEADER_XML_LEN = "RETURNED_XML_LEN";

    // query variables
    public static final String QUERYVAR_MSGCODE = "MSGCODE=";
    /**
     * Like MSGCODE=, each key includes its trailing '=', so a value can be appended directly when
     * building or parsing the query string.
     */
    public static final String QUERYVAR_PRODUCT = "PRODUCT=";
    public static final String QUERYVAR_TARGET = "TARGET=";
    public static final String QUERYVAR_COMPRESS = "COMPRESS=";
    public static final String QUERYVAR_CRYPT = "CRYPT=";
    public static final String QUERYVAR_XML_LEN = "XMLLEN=";
    public static final String QUERYVAR_TIMEOUT = "TIMEOUT=";
    public static final String QUERYVAR_VERSION = "VERSION=";
    public static final String QUERYVAR_CLIENT_HOST = "CLIENT_IP=";
    public static final String QUERYVAR_CRYPT_ID = "CRYPT_ID=";
    public static final String QUERYVAR_CLIENT_PRODUCT = "CLIENT_PRODUCT=";
    public static final String QUERYVAR_CLIENT_PROCESS = "CLIENT_PROCESS=";

    public static final String URL_PREFIX = "/precise/server";
    /**
     * 10240 bytes, which is 10 KiB.
     */
    public static final int MAX_HEADER_LEN = 10240;

    /**
     * 3600000 ms, which is one hour.
     */
    public static final int MAX_TIMEOUT = 3600000;

    public static final String LOCAL_PRODUCT_CODE = "local-run";

    // cmd element details
    public static final String ELEMENT_IS_I3FP = "is-i3fp";

    public static final String CMDLINE_COMMON = "cmdline";
    /**
     * These give "win-cmdline" and "unix-cmdline", the per-platform forms of the command-line
     * element.
     */
    public static final String CMDLINE_NT = "win-" + CMDLINE_COMMON;
    public static final String CMDLINE_UNIX = "unix-" + CMDLINE_COMMON;
    public static final String CMDLINE = "command";
    public static final String ENV_VARS = "env";
    public static final String ENV_VAR = "var";
    public static final String ENV_VAR_NAME = "name";
    public static final String ENV_VAR_VALUE = "value";

    public static final String FILE_NAME_DISABLE_DIRECT_COMMUNICATION = "disable_direct_routing";
}
