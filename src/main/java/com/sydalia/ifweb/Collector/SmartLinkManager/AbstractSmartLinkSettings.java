/*
 * Holds a web instance's info for subclasses, which decide through isSmartLinkEnabled whether
 * smartlink applies to it.
 */
package com.sydalia.ifweb.Collector.SmartLinkManager;

import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;

public abstract class AbstractSmartLinkSettings {

	protected WebInstanceInfo instanceInfo;
	
	public AbstractSmartLinkSettings(WebInstanceInfo instanceInfo) throws Exception {
		this.instanceInfo = instanceInfo;
	}
	
	public abstract boolean isSmartLinkEnabled();
}
