/*
 * Old-format offline consumer for technology "DN" and dotnet smartlink path.
 */
package com.sydalia.insight.shared.stc.consumer;

public class SmartlinkDRConsumerOld extends AbstractSmarlinkConsumerOld{
	
	public SmartlinkDRConsumerOld(){
		super(false,"DN","products/dotnet/smartlink");
	}

}
