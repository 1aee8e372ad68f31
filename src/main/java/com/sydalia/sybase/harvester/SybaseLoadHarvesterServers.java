package com.sydalia.sybase.harvester;

import com.sydalia.shared.util.harvester.LoadServersEvent;

/**
 * Ties the load-servers event to the same message code that FpHarvesterUtil returns from
 * getCommMsg.
 */
public class SybaseLoadHarvesterServers extends LoadServersEvent {

	
	/** set the communication message of the event.
	 * 
	 */
	public SybaseLoadHarvesterServers() {
		// Must match fpHarvesterMessageCode, otherwise the event and the harvester would be
		// listening for different messages.
		super.commMsg = FpHarvesterUtil.fpHarvesterMessageCode;
	}	

}
