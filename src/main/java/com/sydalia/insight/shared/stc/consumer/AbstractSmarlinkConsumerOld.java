/*
 * Feeds each older-format package in full to one collector. The collector is online or offline
 * depending on the constructor flag, and is created on first use.
 */
package com.sydalia.insight.shared.stc.consumer;

import com.sydalia.insight.shared.stc.CollectorUtils;
import com.sydalia.insight.shared.stc.SmartlinkCollector;
import com.sydalia.insight.shared.stc.SmartlinkCollectors;
import com.sydalia.shared.util.thin.InterfaceConsumerWorkerOld;
import com.sydalia.shared.util.thin.InterfaceThinPackageOld;

public class AbstractSmarlinkConsumerOld  implements InterfaceConsumerWorkerOld {	
	
	private boolean isOnline;
	private String technology;
	private SmartlinkCollector smartlinkCollectorObj;
	private String filesPath;
	
	public AbstractSmarlinkConsumerOld(boolean isOnline, String technology, String filesPath){
		this.isOnline = isOnline;
		this.technology = technology;
		this.filesPath = filesPath;
	}
	
	@Override
	public void handle(InterfaceThinPackageOld data) throws Exception
	{
		// Packages whose data has fewer than two elements are ignored before any collector is
		// made.
		if (data.getData().length < 2)
			return;

		// The collector is built once and reused, so an online collector keeps the instance id of
		// the first package it received.
		if(smartlinkCollectorObj == null)
		{
			if (isOnline)
				smartlinkCollectorObj = SmartlinkCollectors.newOnlineCollector(technology, String.valueOf(data.getInstanceId()), 
							filesPath, CollectorUtils.CONSUMER_LOGGER);
			else
				smartlinkCollectorObj = SmartlinkCollectors.newOfflineCollector(technology, filesPath, CollectorUtils.CONSUMER_LOGGER);
		}

		smartlinkCollectorObj.finish(data.getData(), data.getTypeVersion(), technology, data.getInstanceId(), 
				data.getSliceTime(), data.getSliceSize());
	}
}
