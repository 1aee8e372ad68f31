package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.ADConfig;
import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.detectors.AbstractHostDetector;
import com.sydalia.autodiscovery.detectors.DetectorResponse;
import com.sydalia.autodiscovery.detectors.JavaDetectorEntry;
import com.sydalia.autodiscovery.detectors.ProcessFilter;
import com.sydalia.autodiscovery.detectors.RegistryFilter;
import com.sydalia.autodiscovery.detectors.ServicesFilter;
import com.sydalia.autodiscovery.session.ADTransportSession;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.LRUCache;
import com.sydalia.autodiscovery.shared.util.XMLReadSerializable;
import com.sydalia.autodiscovery.shared.util.XMLUtils;
import com.sydalia.shared.util.logger.Level;

import java.io.File;
import java.util.Map;

import org.jdom.Element;

/**
* This class implements the JAVA detector for generic XML descriptor.
* Generic detector can load any detection descriptor.
* 
* In order to add a new application detection descriptor, simply add the descriptor as XML file 
* under /products/i3fp/registry/products/auto-discovery/detectors/generic/ folder. The file name
* should be constructed as will the key from detectors.xml as following: 
* &lt;MESSAGE_CODE&gt;_&lt;OS_TYPE&gt;.xml where the message code is that message code specified in
* the detectors.xml file and OS_TYPE is the OS type of the machine this detection discovery will run on,
* as will appear in detectors.xml file.
* 
* If the detection discovery descriptor is the same on all OS, copy &lt;MESSAGE_CODE&gt;_all.xml to the same
* location as the other XML detection discovery descriptors if not yet exist.
*/
public class GenericDetector extends AbstractHostDetector implements XMLReadSerializable
{
	/**
	 * Parsed descriptor roots, keyed by registry file name and shared by all detector instances.
	 * Access is synchronized in getGenericFileElement.
	 */
	private static Map<String, Element> m_genericFilesCache;
	private AbstractCommand[] m_commands;
	private Context m_context = new Context();
	
	private static final String FLOWS = "flows";
	/**
	 * Only a single flows root is supported. initContext relies on it being at index 0.
	 */
	private static final int MAX_FLOWS = 1;
	private static final String GENERIC_DETECTORS_FOLDER = "products/i3fp/registry/products/auto-discovery/detectors/generic/";	
	private static final String REGISTRY_FOLDER = "detectors/generic/";
	private static final String XML_SUFFIX = ".xml";
	
	static
	{
		int LRUSize = ADConfig.getADConfig().getGenericElementCacheSize();
		m_genericFilesCache = new LRUCache<>(LRUSize);
	}
	
	public GenericDetector(JavaDetectorEntry entry) throws ADException
	{
		this(entry, null);
	}
	
	/**
	 * Constructs a detector that uses a given session for transport.
	 * The construction is by java-detectors.xml entry
	 * @param entry the detector entry taken from java-detectors.xml
	 * @param transportSession the transport to use
	 * @throws ADException
	 */
	public GenericDetector(JavaDetectorEntry entry, 
			ADTransportSession transportSession) throws ADException
	{
		super(entry, transportSession);
		
		Element rootElement = getGenericFileRootElement(entry.getMessageCode(), entry.getTargetOSType());
		try
		{
			init(rootElement);
		}
		catch (GenericDetectorException e)
		{
			// Descriptor build errors are rethrown as the checked ADException with message code
			// 1005118.
			throw new ADException("1005118", 
					new Object[] {}, ADException.CREATE_DETECTOR_PROBLEM, e);
		}
	}

	/**
	 * @param rootElement the root DOM element of the generic detector
	 * @throws GenericDetectorException of any problem building the
	 * 									definitions that are specified in
	 * 									the given xml element
	 */
	@Override
	public void init(Element rootElement) throws GenericDetectorException
	{
		/*
		 * find the flows element
		 */
		Element flowsElement = rootElement.getChild(FLOWS);
		// The array always has exactly one slot, filled from the flows element.
		m_commands = new AbstractCommand[MAX_FLOWS];
		
		m_commands[0] = AbstractCommandFactory.getCommand(null, flowsElement);
	}
	
	private String getGenericXMLFileName(String messageCode, String osType)
	{
		String genericFileName = messageCode + "_" + osType;

		String fullFileName = GENERIC_DETECTORS_FOLDER + genericFileName + XML_SUFFIX;
		
		ADLogger.focalLogger.log(Level.FINEST, ADLogger.NO_RESOURCE, "trying to load generic file " + fullFileName, null);
		
		File file = new File (fullFileName);
		
		// Looks for the OS-specific descriptor first, then the shared "_all" descriptor. Returns
		// null when neither exists.
		if (!file.exists())
		{
			// fall back to the descriptor shared by all OS types
			genericFileName = messageCode + "_" + "all";
			
			ADLogger.focalLogger.log(Level.FINEST, ADLogger.NO_RESOURCE, "couldn't find " + fullFileName + ". Trying " + GENERIC_DETECTORS_FOLDER + genericFileName + XML_SUFFIX, null);
			
			fullFileName = GENERIC_DETECTORS_FOLDER + genericFileName  + XML_SUFFIX;
			file = new File(fullFileName);
			if (!file.exists())
			{
				genericFileName = null;
			}
		}
		
		if (genericFileName != null)
		{
			// The existence check uses the full products path, but the name returned is relative
			// to the registry folder for XMLUtils.
			genericFileName = REGISTRY_FOLDER + genericFileName;
		}
		
		ADLogger.focalLogger.log(Level.FINEST, ADLogger.NO_RESOURCE, "final file name " + genericFileName, null);
		
		return genericFileName;
	}
	
	@Override
	protected DetectorResponse detect0(String input, DetectorResponse response) throws ADException
	{
		try
		{
			initContext(input);
			
			for (int i=0; i<m_commands.length; i++)
			{
				m_commands[i].execute(m_context, m_probesManager);
				// The response is updated after each command, since instances are aggregated and
				// temporary properties stripped only there.
				m_context.updateDetectorResponse(response);
			}
			
			return response;
		}
		catch (Throwable t)
		{
			throw new ADException("Failed to run generic detector with input " + input, 
									ADException.DETECTOR_PROBLEM, t);
		}
	}
	
	private void initContext(String input)
	{
		//This update detector params with the target (agent) name for setting up
		//the target server name (on which we are going to discover the other instances
		m_context.updateDetectorParams(m_targetHostName, input);	
		
		// The cast relies on init having placed a Flows command at index 0.
		Flows flows = (Flows)m_commands[0];
		
		Map<String, String[]> instancesPrimaryKeys = flows.getInstancesPrimaryKeys();	
		m_context.setInstancesPrimaryKeys(instancesPrimaryKeys);
	}
	
	@Override
	public ProcessFilter getRemoteProcessFilter() 
	{
		return null;
	}

	@Override
	public RegistryFilter getRemoteRegistryFilter()
	{
		return null;
	}

	@Override
	public ServicesFilter getRemoteServicesFilter()
	{
		return null;
	}

	@Override
	public Object clone() 
	{
		GenericDetector detector = null;
		try
		{
			// Builds a fresh detector from the same entry, which yields a new Context instead of
			// sharing state. Returns null if construction fails.
			detector = new GenericDetector(getJavaDetectorEntry());
		} 
		catch (ADException e)
		{
			//swallow
		}
		
		return detector;
	}
	
	private Element getGenericFileRootElement(String messageCode, String osType)
												throws ADException 
	{

		Element rootElement = null;
		
		String genericFileXMLName = getGenericXMLFileName(messageCode, osType);
		
		if (genericFileXMLName != null) 
		{
			try 
			{
				rootElement = getGenericFileElement(genericFileXMLName);
			}
			catch(Exception e) 
			{
				throw new ADException("1005116", 
										new Object[] {genericFileXMLName}, 
										ADException.CREATE_DETECTOR_PROBLEM, e);
			}
		} 
		else 
		{
			throw new ADException("1005117", 
										new Object[] {messageCode, osType}, 
										ADException.CREATE_DETECTOR_PROBLEM, null);
		}

		return rootElement;
	}
	
	/**
	 * Static synchronization makes the get-then-put on the shared cache atomic across detectors.
	 */
	private static synchronized Element getGenericFileElement(String rootElementName)
																throws Exception 
	{
		Element element = m_genericFilesCache.get(rootElementName);

		if (element == null)
		{
			element = XMLUtils.getConfigXMLRootElement(rootElementName);
			m_genericFilesCache.put(rootElementName, element);
		}

		return element;
	}
}
