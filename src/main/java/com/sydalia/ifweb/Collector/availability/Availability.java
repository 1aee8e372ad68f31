/*
 * Base for availability probes that throttles checks to one per sample interval and leaves the
 * probe of an instance to subclasses.
 */
package com.sydalia.ifweb.Collector.availability;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.shared.AppLogger;

public abstract class Availability {

	long lastCheckTime;
	long sampleInterval;
	AppLogger logger;


	public Availability(long sampleInterval, AppLogger logger) {
		this.sampleInterval = sampleInterval;
		this.lastCheckTime = System.currentTimeMillis();
		this.logger = logger;
	}

	public boolean needToCheck() {
		long currTime = System.currentTimeMillis();
		// Only a true result resets lastCheckTime, and the first true comes once more than
		// sampleInterval ms have passed since construction.
		boolean check = (currTime - lastCheckTime) > sampleInterval;
		if (check)
			lastCheckTime = currTime;
		return check;
	}
	
	public abstract boolean isAvailable(AbstractInstanceInfo instanceInfo);
}
