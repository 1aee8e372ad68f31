/*
 * Loads the auto-discovery XML configuration, either through the I3 registry focal or from a
 * directory on the local file system, and holds two process-wide switches read from system
 * properties when the class loads. getConfigXMLRootElement picks the source from the embedded
 * flag. In the registry case it hands off to loadElementFromRegistry, which sends a single get
 * request and checks the reply's id and error code before returning the named child. The
 * session-wrapper switch can be changed later at runtime through its setter.
 */
package com.sydalia.autodiscovery.shared.util;

import com.sydalia.autodiscovery.shared.ConfigurationException;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.registry.RegistryElement;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jdom.DataConversionException;
import org.jdom.Element;
import org.jdom.JDOMException;

public class I3Util 
{
	/**
	 * Directory prefix for the registry reply file; the registry name is appended to it, so it
	 * must end with a separator.
	 */
	private static final String TMP_REGISTRY_REPLY_FILE = "./logs/";
	/**
	 * Request id sent with the registry get; the reply must echo this same id or the load fails.
	 */
	private static final int REGISTRY_REQUEST = 7;
	private static boolean m_isI3Embedded = false;
	private static AtomicBoolean m_isInfraSessionWrapperEnabled = new AtomicBoolean(false);
	
	/**
	 * location of the configuration files when not running embedded in I3
	 */
	private static final String FILESYSTEM_PATH =  "products/i3fp/registry/products/auto-discovery/";
	private static final String XML_SUFFIX = ".xml";
	
	/**
	 * The I3Embedded property defaults to embedded: only a value present and not equal to "true"
	 * (case-insensitive) turns it off. By contrast, the session wrapper is enabled only by an
	 * explicit "true".
	 */
	static
	{
		String isI3EmbeddedStr = System.getProperty("I3Embedded");
		if((isI3EmbeddedStr != null) && (!isI3EmbeddedStr.equalsIgnoreCase("true")))
			m_isI3Embedded = false;
		else
			m_isI3Embedded = true;
		
		String isInfraSessionWrapperEnabled = System.getProperty("enableInfraSessionWrapper");
		if((isInfraSessionWrapperEnabled != null) && (isInfraSessionWrapperEnabled.equalsIgnoreCase("true")))
			m_isInfraSessionWrapperEnabled.set(true);
		else
			m_isInfraSessionWrapperEnabled.set(false);
	}
	
	public static boolean enableInfraSessionWrapper()
	{
		return m_isInfraSessionWrapperEnabled.get();
	}

	public static void setEnableInfraSessionWrapper(boolean isEnabled)
	{
		 m_isInfraSessionWrapperEnabled.set(isEnabled);
	}
	
	
	/**
	 * Loads a registry file through the focal and returns its child element named after rootElement.
	 * @param I3RegistryFileName the registry file name, including the .xml suffix
	 * @param rootElement path whose last part names the element to return
	 * @return the requested element
	 * @throws PssInternalException 
	 */
	public static Element loadElementFromRegistry(String I3RegistryFileName, String rootElement) throws PssInternalException
	{
		// Only the last path segment names the child element, so "a/b/foo" selects the child
		// "foo".
		File f = new File(rootElement);
		rootElement = f.getName();
		// Drops the last four characters, so the caller must pass a name ending in ".xml". For
		// example, "/registry/products/auto-discovery/foo.xml" becomes
		// "/registry/products/auto-discovery/foo".
		String i3Registry = I3RegistryFileName.substring(0, I3RegistryFileName.length()-4);
		RegistryRequestBuilder rrb = new RegistryRequestBuilder(TMP_REGISTRY_REPLY_FILE + i3Registry + ".xml");
		rrb.addGet(REGISTRY_REQUEST, i3Registry);
		RegistryResponseHandler rh = rrb.sendRequestToFocal();
		RegistryElement xmlRootElement = (RegistryElement)rh.getResponse(REGISTRY_REQUEST);
		RegistryElement xmlErrorElement;
		int returnedRequestID;
		try {
			// A missing or non-numeric id attribute surfaces here. The conversion error is
			// rethrown as an InfraException.
			returnedRequestID = xmlRootElement.getAttribute("id").getIntValue();
		} catch (DataConversionException ex) {
				throw new InfraException(ex, "Error with xml data.");
		}
		
		// Check return codes
		if(REGISTRY_REQUEST != returnedRequestID)
		{
			// Registry request got wrong or bad reply
			throw new InfraException(null, "Returned registry request was sent with id:" + REGISTRY_REQUEST + " and returned with id: " + returnedRequestID);
		}
		
		// The error element is optional, and a code of 0 counts as success. A non-numeric code
		// makes parseInt throw a NumberFormatException, which is not caught here.
		xmlErrorElement = (RegistryElement)xmlRootElement.getChild("error");
		
		if(null != xmlErrorElement)
		{
			xmlErrorElement = (RegistryElement)xmlErrorElement.getChild("code");
			int error = Integer.parseInt(xmlErrorElement.getText());
			
			if(error != 0)
				throw new InfraException(null, "Returned registry request with error id:" + error);
		}		
		
		ADLogger.focalLogger.log(com.sydalia.shared.util.logger.Level.FINEST, ADLogger.NO_RESOURCE, "loaded file from registry. I3 RootElement" + xmlRootElement, null);
		// JDOM's getChild returns null when no child has that name, so callers can receive null
		// rather than an exception.
		xmlRootElement = (RegistryElement)xmlRootElement.getChild(rootElement);
		ADLogger.focalLogger.log(com.sydalia.shared.util.logger.Level.FINEST, ADLogger.NO_RESOURCE, "loaded file from registry. RootElement(supposed to be " + rootElement + ": " +  xmlRootElement , null);

		return xmlRootElement;
	}
	
	public static Element getConfigXMLRootElement(String rootElementName) throws ConfigurationException
	{		
		Element rootElement = null;
		String fileName = rootElementName + XML_SUFFIX;
		try
		{
			// With the name "foo", embedded mode requests
			// "/registry/products/auto-discovery/foo.xml" and returns its child "foo". Otherwise
			// it parses "products/i3fp/registry/products/auto-discovery/foo.xml" relative to the
			// working directory.
			if(m_isI3Embedded)
			{
				//embedded: load through the I3 registry
				fileName = "/registry/products/auto-discovery/" + fileName;
				rootElement = loadElementFromRegistry(fileName, rootElementName);
			} else
			{
				//not embedded: load directly from the file system
				fileName = FILESYSTEM_PATH + fileName;
				rootElement = XMLUtils.loadElementFromFile(fileName);
			}	
		}catch(JDOMException ex)
		{
			// Every load failure is wrapped in the same ConfigurationException, with the original
			// exception kept as the cause.
			throw new ConfigurationException("Unable to load configuration for file: " + rootElementName, ex);
		}catch(IOException ex)
		{
			throw new ConfigurationException("Unable to load configuration for file: " + rootElementName, ex);
		}catch(PssInternalException ex)
		{
			throw new ConfigurationException("Unable to load configuration for file: " + rootElementName, ex);
		}
		
		return rootElement;
	}
	
	public static String getMessageFromResource(String resourceID, Object[] params)
	{
		// Passes null as the second argument to the focal logger's translation, together with the
		// caller's parameters.
		return ADLogger.focalLogger.getMSGTranslation(resourceID, null, params);
	}
	
}
