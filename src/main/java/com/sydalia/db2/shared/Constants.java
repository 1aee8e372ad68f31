/*
 * Adds DB2-specific names to the shared constants: registry and global-parameter keys, product and
 * technology codes, configuration file names, and message codes.
 */
package com.sydalia.db2.shared;

import com.sydalia.shared.util.communication.CommunicationConsts;

public interface Constants extends com.sydalia.db.shared.Constants
{
	String DB2_FOCAL_LOG = "db2.focal";
	String GLOBAL_PARAMS_META_DATA = "products/db2/conf/global_params.xml";
	String INSTALLATION_FP = "FP"; // the focal point installation
	String DB2_PRODUCT_CODE = CommunicationConsts.PRODUCTCODE_INDEPTH_DB2;
	String DB2_TECHNOLOGY = "UD"; // DB2 LUW Technology
	String DB2_FP_AGENT_NAME = "Indepth for DB2 Focal Point";
	String I3RootFolderParam = "i3-root-dir";

	String maxInstancFilesInDataDir = "max-files-per-instance-fp";

	/**
	 * DrRequestsProcessor reads this to choose its message code ("32" or "64"), and ReadRegistry
	 * copies it to pss_db2_bits.
	 */
	String DB2_BITS_PARAM = "db2-bits";
	String INSIGHT_UD_INSTALLED =  "insightUDSavvyInstalled";
	String ALERTS_INSTALLED = "alertsInstalled";
	String SYMM_INST_INSTALLED = "UDSYM";
	String SAP_INTRPNT_INSTALLED = "UDSAP";
	String SYMM_AGENT_INSTALLED = "symmAgentInstalled";
	String DATABASE_ID = "database-id";

	String HIST_PW_QUERIES_XML_FILE = "psud_pw_queries.xml";
	String IS_HSQL_QUERIES_XML_FILE = "psud_is_queries.xml";
	/**
	 * Passed by PwLoadFilter to InstanceParamsManager.getProcessParameters to fetch the load
	 * process parameters.
	 */
	int PW_DB2_LOAD_PROCESS_NUMBER = 59;
	String CLUSTER_NAME = "phys-db-name";
	String NORM_CLUSTER_ID = "norm_cluster_id";
	
	String DB2_INSTANCE_REG_ID = "db2-instance";
	String PROD_DB2_INSTANCE_REG_ID = "product-db2-instance";

	
	/**
	 * Logged when a parameter has an unexpected value, with the parameter name and the value as
	 * arguments.
	 */
	String ILLEGAL_PARM_VALUE_MSG = "5000975";
	
}
