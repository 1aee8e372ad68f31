/*
 * Contract for probing one host and port, returning up (0), unknown (1) or down (2).
 */
package com.sydalia.ifweb.dataloader.availability;

import com.sydalia.api.sharedutil.configuration.Configurable;

public interface Sampler extends Configurable {
	
	public static final int STATUS_UNKNOWN = 1;
	public static final int STATUS_UP = 0;
	public static final int STATUS_DOWN = 2;
	
	public int getStatus(String instanceName, int port);

}
