package com.sydalia.insight.shared;

/**
 * Error codes from common domain turned into ints.
 *
 */
public class ErrorCode
{
    // Constants for errors that occur on local machine - Start 

    public final static int ERROR_ON_SERVER = 1300;

    /**
     * Codes that fail locally are in the 1300 range.
     */
    public final static int INITIALIZATION_ERROR = 1303;
    
    public final static int FAILD_TO_RETRIEVE_PW_DATA = 1309;
       
    public final static int INTERNAL_DB_ERROR = 1310;   
    
    public final static int CONNECTION_POOL_ERROR = 1311; 
    
    public final static int FP_IS_STARTING = 1312;
    
    public final static int DB_IS_NOT_VALID = 1313;
    

    //Internal error codes of the F&P - Start 
    
    public final static int PAConf_OVERRIDE_DEFAULT = 2600;
    
    //Internal error codes of the F&P - End  

    /*
     * Constants for errors that occur on local machine - End
     */

    /* ------------------------------------
     Errors on remote machines - Start
    ------------------------------------*/
    /* PSP - general errors
     */
    public final static int PROCESS_FILE_FOR_LOAD_ERROR = 1404;
    /**
     * Codes for load file handling sit next to each other in the 1400 range.
     */
    public final static int PARSE_FILE_FOR_LOAD_ERROR = 1405;

    /**
     * Not in the numbered ranges around it; callers compare it as it stands.
     */
    public final static int NO_DATA_FOUND_CODE = 110;

    // db server exceptions

    public final static int FAILD_TO_EXEC_QUERY = 1592;
    //(29003) – no available completed threads tree
    public final static int NO_AVAILABLE_COMPLETED_TREE_ERROR = 29003;
}
