package com.sydalia.pulse.pulsepoint.sampler.pdt;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This interface represents a PDRetriever, a module that retrieves Planned Downtime
 * information from i3.
 *
 * The PDRetriever module fetches the relevant plan data
 * and also analyses the retrieved data.
 */
public interface PDRetrieverServices {

	/**
	 * Get the planned downtime periods of the given instances in the i3 system 
	 * in the given period(periodStart till periodEnd). This is an synchronous call.
     */
	public HashMap<String, ArrayList<PDPeriod>> getDowntimePlan(
													long periodStart,
													long periodEnd,
													ArrayList<String> instances) throws PDQueryFailedException;
	
	/**
	 * Get a list of instances that their planned downtime has been extended or shortened after
	 * the given (fromTime) time.
     * 
	 * @param  periodStart - the start time of the window when DT slot occured.
	 * @param  periodEnd - the end time of the window when DT slot occured
	 * @param  fromTime - the last time we called getDowntimePlan bound to an instance
	 *         will return only changes that has occured after this time.
	 * @param  instances - the ids of the instances to query
	 * @return a list of instance ids (as String objects) that their planed downtime
	 *         has changed.
	 */
	public ArrayList<String> getChangedInstances(
		long periodStart,
		long periodEnd,
        long fromTime,
		ArrayList<String> instances) throws PDQueryFailedException;
}
