package com.sydalia.pulse.pulsepoint.reporter;

/**
 * Every listener to the Reporter's state update must implement this interface.<br>
 */
public interface AvailabilityListener
{
	/**
	 * This method receives a notification about update in the reporter state.
	 *
	 * @param focalCode The code identifier of the focal point.
	 * @param isFocalAvailable The information about the new availability state of the focal point.
	 */
	public void notifyUpdate(String focalCode, boolean isFocalAvailable);
}
