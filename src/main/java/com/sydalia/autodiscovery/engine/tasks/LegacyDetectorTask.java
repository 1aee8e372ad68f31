/*
 * Runs a detector command on a host through a transport session and turns the raw text it returns
 * into an executor result. run looks up a local detector entry for the command's message code and
 * the host's OS type. If an entry exists, run swaps the command's message code for the entry's
 * legacy code before sending, and afterwards hands the text to parseLocalDetectorResult, which may
 * apply a reflectively created parser and then a response processor. Without an entry the raw text
 * is wrapped as a legacy result. Failures are left in m_exception for getResult to rethrow, and
 * the session is closed whenever one was opened.
 */
package com.sydalia.autodiscovery.engine.tasks;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.client.LegacyDetectorParams;
import com.sydalia.autodiscovery.detectors.DetectorResponse;
import com.sydalia.autodiscovery.detectors.DetectorsFactory;
import com.sydalia.autodiscovery.detectors.LocalDetectorEntry;
import com.sydalia.autodiscovery.detectors.parsers.LocalDetectorResponseParser;
import com.sydalia.autodiscovery.detectors.processors.AbstractDetectorResponseProcessor;
import com.sydalia.autodiscovery.detectors.processors.DetectorResponseProcessor;
import com.sydalia.autodiscovery.engine.ADExecutorResult;
import com.sydalia.autodiscovery.engine.LegacyDetectorResult;
import com.sydalia.autodiscovery.session.ADTransportSession;
import com.sydalia.autodiscovery.session.ADTransportSessionFactory;
import com.sydalia.autodiscovery.session.I3DetectorCommand;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.ReflectionUtils;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.autodiscovery.topology.Topology;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.logger.Level;

import java.io.IOException;

public class LegacyDetectorTask extends ADTask
{
	private String m_hostName;
	private I3DetectorCommand m_command;
	private long m_taskTimeout;
	private Integer m_hostId;
	/**
	 * Applied as the MainThread flag on whichever thread executes run; the four-argument
	 * constructor sets it to false.
	 */
	private boolean m_ShouldRunInMainThread;
	
	public LegacyDetectorTask(Integer hostId, String hostName, I3DetectorCommand command, long taskTimeout)
	{
		this(hostId, hostName, command, taskTimeout, false);
	}
	
	public LegacyDetectorTask(Integer hostId, String hostName, I3DetectorCommand command, long taskTimeout, boolean ShouldRunInMainThread)
	{
		m_hostName = hostName;
		m_command = command;
		m_taskTimeout = taskTimeout;
		m_hostId = hostId;
		m_ShouldRunInMainThread = ShouldRunInMainThread;
	}
	
	public void run()
	{
		ADTransportSession session = null;
		ADExecutorResult rc = null;
		//run detector on server and get the result
		try
		{
			MainThread.setMainThread(m_ShouldRunInMainThread);
			
			session = ADTransportSessionFactory.createADTransportSession(m_hostId, m_hostName);
			Topology topology = Topology.getInstance();
			String detectorTargetOSType = topology.getServerOSType(m_hostId, m_hostName);
			
			String msgCode = m_command.getMsgCode();
			
			LocalDetectorEntry localDetectorEntry = DetectorsFactory.getDetectorsFactory().getLocalDetectorEntry(msgCode,
					detectorTargetOSType);
			
			ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "going to run command : " + m_command + " on host: " + m_hostName, null); 
			// switch code for local detector activation
			if (localDetectorEntry != null)
			{
				// this means that there is a local detector
				m_command.setMsgCode(localDetectorEntry.getLegacyMessageCode());
			}
			
			// By now the command carries the legacy code if a local entry was found. The shared
			// command object itself was changed, so every later use of its message code, including
			// the parser parameters and error details, sees the legacy code.
			String result = session.runCommandByMsgCode(
					m_command, m_taskTimeout);
			
			ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "result of command : " + m_command + " on host: " + m_hostName + " is:" + result, null); 
			// A null reply leaves rc null, so the task reports a null result rather than a
			// failure.
			if (result != null)
			{
				if(localDetectorEntry != null)
				{
					rc = parseLocalDetectorResult(localDetectorEntry,result);
				}
				else
				{	
					rc = new LegacyDetectorResult(result);
				}
			}
			m_result = rc;
		}
		catch (Throwable e) 
		{
			Object[] params = {m_hostName, m_command};
			ADLogger.focalLogger.log(Level.SEVERE, "1005175", params
			, e);
			if (e instanceof ADException)
				m_exception = e;
			// Any throwable ends up stored wrapped in a 1005175 detector problem that carries the
			// host and the command.
			m_exception = new ADException("1005175", params, ADException.DETECTOR_PROBLEM, e);
		}
		finally
		{
			if(session != null)
			{
				try
				{
					session.close();
				}
				catch (Exception e)
				{
					// A close failure replaces any stored exception, so getResult throws it even
					// if the command itself succeeded.
					m_exception = e; 
				}
			}
		}
	}
	
	/**
	 * Runs up to two optional stages named by the local detector entry: a parser that turns the
	 * raw text into a result, then a processor that transforms that result as a DetectorResponse.
	 * If neither stage is named, this returns null. If only a processor is named, the processor
	 * receives null.
	 */
	private ADExecutorResult parseLocalDetectorResult(LocalDetectorEntry localDetectorEntry, String result) 
		throws ADException
	{
		ADExecutorResult rc = null;
		// first check if the local detector has a parser class
		String parserClassName = localDetectorEntry.getClassName();
		if(parserClassName != null)
		{
			ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "going to parse result : " + result + " for legacy command: " + m_command + " with parser class " + parserClassName, null); 
    		LegacyDetectorParams legacyParams = null;
    		try
			{
    			// The command's input stream is read fully into text and passed to the parser
    			// along with the host, the message code and the XML flag.
    			String inputStream = StringUtils.readInputStreamToString(m_command.getInputStream());
				
    			legacyParams =
    				new LegacyDetectorParams(m_hostName, m_command.getMsgCode(), inputStream, m_command.getIsXmlInputStream());
			}
			catch (IOException e)
			{
				// An unreadable input stream aborts parsing with error 1005223.
				throw new ADException("1005223", null, ADException.DETECTOR_PROBLEM, e);
			}
    		try
    		{
    			LocalDetectorResponseParser localParser =
    				(LocalDetectorResponseParser)ReflectionUtils.createObject(parserClassName);
    			
    			rc = localParser.parseLocalDetectorResponse(legacyParams, result);
    			ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "The result after parsing :" + rc + " for legacy command: " + m_command, null);
    		}
    		catch (Exception e)
    		{
    			// Any failure while creating the parser or parsing, including a class that is not
    			// a LocalDetectorResponseParser, becomes error 1005224 naming the class, the
    			// message code and the host.
    			throw new ADException("1005224",
    					new Object[] { parserClassName, m_command.getMsgCode(),
    					m_hostName }, ADException.DETECTOR_PROBLEM, e);
    		}
		}
		
		String detectorResponseProcessorClass = localDetectorEntry.getDetectorResponseProcessorName();
		if (detectorResponseProcessorClass != null)
    	{
    		DetectorResponseProcessor detectorProcessor = null;
    		try
    		{
    			detectorProcessor =
    				AbstractDetectorResponseProcessor.createDetectorProcessorObject(
    					detectorResponseProcessorClass);
    		}
    		catch(NullPointerException exception)
    		{
    			// Only a NullPointerException raised while creating the processor is logged and
    			// rethrown here, as 1005151. Other runtime exceptions from that call are not
    			// caught by this block.
    			Object[] params = {detectorResponseProcessorClass,
    					localDetectorEntry.getMessageCode(), m_hostName};
    			ADLogger.focalLogger.log(Level.SEVERE, "1005151", params, exception);
    			
    			throw new ADException("1005151", params, ADException.DETECTOR_PROBLEM, exception);
    		}
    		
    		try
    		{
    			// The cast requires the parser's result to be a DetectorResponse, and any mismatch
    			// is caught below and reported as 1005154 like any other processing failure.
    			rc = detectorProcessor.processDetectorResponse((DetectorResponse)rc);
    		}
    		catch (Throwable e)
    		{
    			Object[] params = {detectorResponseProcessorClass,
    					localDetectorEntry.getMessageCode(), m_hostName};
    			
    			throw new ADException("1005154", params, ADException.DETECTOR_PROBLEM, e);
    		}
    	}
		
		return rc;
	}
	
	@Override
	public String toString()
	{
		return "LegacyDetectorTask: running on host: " + m_hostName + " " + m_command;
	}
}
