/*
 * Old-format offline consumer for technology "JE" and j2ee smartlink path.
 */
package com.sydalia.insight.shared.stc.consumer;

public class SmartlinkJRConsumerOld extends AbstractSmarlinkConsumerOld {
	
	public SmartlinkJRConsumerOld(){
		super(false,"JE","products/j2ee/smartlink");
	}
	
}
