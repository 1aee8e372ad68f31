package com.sydalia.j2ee.focalpoint.informer;

/**
 * A bean class that contains the definition of a single SLA configuration record
 */
public class SLAInfo {

	/**
	 * Public String fields are filled by QueryUtilities from the lower-case column names.
	 */
	public String pattern;
	public String yellow;
	public String red;
}
