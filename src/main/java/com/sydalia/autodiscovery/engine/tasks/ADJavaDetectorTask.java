/*
 * Runs one Java detector command against a host as a task and leaves the outcome for getResult in
 * the base class. The constructor records whether the creating thread is the main thread, and run
 * reapplies that flag on the executing thread. run then resolves the host's OS type from the
 * topology, picks a detector by the command's message code and that OS type, passes it the
 * command's input stream as text, and stores the detector response as the result. The detector is
 * closed whenever one was created.
 */
package com.sydalia.autodiscovery.engine.tasks;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.detectors.Detector;
import com.sydalia.autodiscovery.detectors.DetectorResponse;
import com.sydalia.autodiscovery.detectors.DetectorsFactory;
import com.sydalia.autodiscovery.session.I3DetectorCommand;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.autodiscovery.topology.Topology;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.logger.Level;

public class ADJavaDetectorTask extends ADTask
{	
	private Integer m_serverId;
	private String m_targetHostName;
	private I3DetectorCommand m_command;
	private boolean m_isMain;
	
	public ADJavaDetectorTask(Integer serverId, String hostName, I3DetectorCommand command)
	{
		m_targetHostName = hostName;
		m_serverId = serverId;
		m_command = command;
		// Captured here on the creating thread so that run can carry the same flag onto whichever
		// thread executes it.
		m_isMain = MainThread.isMainThread();
	}
	
	
	
	public void run()
	{		
		Detector detector = null;
		DetectorResponse result = null;
		
		try
		{
			MainThread.setMainThread(m_isMain);
			
			Topology topology = Topology.getInstance();
			
			String osType = topology.getServerOSType(m_serverId, m_targetHostName);
			// A host with no known OS type cannot select a detector, so the task fails with error
			// 1005113 naming the host.
			if(osType ==null)
			{
				throw new ADException("1005113", new Object[]{m_targetHostName}, ADException.GENERAL_PROBLEM, null);
			}
			
			detector = DetectorsFactory.getDetectorsFactory().getJavaDetector(m_command.getMsgCode(), osType);
			
			ADLogger.focalLogger.fine("Initialized java detector for " + m_command);
						
			String input = StringUtils.readInputStreamToString(m_command.getInputStream());
			
			result = detector.detect(m_serverId, m_targetHostName, input);
			
			ADLogger.performanceLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Detection of command:" + m_command + " on host:" + m_targetHostName + " total execution time is: " + (System.currentTimeMillis() - result.getDetectionStartTime().getTime()) + " milliseconds", null);
			
		}
		//catching all exceptions
		catch (Exception e)
		{	
			// Exceptions are stored in m_exception, so a later getResult call rethrows them
			// instead of returning the result.
			Object[] params = {m_command.toString() , m_targetHostName};	
			ADLogger.focalLogger.log(Level.SEVERE, "1005153", params, e);
			
			m_exception = e;
		}
		//catching errors, which are logged only
		catch (Throwable t)
		{
			Object[] params = {m_command.toString() , m_targetHostName};	
			// Unlike exceptions, other throwables leave m_exception unset, so getResult returns
			// m_result instead of throwing.
			ADLogger.focalLogger.log(Level.SEVERE, "1005152", params, t);
		}
		finally
		{
			//try closing the detector
			if (detector != null)
				detector.close();
		}
		
		m_result = result;	
	}




	
	@Override
	public String toString()
	{
		return "ADJavaDetectorTask: running on host: "+ m_targetHostName + " " + m_command; 
	}
	
}
