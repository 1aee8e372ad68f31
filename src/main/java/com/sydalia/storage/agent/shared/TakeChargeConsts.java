/*
 * Holds the string constants for the take-charge flow: message keys, an XML root name, the host,
 * technology and units element names, and a registry parameter name. The class has no state.
 */
package com.sydalia.storage.agent.shared;

/**  
* Title:	TakeChargeConsts.java
* Description: 	Shared constants take charge mechanism  
* Package :	 com.sydalia.storage.agent.shared
*/

public class TakeChargeConsts {

	public static final String TAKE_CHARGE = "take-charge";
	public static final String REMOVE_UNITS = "remove-units";
	public static final String TAKE_CHARHE_ROOT = "queries";
	public static final String TAKE_CHARGE_MESSAGE_CODE = "-unit-take-charge";
	public static final String TAKE_CHARGE_HOST = "host";
	public static final String TAKE_CHARGE_TECHNOLOGY = "technology";
	public static final String TAKE_CHARGE_UNITS = "units";
	public static final String TECHNOLOGY_REGISTRY_PARAMETER = "pss_focal_type";
}
