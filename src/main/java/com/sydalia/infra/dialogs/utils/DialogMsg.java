/*
 * Gathers the numeric error codes and the message texts used by the dialogs. The class cannot be
 * instantiated. Many texts end in a colon and space, or in a newline, so that a file path,
 * technology, element name or response can be appended directly.
 */
package com.sydalia.infra.dialogs.utils;

public final class DialogMsg
{


    private DialogMsg(){}

    
    /**
     * Codes 11051 to 11054 go with failures getting the definition list, getting the id list,
     * deleting a definition and setting a definition.
     */
    public static final int ERROR_GETTING_DEF_LIST_CODE = 11051;
    public static final int ERROR_GETTING_ID_LIST_CODE = 11052;
    public static final int ERROR_WHILE_DEL_DEF_CODE = 11053;
    public static final int ERROR_WHILE_SET_DEF_CODE = 11054;
    
    /**
     * A generic server-side error code, kept apart from the per-operation codes above.
     */
    public static final int ERROR_ON_SERVER_CODE = 11090;
                       
    
    
    public static final String ERR_ON_REQUEST_READ_MSG = 
    "An error occurred while reading the XML request. Check the XML validation.";
    
    public static final String UNEXPECTED_ERR_MSG = 
    "An error occurred in the server. Look at the exceptions below.";
    
    /**
     * Unlike its neighbours, this value is a tag name rather than a sentence, with the same text
     * as DialogTags.DIALOGS_REQUEST.
     */
    public static final String DIALOGS_REQUEST_MSG = 
    "dialogs-request";
    
    
    /**
     * DialogsUtils appends either a file path or " (directory) " plus a directory name to this
     * prefix.
     */
    public static final String ERROR_ON_XML_BUILD_MSG = 
    "An error occurred while building an XML document from the file: ";
    
    public static final String EXPECT_ARGS_MSG = 
    "Expecting arguments in debug mode.";
    
    /**
     * DialogsUtils.getDocumentFromFile appends the missing file's path to this prefix.
     */
    public static final String FILE_NOT_EXIST_MSG = 
    "The following file does not exist: ";
    
    public static final String INALID_ROOT_ELM_MSG = 
    "Invalid root element: ";  
    
    public static final String INALID_METHOD = 
    "Invalid dialog method: ";
    
    /**
     * Ends in a newline so the appended response starts on its own line; the three messages below
     * do the same.
     */
    public static final String PW_RESPONSE_MSG = 
    "The response from Performance Warehouse is:\n";
    
    public static final String QUERY_BUILDER_CONTENT_MSG = 
    "The QueryBuilder content before sending to the database:\n";
    
    public static final String BEFORE_RESPONSE_MSG = 
    "The final response document is:\n";
    
    public static final String CLIENT_REQUEST_MSG = 
    "The consumer request is:\n";
    
    public static final String ERR_ON_RETRIEVER_MSG = 
    "An error occurred on the Performance Warehouse retrieval module:\n";
    
    public static final String ERR_ON_INITIALIZATION = 
    "An error occurred on dialog initialization.";
    
    /**
     * DialogsUtils appends "rowsets" or "rowset" to name the element whose error or row-count
     * child was missing.
     */
    public static final String INVALID_XML_ELEMENT = 
    "Invalid XML element: ";
    
    public static final String INVALID_ENTITY_FOR_TECH = 
    "Invalid entity for the technology: ";
    
    public static final String SOURCE_NOT_EXIST = 
    "The technology does not exist in the dialog initialization file: ";
    
    /**
     * This message and the next two each take the technology name appended after the colon.
     */
    public static final String FOCAL_CODE_MISSING = 
    "The focal code is missing in the initialization file for the technology: ";
    
    public static final String PQ_FILE_NAME_MISSING = 
    "The predefined query file name is missing in the initialization file for the technology: ";
    
    public static final String CONN_POOL_MISSING = 
    "The connection pool is missing in the initialization file for the technology: ";
    
    public static final String INITIALIZATION_ERROR = 
    "An error occurred while reading the initialization file.";
    
    public static final String ERROR_ON_IP_CONVERT =
    "An error occurred on the IP conversion.";
    
    public static final String ERROR_GETTING_ID_LIST =
    "An error occurred while getting the identifier list. Check if the identifier's producer is up.";
    
    public static final String HSQL_BACKUP_FAILD =
    "An error occurred during the Hsql backup.";
    
    public static final String PROXY_ID_MISSING = 
    "The proxy parameter is missing";

    
}
