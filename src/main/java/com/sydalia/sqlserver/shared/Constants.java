/*
 * SQL Server constants added on top of the database-wide Constants interface. Anything that
 * implements or references this interface sees both sets of constants.
 */
package com.sydalia.sqlserver.shared;

import com.sydalia.shared.util.communication.CommunicationConsts;

public interface Constants extends com.sydalia.db.shared.Constants {

    String SQLSERVER_FOCAL_LOG = "sql.focal";

    /* Metadata files for instance installations */
    String GLOBAL_PARAMS_META_DATA = "products/sql-server/conf/global_params.xml";

    String INSTALLATION_FP = "FP";
    /**
     * Taken from the communication constants rather than written out here, so this product code
     * always matches the one used by the communication layer.
     */
    String SQLSERVER_PRODUCT_CODE = CommunicationConsts.PRODUCTCODE_INDEPTH_MSSQL;
    /**
     * Technology code "SQ". It is also passed as the technology and product argument when the
     * loggers in this package are loaded.
     */
    String SQLSERVER_TECHNOLOGY = "SQ";
    String SERVER_FP_AGENT_NAME = "Indepth for SQL Server Focal Point";

    /** i3 parameter names */
    String I3RootFolderParam="i3-root-dir";
    String maxInstancFilesInDataDir ="max-files-per-instance-fp";

    //Installation component names
    String INSIGHT_UD_INSTALLED = "insightUDSavvyInstalled";
    String ALERTS_INSTALLED = "alertsInstalled";
    /**
     * Derived from the technology code, giving "SQSYM" here and "SQSAP" on the next line. Changing
     * SQLSERVER_TECHNOLOGY changes both values.
     */
    String SYMM_INST_INSTALLED = SQLSERVER_TECHNOLOGY + "SYM";
    String SAP_INTRPNT_INSTALLED = SQLSERVER_TECHNOLOGY + "SAP";
    String SYMM_AGENT_INSTALLED = "symmAgentInstalled";

    /** wizard parameter names */
    String DATABASE_ID = "database-id";
}
