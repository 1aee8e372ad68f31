/*
 * Copies the values a JavaDetectorEntry holds when the constructor runs: message code, response
 * type, target OS type, init parameters, technology and response processor name. Only classes in
 * this package can construct one. setTargetOSType changes this config alone and does not touch the
 * entry it came from; toString lists all six values for logging.
 */
package com.sydalia.autodiscovery.detectors;

import java.util.List;

public class DetectorConfig
{
	private String m_messageCode;
	private String m_responseType;
	private String m_targetOSType;
    private List<String> m_initParams;	
    private String m_technologyName;
    private String m_detectorResponseProcessorName; 

    DetectorConfig( JavaDetectorEntry javaDetectorEntry)
    {
    	m_messageCode = javaDetectorEntry.getMessageCode();
    	m_responseType = javaDetectorEntry.getResponseType();
    	m_targetOSType = javaDetectorEntry.getTargetOSType();
    	// Holds the list reference that getParams returns.
    	m_initParams = javaDetectorEntry.getParams();
    	m_technologyName = javaDetectorEntry.getTechnologyName();
    	m_detectorResponseProcessorName = javaDetectorEntry.getDetectorResponseProcessorName();
    	return;
    }
    
    public String getTechnologyName()
    {
    	return m_technologyName;
    }
    
	public String getMessageCode() 
	{
		return m_messageCode;
	}

	public String getResponseType() 
	{
		return m_responseType;
	}

	public String getTargetOSType() 
	{
		return m_targetOSType;
	}

	public List<String> getInitParams() 
	{
		return m_initParams;
	}
	
	public void setTargetOSType( String targetOSType)
	{
		m_targetOSType = targetOSType;
	}

    public String getDetectorResponseProcessorName()
    {
    	return m_detectorResponseProcessorName;
    }
	@Override
	public String toString()
	{
		return "DetectorConfig:\nMsgCode: " + m_messageCode 
					+ "\nresponse Type:" + m_responseType
					+ "\nTarget OS Type:" + m_targetOSType
					+ "\nParameters:" + m_initParams
					+ "\nTechnology:" + m_technologyName
					+ "\nDetectorResponseProcessorName:" + m_detectorResponseProcessorName;
	}
}
