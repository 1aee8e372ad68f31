/*
 * Samples one web server instance on a timer and turns each output time slice into a statistics
 * record. Each sample fetches the server's statistics page, or runs a command when no URI is
 * configured, checks the response against a validation string, and reads a process ID from it. An
 * all-digit ID is then used to run a process statistics command. Both outputs feed the configured
 * StatisticObject counters, which are written through a file or remote output manager whenever the
 * clock enters a new slice. init() must run before the first doTask(), and the status flags it
 * keeps are reported by runIVP().
 */
package com.sydalia.ifweb.Collector.StatisticsManager;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.Registry;
import com.sydalia.end2end.collector.CollectorTimerTask;
import com.sydalia.end2end.collector.OutputManager.AbstractOutputManager;
import com.sydalia.end2end.collector.OutputManager.FileOutputManagerSettings;
import com.sydalia.end2end.collector.OutputManager.WebStatisticsRemoteOutputManager;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.end2end.shared.IVPUtils.IVPParameter;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.ifweb.Collector.CollectorRecords.StatisticsCollectorRecord;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Collector.OutputManager.WebFileOutputManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.ConnectionManager.ConnectionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public abstract class WebServer extends CollectorTimerTask
{
	/**
	 * Built once, from the "statistic" entries of the subclass's counters section, in
	 * configuration order; later init() calls keep the existing objects.
	 */
	private Vector<StatisticObject> vecStatistics;
	protected WebInstanceInfo instInfo;
	protected long nInstanceID;
	protected String sI3Root;
	private long nStatsOutputInterval;
	/**
	 * Replaced only when a newly read configuration differs from it by equals(), which is also
	 * what triggers the configuration log entry.
	 */
	StatisticsInstanceConf statsInstanceConf;
	/**
	 * Start of the slice being accumulated, as a multiple of nStatsOutputInterval; it is stamped
	 * on the record written when the slice ends.
	 */
	private long nCurrentTimeSlice;
	/**
	 * Set as a side effect of needToflush(); sample() copies it into nCurrentTimeSlice after
	 * flushing.
	 */
	private long nNowTimeSlice;
	private long nLastFlushTime;
	/**
	 * Cleared before the connection test, so later runs go straight to sample() whether or not the
	 * test succeeded.
	 */
	private boolean bFirstTime = true;
	
	private boolean firstFlush = true;
	
	/**
	 * Keeps the operational counters object across re-initialisation, since it is created only on
	 * the first init().
	 */
	private boolean firstInit = true;
	
	protected String sProcessId = null;
	
	private ConnectionManager connectionManager = null;
	private AbstractOutputManager outputManager = null;
	
	/**
	 * These four flags start true in the constructor; the first three are what runIVP() reports,
	 * and isTimerActive is cleared by stop() to end the retry loop.
	 */
	private boolean isConnected;
	private boolean isValidResponse;
	private boolean isOSStatsOK;
	private boolean isTimerActive;
	
	StatisticsOperationalCounters counters;
	
	// Keep statistics configuration for each instance
	public class StatisticsInstanceConf
	{		
		/**
		 * Two configurations are equal when these four fields match; sURIParams is not compared.
		 */
		public String sWebServerConfPath;
		public String sURIPath;
		public String sURIParams;
		public String sValidationString;
		public String sInstanceName;
		
		@Override
		public boolean equals(Object o)
		{
			StatisticsInstanceConf other = (StatisticsInstanceConf) o;
			return sWebServerConfPath.equals(other.sWebServerConfPath) && 
				   sURIPath.equals(other.sURIPath) &&
				   sValidationString.equals(other.sValidationString) &&
				   sInstanceName.equals(other.sInstanceName);
		}
	}

	/**
	 * Selects the subsection of the statistics configuration whose "statistic" entries define this
	 * server type's counters.
	 */
	protected abstract Conf getCountersConf(Conf statConf);
	/**
	 * Must extract the server process ID from the response text; sample() passes an empty string
	 * rather than null when no response was read, and only an all-digit result is used.
	 */
	protected abstract String getProcessId(String webRes);
	protected abstract String getDefaultStatExt();
	protected abstract String getDefaultValidationString();
	/**
	 * Tells sample() whether to rerun the process statistics command before retrying a failed
	 * counter update.
	 */
	protected abstract boolean reloadPID();
	
	/**
	 * Command whose output replaces the statistics page when the URI path is empty; this default
	 * supplies none.
	 */
	protected String getCommandLine()
	{
		return null;
	}

	public WebServer(long nInstanceID, long waitBeforeSample, long samplePeriod)
	{
		super(waitBeforeSample, samplePeriod);
		this.nInstanceID = nInstanceID;
		
		isConnected = true;
		isValidResponse = true;
		isOSStatsOK = true;
		isTimerActive = true;
	}

	/**
	 * Repeated calls return at once while bAlreadyInit is set, since that flag is inherited from
	 * the timer task.
	 */
	public boolean init() throws Exception
	{
		if(bAlreadyInit)
		{
			return true;
		}
		
		confManager = BasicConfigurationManager.getConfManagerInstance();
		instInfo = (WebInstanceInfo) confManager.instances().getByID(nInstanceID);
		setLogger();
		logger.fine("WebServer::init() : Server Type is '"+ instInfo.getServerTypeStr() + "'");
		// Must come after setLogger() and before the default stat extension is read, because a
		// subclass default may log and may embed this root path.
		sI3Root = instInfo.getRegistry().getString("statistics\\stat-dll-path", confManager.getLocalI3Root());
		StatisticsInstanceConf newStatsInstanceConf = new StatisticsInstanceConf();
		newStatsInstanceConf.sWebServerConfPath = instInfo.getRegistry().getString("general\\configuration-file", "");
		newStatsInstanceConf.sURIPath = instInfo.getRegistry().getString("statistics\\stat-extension", getDefaultStatExt());
		newStatsInstanceConf.sValidationString = instInfo.getRegistry().getString("statistics\\validation-string", getDefaultValidationString());
		newStatsInstanceConf.sInstanceName =    instInfo.getInstanceName();

		// Read before initStats(), which hands it to every StatisticObject; it also divides the
		// clock in doTask() and needToflush(), so it has to be positive.
		nStatsOutputInterval =  instInfo.getRegistry().getNumber("statistics\\output\\output-interval", Constants.DEFAULT_STATS_OUTPUT_INTERVAL);
		if(vecStatistics == null)
		{
			vecStatistics = new Vector<StatisticObject>();
			initStats(instInfo);
		}
		
		// Runs on every init(); in file mode the manager is rebuilt only when its settings
		// changed, in remote mode only when none exists yet.
		initOutputManager(instInfo);
		
		connectionManager = ConnectionManager.getInstance();
		
		if(firstInit)
		{
			counters = new StatisticsOperationalCounters();
		}
		
		if(statsInstanceConf == null || !newStatsInstanceConf.equals(statsInstanceConf))
		{
			statsInstanceConf = newStatsInstanceConf;
			
			Object[] params = new Object[]{instInfo.getServerTypeStr(), statsInstanceConf.sWebServerConfPath, statsInstanceConf.sURIPath,
					statsInstanceConf.sValidationString, statsInstanceConf.sInstanceName, Long.toString(period),
					Long.toString(nStatsOutputInterval)};
			// The parameters are server type, configuration file, URI path, validation string,
			// instance name, sample period and output interval.
			logger.config("6530013", "Instance Statistics Configuration", params);
		}

		firstInit = false;
		bAlreadyInit = true;

		return true;
	}
	
	private void initOutputManager(WebInstanceInfo instInfo) throws Exception
	{
		// In remote mode records go to the remote statistics output; otherwise they are written as
		// local data files.
		if(BasicConfigurationManager.isRemoteMode())
		{	
			initRemoteOutputManager(instInfo);
		}	
		else
		{
			initFileOutputManager(instInfo);
		}
	}
	
	private void initRemoteOutputManager(WebInstanceInfo instInfo) throws Exception
	{
		if(outputManager == null)
		{
			outputManager = new WebStatisticsRemoteOutputManager(instInfo, Constants.TECHNOLOGY_CODE_WEB, "data-ww", "statistics", StatisticsCollectorRecord.getHeaders(),logger);				
		}
	}
	
	private void initFileOutputManager(WebInstanceInfo instInfo) throws Exception
	{
		// Each setting comes from the instance registry under statistics\output\, falling back to
		// the defaults shown; the file size and write-time limits are fixed at zero.
		Registry reg = instInfo.getRegistry();

		// Initialize Output manager
		String sep = "\\";
		String regPath = "statistics" + sep + "output" + sep;
		String outDir = reg.getString(regPath + "files-path", Constants.DEFAULT_STATS_FILES_DIR);
		int maxFilesInDir = (int)reg.getNumber(regPath + "max-files", 2000);
		int maxRecordsInFile = (int)reg.getNumber(regPath + "max-recs-in-file", 10000);
		int maxRecordsInSlice = (int)reg.getNumber(regPath + "max-recs-in-timeslice", 1000000);
		int maxFileSize = 0;
		int maxTimeToWriteFile = 0;
		String fileNameFormat = reg.getString(regPath + "file-name-format" , "ST_(instance-id)_(time)_(host)");
		String dataFileExt = reg.getString(regPath + "data-file-ext" , "idat");
		String signatureFileExt = reg.getString(regPath + "signature-file-ext" , "idok");
		String charsetName = reg.getString(regPath + "charset-name" , "UTF-8");
		
		FileOutputManagerSettings outputSettings = new FileOutputManagerSettings(outDir, 
																				 maxFilesInDir, 
																				 maxRecordsInFile, 
																				 maxRecordsInSlice, 
																				 maxFileSize, 
																				 maxTimeToWriteFile,
																				 fileNameFormat, 
																				 dataFileExt, 
																				 signatureFileExt, 
																				 null, 5);
		outputSettings.setCharsetName(charsetName);
		// here we do the comparison and set the new output manager only if something in
		// the relevant configuration has changed
		if(outputManager == null || !outputSettings.equals(outputManager.getOutputSettings()) )
		{
			outputManager = new WebFileOutputManager(outputSettings, instInfo, "STATISTICS");
		}
	}

	/**
	 * Throws when the instance has no statistics configuration, which makes init() fail; otherwise
	 * it builds a fresh vector with one StatisticObject per "statistic" entry, each given the
	 * logger, instance ID and output interval.
	 */
	private void initStats(WebInstanceInfo instInfo) throws Exception
	{
		Conf statConf = instInfo.getStatisticsConf();
		if(statConf == null)
		{
			throw new Exception("could not get statistics configuration");
		}
	
		Conf countersConf = getCountersConf(statConf);
		Vector<StatisticObject> tempVecStatistics = new Vector<StatisticObject>();		
		for(Iterator<Conf> iterator = countersConf.getConfs("statistic"); iterator.hasNext();)
		{
			Conf confItem = iterator.next();			
			StatisticObject statisticObj = new StatisticObject();	// Go over the configure objects of this Web server
			statisticObj.setLogger(logger);
			statisticObj.init(confItem, nInstanceID, nStatsOutputInterval);
			tempVecStatistics.add(statisticObj);
		}
		if(tempVecStatistics != vecStatistics)
		{
			vecStatistics = tempVecStatistics;
			tempVecStatistics = null;
		}
	}

	/**
	 * Returns checkValid()'s result; a ConnectionException yields false so the caller retries,
	 * while any other exception is wrapped and rethrown, which the caller treats as fatal.
	 * isConnected is cleared in every case, and doTask() sets it again after a success.
	 */
	private boolean checkStatModule(boolean reverseSSL) throws Exception
	{
		// Test whether the stats module answers with a valid response
		try
		{
			String sResponse;
			// First try to connect using URL
			if(!"".equals(statsInstanceConf.sURIPath))
			{	
				ConnectionManager connManager = ConnectionManager.getInstance();
				// The flag stays set on the shared ConnectionManager after this returns, so
				// sample() connects with whichever setting was tried last.
				connManager.setReverseSSL(reverseSSL);
				sResponse = connManager.connectServer(nInstanceID, statsInstanceConf.sURIPath, statsInstanceConf.sURIParams);
				isConnected = true;
			}
			else // Try to connect using command line
			{
				sResponse = E2EUtils.runCommandLine(getCommandLine(), logger);
			}
			return checkValid(sResponse);
		}
		catch(ConnectionManager.ConnectionException ex)
		{
			logger.fine(ex);
			return false;
		}
		catch(Exception ex)
		{
			throw new Exception("Got unknown exception while trying to connect to statistic module of instance " + nInstanceID, ex);
		} finally
		{
			isConnected = false;
		}
	}

	/**
	 * Each round tries a plain connection and then one with reverse SSL; after a failed round it
	 * sleeps 1, 2, 5, 15, 60 and then 120 minutes for every later round, so the fourth failure
	 * waits 15 minutes. It ends on success, on an unexpected exception, or once stop() clears
	 * isTimerActive.
	 */
	private boolean testConnectionToServer()
	{
		int[] timeToSleepMin = new int[]{1,2,5,15,60,120}; 
		int i = 0;
		boolean bTryToConnect = true;
		while(bTryToConnect && isTimerActive)
		{
			logger.fine("WebServer::testConnectionToServer() : Trying to connect");
			try
			{
				if(checkStatModule(false))
				{
					return true;
				}
				if(checkStatModule(true))
				{
					return true;
				}
			}
			catch (Exception ex)
			{
				logger.severe(ex);
				return false;
			}
			
			logger.warning("6530031", "Failed to connect to statistics module", confManager.instances().getNameByID(nInstanceID), Integer.toString(timeToSleepMin[i]));
			E2EUtils.safeSleepMinute(timeToSleepMin[i], logger);
			// Caps the index at the last entry so the wait never grows past 120 minutes.
			if(i < timeToSleepMin.length-1)
			{
				i++;
			}
		}
		
		if(!isTimerActive)
		{
			logger.config("The statistics timer thread of instance " + nInstanceID + " is no longer active. This may happen due to 'stop-stats' command");
		}
		
		return false;
	}

	/**
	 * On the first run a failed connection test returns without sampling. After a success the
	 * current slice is aligned down to the interval, e.g. with a 60000 interval a time of 125000
	 * gives slice 120000.
	 */
	public void doTask()
	{
		if(bFirstTime)
		{
			bFirstTime = false;
			
			logger.fine("checking server connection...");
			if(testConnectionToServer() == false)
			{
				logger.warning("6530003", "can't connect to web server", instInfo.getInstanceName());
				return;
			}
			logger.info("6530032", "Successfully connected to statistics module of instance", instInfo.getInstanceName());
			
			isConnected = true;
			
			nCurrentTimeSlice = (E2EUtils.getI3Time() / nStatsOutputInterval) * nStatsOutputInterval;
		}
		logger.fine("starting sampling");
		sample();
	}

	/**
	 * Gathers both responses, updates every counter, and flushes when the slice changes; the
	 * status flags set here are what runIVP() reports.
	 */
	private void sample()
	{		
		String webRes = null; 
		try
		{
			if(!"".equals(statsInstanceConf.sURIPath))
			{
				webRes = connectionManager.connectServer(nInstanceID, statsInstanceConf.sURIPath, statsInstanceConf.sURIParams);
			}
			else
			{
				webRes = E2EUtils.runCommandLine(getCommandLine(), logger);
			}
			isConnected = true;
			// An empty answer is treated like a failed connection and handled in the catch below.
			if(webRes == null || webRes.length() == 0)
			{
				throw new Exception("webRes is null/empty");
			}
		}
		catch (Exception ex)
		{
			
			String sURLRequest = ConnectionManager.getFullURLAsString(
					connectionManager.getLastConnectionAsString(nInstanceID),
					statsInstanceConf.sURIPath, 
					statsInstanceConf.sURIParams);
			logger.severe("6530002", "Can't connect to webserver", sURLRequest, ex);
			isConnected = false;
			// Only Apache carries on after a failure, so its process statistics and counters are
			// still updated from whatever response was read.
			if(instInfo.getServerType() != Constants.SERVER_TYPE_APACHE)
			{
				return;
			}
		}

		logger.fine("sample() : webRes = \n" + webRes);
		if((null == webRes) || (false == checkValid(webRes)))
		{
			// Turning null into an empty string means getProcessId() never receives null.
			if(null == webRes)
				webRes = "";
			
			logger.fine("SampleWebServer::Sample() invalid statistics servlet response: '" + webRes + "'");
			isValidResponse = false;
		} else
		{
			isValidResponse = true;
		}
		
		// Try to get the server ProcessId
		sProcessId = getProcessId(webRes);
		logger.fine("SampleWebServer::Sample() sProcessId = '" + sProcessId + "'");
		String batchRes =null;
		// Only a trimmed, all-digit ID is appended to the command line; any other value leaves
		// batchRes null.
		if(isProcessId(sProcessId))	
		{
			try
			{
				batchRes =E2EUtils.runCommandLine( Constants.PROCESS_STATISTICS_PATH + " " + sProcessId ,logger);
			}
			catch(Exception ex)
			{
				batchRes = null;
			}
		}
		// Covers a failed command, an empty output and a skipped run alike, all of which mark OS
		// statistics as unavailable.
		if((batchRes == null) || (batchRes.length() == 0))
		{
			if(sProcessId  == null)
			{
				logger.severe("6530014", "Process Id is null", confManager.instances().getNameByID(nInstanceID));
			}
			else
			{
				logger.severe("6530035", "ProcessStatistics returned an empty response", sProcessId);
				
			}
			isOSStatsOK = false;
		}
		else
		{
			isOSStatsOK = true;
		}
		
		// On failure every counter is reset, the process statistics may be rerun, and the update
		// is tried once more; the second result is not checked.
		boolean bRet = updateCounters(webRes, batchRes);
		if(!bRet)
		{
			reset();
			if(reloadPID() == true && isProcessId(sProcessId))
			{
				try
				{
					batchRes =E2EUtils.runCommandLine( Constants.PROCESS_STATISTICS_PATH + " " + sProcessId ,logger);
					
				}
				catch(Exception ex)
				{
					batchRes  = null;
				}
			}
			updateCounters(webRes, batchRes);
		}		
		
		// Flushing happens once per slice change; nCurrentTimeSlice then takes the slice computed
		// by needToflush(), so flush2file() has already stamped the record with the slice that
		// just ended.
		if(needToflush())
		{
			// The first flush only resets the accumulated values without writing them
			if (!firstFlush)
			{
				flush2file();
			} else
			{
				logger.fine("SampleWebServer::Sample() : first time (not flushing)");
				flush();
				firstFlush = false;
			}
						
			nLastFlushTime = E2EUtils.getI3Time();
			nCurrentTimeSlice = nNowTimeSlice;
		}
	}

	/**
	 * Accepts only a non-empty string of ASCII digits after trimming, e.g. " 1234 " is accepted
	 * while "12a" and "" are not.
	 */
	private static boolean isProcessId(String sPid)
	{
		if(sPid == null)
		{
			return false;
		}
		String s = sPid.trim();
		if(s.length() == 0)
		{
			return false;
		}
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if(c < '0' || c > '9')
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Lowercases the response but not the validation string, so only a lowercase validation string
	 * can match; the result is also stored in isValidResponse.
	 */
	protected boolean checkValid(String sResponse)
	{
		if(sResponse == null || sResponse.length() == 0 || sResponse.toLowerCase().indexOf(statsInstanceConf.sValidationString) == -1)
		{
			isValidResponse = false;
			return false;
		}
		
		isValidResponse = true;
		return true;
	}

	/**
	 * Also moves nLastFlushTime to now, so the next calcBeforeFlush() measures from the reset.
	 */
	private void reset()
	{
		nLastFlushTime = E2EUtils.getI3Time();
		for(int count = 0 ; count < vecStatistics.size() ; count++)
		{					
			StatisticObject statisticObj01 = vecStatistics.elementAt(count);
			statisticObj01.reset();
		} 
	}

	/**
	 * Stops at the first object whose setData() fails, leaving the later objects unchanged for
	 * this sample.
	 */
	private boolean updateCounters(String webRes, String batchRes)
	{
		for(int count = 0 ; count < vecStatistics.size() ; count++)
		{					
			StatisticObject statisticObj01 = vecStatistics.elementAt(count);

			if(!statisticObj01.setData(webRes, batchRes))
			{
				 return false;
			}

			vecStatistics.setElementAt(statisticObj01, count);
		}

		return true;
	}

	/**
	 * Runs calcBeforeFlush() on every counter and discards the values, so nothing is written for
	 * the first slice.
	 */
	private void flush()
	{
		for(int count = 0 ; count < vecStatistics.size() ; count++)
		{
						
			StatisticObject statisticObj01 = vecStatistics.elementAt(count);
			statisticObj01.calcBeforeFlush(nLastFlushTime);
		}
	}

	/**
	 * Example: with an interval of 300000 and a clock of 1000000 the slice is 900000, which
	 * differs from a current slice of 600000, so a flush is due.
	 */
	private boolean needToflush()
	{
		nNowTimeSlice = E2EUtils.getI3Time();
		nNowTimeSlice = (nNowTimeSlice / nStatsOutputInterval) * nStatsOutputInterval;

		logger.fine("WebServer::needToflush() : " +
					"\nnNowTimeSlice     : " + nNowTimeSlice + "(" + new Date(nNowTimeSlice)+ ")" +
					"\nnCurrentTimeSlice : " + nCurrentTimeSlice + "(" + new Date(nCurrentTimeSlice) + ")" +
					"\nFlush? " + (nNowTimeSlice != nCurrentTimeSlice ? "Yes" : "No"));

		if(nNowTimeSlice == nCurrentTimeSlice)
		{
			return false;
		}
		return true;
	}		

	protected void setLogger()
	{
		logger = new AppLogger("statistics", instInfo.getServerName(), instInfo.getInstanceName());
	}	
	
	public long getStatsOutputInterval()
	{
		return nStatsOutputInterval;
	}
	
	public long getInstanceID()
	{
		return nInstanceID;
	}
	
	/**
	 * Adds only counters whose needToWrite() is true, writes the record only when it holds at
	 * least one counter, and logs output errors instead of throwing them.
	 */
	private void flush2file()
	{
		String instanceName = confManager.instances().getNameByID(nInstanceID);
		double fValue;
		String sName, sTypeName;
		StatisticsCollectorRecord rec = new StatisticsCollectorRecord(nInstanceID,nCurrentTimeSlice, vecStatistics.size());
		
		logger.fine("WebServer::flush2file() : going to write " +
					vecStatistics.size() + " counters for '" + instanceName + "'");
		
		// Go over all the StatisticObject and write them to file
		for(int count = 0 ; count < vecStatistics.size() ; count++)
		{					
			StatisticObject statisticObj01 = vecStatistics.elementAt(count);
			if(statisticObj01.needToWrite())
			{
				fValue		= statisticObj01.calcBeforeFlush(nLastFlushTime);
				sName		= statisticObj01.getNameInFile();
				sTypeName	= statisticObj01.getValueNameInFile();
				
				rec.addCounter(sName, sTypeName, fValue);
				logger.fine("Wrote counter : '" + sName + "' with value = " + fValue);
			}
			else
			{
				logger.fine("WebServer::flush2file() : '" +
							statisticObj01.getNameInFile() + "' is not found in server response.");
			}
		}//end for
		
		try {
			if (rec.getCountersCount()>0){
				outputManager.addRecord(rec); 
				outputManager.flushAll();
			}
		} catch (Exception ex) {
			logger.severe(ex);
		} 
	}	
	
	public WebInstanceInfo getInstanceInfo()
	{
		return instInfo;
	}
	
	@Override
	protected String getThreadName()
	{
		return instInfo.getInstanceName() + " Statistics";
	}
	
	/**
	 * The dump file name is built from the counters directory and the formatted instance name.
	 */
	public void dumpStatistics() throws Exception
	{
		String logName = Constants.COUNTERS_DIR  +  "psww_stats_" + instInfo.getFormattedInstanceName() + ".count";
		counters.dump(logName);
	}
	
	/**
	 * A lost connection adds a single result and stops; otherwise an invalid response and missing
	 * OS statistics are checked separately and may both be added. The instInfo parameter shadows
	 * the field.
	 */
	public void runIVP(ArrayList<IVPResult> ivpResults, AbstractInstanceInfo instInfo, boolean printInstInfo)
	{
		IVPResult result;
		String description;
		
		if(!isConnected)
		{
			description = "Could not connect to statistics page. Make sure the web server is up and all action items were performed.%additional%";
			result = new IVPResult("3527", description);
			addAdditionalIVPParam(result, printInstInfo, instInfo);
			ivpResults.add(result);
			return;
		}
		
		if(!isValidResponse)
		{
			description = "Recieved invalid statistics respones from the web server.%additional%";
			result = new IVPResult("3528", description);
			addAdditionalIVPParam(result, printInstInfo, instInfo);
			ivpResults.add(result);
		}
		
		if(!isOSStatsOK)
		{
			description = "Could not get OS process statistics information.%additional%";
			result = new IVPResult("3529", description);
			addAdditionalIVPParam(result, printInstInfo, instInfo);
			ivpResults.add(result);
		}
	}
	
	/**
	 * Fills the %additional% placeholder in the description, with the instance name or with
	 * nothing.
	 */
	private void addAdditionalIVPParam(IVPResult result, boolean printInstInfo, AbstractInstanceInfo instInfo)
	{
		if(printInstInfo)
		{
			result.addParameter(new IVPParameter("additional", "(instance: " + instInfo.getInstanceName() + ")"));
		}
		else
		{
			result.addParameter(new IVPParameter("additional", ""));
		}
	}
	
	/**
	 * Clearing the flag lets testConnectionToServer() leave its loop once its current sleep ends.
	 */
	@Override
	public void stop()
	{
		super.stop();
		isTimerActive = false;
	}
}
