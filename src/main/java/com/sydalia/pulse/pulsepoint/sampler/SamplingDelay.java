/*
 * Measures how late one sample of an indicator ran compared with its planned time, as a percentage
 * of the sampling rate, and rates it as warning or critical against two thresholds shared by all
 * instances. The four-argument constructor computes all values at once. The one-argument
 * constructor leaves the object uninitialized, with its timing values at -1 and neither flag set.
 * The two text methods format the same data, one for IVP output and one for logs.
 */
package com.sydalia.pulse.pulsepoint.sampler;

import java.util.Date;

public class SamplingDelay 
{
	private final static int DEFAULT_SAMPLING_DELAY_WARNING_PERCENT  = 80;
	private final static int DEFAULT_SAMPLING_DELAY_CRITICAL_PERCENT = 100;

	/**
	 * These thresholds are static percentages shared by every instance and changed through the
	 * static setters. They are read only in the constructor, so a change affects only objects
	 * built afterwards.
	 */
	private static int samplingDelayWarningPercent  = DEFAULT_SAMPLING_DELAY_WARNING_PERCENT;
	private static int samplingDelayCriticalPercent = DEFAULT_SAMPLING_DELAY_CRITICAL_PERCENT;

	private boolean m_initialized = false;
	
	private long   m_plannedNextSampleTime = -1;
	private long   m_actualSamplingTime    = -1;
	private long   m_delay = -1;
	private double m_delayPercent = -1;
	private long   m_usedSamplingRate = -1;
	private Indicator m_indicator;
	
	private boolean m_warning = false;
	private boolean m_critical = false;
	
	
	public SamplingDelay(Indicator indicator)
	{
		m_indicator = indicator;
		m_initialized = false;
	}
	
	public SamplingDelay (Indicator indicator, long plannedNextSamplingTime, long actualSamplingTime, long usedSamplingRate)
	{
		m_indicator = indicator;
		m_plannedNextSampleTime = plannedNextSamplingTime;
		m_actualSamplingTime     = actualSamplingTime;
		m_usedSamplingRate  = usedSamplingRate;
		
		m_initialized	= true;
		
		m_delayPercent = calculateDelayPercent();
	
		// Critical is tested first, so a delay above both thresholds sets only m_critical, and the
		// strict comparison means exactly 100 percent is not critical. For example, with the
		// default thresholds, planned 10000, actual 19000 and rate 10000 give 90 percent, which is
		// a warning.
		if (m_delayPercent > samplingDelayCriticalPercent)
			m_critical = true;
		else if (m_delayPercent > samplingDelayWarningPercent)
			m_warning = true;
	}
	
	public boolean isInitialized()
	{
		return m_initialized;
	}
	
	public long getDelay()
	{
		return m_delay;
	}
	
	public double getDelayPercent()
	{
		return m_delayPercent;
	}
	
	public static int getSamplingDelayWarningPercent()
	{
		return SamplingDelay.samplingDelayWarningPercent;
	}

	public static int getSamplingDelayCriticalgPercent()
	{
		return SamplingDelay.samplingDelayCriticalPercent;
	}
	
	public static void setSamplingDelayWarningPercent(int percent)
	{
		SamplingDelay.samplingDelayWarningPercent = percent;
	}
	
	public static void setSamplingDelayCriticalPercent(int percent)
	{
		SamplingDelay.samplingDelayCriticalPercent = percent;
	}
	
	public boolean isWarning()
	{
		return m_warning;
	}
	
	public boolean isCritical()
	{
		return m_critical;
	}
	
	private double calculateDelayPercent()
	{
		// m_delay is set before the zero-rate check, so it holds the difference even when the
		// percentage is reported as 0. A sample taken before its planned time gives a negative
		// delay and a negative percentage.
		m_delay = m_actualSamplingTime - m_plannedNextSampleTime;
		
		if (m_usedSamplingRate == 0)
			return 0;
			
		return (double)m_delay / (double)m_usedSamplingRate * 100.0;
	}
	
	public String toIvpInfraString()
	{
		String rc = "";
		
		rc += (m_indicator != null ? m_indicator.samplerName : "");
		// Date renders the stored millisecond times. The rate and the delay are divided by 1000
		// with integer division, so fractions of a second are dropped.
		rc += (m_indicator != null ? " - Planned Sample Time   : " + (new Date(m_plannedNextSampleTime)).toString() + "\n" + 
				     			 " - Actual Sample Time    : " + (new Date(m_actualSamplingTime)).toString()    + "\n" +
				     			 " - Sampling Rate         : " + m_usedSamplingRate / 1000 + " seconds" + "\n" +
				     			 " - Delay (seconds)       : " + m_delay / 1000                   + "\n" +
				     			 " - Delay (%)             : " + m_delayPercent                   + "\n" 
				     			    : 
				     			    "");
		
		if (isCritical())
			rc += " - Delay level           : Critical\n";
		else if (isWarning())
			rc += " - Delay level           : Warning\n";
		else
			rc += " - Delay level           : Ok\n";
		
		// The period counts as missed when the delay exceeds one whole sampling rate, which is
		// just over 100 percent. This test does not depend on the configurable thresholds.
		rc += (m_delay > m_usedSamplingRate ?
				   " - Sample period missed  : Yes\n\n" :	   
				   " - Sample period missed  : No"); 
			   
		return rc;
	}
	
	public String toString()
	{
		String rc = "";
		
		rc += (m_indicator != null ? m_indicator.samplerName : "");
		rc += (m_indicator != null ? " - Planned Sample Time   : " + (new Date(m_plannedNextSampleTime)).toString() + "\n" + 
				     			 " - Actual Sample Time    : " + (new Date(m_actualSamplingTime)).toString()    + "\n" +
				     			 " - Sampling Rate         : " + m_usedSamplingRate               + "\n" +
				     			 " - Delay (seconds)       : " + m_delay / 1000              + "\n" +
				     			 " - Delay (miliseconds)   : " + m_delay                     + "\n" +
				     			 " - Delay (%)             : " + m_delayPercent                   + "\n" 
				     			    : 
				     			    "");
		
		if (isCritical())
			rc += " - Delay level           : Critical\n";
		else if (isWarning())
			rc += " - Delay level           : Warning\n";
		else
			rc += " - Delay level           : Ok\n";
		
		rc += (m_delay > m_usedSamplingRate ?
				   " - Sample period missed  : Yes\n\n" :	   
				   " - Sample period missed  : No"); 
			   
		return rc;
	}
}
