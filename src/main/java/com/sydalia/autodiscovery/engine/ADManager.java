package com.sydalia.autodiscovery.engine;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.client.ADManagerService;
import com.sydalia.autodiscovery.client.ADSessionProperties;
import com.sydalia.autodiscovery.client.LegacyDetectorParams;
import com.sydalia.autodiscovery.detectors.I3Error;
import com.sydalia.autodiscovery.detectors.I3XMLDetectorResponse;
import com.sydalia.autodiscovery.engine.tasks.LegacyDetectorTask;
import com.sydalia.autodiscovery.engine.tasks.VerifyCredentialsTask;
import com.sydalia.autodiscovery.session.I3DetectorCommand;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.topology.Topology;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides an interface for the PSS layer
 * to interact with and initialize the Auto Discovery module.
 * 
 */
public class ADManager implements ADManagerService
{
	/**
	 * Lazily created singleton, guarded by the synchronized getInstance.
	 */
	private static ADManager m_adManager = null;
	private static boolean m_isADStarted = false;
	private static Object isADStartedMonitor = new Object();
	private boolean m_startupTasksFinished = false;
	
	private Date m_startTime;
	
	private AtomicBoolean m_cancelDiscoverTasks = new AtomicBoolean(false);
	
	/**
	 * Private constructor 
	 */
	private ADManager()
	{
	}

	/**
	 * Starts the AD service at most once. Calls from any thread other than the main thread are
	 * ignored.
	 */
	@Override
	public void startAD() throws ADException
	{
		if (!MainThread.isMainThread())
		{
			return;
		}
		
		// The started flag is always read and written under isADStartedMonitor, so it does not
		// depend on the instance lock.
		synchronized (isADStartedMonitor)
		{
			if (m_isADStarted)
			{
				return;
			}
			
			// creating the singleton topology instance if it wasn't already created
			Topology.getInstance();
			
			// set the global thread pool executor
			ADThreadPoolExecutor.getInstance();
			
			// The flag is set only after the topology and the executor singletons exist, so
			// verifyADStarted never passes before they are ready.
			m_isADStarted = true;
			m_startTime = new Date();
		}
	}
	
	@Override
	public synchronized void waitForADStartup() throws ADException
	{
		verifyADStarted("create session");
		
		// Only the first call logs message 1005103. Later calls just check that AD has started.
		if (!m_startupTasksFinished)
		{
			m_startupTasksFinished = true;
			ADLogger.focalLogger.log(Level.CONFIG,"1005103",new Object[0]);
		}
		
	}
	
	/**
	 * Returns the Auto Discovery singleton instance. Creates a new 
	 * Auto Discovery instance if the singleton instance doesn't exists yet
	 * 
	 * @return the Auto Discovery singleton instance
	 */
	public synchronized static ADManager getInstance()
	{
		if (m_adManager == null)
		{
			m_adManager = new ADManager();
		}
		
		return m_adManager;
	}
	
	/**
	 * Returns the string result of a legacy detector execution. Uses locally 
	 * caches results if needed
	 * 
	 * @param sessionProperties the session properties defining 
	 * @param legacyParams the legacy params object to execute
	 * @return the result string of executing the legacy detector using the specified parameters
	 * @throws ADException if the AD service hasn't been started successfully or if the AD process
	 * has been interrupted
	 */
	@Override
	public String getLegacyDetectorResult(	ADSessionProperties sessionProperties,
											LegacyDetectorParams legacyParams) throws PssInternalException
	{
		verifyADStarted("get legacy detector result (" + legacyParams  + ")");
		
		Topology topology = Topology.getInstance();
		
		// Reuses the result already stored in the topology when there is one, and runs the
		// detector only on a miss.
		ADExecutorResult result = topology.getLegacyDetectorResults(sessionProperties,legacyParams);
		String resultStr = (result != null) ? result.getResultStr() : null;
		if (result == null)
		{
			try
			{
				result = ADThreadPoolExecutor.getInstance().getLegacyDetectorResult(legacyParams,
																					sessionProperties.getRequestTimeout());
				// The fresh result is stored before it is returned, so later calls with the same
				// parameters are served from the topology.
				topology.updateDetectorResult(result, legacyParams);
				resultStr = result.getResultStr();
			}
			catch (PssInternalException e)
			{
				if (ADLogger.focalLogger != null)
					ADLogger.focalLogger.warning("1006006", "error in detector",null, e);
				
				if (e instanceof ADException)
				{
					ADException adException = (ADException)e;
					
					// Status 6 is turned into an I3 connection error and status 4 into an I3
					// timeout error. Any other failure falls through to the generic XML error.
					if (adException.getExceptionStatus() == ADException.CREATE_SESSION_PROBLEM)
					{
						resultStr = createI3ConnectionDetectorError(sessionProperties,legacyParams);
					}
					else if (adException.getExceptionStatus() == ADException.TIMEOUT_PROBLEM)
					{
						resultStr = createI3TimeoutDetectorError(sessionProperties,legacyParams);
					}
				}
				
				if (resultStr == null)
				{
					// error occurred, return the result as an error XML with the error log
					resultStr = new XmlPrinter(ExceptionHandler.logAndReturnXmlError(e,ADLogger.focalLogger)).toString();
				}
			}			
		}
		
		ADLogger.focalLogger.log(Level.FINER,ADLogger.NO_RESOURCE,"Detector execution result of: " + legacyParams + " and session properties: " + sessionProperties + 
				"  is: " + resultStr,null);
		
		return resultStr;
		
	}
	
	@Override
	public String verify(ADSessionProperties sessionProperties,
						 LegacyDetectorParams legacyParams) throws ADException 
	{
		verifyADStarted("run verifier (" + legacyParams  + ")");
		
		I3DetectorCommand i3DetectorCommand = new I3DetectorCommand(legacyParams);
		LegacyDetectorTask detectorTask = new LegacyDetectorTask(legacyParams.getHostId(), 
																 legacyParams.getHostName(),
																 i3DetectorCommand,
																 sessionProperties.getRequestTimeout());
		
		ADExecutorResult result = null;

		// Verifier runs are never cached and always go through the executor.
		result = ADThreadPoolExecutor.getInstance().invoke(detectorTask,
														   sessionProperties.getRequestTimeout());

		
		ADLogger.focalLogger.log(Level.FINER,ADLogger.NO_RESOURCE,"verifier execution result of: " + legacyParams + 
				" is: " + result.getResultStr(),null);
		
		return result.getResultStr();
	}
	
	/**
	 * Verifies a username/password of a server for a specific operating system
	 */
	@Override
	public void verifyServerCredentials(String hostName, String osType, String username, String password) throws ADException
	{
		verifyADStarted("verify server credentials to host: " + hostName + " with username: " + username);
		
		ServerSettings settings = new ServerSettings(hostName,osType,username,password);
		VerifyCredentialsTask task = new VerifyCredentialsTask(settings);
		
		try
		{
			task.invoke();
		}
		catch (Exception e)
		{
			// Any failure is reported with status 6, the same status that getLegacyDetectorResult
			// turns into a connection error.
			throw new ADException("Verify server credentials has failed", ADException.CREATE_SESSION_PROBLEM, e);
		}
		
		// The credentials are stored only after the task succeeds.
		ServersSettings.getInstance().setServerSettings(settings);
	}


	/**
	 * Returns whether or not auto discovery has started successfully
	 * 
	 * @return true if auto discovery has been successfully started,
	 * 		   false otherwise
	 */
	public boolean isADStarted()
	{
		synchronized (isADStartedMonitor)
		{
			return m_isADStarted;
		}
	}
	
	/**
	 * Returns the timestamp in date object of when auto discovery has started
	 * 
	 * @return A date object representing the start time as measured by the client when AD was activated
	 */
	public Date getStartTime()
	{
		// Returns null until startAD has succeeded. This read is not done under the monitor.
		return m_startTime;
	}


	/**
	 * Verifies that the auto discovery manager started successfully 
	 * 
	 * @param operation the description of the operation for which an exception
	 *                  will be thrown, if applicable
	 *        
	 * @throws ADException if auto discovery didn't start successfully
	 */
	private void verifyADStarted(String operation) throws ADException
	{
		synchronized (isADStartedMonitor)
		{
			if (!m_isADStarted)
			{
				throw new ADException("1005155",new Object[] {operation},ADException.AD_NOT_STARTED_PROBLEM);
			}
		}
	}


	public boolean getCancelTasksRequested()
	{
		return m_cancelDiscoverTasks.get();
	}
	
	/**
	 * Sets if the AD manager was requested to cancel all running discover tasks. Notice - the 
	 * ADManager will only initiate setting this flag
	 * 
	 * @param isCancel
	 */
	private void setCancelDiscoverTasks(boolean isCancel)
	{
		m_cancelDiscoverTasks.set(isCancel);
	}
	
	@Override
	public void cancelDiscoverTasks()
	{
		setCancelDiscoverTasks(true);
	}


	/**
	 * Creates a I3 XML result object for representing of an I3 connection failure
	 * 
	 * @param sessionProperties session properties of the executed task
	 * @param legacyParams      legacy params of the executed task
	 * 
	 * @return a String represents XML output for an AD get detector result, where
	 * 		   the AD get detector result represents an I3 connection error
	 */
	public static String createI3ConnectionDetectorError(ADSessionProperties sessionProperties,
														LegacyDetectorParams legacyParams)
	{
		I3XMLDetectorResponse errorResponse = new I3XMLDetectorResponse();

		Map<String,String> errorParams = new Hashtable<String,String>();
		errorParams.put("msgCode", legacyParams.getMsgCode());
		errorParams.put("serverName", legacyParams.getHostName());
		
		// 30000 is an I3 invented error code, used to represent an I3-connection error
		I3Error i3Error = new I3Error("30000",
									  "Unable to run %msgCode% on server %serverName%. Verify that i3 listener is running properly",
									  errorParams);
		
		errorResponse.addI3Error(i3Error);
		
		return errorResponse.getResultStr();
	}
	
	/**
	 * Creates a I3 XML result object for representing a timeout on a detector task
	 * 
	 * @param sessionProperties session properties of the executed task
	 * @param legacyParams      legacy params of the executed task
	 * 
	 * @return a String represents XML output for an AD get detector result, where
	 * 		   the AD get detector result represents a timeout error
	 */
	public static String createI3TimeoutDetectorError(ADSessionProperties sessionProperties,
													  LegacyDetectorParams legacyParams)
	{
		I3XMLDetectorResponse errorResponse = new I3XMLDetectorResponse();

		Map<String,String> errorParams = new Hashtable<String,String>();
		errorParams.put("msgCode", legacyParams.getMsgCode());
		// The timeout value is the session's request timeout, shown as the %timeout% parameter in
		// the message.
		errorParams.put("timeout", Long.toString(sessionProperties.getRequestTimeout()));
		
		// 30001 is an I3 invented error code, used to represent a timout error
		I3Error i3Error = new I3Error("30001",
									  "Unable to run %msgCode% in %timeout% miliseconds",
									  errorParams);
		
		errorResponse.addI3Error(i3Error);
		
		return errorResponse.getResultStr();
	}

}
