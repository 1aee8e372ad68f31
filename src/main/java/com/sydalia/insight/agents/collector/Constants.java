/*
 * Holds the collector's shared constants: relative file paths under products/insight, key names
 * read from cfg files and the registry, default periods in milliseconds, logger and thread names,
 * and the tags and column names used for virtualization events. Nested classes group these by
 * area. File paths are joined with the local File.separator, while registry paths built by the
 * RegistryAndDBConfigurations helpers always use a backslash. getTechCodeFromTech turns a
 * technology name into a short code, and for two of its names those codes reappear in the VC
 * class.
 */
package com.sydalia.insight.agents.collector;

import com.sydalia.shared.util.communication.CommunicationConsts;

import java.io.File;

public final class Constants {

	/**
	 * Built from a product code defined in the shared communication constants, placed between the
	 * fixed '/product_n_code/' segment and a trailing '/FP'.
	 */
	public static final String CONNECTION_ALIAS_INFRA_FP = "/product_n_code/"
			+ CommunicationConsts.PRODUCTCODE_INFRA + "/" + "FP";
	
	/**
	 * Relative path that ends in a separator, so a file name can be appended directly; on a '/'
	 * platform it reads 'products/insight/host/etc/'. Like every path here it is relative, so it
	 * resolves against the process working directory.
	 */
	public static final String	ETC_DIR						= "products"+ File.separator + "insight" + File.separator + "host" + File.separator + "etc" +  File.separator;


	public static final String  HOSTED_DIR						= "products"+ File.separator + "insight" + File.separator + "host" + File.separator + "hosted" + File.separator;
	
	/**
	 * Input and output directories sit side by side under products/insight as 'xml' and 'load',
	 * each ending with a separator.
	 */
	public static final String  INPUT_FILES_DIR				  	= "products"+ File.separator + "insight" + File.separator + "xml"  + File.separator;

	public static final String	OUTPUT_FILES_DIR				= "products"+ File.separator + "insight" + File.separator + "load" + File.separator;
	
	/**
	 * A full file path rather than a directory; Main deletes this file at start-up if it exists,
	 * and it lives in the same host/support folder as StaticsConstants.COUNTERS_LOG_PATH.
	 */
	public static final String	CURRENT_CONFIG_PATH				= "products"+ File.separator + "insight" + File.separator + "host" + File.separator + "support" + File.separator + "current_Collector_configuration.trc";
	
	/**
	 * Both cfg files are resolved inside ETC_DIR, for example
	 * 'products/insight/host/etc/instances.cfg' on a '/' platform.
	 */
	public static final String  INSTANCES_CFG_FILE  		   	= ETC_DIR + "instances.cfg";
	
	public static final String  INSIGHT_CFG_FILE				= ETC_DIR + "insight.cfg";
	
	/**
	 * Same value as ETC_DIR, so load info is kept in the etc folder alongside the cfg files.
	 */
	public static final String	LOAD_INFO_FILE_PATH		    	= ETC_DIR;
	
	/**
	 * Tokens for line-oriented text: '#' marks a remark, '=' splits a name from its value and a
	 * newline ends a field.
	 */
	public static final String	REMARK_TAG			  		    = "#";
	public static final String	NAME_VALUE_SEPERATOR			= "=";
	public static final String	FIELD_SEPERATOR		    		= "\n";
	
	/* Tag names for creating the output files */
	public static final String	COUNTER_TAG						= "CNT";
	
	/* Tech field separator in instances cfg file */
    public static final String  INSTANCES_CFG_FIELD_SEPRATOR    = "\t";
	
	/* Instances.cfg file field names */
	
	public static final String  ARRAY_LOCATION_TAG  		    = "Arrlocat";
	
	public static final String  IS_FILTER_TAG      		    = "filter";
	
	public static final String  SOURCE_ID_TAG	      			= "SI";
	
	/*Insight.cfg fields keys */
	
	public static final String	LOAD_FLD_CLASSIF_NONE			= "none";
	
	/*Value types*/
	public static final String   LOAD_FLD_CLASSIF_REQUESTS       = "execution";
    public static final String   LOAD_FLD_CLASSIF_SLA            = "sla";
    public static final String   LOAD_FLD_CLASSIF_APPTIME        = "app_time";
    public static final String   LOAD_FLD_CLASSIF_CLIENT_IP      = "client_ip";
    public static final String   LOAD_FLD_CLASSIF_LOCATION       = "location";
    public static final String   LOAD_FLD_CLASSIF_IID 		   	= "IID";
    public static final String   LOAD_FLD_CLASSIF_SOURCE_ID	   	= "source_id";
    public static final String   LOAD_FLD_CLASSIF_BIT_VECTOR	   	= "bit_vector";
    public static final String   LOAD_FLD_CLASSIF_IGNORE		= "ignore";
    public static final String   LOAD_FLD_CLASSIF_TIMESTAMP		= "timestamp";
    public static final String   LOAD_FLD_CLASSIF_NO_LOAD		= "no_load";
    
    /**
     * Unlike its neighbours this value ends with an opening parenthesis, so it reads as the start
     * of a token rather than a complete classification word.
     */
    public static final String   LOAD_FLD_CLASSIF_VALUE          = "value(";
    
    public static final String   LOAD_FLD_CLASSIF_NO_OUTPUT      = "no_output";

    public static final String   CFG_TOPN_FILTERS                = "top_n_size";
    
    public static final String   CFG_INSTANCE_SERVER_NAME        = "instance_server_name";
    
    public static final String   CFG_OS_MEMORY_OVER_CPU          = "memory_over_cpu";
    public static final String   CFG_EXECUTIONS_OVER_SERVICE     = "execution_over_service";
    
    /* Registry configurations */
    /* summary */
    public static final String 	REG_SUMMARY_SECTION 			= "summary";
    
    /**
     * Registry key for the slice period within REG_SUMMARY_SECTION; the DEFAULT_ values below are
     * in milliseconds, e.g. 20*1000 gives 20 000 ms.
     */
    public static final String 	REG_SUMMARY_SLICE_PERIOD 		= "slice-period";
    public static final long 	DEFAULT_SUMMARY_SLICE_PERIOD 	= 20*1000; // 20 seconds
    public static final long 	DEFAULT_SUMMARY_STS_PERIOD 	    = 30*1000; // 30 seconds
    
    public static final String 	REG_SUMMARY_DELAY_PERIOD        = "delay-period";
    public static final long 	DEFAULT_SUMMARY_DELAY_PERIOD    = 30*1000; //30 seconds
    /**
     * The STS delay defaults to zero, while the regular summary delay above is 30 000 ms.
     */
    public static final long 	DEFAULT_SUMMARY_STS_DELAY_PERIOD = 0;
    				
    public static final long 	DEFAULT_BRANCH_OVERFLOW_THRESHOLD = 5000;
	/* Loggers configuration */

	public static final String	COLLECTOR_LOGGER_NAME			= "insight.agents.collector";
	/**
	 * Name given by Main to the thread that runs StartInsightCollector.
	 */
	public static final String	COLLECTOR_MAIN_THREAD			= "CollectorMainThread";
	
	/**
	 * Context handed to StartInsightCollector; Main always passes this value, and only this value,
	 * outside remote mode, makes StartInsightCollector start the scheduler.
	 */
	public static final int COLLECTOR_CONTEXT = 1;
	
	/**
	 * Any context other than COLLECTOR_CONTEXT, this one included, skips the scheduler start in
	 * StartInsightCollector.
	 */
	public static final int FP_CONTEXT = 2;
	
	/**
	 * Kept as text rather than numbers; '0.5' equals the 30 000 ms DEFAULT_SUMMARY_STS_PERIOD
	 * expressed in minutes.
	 */
	public static final String	MINUTES_COUNT_SUM_STS			= "0.5"; 
	public static final String	SLICES_SUM_STS					= "1"; 
	
	public static final String	FILE_REC_SEPARATOR				= "------------------------------------------------"; 
	
	/**
	 * Extensions carry no leading dot, so a file-name test must add it itself, e.g. 'x.dat' ends
	 * with '.' + INPUT_FILE_EXTENTION.
	 */
	public static final String	INPUT_FILE_EXTENTION			= "dat"; 
	
	public static final String	SIGNATURE_FILE_EXTENTION		= "xod"; 
	
	/**
	 * Every name here begins with PREFIX_LOGGER_NAME, which is COLLECTOR_LOGGER_NAME plus a dot,
	 * so each sits beneath the collector logger in the dot-separated hierarchy.
	 */
	public static class LoggerNames {
		public static final String	PREFIX_LOGGER_NAME						  = "insight.agents.collector.";
		public static final String	CONFIGURATION_LOGGER_NAME                 = "insight.agents.collector.configuration";
		public static final String	INPUT_LOGGER_NAME                         = "insight.agents.collector.input";
		public static final String	OUTPUT_LOGGER_NAME                        = "insight.agents.collector.output";
		public static final String	DATA_PROCESSOR_LOGGER_NAME                = "insight.agents.collector.dataprocessor";
		public static final String	CONTROL_LOGGER_NAME                       = "insight.agents.collector.control";
		public static final String	SUMMARY_LOGGER_NAME                       = "insight.agents.collector.summary";
		public static final String	RECORD_LOGGER_NAME                        = "insight.agents.collector.record";
		public static final String	DATA_ASSOC_SERVER_LOGGER_NAME			  = "insight.agents.collector.association_server"; 
		public static final String	VC_LOGGER_NAME			  				  = "insight.agents.collector.vcenter";
	}
	
	public static class RegistryAndDBConfigurations {
		/**
		 * A single backslash taken from a one-character literal; it is the same on every platform,
		 * so registry paths never follow File.separator.
		 */
		public static final String	REG_SEPARATOR						= String.valueOf("\\".charAt(0));
		/**
		 * Ends with the separator so a server name can be appended; serverRegPath and
		 * collectorRegPath both start from it.
		 */
		public static final String	SERVER_REG_PATH						= "registry" + REG_SEPARATOR + "products" + REG_SEPARATOR + "insight" + REG_SEPARATOR + "hosts" + REG_SEPARATOR;
	    /**
	     * A bare file name with no directory, unlike COLLECTOR_LOCAL_REGISTRY_FILE below.
	     */
	    public static final String	INSTANCE_LOCAL_REGISTRY_FILE		= "registry.xml";
	    public static final String INSTANCES_REG_PATH = "registry" + REG_SEPARATOR + "instances" + REG_SEPARATOR;
	    /**
	     * Same folder as ETC_DIR but built separately; StartInsightCollector passes it to
	     * BasicConfigurationManager.setStartupProperties.
	     */
	    public static final String INSIGHT_BACKUP_PATH = "products" + File.separator + "insight" + File.separator + "host" + File.separator + "etc" + File.separator;
	    public static final String COLLECTOR_LOCAL_REGISTRY_FILE =INSIGHT_BACKUP_PATH + "collector-registry.xml";
	    public static final String	INSIGHT_PREDEFINED_QUERY_FILE_NAME		= "ps_is_predefined_queries.xml";
	    public static final String LOCATION_MANAGER_BACKUP_PATH = ETC_DIR + "LocationManagerBackUp";
	    public static final String	SLA_MANAGER_BACKUP_PATH					= ETC_DIR + "SlaManagerBackUp";
	    
	    /**
	     * Appends the server name and a closing separator, e.g. 'srv1' gives
	     * 'registry\products\insight\hosts\srv1\'; a null name is concatenated as the text 'null'.
	     */
	    public static final String serverRegPath(String serverName) {
	    	return  SERVER_REG_PATH + serverName + REG_SEPARATOR;
	    }
	    
	    /**
	     * Same as serverRegPath plus a 'collector' level, e.g. 'srv1' gives
	     * 'registry\products\insight\hosts\srv1\collector\'.
	     */
	    public static final String collectorRegPath(String serverName) {
	    	return  SERVER_REG_PATH + serverName + REG_SEPARATOR  + "collector" + REG_SEPARATOR;
	    }
	    
	    /**
	     * Orders the levels as tech, then server, then instance, e.g. ('srv1', 'TU', 'inst1')
	     * gives 'registry\instances\TU\srv1\inst1\'.
	     */
	    public static final String instanceRegPath(String serverName, String tech, String instanceName) {
	    	// The test ignores case, so 'os' or 'Os' also yields null and callers must handle it;
	    	// a null tech throws NullPointerException here.
	    	if(tech.equalsIgnoreCase("OS"))
	    		return null;
	    	else
	    		return  INSTANCES_REG_PATH + tech + REG_SEPARATOR + serverName + REG_SEPARATOR + instanceName + REG_SEPARATOR;
	    }
	}

	/**
	 * Compares case-insensitively against each known name in turn and returns the first match's
	 * code, e.g. 'J2EE' gives 'JE'; a null argument throws NullPointerException at the first
	 * comparison.
	 */
	public static final String getTechCodeFromTech(String technology) {
		if(technology.equalsIgnoreCase("tuxedo"))
			return "TU";
		if(technology.equalsIgnoreCase("mq"))
			return "MQ";
		if(technology.equalsIgnoreCase("os"))
			return "OS";
		if(technology.equalsIgnoreCase("oa"))
			return "OA";
		if(technology.equalsIgnoreCase("sdk"))
			return "SDK";
		if(technology.equalsIgnoreCase("j2ee"))
			return "JE";
		if(technology.equalsIgnoreCase("oracle"))
			return "OR";
		if(technology.equalsIgnoreCase("web"))
			return "WW";
		if(technology.equalsIgnoreCase("other"))
			return "OT";
		// These two names equal VC.CFG_VC_TYPE_VMWARE_STR and VC.CFG_VM_TYPE_VMWARE_STR, and their
		// codes equal VC.VC_TECH_CODE and VC.VM_TECH_CODE.
		if(technology.equalsIgnoreCase("vcenter-server"))
			return "VC";
		if(technology.equalsIgnoreCase("virtual-machine"))
			return "VM";
		// Any unmatched name, such as 'db2', falls back to 'OT', the same code that 'other' gets.
		return "OT";
	}
	
	public static final class StaticsConstants {

		/* Log file names */
		public static final String INPUT_COUNTERS_LOG_NAME = "input.counter.log";
		public static final String OUTPUT_COUNTERS_LOG_NAME = "output.counter.log";
		public static final String DATA_PROCESSOR_COUNTERS_LOG_NAME = "data.processor.counter.log";
		public static final String SUMMARY_MANAGER_COUNTERS_LOG_NAME = "summery.manager.counter.log";
		
		/**
		 * Counter logs are written to the host/support folder, the same one that holds
		 * CURRENT_CONFIG_PATH.
		 */
		public static final String COUNTERS_LOG_PATH = "products" + File.separator + "insight" + File.separator + "host" + File.separator + "support" + File.separator; 
	}

	public static final class RegistryValuesNames {
		public static final String ENABLE_SUMMERY = "enable_summery";

		public static final String MAX_ERROR_FILES = "max_error_files";

		public static final String MAX_NUM_OF_THREADS = "max_num_of_DP_threads";

		public static final String DATA_PROCESSOR_SLEEP_TIME = "dataprocessor_sleep_time";

		public static final String MAX_NUM_OF_FILES_IN_LOAD_DIR = "max_num_of_files_in_load_dir";

		public static final String SUMMARY_SLICE_PERIOD = "summeary_slice_period";

		public static final String SUMMARY_DELAY_PERIOD = "summeary_delay_period";

		public static final String	KEEP_DAT_FILES					= "delete_dat_files";
		
		/* Data Association Server Consts */
		public static final String	ASSOC_SERVER_START_MAX_WAIT_SEC			= "assoc_server_start_max_wait_sec";

		public static final String	ASSOC_SERVER_SLEEP_MSEC					= "assoc_server_sleep_msec";

		
	}

	/**
	 * Distinct int codes from 1 to 4, one per value type.
	 */
	public static class valueType {
		public static final int		INTEGER						= 1;

		public static final int		STRING						= 2;

		public static final int		DOUBLE						= 3;

		public static final int		LONG						= 4;

	}
	/**
	 * Key names, default periods in milliseconds, thread names, tags and table columns for the
	 * virtualization collector.
	 */
	public static class VC {
		public static final String	CFG_VC_HOST						= "vc_host";
		public static final String	CFG_VC_PORT						= "port";
		public static final String	CFG_VC_USER						= "user";
		/**
		 * Holds only the name of the cfg key, not a password value.
		 */
		public static final String	CFG_VC_PASS						= "password";
		
		public static final String	CFG_VC_USE_SSL						= "use-ssl";
		public static final String	CFG_VC_USE_SSL_CERT						= "use-client-certificate";
		public static final String CFG_VC_CERT_FILE = "ssl-certification-file-path";
		public static final String CFG_VC_SSL_PASSWORD = "ssl-password";
		public static final String CFG_VC_SSL_KEY_PATH = "key-path";
		
		public static final String CFG_VC_WAIT_INVENTORY_SAMPLE_INTERVAL = "vc_inventory_sample_interval";
		/**
		 * 43 200 000 ms = 12 × 60 × 60 × 1000, which is twelve hours.
		 */
		public static final long CFG_VC_WAIT_INVENTORY_SAMPLE_INTERVAL_DEFAULT = 43200000;//12H
		public static final String CFG_VC_WAIT_STATISTICS_SAMPLE_PERIOD = "vc_statistics_sample_period"; // default = 60 seconds
		public static final long CFG_VC_WAIT_STATISTICS_SAMPLE_PERIOD_DEFAULT = 60000; // default = 1 minutes
		
		public static final String CFG_VC_VMCENTER_STATISTICS_RETRIEVAL_INTERVAL = "vc_statistics_retrieval_interval";
		public static final long CFG_VC_VMCENTER_STATISTICS_RETRIEVAL_INTERVAL_DEFAULT = 20;

		/**
		 * Both sleep values are in milliseconds: 30 000 ms between sends and 500 ms between
		 * checks.
		 */
		public static final long CFG_VC_STS_SLEEP_SENDER = 30000;//30 sec
		public static final long CFG_VC_STS_SLEEP_CHECK = 500;//0.5 sec
		
		public static final String CFG_VC_IVP_ENABLED = "vc_ivp_enabled";
		
		/*Events stuff*/
		public static final String CFG_VC_EVENT_NAME						= "event-name-";
		public static final String CFG_VC_EXCLUDE_SERVER						= "excludeServer";
		
		/**
		 * Like CFG_VC_EVENT_NAME and the perfcounter keys, these end in a hyphen and so are not
		 * complete keys on their own.
		 */
		public static final String CFG_VC_EVENT_IS_VM_REL = "event-is-vm-relevant-";
		public static final String CFG_VC_EVENT_IS_SOURCE_REL = "event-is-source-physical-relevant-";
		public static final String CFG_VC_EVENT_IS_DEST_REL = "event-is-dest-physical-relevant-";
		public static final String CFG_VC_EVENT_SPECIAL_ACT = "event-special-action-";
		
		public static final String CFG_VC_VM_PERFCOUNTER_NAME = "vm-perfcounter-name-";
		public static final String CFG_VC_VM_PERFCOUNTER_COLUMN = "vm-perfcounter-column-";
		public static final String CFG_VC_HOST_PERFCOUNTER_NAME = "host-perfcounter-name-";
		public static final String CFG_VC_HOST_PERFCOUNTER_COLUMN = "host-perfcounter-column-";
		

		/**
		 * Numeric form of the type; its text form CFG_VC_TYPE_VMWARE_STR is the name
		 * getTechCodeFromTech maps to 'VC'.
		 */
		public static final int    CFG_VC_TYPE_VMWARE 				   = 10;
		public static final String	CFG_VC_TYPE_VMWARE_STR				   = "vcenter-server";  
		public static final String	CFG_VM_TYPE_VMWARE_STR				   = "virtual-machine";  
		
		/**
		 * Thread names, one per virtualization worker role.
		 */
		public static final String THREAD_NAME_VC_CONNECTOR 		  = "VCConnector";
		public static final String THREAD_NAME_VC_EVENTS 		  = "VCEvents";
		public static final String THREAD_NAME_VC_STS 		  = "VCsts";
		public static final String THREAD_NAME_VC_SAMPLER 		 = "VCSampler";
		public static final String THREAD_NAME_VC_INVENTORY 		  = "VCInventory";
		public static final String THREAD_NAME_VC_STARTER 		      = "VCStarter";
		
		public static final String	VC_TECH_CODE						= "VC";
		public static final String	VM_TECH_CODE						= "VM";
		/**
		 * Event and statistics codes extend VC_TECH_CODE with '_E' and '_S'.
		 */
		public static final String	VC_EVENT_TECH_CODE						= "VC_E";
		public static final String	VC_STATISTCS_TECH_CODE						= "VC_S";
		public static final String	INFRA_REQUEST_MSG_CODE						= "in-virtualization-simple";
		
		/**
		 * Subfolder of ETC_DIR ending with a separator, e.g.
		 * 'products/insight/host/etc/vc-running/' on a '/' platform.
		 */
		public static final String RUNNING_INSTANCES_DIR = ETC_DIR+"vc-running"+File.separator;
		
		/**
		 * Short tags used as field names for event records.
		 */
		public static final String TAG_eventName = "EN";
		public static final String TAG_eventData = "ED";
		public static final String TAG_VMInstId = "VID";
		public static final String TAG_sourceMachineInstId = "SID";
		public static final String TAG_destMachineInstId = "DID";
		public static final String TAG_createdTime = "D";
		public static final String TAG_envId = "E";
		
		/*VC table columns*/
		public static final String TABLE_EV = "PW_VMEV_VM_EVENT_S";
		/**
		 * Column names in the event table named by TABLE_EV.
		 */
		public static final String TABLE_EV_eventName = "VMEV_EVENT_ID";
		public static final String TABLE_EV_eventData = "VMEV_EVENT_DATA";
		public static final String TABLE_EV_VMInstId = "VMEV_VM_INSTANCE_ID";
		public static final String TABLE_EV_sourceMachineInstId = "VMEV_PWII_INSTANCE_ID";
		public static final String TABLE_EV_destMachineInstId = "VMEV_NEW_PARENT_INSTANCE_ID";
		public static final String TABLE_EV_eventTime = "VMEV_EVENT_TIMESTAMP";
		public static final String TABLE_EV_TS = "VMEV_TIMESTAMP";
		public static final String TABLE_EV_Minutes = "VMEV_MINUTES_COUNT_SUM";
		public static final String TABLE_EV_countSum = "VMEV_EVENT_COUNT_SUM";
	}

}
