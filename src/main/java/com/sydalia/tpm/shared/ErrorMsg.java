/*
 * Holds message codes as numeric strings, grouped by meaning rather than by number. Codes 3900001
 * to 3900010 and 3900014 to 3900017 cover starting, stopping and status of the focal point and its
 * listener. Codes 3900011 to 3900013 cover reading, opening and closing files.
 */
package com.sydalia.tpm.shared;

public class ErrorMsg
{

    public static final String STARTING_FP_ERR              = "3900001";   
    public static final String STARTING_FOCAL                = "3900002";
    public static final String STOPPING_FOCAL               = "3900008";
    public static final String THE_FOCAL_ALREADY_UP          = "3900003";
    public static final String START_LISTENER_ERR        = "3900004";
    public static final String CREATE_INDICATION_FILE_ERR  = "3900005";
    public static final String INIT_FOCAL_COMPLITED = "3900006";
    public static final String STOPPING_FP_ERR              = "3900007";
    public static final String THE_FOCAL_IS_UP             = "3900009";
    public static final String THE_FOCAL_IS_DOWN            = "3900010";
    public static final String STOP_LISTENER_ERR       = "3900014";
    public static final String STATUS_ERROR                  = "3900015";
    public static final String IVP_ERROR                     = "3900016";
    public static final String STARTING_LISTENER           = "3900017";


    public static final String ERROR_READING_FILE     = "3900011";
    public static final String ERROR_OPENING_FILE      = "3900012";
    public static final String ERROR_CLOSING_FILE      = "3900013";
}
