/*
 * Shared string constants: error codes used in infrastructure request replies, and the names of
 * two predefined queries, kept as text.
 */
package com.sydalia.infra.infraRequest;

public class DBParams {
	//error codes
	public static final String UNKNOWN_I3FP_DB_ERROR = "11208" ;
	public static final String LOGIN_FAILED_INTERNAL_ERROR = "11225" ;
	public static final String LOGIN_NON_ADMIN_ERROR = "11355" ;
	public static final String FAILED_TO_GET_TECHNOLOGIES_REPORT = "11229";
	public static final String FAILED_TO_GET_INSTALLED_PRODUCT_REPORT = "11230";
	public static final String INTERNAL_ERROR = "11238";
	
	public static final String GET_INSTANCE_BY_ID_AND_BY_TECH = "GetInstanceByIdAndByTech";
	public static final String LOGIN = "login" ;
	
	
}
