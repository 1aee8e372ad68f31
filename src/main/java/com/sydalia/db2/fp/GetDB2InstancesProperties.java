/*
 * Supplies the base instance lookup with the file name and query name used to fetch every instance
 * of an apptier, and provides a logger fallback.
 */
package com.sydalia.db2.fp;

import com.sydalia.db.shared.GetInstancesProperties;
import com.sydalia.db2.shared.FpLoggers;
import com.sydalia.shared.util.logger.Logger;

/**
 * Get DB2 servers (host, port) corresponding to the given apptier ID.
 *
 */
public class GetDB2InstancesProperties
    extends GetInstancesProperties {

    private static final 
        String APPTIER_INSTANCES_PRE_DEF_QUERY_NAME = "get-all-instances-per-apptier";
    private static final String APPTIER_INSTANCES_PRE_DEF_FILE_NAME = "psud_is_queries.xml";

    public GetDB2InstancesProperties() {
        super(APPTIER_INSTANCES_PRE_DEF_FILE_NAME, APPTIER_INSTANCES_PRE_DEF_QUERY_NAME);
    }
    
    /**
     * Returns an empty string instead of a column name.
     */
    public String getVersionColumnName() {
        return "";
    }

    public Logger getLogger() {
        // Falls back to FpLoggers.mainLogger while the inherited log field is still null.
        if (log == null) {
            return FpLoggers.mainLogger;
        } else {
            return log;
        }
    }
   
}
