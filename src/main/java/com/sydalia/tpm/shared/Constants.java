/*
 * Holds shared names and values for the product: log file and logger names, message strings,
 * predefined query file and query names, repository column names, and limits. It also has enums
 * that map tier type codes to technologies and proxy query fields to column positions.
 * RequestGetTiersGraph uses PDQ_FILE_NAME, GET_ALL_TIER_FOR_GRAPH_PDQ, MAX_TIERS_IN_GRAPH and
 * TierTechnology, and ApiRequestUtil takes its product attributes from here.
 */
package com.sydalia.tpm.shared;

public class Constants
{

        public static final String FOCAL_LOG_FILE_NAME  = "tpm.focal";
        public static final String SERVER_LOGGER_NAME = "com.sydalia.tpm.focal";
        public static final String MSG_DIR   = "infra/logger/resources/include/tpm/";
        public static final String MSG_FILE  = "pstp_fp_resource.ini";
        public static final String LOGS_DIR  = "logs/";
        public static final String IVP_LOG_NAME              = "tpm.focal.verify.out";
        public static final String TPM_FOCALPOINT_MAIN_THREAD = "TPMFocalPointMainThread";
        public static final String SUCCESS_STR = "+ SUCCESS";
        public static final String STARTING_STR = "+ STARTING";
        public static final String FAULT_MGR_STR = "+ FAULT";
        public static final String START_MGR_STR = "+ START";
        public static final String FAIL_STR = "+ FAIL";
        public static final String UNKNOWN_MGR_STR = "+ UNKNOWN";
        public static final String TPM_PRODUCTCODE   = "TP";
        public static final String TPM_DISPLAY_NAME  = "TPM FocalPoint";
        public static final String NEW_LINE 					= "\n";
        public static final String NO_DATA_FOUND_CODE 			= "110";
        public static final String NOT_UPGRADED = "NOT_UPGRADED";
        public static final String UPGRADED = "UPGRADED";
        public static final String PARTIALLY_UPGRADED = "PARTIALLY_UPGRADED";
        public static final String ENV_HAS_NO_INSTANCES = "NO_INSTANCES";
        public static final String NOT_SMARTLINK_INSTANCE = "NOT_SMARTLINK_INSTANCE";
        public static final String TPM_FP_CURRENT_VERSION = "9.5.0";
        public static final String TPM_FP_PREV_VERSION = "9.0.1";

        public static final String WEB_TECH_CODE = "WW";
        public static final String JE_TECH_CODE  = "JE";
        public static final String DOT_NET_TECH_CODE  = "DN";
        
        /**
         * Names the same database pool that RequestGetTiersGraph passes to its QueriesBuilder as
         * the literal "pw".
         */
        public static final String PW_DB_POOL = "pw";
        
        public static final String PDQ_FILE_NAME = "in_tp_predefined_queries.xml";
        public static final String GET_ALL_ENVIRONMENTS_PDQ = "getAllEnvironments";
        public static final String GET_ALL_TIERS_PDQ = "getAllTiers";
        public static final String GET_ENV_TIERS_PDQ = "getEnvTiers";
        public static final String GET_ALL_CONNECTIONS_PDQ = "getAllConnections";
        /**
         * Run against PDQ_FILE_NAME to list an application's tiers before the graph queries are
         * queued.
         */
        public static final String GET_ALL_TIER_FOR_GRAPH_PDQ = "getTiersForGraph";
        public static final String JE_PDQ_FILE_NAME = "tp_je_predefined_queries.xml";
        
        public static final String ENV_ID = "envIDinMain";
        public static final String ENV_NAME = "envName";
        public static final String PROXY_ID_FROM_QUERY = "proxyID";
        public static final String PROXY_ID = "INEN_INPX_ID";
        public static final String ENV_ID_AT_PROXY = "envIDinProxy";
        public static final String SMARTLINK_CODE ="isSmartlink";
        public static final String NUMBER_OF_INSTANCES ="INSTANCES_COUNT";
        public static final String IS_VCENTER_INSTALLED ="isVcenterInstalled"; 
        public static final String SOURCE_ID = "SOURCE_ID";
        public static final String TARGET_ID = "TARGET_ID";
        public static final String IS_SMARTLINK = "SMT";
        
    	// Service RH identifier
    	public static final String SERVICE_ID = "tp-run-rh";
    	
        
        public static final String TPM_FP_CODE = "TP/FP";

        public static final String INSTANCE_ID = "INCE_ID";
        public static final String ENVID = "INAP_INEN_ID";
        public static final String INSTANCE_NAME = "INCE_NAME";
        public static final String INSTANCE_TYPE = "INCE_INTE_CODE";
        public static final String HOST_NAME = "INSM_NAME";
        public static final String WEB_INSTANCE_ID = "WWCA_INCE_ID";
        public static final String WEB_INSTANCE_STATUS = "INSTANCE_STATUS";

        /**
         * Caps how many tier graph queries one request queues and sizes the array that tracks
         * tiers with data; it matches the ten TIER_NAME entries in both enums below.
         */
        public static final int MAX_TIERS_IN_GRAPH = 10;
        public static final String TIER_NAME_FIELD_PREFIX = "TIER_NAME";

        public enum PackagedApplicationType 
        {
        	PeopleSoft,
        	SAP,
        	OracleApplication,
        	Siebel,
        	NonSmartLink,
        	Regular;
        }
        /**
         * The constant names are the tier type codes stored on a Tier, so valueOf on a stored code
         * finds the technology. getTech supplies the suffix of a graph query name; both JE and DN
         * map to "J2EE", so they share one query.
         */
        public enum TierTechnology 
        {
            
            WW("Web"),
            JE("J2EE"),
            DN("J2EE"),
            SP("Sap"),
            OA("OA"),
            TU("Tuxedo"),
            OR("Oracle"),
            SQ("SQL"),
            UD("DB2"),
            SY("Sybase");
            
            private String tech;
             TierTechnology(String tech)
             {
                 this.tech = tech;
             }
             public String getTech(){ return tech; }
        }
        /**
         * Each field carries a fixed column position from 0 to 32, read through getIndex; the
         * positions run in declaration order, so inserting a field means renumbering all later
         * ones.
         */
        public enum ProxyQueryFields
        {
            APPLICATION_NAME(0),
            APPLICATION_ID(1),
            GROSS_TIME_AVG(2),
            WEB_CLIENT_TIME_AVG(3),
            WEB_SERVER_TIME_AVG(4),
            J2EE_TIME_AVG(5),
            DOT_NET_TIME_AVG(6),
            DATABASE_TIME_AVG(7),
            TUXEDO_TIME_AVG(8),
            SAP_RFC_TIME_AVG(9),
            CONTENT_MANAGER_TIME_AVG(10),
            EXITPOINT_TIME_AVG(11),
            UNMONITORED_TIME_AVG(12),
            SLA_POOR_SUM(13),
            SLA_GREEN_SUM(14),
            SLA_YELLOW_SUM(15),
            SLA_RED_SUM(16),
            SLA_SUM(17),
            UPGRADE_STATUS(18),
			INEN_INPX_ID(19),
            PACKAGED_APPLICATION_TYPE(20),
            MAIN_APPLICATION_ID(21),
            TOPOLOGY_RESOURCE_NUM(22),
            TIER_NAME1(23),
            TIER_NAME2(24),
            TIER_NAME3(25),
            TIER_NAME4(26),
            TIER_NAME5(27),
            TIER_NAME6(28),
            TIER_NAME7(29),
            TIER_NAME8(30),
            TIER_NAME9(31),
            TIER_NAME10(32);            
            private int index;
            
            ProxyQueryFields(int index)
            {
                this.index=index;
            }
            
            public int getIndex()
            {
                return index;
            }
        }
        
        /**
         * Lists the counter and tier name fields that also appear in ProxyQueryFields, leaving out
         * the name, id, status and type fields.
         */
        public enum EmptyApplicationCounters
        {
            GROSS_TIME_AVG,
            WEB_CLIENT_TIME_AVG,
            WEB_SERVER_TIME_AVG,
            J2EE_TIME_AVG,
            DOT_NET_TIME_AVG,
            DATABASE_TIME_AVG,
            TUXEDO_TIME_AVG,
            SAP_RFC_TIME_AVG,
            CONTENT_MANAGER_TIME_AVG,
            EXITPOINT_TIME_AVG,
            UNMONITORED_TIME_AVG,
            SLA_POOR_SUM,
            SLA_GREEN_SUM,
            SLA_YELLOW_SUM,
            SLA_RED_SUM,
            SLA_SUM,
            TIER_NAME1,
            TIER_NAME2,
            TIER_NAME3,
            TIER_NAME4,
            TIER_NAME5,
            TIER_NAME6,
            TIER_NAME7,
            TIER_NAME8,
            TIER_NAME9,  
            TIER_NAME10
        }
}
