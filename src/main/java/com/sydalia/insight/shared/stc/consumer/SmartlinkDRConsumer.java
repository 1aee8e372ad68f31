/*
 * Offline consumer using technology "DN" and its dotnet smartlink path.
 */
package com.sydalia.insight.shared.stc.consumer;

public class SmartlinkDRConsumer extends AbstractSmarlinkOfflineConsumer {
	
	public SmartlinkDRConsumer(){
		super("DN","products/dotnet/smartlink");
	}	
}
