package com.sydalia.autodiscovery.engine;

import com.sydalia.autodiscovery.client.ADRuntimeException;
import com.sydalia.autodiscovery.detectors.DetectorResponse;

import java.util.Date;

/**
 * This class represents the result of the Detector task.
 * 
 *
 */
public class LegacyDetectorResult implements ADExecutorResult
{
    /**
     * May be null; toString and getResultStr return it unchanged.
     */
    private String m_resultStr;
    private Date m_detectionEndTime;
    
    
    /**
     * Constructor
     * 
     * @param result
     */
    public LegacyDetectorResult(String result)
    {
        m_resultStr=result;
        // Stamped when the result object is built, so it marks the end of detection only if built
        // right after it.
        m_detectionEndTime = new Date(System.currentTimeMillis()); // update detection end time.
    }
    
    /**
     * return detection end time
     * @return Date 
     */
	public Date getDetectionEndTime()
	{
		return m_detectionEndTime;
	}
    
    
    /**
     * overriding the toString method.
     * 
     */
    @Override
    public String toString()
    {
        return m_resultStr;
    }


    @Override
    public String getResultStr()
    {
        return toString();
    }


    @Override
    public DetectorResponse getResultDetectorResponse()
    {
        throw new ADRuntimeException(1,"1005221",null,null);
    }
}
