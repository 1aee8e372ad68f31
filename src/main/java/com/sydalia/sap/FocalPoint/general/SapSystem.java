/*
 * Package-private holder for one SAP system's connection and identity fields, with no behavior.
 */
package com.sydalia.sap.focalpoint.general;

class SapSystem{
	SapSystem(){};
	String systemId;
	String defaultAppServer;
	String routingString;
	String systemNumber;
	String username;
	String password;
	String clientId;
	String instanceId;
	String systemName;
	boolean useAutoDetect;
}
