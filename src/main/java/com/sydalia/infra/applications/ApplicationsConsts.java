/*
 * Holds shared constants for the applications package: key strings, application type names and
 * numeric app-tier codes. The class is final and has only static constants.
 */
package com.sydalia.infra.applications;

public final class ApplicationsConsts {

    /**
     * Key strings for an application's type, database vendor, proxy alias, name and id.
     */
    public static final String APPLICATION_TYPE = "application-type";
    public static final String DB_VENDOR = "db-vendor";
    public static final String PROXY_ALIAS = "proxy-alias";
    public static final String APPLICATION_NAME = "application-name";
    public static final String APPLICATION_ID = "application-id";

    /**
     * Names of the application types. TYPE_USER_DEFINED is the string New.
     */
    public static final String TYPE_PEOPLESOFT = "PeopleSoft";
    public static final String TYPE_SAP_ERP = "SAP ABAP ERP";
    public static final String TYPE_USER_DEFINED = "New";
    public static final String TYPE_OA = "Oracle Application Servlet V12";
    public static final String TYPE_SIEBEL = "Siebel";
    public static final String TYPE_SAP_PORTAL = "SAP Portal";
    public static final String TYPE_DB_ONLY = "DB Only";

    /**
     * App-tier codes group by their hundreds digit per application type. For example, PeopleSoft
     * uses 110 to 114, Oracle Application uses 710 and 713 to 715, and Siebel uses 511 and 512.
     */
    public static final int APPTIER_USER_DEFINED_OS = 410;
    public static final int APPTIER_OA_APACHE = 710;
    public static final int APPTIER_OA_FORMS = 713;
    public static final int APPTIER_OA_ORACLE = 714;
    public static final int APPTIER_OA_OA = 715;
    public static final int APPTIER_SIEBEL_SIEBEL = 511;
    public static final int APPTIER_SIEBEL_DB = 512;
    public static final int APPTIER_PEOPLESOFT_WEB = 110;
    public static final int APPTIER_PEOPLESOFT_J2EE = 111;
    public static final int APPTIER_PEOPLESOFT_TUXEDO = 112;
    public static final int APPTIER_PEOPLESOFT_DB = 113;
    public static final int APPTIER_PEOPLESOFT_OS = 114;
}
