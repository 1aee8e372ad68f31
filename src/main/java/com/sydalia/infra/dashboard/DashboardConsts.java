package com.sydalia.infra.dashboard;

/**
 * <p>Description: List all constants that are needed as part of the Dashboard package </p>
 */
public final class DashboardConsts {

    /**
    * Xml file to load Dashboard queries
    */
    public static final String QUERIES_FILE = "in_dashboard.xml";
    
    /**
     * Resource id, used as a number only.
     */
    public static final int RESOURCE_FW = 17980;
}
