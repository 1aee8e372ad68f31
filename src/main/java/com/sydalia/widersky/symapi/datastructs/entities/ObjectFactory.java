package com.sydalia.widersky.symapi.datastructs.entities;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in the com.sydalia.widersky.symapi.datastructs.entities package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 */

@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used 
	 * to create new instances of schema derived 
	 * classes for package: com.sydalia.widersky.symapi.datastructs.entities
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link CLARDEVSHOW_OUTPUT_T }
	 */
	public CLARDEVSHOW_OUTPUT_T createCLARDEVSHOW_OUTPUT_T() {
		// This method and every one like it below returns a new instance on each call, never null
		// and never shared.
		return new CLARDEVSHOW_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_CONFIG_T }
	 */
	public SYMAPI_CONFIG_T createSYMAPI_CONFIG_T() {
		// Callers marshalling a result should obtain it through these methods so construction
		// matches what JAXB would do.
		return new SYMAPI_CONFIG_T();
	}

	/**
	 * Create an instance of {@link SYMDATAFILEIDENTIFY_OUTPUT_T }
	 */
	public SYMDATAFILEIDENTIFY_OUTPUT_T createSYMDATAFILEIDENTIFY_OUTPUT_T() {
		return new SYMDATAFILEIDENTIFY_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_STAT64_T }
	 */
	public SYMAPI_STAT64_T createSYMAPI_STAT64_T() {
		return new SYMAPI_STAT64_T();
	}

	/**
	 * Create an instance of {@link WIDERSKY_GETDEVICEPOOLS_OUTPUT_T }
	 */
	public WIDERSKY_GETDEVICEPOOLS_OUTPUT_T createWIDERSKY_GETDEVICEPOOLS_OUTPUT_T() {
		return new WIDERSKY_GETDEVICEPOOLS_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link SYMSTAT64_INPUT_T }
	 */
	public SYMSTAT64_INPUT_T createSYMSTAT64_INPUT_T() {
		return new SYMSTAT64_INPUT_T();
	}

	/**
	 * Create an instance of {@link WIDERSKY_DEVICE_POOL_T }
	 */
	public WIDERSKY_DEVICE_POOL_T createWIDERSKY_DEVICE_POOL_T() {
		return new WIDERSKY_DEVICE_POOL_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_BACKEND_DIR_STAT_T }
	 */
	public SYMAPI_BACKEND_DIR_STAT_T createSYMAPI_BACKEND_DIR_STAT_T() {
		return new SYMAPI_BACKEND_DIR_STAT_T();
	}

	/**
	 * Create an instance of {@link CLARSHOW_INPUT_T }
	 */
	public CLARSHOW_INPUT_T createCLARSHOW_INPUT_T() {
		return new CLARSHOW_INPUT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_MAP_STRIPE_T }
	 */
	public SYMAPI_MAP_STRIPE_T createSYMAPI_MAP_STRIPE_T() {
		return new SYMAPI_MAP_STRIPE_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_FRONTEND_DIR_STAT_T }
	 */
	public SYMAPI_FRONTEND_DIR_STAT_T createSYMAPI_FRONTEND_DIR_STAT_T() {
		return new SYMAPI_FRONTEND_DIR_STAT_T();
	}

	/**
	 * Create an instance of {@link SYMSHOW_OUTPUT_T }
	 */
	public SYMSHOW_OUTPUT_T createSYMSHOW_OUTPUT_T() {
		return new SYMSHOW_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link CLARDEVSHOWLIST_INPUT_T }
	 */
	public CLARDEVSHOWLIST_INPUT_T createCLARDEVSHOWLIST_INPUT_T() {
		return new CLARDEVSHOWLIST_INPUT_T();
	}

	/**
	 * Create an instance of {@link SYMDEVSHOW_INPUT_T }
	 */
	public SYMDEVSHOW_INPUT_T createSYMDEVSHOW_INPUT_T() {
		return new SYMDEVSHOW_INPUT_T();
	}

	/**
	 * Create an instance of {@link SYMLIST_OUTPUT_T }
	 */
	public SYMLIST_OUTPUT_T createSYMLIST_OUTPUT_T() {
		return new SYMLIST_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_RA_DIR_STAT_T }
	 */
	public SYMAPI_RA_DIR_STAT_T createSYMAPI_RA_DIR_STAT_T() {
		return new SYMAPI_RA_DIR_STAT_T();
	}

	/**
	 * Create an instance of {@link SYMPOOLSHOWLIST_INPUT_T }
	 */
	public SYMPOOLSHOWLIST_INPUT_T createSYMPOOLSHOWLIST_INPUT_T() {
		return new SYMPOOLSHOWLIST_INPUT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_IDENTIFY_T }
	 */
	public SYMAPI_IDENTIFY_T createSYMAPI_IDENTIFY_T() {
		return new SYMAPI_IDENTIFY_T();
	}

	/**
	 * Create an instance of {@link SYMMAPLVSHOW_INPUT_T }
	 */
	public SYMMAPLVSHOW_INPUT_T createSYMMAPLVSHOW_INPUT_T() {
		return new SYMMAPLVSHOW_INPUT_T();
	}

	/**
	 * Create an instance of {@link SYMDEVSHOWLIST_INPUT_T }
	 */
	public SYMDEVSHOWLIST_INPUT_T createSYMDEVSHOWLIST_INPUT_T() {
		return new SYMDEVSHOWLIST_INPUT_T();
	}

	/**
	 * Create an instance of {@link CLARSTATGET_OUTPUT_T }
	 */
	public CLARSTATGET_OUTPUT_T createCLARSTATGET_OUTPUT_T() {
		return new CLARSTATGET_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link CLARDEVSHOWLIST_OUTPUT_T }
	 */
	public CLARDEVSHOWLIST_OUTPUT_T createCLARDEVSHOWLIST_OUTPUT_T() {
		return new CLARDEVSHOWLIST_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link SYMDEVSTATLIST_INPUT_T }
	 */
	public SYMDEVSTATLIST_INPUT_T createSYMDEVSTATLIST_INPUT_T() {
		return new SYMDEVSTATLIST_INPUT_T();
	}

	/**
	 * Create an instance of {@link SYMAPIVERSION_OUTPUT_T }
	 */
	public SYMAPIVERSION_OUTPUT_T createSYMAPIVERSION_OUTPUT_T() {
		return new SYMAPIVERSION_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_MAP_EXTENT_T }
	 */
	public SYMAPI_MAP_EXTENT_T createSYMAPI_MAP_EXTENT_T() {
		// Extent entries are built one per call; a list of extents needs one call per element.
		return new SYMAPI_MAP_EXTENT_T();
	}

	/**
	 * Create an instance of {@link SYMDATAFILEIDENTIFY_INPUT_T }
	 */
	public SYMDATAFILEIDENTIFY_INPUT_T createSYMDATAFILEIDENTIFY_INPUT_T() {
		return new SYMDATAFILEIDENTIFY_INPUT_T();
	}

	/**
	 * Create an instance of {@link CLARSYNC_INPUT_T }
	 */
	public CLARSYNC_INPUT_T createCLARSYNC_INPUT_T() {
		return new CLARSYNC_INPUT_T();
	}

	/**
	 * Create an instance of {@link CLARSTORAGEPOOLSHOWLIST_INPUT_T }
	 */
	public CLARSTORAGEPOOLSHOWLIST_INPUT_T createCLARSTORAGEPOOLSHOWLIST_INPUT_T() {
		return new CLARSTORAGEPOOLSHOWLIST_INPUT_T();
	}

	/**
	 * Create an instance of {@link CLARPDEVSHOW_OUTPUT_T }
	 */
	public CLARPDEVSHOW_OUTPUT_T createCLARPDEVSHOW_OUTPUT_T() {
		return new CLARPDEVSHOW_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_RAID5_INFO_T }
	 */
	public SYMAPI_RAID5_INFO_T createSYMAPI_RAID5_INFO_T() {
		return new SYMAPI_RAID5_INFO_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_FS_FILE_EXTENT_T }
	 */
	public SYMAPI_FS_FILE_EXTENT_T createSYMAPI_FS_FILE_EXTENT_T() {
		return new SYMAPI_FS_FILE_EXTENT_T();
	}

	/**
	 * Create an instance of {@link CLARAPI_TIER_T }
	 */
	public CLARAPI_TIER_T createCLARAPI_TIER_T() {
		return new CLARAPI_TIER_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_MAP_MIRROR_T }
	 */
	public SYMAPI_MAP_MIRROR_T createSYMAPI_MAP_MIRROR_T() {
		return new SYMAPI_MAP_MIRROR_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_FS_FILE_MAP_T }
	 */
	public SYMAPI_FS_FILE_MAP_T createSYMAPI_FS_FILE_MAP_T() {
		return new SYMAPI_FS_FILE_MAP_T();
	}

	/**
	 * Create an instance of {@link SYMPDEVSHOW_INPUT_T }
	 */
	public SYMPDEVSHOW_INPUT_T createSYMPDEVSHOW_INPUT_T() {
		return new SYMPDEVSHOW_INPUT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_SAVEPOOL_T }
	 */
	public SYMAPI_SAVEPOOL_T createSYMAPI_SAVEPOOL_T() {
		return new SYMAPI_SAVEPOOL_T();
	}

	/**
	 * Create an instance of {@link SYMFILESHOW_INPUT_T }
	 */
	public SYMFILESHOW_INPUT_T createSYMFILESHOW_INPUT_T() {
		return new SYMFILESHOW_INPUT_T();
	}

	/**
	 * Create an instance of {@link SYMLIST_INPUT_T }
	 */
	public SYMLIST_INPUT_T createSYMLIST_INPUT_T() {
		return new SYMLIST_INPUT_T();
	}

	/**
	 * Create an instance of {@link SYMFASTPOLICYGET_INPUT_T }
	 */
	public SYMFASTPOLICYGET_INPUT_T createSYMFASTPOLICYGET_INPUT_T() {
		return new SYMFASTPOLICYGET_INPUT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_HYPER_T }
	 */
	public SYMAPI_HYPER_T createSYMAPI_HYPER_T() {
		return new SYMAPI_HYPER_T();
	}

	/**
	 * Create an instance of {@link CLARDEVSTATLIST_OUTPUT_T }
	 */
	public CLARDEVSTATLIST_OUTPUT_T createCLARDEVSTATLIST_OUTPUT_T() {
		return new CLARDEVSTATLIST_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link CLARLIST_INPUT_T }
	 */
	public CLARLIST_INPUT_T createCLARLIST_INPUT_T() {
		return new CLARLIST_INPUT_T();
	}

	/**
	 * Create an instance of {@link SYMIDENTIFY2RESOLVETYPE_OUTPUT_T }
	 */
	public SYMIDENTIFY2RESOLVETYPE_OUTPUT_T createSYMIDENTIFY2RESOLVETYPE_OUTPUT_T() {
		return new SYMIDENTIFY2RESOLVETYPE_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link SYMSHOW_INPUT_T }
	 */
	public SYMSHOW_INPUT_T createSYMSHOW_INPUT_T() {
		return new SYMSHOW_INPUT_T();
	}

	/**
	 * Create an instance of {@link SYMDEVSHOW_OUTPUT_T }
	 */
	public SYMDEVSHOW_OUTPUT_T createSYMDEVSHOW_OUTPUT_T() {
		return new SYMDEVSHOW_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link CLARAPI_META_DEV_T }
	 */
	public CLARAPI_META_DEV_T createCLARAPI_META_DEV_T() {
		return new CLARAPI_META_DEV_T();
	}

	/**
	 * Create an instance of {@link CLARSHOW_OUTPUT_T }
	 */
	public CLARSHOW_OUTPUT_T createCLARSHOW_OUTPUT_T() {
		return new CLARSHOW_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_DEV64_STAT_T }
	 */
	public SYMAPI_DEV64_STAT_T createSYMAPI_DEV64_STAT_T() {
		return new SYMAPI_DEV64_STAT_T();
	}

	/**
	 * Create an instance of {@link SYMFILESHOW_OUTPUT_T }
	 */
	public SYMFILESHOW_OUTPUT_T createSYMFILESHOW_OUTPUT_T() {
		return new SYMFILESHOW_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link SYMDATAOBJECTRESOLVE_INPUT_T }
	 */
	public SYMDATAOBJECTRESOLVE_INPUT_T createSYMDATAOBJECTRESOLVE_INPUT_T() {
		return new SYMDATAOBJECTRESOLVE_INPUT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_DIR_UTILIZATION_STATS_T }
	 */
	public SYMAPI_DIR_UTILIZATION_STATS_T createSYMAPI_DIR_UTILIZATION_STATS_T() {
		return new SYMAPI_DIR_UTILIZATION_STATS_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_RESOLVE_EXTENT_T }
	 */
	public SYMAPI_RESOLVE_EXTENT_T createSYMAPI_RESOLVE_EXTENT_T() {
		return new SYMAPI_RESOLVE_EXTENT_T();
	}

	/**
	 * Create an instance of {@link SYMFASTPOLICYGET_OUTPUT_T }
	 */
	public SYMFASTPOLICYGET_OUTPUT_T createSYMFASTPOLICYGET_OUTPUT_T() {
		return new SYMFASTPOLICYGET_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_RESOLVE_INFO_T }
	 */
	public SYMAPI_RESOLVE_INFO_T createSYMAPI_RESOLVE_INFO_T() {
		return new SYMAPI_RESOLVE_INFO_T();
	}

	/**
	 * Create an instance of {@link SYMDATAOBJECTRESOLVE_OUTPUT_T }
	 */
	public SYMDATAOBJECTRESOLVE_OUTPUT_T createSYMDATAOBJECTRESOLVE_OUTPUT_T() {
		// Output type of the data-object resolve request that MainDriver sends.
		return new SYMDATAOBJECTRESOLVE_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link CLARSPSTAT_INPUT_T }
	 */
	public CLARSPSTAT_INPUT_T createCLARSPSTAT_INPUT_T() {
		return new CLARSPSTAT_INPUT_T();
	}

	/**
	 * Create an instance of {@link CLARLIST_OUTPUT_T }
	 */
	public CLARLIST_OUTPUT_T createCLARLIST_OUTPUT_T() {
		// Used by MainDriver.createXML to build a sample list output for marshalling.
		return new CLARLIST_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link CLARAPI_SP_T }
	 */
	public CLARAPI_SP_T createCLARAPI_SP_T() {
		return new CLARAPI_SP_T();
	}

	/**
	 * Create an instance of {@link SYMPOOLSHOWLIST_OUTPUT_T }
	 */
	public SYMPOOLSHOWLIST_OUTPUT_T createSYMPOOLSHOWLIST_OUTPUT_T() {
		return new SYMPOOLSHOWLIST_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link SYMDEVSHOWLIST_OUTPUT_T }
	 */
	public SYMDEVSHOWLIST_OUTPUT_T createSYMDEVSHOWLIST_OUTPUT_T() {
		return new SYMDEVSHOWLIST_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_TP_TDEV_INFO_T }
	 */
	public SYMAPI_TP_TDEV_INFO_T createSYMAPI_TP_TDEV_INFO_T() {
		return new SYMAPI_TP_TDEV_INFO_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_FAST_POLICY_TIER_T }
	 */
	public SYMAPI_FAST_POLICY_TIER_T createSYMAPI_FAST_POLICY_TIER_T() {
		return new SYMAPI_FAST_POLICY_TIER_T();
	}

	/**
	 * Create an instance of {@link CLARAPI_STORAGE_POOL_T }
	 */
	public CLARAPI_STORAGE_POOL_T createCLARAPI_STORAGE_POOL_T() {
		return new CLARAPI_STORAGE_POOL_T();
	}

	/**
	 * Create an instance of {@link SYMSTAT64_OUTPUT_T }
	 */
	public SYMSTAT64_OUTPUT_T createSYMSTAT64_OUTPUT_T() {
		return new SYMSTAT64_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link CLARAPI_DEVICE_T }
	 */
	public CLARAPI_DEVICE_T createCLARAPI_DEVICE_T() {
		return new CLARAPI_DEVICE_T();
	}

	/**
	 * Create an instance of {@link CLARAPI_POOL_AUTOTIER_INFO_T }
	 */
	public CLARAPI_POOL_AUTOTIER_INFO_T createCLARAPI_POOL_AUTOTIER_INFO_T() {
		return new CLARAPI_POOL_AUTOTIER_INFO_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_MAP_LV_INFO_T }
	 */
	public SYMAPI_MAP_LV_INFO_T createSYMAPI_MAP_LV_INFO_T() {
		return new SYMAPI_MAP_LV_INFO_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_PORT_T }
	 */
	public SYMAPI_PORT_T createSYMAPI_PORT_T() {
		return new SYMAPI_PORT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_LOGDEV_INFO_T }
	 */
	public SYMAPI_LOGDEV_INFO_T createSYMAPI_LOGDEV_INFO_T() {
		return new SYMAPI_LOGDEV_INFO_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_FAST_POLICY_T }
	 */
	public SYMAPI_FAST_POLICY_T createSYMAPI_FAST_POLICY_T() {
		return new SYMAPI_FAST_POLICY_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_DIRECTOR_T }
	 */
	public SYMAPI_DIRECTOR_T createSYMAPI_DIRECTOR_T() {
		return new SYMAPI_DIRECTOR_T();
	}

	/**
	 * Create an instance of {@link CLARSTORAGEPOOLSHOWLIST_OUTPUT_T }
	 */
	public CLARSTORAGEPOOLSHOWLIST_OUTPUT_T createCLARSTORAGEPOOLSHOWLIST_OUTPUT_T() {
		return new CLARSTORAGEPOOLSHOWLIST_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_DIRECTOR_STAT64_T }
	 */
	public SYMAPI_DIRECTOR_STAT64_T createSYMAPI_DIRECTOR_STAT64_T() {
		return new SYMAPI_DIRECTOR_STAT64_T();
	}

	/**
	 * Create an instance of {@link SYMMAPLVSHOW_OUTPUT_T }
	 */
	public SYMMAPLVSHOW_OUTPUT_T createSYMMAPLVSHOW_OUTPUT_T() {
		return new SYMMAPLVSHOW_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_TPDATA_POOL_BIND_INFO_T }
	 */
	public SYMAPI_TPDATA_POOL_BIND_INFO_T createSYMAPI_TPDATA_POOL_BIND_INFO_T() {
		return new SYMAPI_TPDATA_POOL_BIND_INFO_T();
	}

	/**
	 * Create an instance of {@link SYMPDEVSHOW_OUTPUT_T }
	 */
	public SYMPDEVSHOW_OUTPUT_T createSYMPDEVSHOW_OUTPUT_T() {
		return new SYMPDEVSHOW_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link CLARSTATGET_INPUT_T }
	 */
	public CLARSTATGET_INPUT_T createCLARSTATGET_INPUT_T() {
		return new CLARSTATGET_INPUT_T();
	}

	/**
	 * Create an instance of {@link SYMDIRSTATLIST_INPUT_T }
	 */
	public SYMDIRSTATLIST_INPUT_T createSYMDIRSTATLIST_INPUT_T() {
		return new SYMDIRSTATLIST_INPUT_T();
	}

	/**
	 * Create an instance of {@link From_To }
	 */
	public From_To createFrom_To() {
		// The returned range has from and to both 0 until the setters are called.
		return new From_To();
	}

	/**
	 * Create an instance of {@link SYMAPIVERSION_INPUT_T }
	 */
	public SYMAPIVERSION_INPUT_T createSYMAPIVERSION_INPUT_T() {
		return new SYMAPIVERSION_INPUT_T();
	}

	/**
	 * Create an instance of {@link CLARDEVSHOW_INPUT_T }
	 */
	public CLARDEVSHOW_INPUT_T createCLARDEVSHOW_INPUT_T() {
		return new CLARDEVSHOW_INPUT_T();
	}

	/**
	 * Create an instance of {@link SYMDIRSTATLIST_OUTPUT_T }
	 */
	public SYMDIRSTATLIST_OUTPUT_T createSYMDIRSTATLIST_OUTPUT_T() {
		return new SYMDIRSTATLIST_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link SYMIDENTIFY2RESOLVETYPE_INPUT_T }
	 */
	public SYMIDENTIFY2RESOLVETYPE_INPUT_T createSYMIDENTIFY2RESOLVETYPE_INPUT_T() {
		return new SYMIDENTIFY2RESOLVETYPE_INPUT_T();
	}

	/**
	 * Create an instance of {@link SYMDEVSTATLIST_OUTPUT_T }
	 */
	public SYMDEVSTATLIST_OUTPUT_T createSYMDEVSTATLIST_OUTPUT_T() {
		return new SYMDEVSTATLIST_OUTPUT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_MAP_DEVICE_T }
	 */
	public SYMAPI_MAP_DEVICE_T createSYMAPI_MAP_DEVICE_T() {
		return new SYMAPI_MAP_DEVICE_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_META_T }
	 */
	public SYMAPI_META_T createSYMAPI_META_T() {
		return new SYMAPI_META_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_RAID5_HYPER_T }
	 */
	public SYMAPI_RAID5_HYPER_T createSYMAPI_RAID5_HYPER_T() {
		return new SYMAPI_RAID5_HYPER_T();
	}

	/**
	 * Create an instance of {@link WIDERSKY_GETDEVICEPOOLS_INPUT_T }
	 */
	public WIDERSKY_GETDEVICEPOOLS_INPUT_T createWIDERSKY_GETDEVICEPOOLS_INPUT_T() {
		return new WIDERSKY_GETDEVICEPOOLS_INPUT_T();
	}

	/**
	 * Create an instance of {@link CLARAPI_DEV_STAT_T }
	 */
	public CLARAPI_DEV_STAT_T createCLARAPI_DEV_STAT_T() {
		return new CLARAPI_DEV_STAT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_FS_FILE_INFO_T }
	 */
	public SYMAPI_FS_FILE_INFO_T createSYMAPI_FS_FILE_INFO_T() {
		return new SYMAPI_FS_FILE_INFO_T();
	}

	/**
	 * Create an instance of {@link CLARAPI_TIER_DIST_T }
	 */
	public CLARAPI_TIER_DIST_T createCLARAPI_TIER_DIST_T() {
		return new CLARAPI_TIER_DIST_T();
	}

	/**
	 * Create an instance of {@link CLARAPI_CONFIG_T }
	 */
	public CLARAPI_CONFIG_T createCLARAPI_CONFIG_T() {
		return new CLARAPI_CONFIG_T();
	}

	/**
	 * Create an instance of {@link CLARAPI_SP_STAT_T }
	 */
	public CLARAPI_SP_STAT_T createCLARAPI_SP_STAT_T() {
		return new CLARAPI_SP_STAT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_DEVICE_T }
	 */
	public SYMAPI_DEVICE_T createSYMAPI_DEVICE_T() {
		return new SYMAPI_DEVICE_T();
	}

	/**
	 * Create an instance of {@link CLARPDEVSHOW_INPUT_T }
	 */
	public CLARPDEVSHOW_INPUT_T createCLARPDEVSHOW_INPUT_T() {
		return new CLARPDEVSHOW_INPUT_T();
	}

	/**
	 * Create an instance of {@link SYMAPI_RESOLVE_MIRROR_T }
	 */
	public SYMAPI_RESOLVE_MIRROR_T createSYMAPI_RESOLVE_MIRROR_T() {
		return new SYMAPI_RESOLVE_MIRROR_T();
	}

	/**
	 * Create an instance of {@link CLARAPI_THIN_POOL_T }
	 */
	public CLARAPI_THIN_POOL_T createCLARAPI_THIN_POOL_T() {
		return new CLARAPI_THIN_POOL_T();
	}

	/**
	 * Create an instance of {@link CLARDEVSTATLIST_INPUT_T }
	 */
	public CLARDEVSTATLIST_INPUT_T createCLARDEVSTATLIST_INPUT_T() {
		return new CLARDEVSTATLIST_INPUT_T();
	}

	/**
	 * Create an instance of {@link CLARSPSTAT_OUTPUT_T }
	 */
	public CLARSPSTAT_OUTPUT_T createCLARSPSTAT_OUTPUT_T() {
		return new CLARSPSTAT_OUTPUT_T();
	}

}
