/*
 * Offline consumer using technology "JE" and its j2ee smartlink path.
 */
package com.sydalia.insight.shared.stc.consumer;

public class SmartlinkJRConsumer extends AbstractSmarlinkOfflineConsumer {
	
	public SmartlinkJRConsumer(){
		super("JE","products/j2ee/smartlink");
	}	
}
