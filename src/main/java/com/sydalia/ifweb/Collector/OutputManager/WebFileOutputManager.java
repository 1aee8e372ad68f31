/*
 * Writes collector output files for one web instance and one technology token into the configured
 * output directory. The constructor stores the instance identity and token first, then calls init.
 * Init needs those fields because setLogger builds the logger name from the token, server and
 * instance. Init logs the startup message only the first time it runs, makes sure the output
 * directory exists, sets the initial record size and deletes unsigned files. doTask and stop do
 * nothing, and the statistics file name is keyed by instance ID and token.
 */
package com.sydalia.ifweb.Collector.OutputManager;

import com.sydalia.end2end.collector.OutputManager.AbstractFileOutputManager;
import com.sydalia.end2end.collector.OutputManager.FileOutputManagerSettings;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;

public class WebFileOutputManager  extends  AbstractFileOutputManager
{
	private  String technologyToken = null;
	/**
	 * True until the first init finishes; it limits the startup log messages to that first run.
	 */
	private boolean bFirstInit = true;
	private String instanceServerName;
	private long  instanceId;
	private String instanceName;
	
	
	// =========================================
	//  Constructors
	// =========================================
	/**
	 	Constructor
	 * @param outputSettings
	 * @param instanceId
	 * @throws  Exception
	 */
	public  WebFileOutputManager(FileOutputManagerSettings outputSettings, String instanceServerName, String instanceName, long instanceId, String technologyToken) 
									throws Exception
	{
		super(outputSettings);
		
		this.instanceServerName = instanceServerName;
		this.instanceName = instanceName;
		this.instanceId = instanceId;
		this.technologyToken = technologyToken;
		
		// Must run after the fields above are set: setLogger calls technologyToken.toLowerCase(),
		// which throws on a null token.
		init();
	}
	
	
	/**
	 	Constructor
	 	@param instInfo instance info object
	 * @throws  Exception
	 */
	public  WebFileOutputManager(
		FileOutputManagerSettings outputSettings,
		WebInstanceInfo instInfo,
		String technologyToken
	) throws  Exception
	{
		this(
			outputSettings, 
			instInfo.getServerName(), instInfo.getInstanceName(), 
			instInfo.getInstanceID(),
			technologyToken
		);
	}
	
	
	// =========================================
	//  Initialization
	// =========================================
	/**
	 	Initialization
	 * @throws  Exception
	 */
	protected boolean init() throws Exception
	{
		setLogger();
	
		// Output initialization message
		if (bFirstInit)
		{
			// Logged only on the first init, so later calls to init do not repeat the startup
			// message.
			logger.info( "6551006", "Output manager started with", instanceName, outputSettings.toString() );
			logger.fine(  "resolved charset is '" + charset + "'"  );
		}
		
		// create directory if not exists
		E2EUtils.createDirIfNotExist(outputSettings.getOutputDir());
		
		this.initialRecordSize = 300;
	
		// Housekeeping - remove UNSIGNED ifweb files
		try
		{
			deleteUnsignedFiles();
		}
		catch (Exception ex)
		{
			// Housekeeping failures are logged here and not rethrown, so construction still
			// succeeds if deleting the unsigned files fails.
			logger.severe(ex);
		}
		
		bFirstInit = false;

		return false;
	}
	
	
	/** 
	 	Override default implementation : toDo nothing
	 */
	@Override
	protected void doTask() throws Exception 
	{
	}

	
	/** 
	 	Override default implementation : do nothing
	 */
	public void stop() 
	{
	}


	/**
	 * Creates the logger only once, with a name of "output." plus the lowercased token; later
	 * calls keep the existing logger.
	 */
	protected void setLogger() throws Exception
	{
		//	acquire logger
		if (logger == null)
			logger = new AppLogger("output." + technologyToken.toLowerCase(), instanceServerName, instanceName);	
	}



	/**
	 	override default implementation : append output token to the file name
	 */
	protected String getStatisticsFilePath()
	{
		// For example, instance ID 7 and token "WEB" give the counters directory followed by
		// "psww_output_7_WEB.count".
		return Constants.getCountersDir()+ 
			"psww_output_" + instanceId + "_" +  technologyToken + 
			".count";
	}
}
