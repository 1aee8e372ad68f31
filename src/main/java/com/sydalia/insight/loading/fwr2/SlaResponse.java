/*
 * Holds the request counts sorted into red, yellow and green, plus the two limits in seconds.
 */
package com.sydalia.insight.loading.fwr2;

public class SlaResponse
{
	public float red;
	public float yellow;
	public float green;
	public float redThreshold;
	public float yellowThreshold;

	public SlaResponse(float newRed, float newYellow, float newGreen,
					   Sla slaDefinition)
	{
		red = newRed;
		yellow = newYellow;
		green = newGreen;
		// Divides the Sla's millisecond limits by 1000, so 1500 becomes 1.5.
		redThreshold = slaDefinition.red/1000.0F;
		yellowThreshold = slaDefinition.yellow/1000.0F;
	}

	public SlaResponse(float newRed, float newYellow, float newGreen, 
					   float newRedThreshold, float newYellowThreshold)
	{
		red = newRed;
		yellow = newYellow;
		green = newGreen;
		redThreshold = newRedThreshold;
		yellowThreshold = newYellowThreshold;
	}
}
