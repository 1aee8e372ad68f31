/*
 * Defines the shared string keys used to build and read Insight configuration files: section
 * names, key names, separators, file names, relative XML element paths for JDOM queries, and
 * technology codes. Every member is a static constant, and one static helper returns an element
 * name unchanged. The class extends PsiTags, so subclasses and callers can reach both sets of
 * constants through it. JConfigInstance in this package uses the instance, network and technology
 * values when it builds and prints host instances.
 */
package com.sydalia.insight.configurator;

import com.sydalia.insight.commonutils.PsiTags;

/**
 * Holds only static members, so callers read the values through the class name and never need an
 * instance.
 */
public class CfgTags extends PsiTags {

	public static final String INSIGHT 								= "insight";
	public static final String I3_REGISTRY_PATH 					= "/registry/";
	/**
	 * CR ends a line and TAB separates fields; JConfigInstance.toString joins its fields with TAB.
	 */
	public static final String CR									= "\n";
	public static final String TAB									= "\t";

	//Configuration file symbols
	public static final String EQUAL								= "=";
	/**
	 * Concatenating SECTION_START, a section name and SECTION_END gives a header such as
	 * "[general]" from INSIGHT_GENERAL_SECTION.
	 */
	public static final String SECTION_START						= "[";
	public static final String SECTION_END							= "]";
	/**
	 * Separates several values held under one key, so "a,b" holds two entries.
	 */
	public static final String TAC_ADDITIONAL_SEP					= ",";

	//Configuration file sections
	public static final String INSIGHT_GENERAL_SECTION 				= "general";
	public static final String INSIGHT_IPC_SECTION 					= "ipc";
	public static final String INSIGHT_CCS_SECTION 					= "ccs";
	public static final String INSIGHT_AVAILABILITY_SECTION			= "availability";
	public static final String INSIGHT_POLL_SECTION 				= "poll";
	public static final String INSIGHT_OS_SECTION  					= "os";

	//JDOM query commands
	//=========
	//general
	//=========
	public static final String XML_REGISTRY_PREFIX 					= "get/registry/";
	public static final String XML_TAC_ELEMENT						= "tac";
	public static final String XML_TAC_MAX_FILES_ELEMENT			= "max_files_in_folder";
	public static final String XML_TAC_FILES_FOLDER_ELEMENT			= "folders/TU";
	public static final String XML_TAC_HASH_TYPES_ELEMENT			= "hash_types";
	public static final String XML_OA_SERVLET_ELEMENT				= "oa_servlet";
	public static final String XML_OA_SERVLET_ORDER_ACTIVITY		= "record_types/forms_activity_record";
	public static final String XML_OA_SERVLET_J2EE_FOLDER			= "folders/JE";

	public static final String CFG_REC_ACTIVITY 					= "forms_activity_record";
	public static final String CFG_J2EE_FOLDER 						= "oa_j2ee_folder";
	public static final String CFG_OA_RAC_INSTANCES 				= "oa_rac_instances";

	//=========
	//focalpoint
	//=========
	public static final String XML_FOCALPOINT_ELEMENT 				= "focalpoint";
	public static final String XML_FOCAL_GENERAL_ELEMENT			= "focalpoint/insightCfg/general";
	public static final String XML_SOURCE_DATA_PATH_ELEMENT			= "source-data-path";
	public static final String CFG_XML_DIR_ELEMENT					= "KM_xml_dir";
	public static final String CFG_CORRELATION_TYPE 				= "KM_correlation_type";
	public static final String CFG_MAX_INSTANCE_TAC_FILES			= "KM_max_instance_tac_files";
	public static final String CFG_TAC_FOLDER						= "KM_tac_folder";
	public static final String CFG_TAC_KIND							= "tac_kind";
	/**
	 * The prefix and the two suffixes join around a name to form keys such as tac_<name>_hash_type
	 * and tac_<name>_fields.
	 */
	public static final String CFG_TAC_PREFIX						= "tac_";
	public static final String CFG_TAC_HASH_TYPE_SUFFIX				= "_hash_type";
	public static final String CFG_TAC_ADDITIONAL_SUFFIX			= "_fields";
	public static final String CFG_TAC_HASH_TYPES					= "tac_hash_types";
	public static final String XML_TAC_ACTIVATOR					= "activator";
	public static final String XML_TAC_ACTIVATED					= "activated";
	public static final String XML_TAC_ADDITIONAL					= "additional";
	
	//=========
	//instance
	//=========
	public static final String XML_BIT_VECTOR_ELEMENT 				= "pcs_bit_vector";
	public static final String XML_INSTANCES_ELEMENT  				= "instances";
	public static final String XML_PRODUCTS_ELEMENT					= "products";
	public static final String XML_NETWORK_ELEMENT    				= "network";

	//=========
	//network
	//=========
	public static final String XML_WEB_SETTINGS_ELEMENT  			= "settings";
	public static final String XML_VC_EXCLUDE_ELEMENT				= "excludeServers";
	public static final String XML_HOSTS_ELEMENT					= "hosts";
	public static final String XML_PORTS_ELEMENT 					= "ports";
	public static final String XML_DYNAMIC_PORTS_ELEMENT 			= "dynamicPorts";
	public static final String CFG_INCLUDE_PORT_PROGRAM 			= "includeProg";
	public static final String CFG_EXCLUDE_PORT_PROGRAM 			= "excludeProg";
	public static final String CFG_EXCLUDE_VC_SERVER				= "excludeServer";

	//=========
	//ip addresses
	//=========
	public static final String XML_IP_ADDRESSES_ELEMENT 			= "ips";
	public static final String XML_IP_ELEMENT 		    			= "ip";
	/**
	 * Joins path segments in the same way as the slashes inside values such as
	 * XML_FOCAL_GENERAL_ELEMENT.
	 */
	public static final String XML_PATH_CHAR 						= "/";

	//=========
	//instances
	//=========
	public static final String INSTANCE_SERVER_NAME					= "instance_server_name";
	public static final String INSTANCE_TAC_BUT_NOT_PEOPLESOFT		= "tac_but_not_peoplesoft";	

	//=========
	//ports
	//=========
	public static final String XML_DIGIT_PREFIX						= "__";
	public static final String V8_PORT_PREFIX 						= "port-";
	public static final String V8_5_PORT_PREFIX 					= "child_";
	public static final String XML_FROM_PORT_ELEMENT				= "from";
	public static final String XML_TO_PORT_ELEMENT					= "to";
	public static final String XML_ALL								= "ALL";

	//insight.cfg values
	public static final String INSIGHT_INI_REMARK 		   			= "#";
	public static final String INSIGHT_INI_SECTION_SEP				= "-";
	public static final String INSIGHT_CFG_FILE_NAME 				= "insight.cfg";
	public static final String INSTANCES_CFG_FILE_NAME 				= "instances.cfg";
	public static final String INSTANCE_TAG							= "instance";
	/**
	 * getHostInstances assigns NETWORK_TAG or FULL_NETWORK_TAG to instances that have a network
	 * row; every new JConfigInstance starts with NO_NETWORK_TAG.
	 */
	public static final String NETWORK_TAG							= "network";
	public static final String FULL_NETWORK_TAG						= "full";
	public static final String NO_NETWORK_TAG						= "none";

	//instances technologies
	public static final String OTHER_TECHNOLOGY						= "other";
	public static final String OA_TECHNOLOGY						= "oa";
	public static final String MQ_TECHNOLOGY						= "mq";
	public static final String J2EE_TECHNOLOGY						= "j2ee";
	public static final String OS_TECHNOLOGY						= "os";
	/**
	 * vCenter and virtual-machine technologies each have a display value and a separate _ELEMENT
	 * name; the two must not be swapped.
	 */
	public static final String VC_TECHNOLOGY						= "vcenter-server";
	public static final String VC_TECHNOLOGY_ELEMENT				= "pcs_vc";
	public static final String VM_TECHNOLOGY						= "virtual-machine";
	public static final String VM_TECHNOLOGY_ELEMENT				= "pcs_vm";
	/**
	 * This value equals INSIGHT_CCS_SECTION, so the network technology and the ccs section share
	 * one string.
	 */
	public static final String NETWORK_TECHNOLOGY				    = "ccs";
	public static final String TUXEDO_TECHNOLOGY					= "tuxedo";
	public static final String AVAILABILITY_TECHNOLOGY				= "availability";
	public static final String WWW_TECHNOLOGY						= "www";
	public static final String ORACLE_TECHNOLOGY					= "oracle";

	public static final String NULL_IP_ADDRESS                      = "255.255.255.255";
	public static final String PORT_TAG								= "port";
	public static final String XML_ACK_DELAY_ELEMENT				= "ack_delay";
	public static final String XML_PROTOCOL_ELEMENT					= "protocol";
	public static final String LOCAL_PORT							= "local";
	public static final String REMOTE_PORT							= "remote";
	public static final String PORT_NORMAL_PROTOCOL					= "normal";
	/**
	 * This is the only int constant in the class; every other constant is a String.
	 */
	public static final int DEFAULT_ACK_DELAY						= 200;
	public static final String INSIGHT_DISTRIBUTE_FOLDER 			= "products/insight/dist_files/";
	public static final String CFG_KM_SUMMARIZE 					= "KM_summarize";
	public static final String CFG_MQ_COLLECTION_MODE 				= "mq_collection_mode";
	public static final String CFG_TS_ACTION_TIME_FILTER 			= "KM_small_ts_action";
	public static final String CFG_SINGLE_ACTION_TIME_FILTER		= "KM_small_action";
	public static final String CFG_CLIENT_IP_MASK					= "pcs_client_ip_mask";
	public static final String CFG_OS_FILTERS						= "os_filters";
	public static final String CFG_TOPN_FILTERS						= "top_n_size";
	public static final String CFG_OS_MEMORY_OVER_CPU				= "memory_over_cpu";
	public static final String CFG_EXECUTIONS_OVER_SERVICE			= "execution_over_service";

	public static final String FORCE_PULL_MODE                        = "FORCE_MODE";
	public static final String NON_FORCE_PULL_MODE                    = "NON_FORCE_MODE";
	
	public static final String NO_CHANGE_RC					        = "NO_CHANGE";

	/**
	 * These names are the two cfg file names with ".new" appended, so a new copy can sit next to
	 * the current file.
	 */
	public static final String NEW_INSIGHT_CFG_FILE_NAME 			= "insight.cfg.new";
	public static final String NEW_INSTANCES_CFG_FILE_NAME 			= "instances.cfg.new";
	
	/**
	 * These mode values are capitalised, unlike the lower-case key names around them, and any
	 * comparison against them must match that case.
	 */
	public static final String MQ_BASIC_MODE						= "Basic";
	public static final String MQ_DETAILED_MODE						= "Detailed";
	public static final String MQ_EXTENDED_MODE						= "Extended";
	public static final String CFG_MQ_EXTENDED_HEADERS				= "mq_extended_headers";
	public static final String CFG_MQ_QUEUE_INCLUDE					= "mq_queue_include";
	public static final String CFG_MQ_BODY_INCLUDE					= "mq_body_text_include";
	public static final String CFG_MQ_USERS_INCLUDE					= "mq_user_include";
	public static final String CFG_MQ_APPLIC_INCLUDE					= "mq_applic_include";

	/**
	 * getHostInstances replaces an instance's technology with this value when its TECH_TYPE is
	 * "SD".
	 */
	public static final String SDK_TECHNOLOGY						= "sdk";		
	public static final String ARM_AGENT_TYPE						= "arm";
	public static final String SDK_FORMAT_CONFIG_FILE				= "sdk_format_configuration_file";
	public static final String SDK_SAVVY_NAME						= "savvy_name";
	public static final String SDK_APPTIER_NAME						= "apptier_name";
	public static final String SDK_OUTPUT_DIR						= "output_directory";
	public static final String CFG_MQ_HEADERS_INCLUDE				= "mq_headers_include";
	public static final String CFG_MQ_CHANNELS_INCLUDE				= "mq_channel_include";
	public static final String CFG_MQ_REPLY_Q_INCLUDE				= "mq_reply_q_include";
	public static final String CFG_MQ_MSQ_PAYLOAD_SIZE				= "mq_payload_size";
	
	public static final String 	PROCESS_AVAILABILITY_TAG 			= "PA";
	public static final String 	PROCESS_AVAILABILITY 				= "process-availability";
	public static final String 	PA_PROCESS 							= "processes";
	public static final String 	PA_USER 							= "user";
	public static final String 	PA_TECH_CODE 						= "tech_code";
	
	/***-- EXTERNAL SYSTEMS PROCESS AVAILABILITY TAGS --***/
	public static final String	ISPV_ISPD_ID						= "ISPV_ISPD_ID";
	public static final String	ISPV_INCE_ID						= "ISPV_INCE_ID";
	public static final String	ISPR_RULE							= "ISPR_RULE";
	public static final String	ISPV_INTE_CODE						= "ISPV_INTE_CODE";
	public static final String	ISPV_ISPD_NAME						= "ISPV_ISPD_NAME";
	public static final String	ISPR_USER_NAME						= "ISPR_USER_NAME";
	public static final String	NOT_AVAILABLE						= "N/A";
	
	/**
	 * Wraps the same host_id name that getHostInstances passes as a query property in tildes, so
	 * it can appear as a token inside text.
	 */
	public static final String 	PA_HOST_ID_PARAM					= "~host_id~";
	
	/**
	 * Returns the xml element name as is; no prefix is currently added.
	 * @param aXmlElementName the xml element name
	 * @return the given xml element name
	 */
	public static String appendXmlPrefix(String aXmlElementName) {
		return aXmlElementName;
	}
}
