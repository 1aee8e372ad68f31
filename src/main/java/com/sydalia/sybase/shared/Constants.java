package com.sydalia.sybase.shared;

/** Constants used for Indepth for Sybase.
 */
public interface Constants extends com.sydalia.db.shared.Constants{
	
	/** contains all Sybase Precise relevant top-level loggers.
	 *
	 */
	public final static String SYBASE_FOCAL_LOG = "sybase.focal";
	
	/** contains the path to the global params file in metadata.
	 * 
	 */
	public static final String GLOBAL_PARAMS_META_DATA = "products/sybase/conf/global_params.xml";
	
	/** contains the installation type FP.
	 * 
	 */
	public static final String INSTALLATION_FP = "FP";
	
	/** contains SY, the product code of Sybase.
	 * 
	 */
	public static final String SYBASE_PRODUCT_CODE = "SY";
	
	/** contains SY, the technology code of Sybase.
	 * 
	 */
	public static final String SYBASE_TECHNOLOGY = "SY";
	
	/** the name of the server side agend running on FP
	 * 
	 */
	public static final String SERVER_FP_AGENT_NAME = "Indepth for Sybase Focal Point";
	
	/** the name of i3 root directory parameter in FP.
	 * 
	 */
	public static final String I3RootFolderParam = "i3-root-dir";
		
	/** the max number of files in a folder per instance on FP.
	 * 
	 */
	public static final String maxInstancFilesInDataDir = "max-files-per-instance-fp";
	
	/** The InsightUDSavvy flag.
	 * 
	 */
	public static final String INSIGHT_UD_INSTALLED = "insightUDSavvyInstalled";
	
	/** the Alerts flag 
	 * 
	 */
	public static final String ALERTS_INSTALLED = "alertsInstalled";
	
	/** The Symmetrix product code.
	 * 
	 */
	public static final String SYMM_INST_INSTALLED = "SYSYM";
	
	/** The SAP product code.
	 * 
	 */
	public static final String SAP_INTRPNT_INSTALLED = "SYSAP";
	
	/** the Symmetrix Agent flag 
	 * 
	 */
	public static final String SYMM_AGENT_INSTALLED = "symmAgentInstalled";	
	
	/** Constant for the name of the parameter storing the databaseId.
	 * 
	 */
	public static final String DATABASE_ID = "database-id";
}
