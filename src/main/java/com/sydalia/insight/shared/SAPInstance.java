package com.sydalia.insight.shared;

/**
 * Basic class for holding SAP instance definition.
 */
public class SAPInstance {
	/**
	 * Plain data holder; fields are public and may be null.
	 */
	public String INSTANCE_ID;
	public String SAP_SYSTEM_ID;
	public String SAP_SERVER_NAME;
	public String SAP_SID;
}
