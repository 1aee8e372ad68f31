/*
 * Mutable holder of three public strings, each starting empty rather than null.
 */
package com.sydalia.javaperf.log;

public class MessageContextDataFields {
	public String smartLinkData = "";
	public String serviceName = "";
	public String actionName = "";
}
