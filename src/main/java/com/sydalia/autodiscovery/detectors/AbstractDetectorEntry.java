/*
 * Holds one detector's settings, read from the attributes of a JDOM element: message code, target
 * OS type, technology, an implementation class name and, when present, required output properties
 * and a response processor name. Construction calls init, which reads the class name from
 * whichever attribute the concrete subclass names through getClassAttributeName.
 */
package com.sydalia.autodiscovery.detectors;

import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.autodiscovery.shared.util.XMLReadSerializable;

import org.jdom.Attribute;
import org.jdom.Element;

public abstract class AbstractDetectorEntry implements DetectorEntry, XMLReadSerializable
{

	protected static final String MSG_CODE = "messageCode";
	protected static final String TARGET_OS_TYPE = "targetOSType";
	protected static final String TECHNOLOGY = "technology";
	protected static final String REQUIRED_OUTPUT_PROPERTIES = "requiredOutProperties";
	private static final String REQUIRED_OUTPUT_PROPERTIES_DELIMITER = ",";
	private static final String DETECTOR_RESPONSE_PROCESSOR = "detectorResponseProcessor";
	
	private String m_messageCode;
	private String m_targetOSType;
	private String m_techonologyName;
	/**
	 * Stays an empty array when the requiredOutProperties attribute is absent, so callers that
	 * loop over it see zero entries.
	 */
	private String []m_requiredOutProperties = new String[0];
	private String m_className;
	private String m_detectorResponseProcessorName;

	/**
	 * init runs before subclass field initializers, so a subclass's getClassAttributeName must not
	 * depend on its own instance fields.
	 */
	public AbstractDetectorEntry( Element xmlElement)
	{
		init( xmlElement);
		return;
	}

	public void init( Element detectorElement)
	{
		// The messageCode, targetOSType and technology attributes and the class attribute must be
		// present; a missing one makes getAttribute return null and getValue throw
		// NullPointerException.
		m_messageCode = detectorElement.getAttribute(MSG_CODE).getValue();
		m_targetOSType = detectorElement.getAttribute(TARGET_OS_TYPE).getValue();
		m_techonologyName = detectorElement.getAttribute(TECHNOLOGY).getValue();
		m_className = detectorElement.getAttribute( getClassAttributeName()).getValue();
		Attribute requriedOutputProp = detectorElement.getAttribute(REQUIRED_OUTPUT_PROPERTIES);
		if (requriedOutputProp != null)
		{
			String output = requriedOutputProp.getValue();
			// A value such as "homeDir,version" is split on the comma into two property names.
			m_requiredOutProperties =
				StringUtils.stringToArray( output, REQUIRED_OUTPUT_PROPERTIES_DELIMITER);
		}
		Attribute resposneProcessorAttribute = detectorElement.getAttribute(DETECTOR_RESPONSE_PROCESSOR);
		if (resposneProcessorAttribute != null)
		{
			m_detectorResponseProcessorName = resposneProcessorAttribute.getValue();
		}
		return;
	}

	public String getClassName()
	{
		return m_className;
	}

	public String getMessageCode()
	{
		return m_messageCode;
	}

	public String getTargetOSType()
	{
		return m_targetOSType;
	}

	public String getTechnologyName()
	{
		return m_techonologyName;
	}

	public void setTargetOSType( String type)
	{
		m_targetOSType = type;
		return;
	}

	public String[] getRequiredOutProperties()
	{
		return m_requiredOutProperties;
	}

	/**
	 * Object.clone makes a shallow copy, so a clone shares the required-properties array, while
	 * setTargetOSType on a clone replaces only that clone's own field.
	 */
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( "Class Name:" + m_className);
		buffer.append ("\nMessage Code:" + m_messageCode);
		buffer.append ("\nTarget os type:" + m_targetOSType);
		buffer.append ("\nTechnology name:" + m_techonologyName);
		buffer.append ("\nDetector Response Processor:" + m_detectorResponseProcessorName);
		buffer.append ("\nDetector Required output properties:" +
				StringUtils.getConcatenatedString(m_requiredOutProperties,REQUIRED_OUTPUT_PROPERTIES_DELIMITER));
		
		return buffer.toString();
	}
	
	abstract public String getClassAttributeName();
	
	public String getDetectorResponseProcessorName()
	{
		return m_detectorResponseProcessorName;
	}
}
