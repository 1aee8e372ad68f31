package com.sydalia.ifweb.Collector.OutputManager;

import com.sydalia.end2end.collector.OutputManager.AbstractFileOutputManager;
import com.sydalia.end2end.collector.OutputManager.FileOutputManagerSettings;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.Constants;

/**
 * File output manager for TAC data whose file names carry the start of the current 15-minute
 * slice, so records from several collector threads land in one file.
 */
public class WebTacOutputManager extends AbstractFileOutputManager
{
	// =========================================
	//  Data section
	// =========================================
	private String instanceName;
	private String serverName;
	private String technologyToken;
	
	// =========================================
	//  Constructors / destructors
	// =========================================
	/** 
	 	Constructor
	 * @throws  Exception
	 */
	public WebTacOutputManager(FileOutputManagerSettings outputSettings, String serverName, String instanceName, String technologyToken) throws Exception
	{
		// The fields are still unset while the base constructor runs, and init below needs them.
		super(outputSettings);
		
		this.serverName = serverName;
		this.instanceName = instanceName;
		this.technologyToken = technologyToken;
		
		// Init the base class
		init();

		// Extended configuration initialization
		reloadConfig( outputSettings );
	}

	
	// =========================================
	//  Initialization
	// =========================================
	/** 
	 	Initialization
	 */
	protected boolean init() throws Exception
	{
		// The logger name uses technologyToken, so the token must be non-null before this runs.
		setLogger();
		
		// Initialization completed. Issue the common statement
		logger.info( "6530402", "TAC out man version", "TAC output manager", 
			"9.6.3.98 (05/13/2015)" );
		
		// Unlike the web file manager, a failure deleting unsigned files here is not caught and
		// aborts construction.
		this.initialRecordSize = 300;

		// Housekeeping - remove UNSIGNED ifweb files
		deleteUnsignedFiles();
		return false;
	}
	
	
	/** Reload the configuration, provide to us by the scheduler */
	public void reloadConfig(FileOutputManagerSettings outputSettings) 
	{
		// Replaces the settings object, then makes sure its output directory exists.
		this.outputSettings = outputSettings;
		
		// Housekeeping: Create the directory if it doesn t exist
		E2EUtils.createDirIfNotExist(outputSettings.getOutputDir());
	}

	/**
	 * Append To file name ( in addition to superclass suffix ), 
	 * the Starting time of 15-minutes Slice
	 * All records produced by several collector threaded should be output to the same file 
	 * @throws Exception 
	 */
	@Override
	protected StringBuilder getFileName(long instanceId) throws Exception {
		// The base call fills sblFileNameBuffer, which the slice time below then overwrites in
		// place.
		super.getFileName(instanceId);
		
			// 900000 ms is 15 minutes, and the slice start is converted to seconds, e.g. 1800000
			// ms becomes "1800"; a 0 start is left as 0.
			long currentTimeSliceStart = E2EUtils.getSliceStartTime(E2EUtils.getI3Time(), 900000L);
			if (currentTimeSliceStart != 0)
				currentTimeSliceStart = (currentTimeSliceStart / 1000L);
			
			replaceFieldInFileNameBuf( "(slice-start-time)", Long.toString(currentTimeSliceStart) );
		
		return sblFileNameBuffer;
	}
	
	
	/**
	 * @throws Exception 
	 */	
	protected void setLogger() throws Exception
	{
		//	acquire logger
		if (logger == null)
		{
			// The logger name is this class's package plus the lower-cased token.
			String packageName = com.sydalia.end2end.shared.E2EUtils.getPackageName( this.getClass() );
			logger = new AppLogger(packageName + "." + technologyToken.toLowerCase(), serverName , instanceName);	
		}
	}
	
	
	// =========================================
	//  Activities
	// =========================================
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

	
	// =========================================
	//  Common helpers
	// =========================================
	/**
	 * Return counters file path
	 * @return Counter File Path
	 */
	protected String getStatisticsFilePath()
	{
		// Unlike the web file manager, this path is keyed by instance name rather than instance
		// id.
		return Constants.COUNTERS_DIR+ 
			"psww_output_" + instanceName + "_" + technologyToken +  
			".count";
	}
	
}
