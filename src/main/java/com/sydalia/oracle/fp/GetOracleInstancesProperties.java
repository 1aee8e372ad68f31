/*
 * Configures the shared instances-properties lookup for Oracle. The base class gets the query file
 * and query name, versions come from the "oracle-version-vvr" column, and logging falls back to
 * the Oracle FP main logger.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.shared.GetInstancesProperties;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.shared.util.logger.Logger;

public class GetOracleInstancesProperties extends GetInstancesProperties {
    // instances pre-define query (from apptier queries)
    private static final String APPTIER_INSTANCES_PRE_DEF_QUERY_NAME = "get-all-instances-per-apptier";
    private static final String APPTIER_INSTANCES_PRE_DEF_FILE_NAME = "psor_is_queries.xml";

    public GetOracleInstancesProperties() {
        super(APPTIER_INSTANCES_PRE_DEF_FILE_NAME, APPTIER_INSTANCES_PRE_DEF_QUERY_NAME);
    }

    public String getVersionColumnName() {
        return "oracle-version-vvr";
    }

    public Logger getLogger() {
        // The inherited log is used once it is set; until then mainLogger is used.
        if (log == null)
            return PssOracleFpLoggers.mainLogger;
        return log;
    }
}
