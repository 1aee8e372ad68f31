/*
 * Picks the connector for an instance: HttpFilterConnectorSSF when isSSF is true, otherwise
 * HttpFilterConnectorDyn.
 */
package com.sydalia.ifweb.filterControl;

import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;

public class ConnectorFactory {
	public static IConnector getConnection(WebInstanceInfo instanceInfo, boolean isSSF) {
		if (isSSF) {
			return new HttpFilterConnectorSSF(instanceInfo);
		}
		
		return new HttpFilterConnectorDyn(instanceInfo);
	}
}
