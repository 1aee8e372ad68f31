package com.sydalia.oracle.shared;

/**
 * List of Registry identification for env variables stored in FP.
 * @see com.sydalia.db.shared.EnvVars
 */
public final class EnvVars extends com.sydalia.db.shared.EnvVars
{
    public static final String ORACLE_STORAGE_REGISTRY_PREFIX_VAR = "env.products.storage";

	/**
     * Oracle instance registry prefix.
     */
	public static final String ORACLE_INSTANCE_REGISTRY_PREFIX_VAR = "env.instances.oracle";
	/**
     * Oracle product registry prefix.
     */
	public static final String ORACLE_PRODUCT_REGISTRY_PREFIX_VAR =
                                      "env.products.indepth-oracle";

    /**
     * Indicates whether or not to save collected data on disk
     * in a compressed format.
     */
    public static final String COMPRESS_DATA_FILES = "compress-data-files";
    /**
     * Indicates the sampling rate of data being collected
     */
    public static final String COLLECTOR_SAMPLING_RATE =
                                        "collection-sampling-rate";
    public static final String OR_INSTANCE_REG_ID = "oracle-instance";
    public static final String PROD_OR_INSTANCE_REG_ID =
                                        "product-oracle-instance";
    public static final String NLS_CHARSET = "nls-charset";
    /**
     * Indicates whether the collector ignores constants in statements.
     */
    public static final String COL_IGNORE_CONST_STMT =
                                        "collector.ignore-consts-in-stmts";
    
    /**
     * Name of the collector's time-slice-length setting.
     */
    public static final String COL_TIMESLICE_LEN = "collector.time-slice-length";
    
    /**
     * The version of the oracle instance
     */
    public static final String ORACLE_VERSION_VVR = "oracle-version-vvr";
    
    public static final String ORACLE_CONN_VERSION_PARAM = "connection.version"; 

    public static final String PSS_ROOT_DIR = "oracle-version-vvr";
    
    public static final String PSS_HOST_TIME_DIFF = "pss-host-time-diff";
    
    public static final String PSS_INT_TRACE = "pss-int-trace";
    
    /**
     * Names of the installed-component settings; the short codes are used exactly as written.
     */
    public static final String INSIGHT_OR_INSTALLED = "insightORSavvyInstalled";
    public static final String SYMM_INST_INSTALLED = "ORSYM";
    public static final String XP_PNT_INSTALLED = "ORXP";
    public static final String LIGHT_PNT_INSTALLED = "ORHDS";
    public static final String SHARK_PNT_INSTALLED = "ORESS";
    public static final String VX_PNT_INSTALLED = "ORVX";
    public static final String OA_INTRPNT_INSTALLED = "OROA";
    public static final String SAP_INTRPNT_INSTALLED = "ORSAP";
    public static final String J2EE_INTRPNT_INSTALLED = "ORJE";
    public static final String PPS_INTRPNT_INSTALLED = "ORPPS";
    public static final String SIEBEL_INTRPNT_INSTALLED = "ORSBL";

    public static final String DATABASE_ID = "database-id";
    
    /**
     * Holds only constants, so no instances are needed.
     */
    private EnvVars() {
    }
}
