package com.sydalia.autodiscovery.detectors;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.detectors.processors.AbstractDetectorResponseProcessor;
import com.sydalia.autodiscovery.detectors.processors.DetectorResponseProcessor;
import com.sydalia.autodiscovery.probes.ProbesManager;
import com.sydalia.autodiscovery.probes.ProcessesProbeParams;
import com.sydalia.autodiscovery.probes.ProcessesProbeResult;
import com.sydalia.autodiscovery.probes.RegistryProbeParams;
import com.sydalia.autodiscovery.probes.RegistryProbeResult;
import com.sydalia.autodiscovery.probes.ServicesProbeParams;
import com.sydalia.autodiscovery.probes.ServicesProbeResult;
import com.sydalia.autodiscovery.session.ADTransportSession;
import com.sydalia.autodiscovery.session.ADTransportSessionFactory;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

/**
 * This is the abstract class for all the detectors that run on a single host.
 *
 */
public abstract class AbstractHostDetector implements Detector 
{
	/* Used when calling probes that return processes details (processes probe and processes details probe) */
	private Processes m_processesCache;
	/* Used when calling probes that return registry details (registry probe) */
	private RegistryKeys m_registryKeysCache;
	/* Used when calling probes that return services details (services probe) */
	private Services m_servicesCache;
	private JavaDetectorEntry m_detectorEntry;
	private DetectorResponse m_detectorResponse;
	private ADTransportSession m_ADTransportSession;
	protected String m_targetHostName;
	protected Integer m_targetServerId;
	private boolean m_usesPrivateSession;

	protected ProbesManager m_probesManager;
		
	public AbstractHostDetector(JavaDetectorEntry detectorEntry)
	{
		this(detectorEntry, null);
	}
	
	public AbstractHostDetector(JavaDetectorEntry detectorEntry, ADTransportSession transportSession)
	{
		m_detectorEntry = detectorEntry;
		// Any response type other than "i3Legacy", ignoring case, gets an XML response.
		if (detectorEntry.getResponseType().equalsIgnoreCase("i3Legacy")){
			m_detectorResponse = new I3LegacyDetectorResponse(detectorEntry.getTechnologyName());
		}
		else{
			//This will be I3XML
			m_detectorResponse = new I3XMLDetectorResponse(detectorEntry.getTechnologyName());
		}
		
		// Without a given session, m_ADTransportSession stays null and a private session is opened
		// later in initProbeManager.
		if( transportSession != null)
		{
			m_ADTransportSession = transportSession;
			m_usesPrivateSession = false;
		}
	}
	
	
	public DetectorResponse detect(Integer targetServerId, String targetHostName, String input) throws PssInternalException
	{
		// The start time goes on the response made in the constructor, and detect0 may return a
		// different object. Detect also reuses that response, so running it twice on the same
		// detector piles up results.
		m_detectorResponse.setDetectionStartTime();
		m_targetHostName = targetHostName;
		m_targetServerId = targetServerId;
		initProbeManager( m_targetServerId, m_targetHostName);
		// Probes must be called from inside detect0, because only then is m_probesManager set.
		m_detectorResponse = detect0(input, getDetectorResponse());
		String debugStr = m_detectorResponse.toString();
		ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Detector response for msgCode: " + m_detectorEntry.getMessageCode() + " on host: " + m_targetHostName + " (before processing) is:\n" + debugStr, null);
		String detectorResponseProcessorClass = m_detectorEntry.getDetectorResponseProcessorName();
		if (detectorResponseProcessorClass != null)
		{
			DetectorResponseProcessor detectorProcessor = null;
			try
			{
				detectorProcessor = AbstractDetectorResponseProcessor.createDetectorProcessorObject(detectorResponseProcessorClass);
			}
			catch(NullPointerException exception)
			{
				Object[] params = new Object[3];
				params[0] = detectorResponseProcessorClass;
				params[1] = m_detectorEntry.getMessageCode();
				params[2] = m_targetHostName;
				ADLogger.focalLogger.log(Level.SEVERE, "1005151" ,params,exception);
			  throw new ADException("1005151" ,params,ADException.DETECTOR_PROBLEM,exception);	
			}
			try
			{
				m_detectorResponse = detectorProcessor.processDetectorResponse(m_detectorResponse);
			}
			catch(Throwable throwable)
			{
				// any failure of the response processor is reported as an ADException
				Object[] params = new Object[3];
				params[0] = detectorResponseProcessorClass;
				params[1] = m_detectorEntry.getMessageCode();
				params[2] = m_targetHostName;
				throw new ADException("1005154",params,ADException.DETECTOR_PROBLEM,throwable);
			}
			ADLogger.focalLogger.log(Level.FINER,ADLogger.NO_RESOURCE, "Detector processor on host:" + m_targetHostName + " and msgCode:" + m_detectorEntry.getMessageCode() + " was activated to process the response", null);
		}
		//Get the ProbesManger total execution time
		m_detectorResponse.setDetectionEndTime();
		m_detectorResponse.setTotalProbeExecutionTime( m_probesManager.getTotalExecutionTime());
		m_detectorResponse.setTargetOSType( m_probesManager.getTargetOSType());
		return m_detectorResponse;
	}
	
	/**
	 * Init the probe manager with relevant provided details.
	 * If this detector was provided with a session then <i>targetHostName</i>
	 * must equal the host name of that session, otherwise an exception is thrown.
	 * 
	 * @param targetServerID
	 * @param targetHostName
	 * @throws PssInternalException
	 */
	private void initProbeManager(Integer targetServerID, String targetHostName) throws PssInternalException
	{
		if (m_ADTransportSession == null)
		{
			m_ADTransportSession = ADTransportSessionFactory.createADTransportSession(targetServerID, targetHostName);
			m_usesPrivateSession = true;
		}
		else
		{
			// A shared session is bound to one host, so a detector given a session cannot probe a
			// different host.
			if (!m_ADTransportSession.getHostName().equals(targetHostName))
			{
				throw new ADException("1005114", null, ADException.GENERAL_PROBLEM, null);
			}
		}
		// Creates a new ProbesManager on each call, including when the session is shared.
		m_probesManager = new ProbesManager(this.m_ADTransportSession);
	}
	
	
	public JavaDetectorEntry getJavaDetectorEntry() {
		return m_detectorEntry;
	}

	/**
	 * Close the private probe manager (if one was opened).
	 */
	public void close() 
	{
		// A shared session belongs to the caller and is left open. For a shared session
		// m_probesManager also stays set, so the probe getters keep working after close.
		if (m_usesPrivateSession)
		{
			try 
			{	
				m_probesManager.close();
			} 
			catch (ADException e) 
			{
				ADLogger.focalLogger.log(Level.WARNING, "1005115", new Object[] { m_detectorEntry.getMessageCode() }, e);
			}
			m_probesManager = null;
		}
	}
	
	/**
	 * Used internally only.
	 * Set the probes caches that are not set yet.
	 * 
	 * @param processes
	 */
	void setProbesCaches(Processes processes, RegistryKeys registryKeys, Services services)
	{
		if (m_processesCache == null)
			m_processesCache = processes;
		
		if (m_registryKeysCache == null)
			m_registryKeysCache = registryKeys;
		
		if (m_servicesCache == null)
			m_servicesCache = services;

		return;
	}
	
	/**
	 * Retrieve {@link ProcessesProbeResult} according to the provided processes
	 * 	probe parameters.
	 * Returns null when a processes cache was set.
	 * Throws when the probes manager isn't connected.
	 * 
	 * @param processesProbeParams
	 * @return {@link ProcessesProbeResult}
	 * @throws ADException
	 */
	public ProcessesProbeResult getProcessesProbeResult(ProcessesProbeParams processesProbeParams) throws ADException
	{
		if ( m_probesManager == null)
		{
			throw new ADException( "Unable to get processes probe result. " +
				"The ProbesManager isn't connected (detector is closed). " +
				"Method should be called only within detect0 method", ADException.GENERAL_PROBLEM);
		}
		
		ProcessesProbeResult processesProbeResult = null;

		// While a cache is set this returns null and makes no probe call, so callers must handle
		// null. The getters below follow the same rule.
		if (m_processesCache == null)
		{
			processesProbeResult = m_probesManager.getProcessesProbeResult(processesProbeParams);
		}
		
		return processesProbeResult;		
	}

	/**
	 * Retrieve {@link RegistryProbeResult} according to the provided registry
	 *  probe parameters.
	 * Returns null when a registry keys cache was set.
	 * Throws when the probes manager isn't connected.
	 * 
	 * @param registryProbeParams
	 * @return {@link RegistryProbeResult}
	 * @throws ADException
	 */
	public RegistryProbeResult getRegistryProbeResult(RegistryProbeParams registryProbeParams) throws ADException
	{
		if ( m_probesManager == null)
		{
			throw new ADException( "Unable to get registry probe result. " +
				"The ProbesManager isn't connected (detector is closed). " +
				"Method should be called only within detect0 method", ADException.GENERAL_PROBLEM);
		}

		RegistryProbeResult registryProbeResult = null;
		
		if (m_registryKeysCache == null)
		{
			registryProbeResult = m_probesManager.getRegistryProbeResult(registryProbeParams);
		}
		
		return registryProbeResult;		
	}

	
	/**
	 * Retrieve {@link ServicesProbeResult} according to the provided services
	 *  	probe parameters.
	 * Returns null when a services cache was set.
	 * Throws when the probes manager isn't connected.
	 * 
	 * @param servicesProbeParams
	 * @return {@link ServicesProbeResult}
	 * @throws ADException
	 */
	public ServicesProbeResult getServicesProbeResult(ServicesProbeParams servicesProbeParams) throws ADException
	{
		if ( m_probesManager == null)
		{
			throw new ADException( "Unable to get services probe result. " +
				"The ProbesManager isn't connected (detector is closed). " +
				"Method should be called only within detect0 method", ADException.GENERAL_PROBLEM);
		}
		
		ServicesProbeResult servicesProbeResult = null;
		
		if (m_servicesCache == null)
		{
			servicesProbeResult = m_probesManager.getServicesProbeResult(servicesProbeParams);
		}

		return servicesProbeResult;		
	}
	
    public void setTargetOSType( String targetOSType)
    {
    	// This changes the entry, which clones of this detector may share.
    	m_detectorEntry.setTargetOSType( targetOSType);
    	return;
    }
    
    public DetectorResponse getDetectorResponse()
    {
    	return m_detectorResponse;
    }
    
    /////////////////////////////////////////////////////////////////////////////
   
    /**
     * @return the registry filter used by this detector, or null if none.
     */
    protected abstract RegistryFilter getRemoteRegistryFilter();

    /**
     * @return the services filter used by this detector, or null if none.
     */
    protected abstract ServicesFilter getRemoteServicesFilter();
    
    /**
     * @return the process filter used by this detector, or null if none.
     */
    protected abstract ProcessFilter getRemoteProcessFilter();
    
	/**
     * Subclasses should implement the detection logic here.
     *	
     * If the target host does not contain the relevant technology then
     * an empty detector response should be returned.
     * Partial failure should be indicated using a proper exception.
     * 
     * @param detectorResponse the response to add the detection results to.
     * @return {@link DetectorResponse} identified application instances.
     * @throws ADException
     */
    protected abstract DetectorResponse detect0(String input, DetectorResponse detectorResponse) throws ADException;

	public abstract Object clone();
}
