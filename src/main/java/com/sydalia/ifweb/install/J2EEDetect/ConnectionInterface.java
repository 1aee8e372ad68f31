/*
 * Exposes a server connection's kind, its JMX connector, its MBean server connection and an XML
 * object.
 */
package com.sydalia.ifweb.install.J2EEDetect;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

public interface ConnectionInterface
{
	public static enum WSType
	{
		WEBLOGIC,
		WEBSPHERE
	}
	
	WSType getType();

	JMXConnector getJMXConnector();

	MBeanServerConnection getMBeanServerConnection();

	Object getXML();
}
