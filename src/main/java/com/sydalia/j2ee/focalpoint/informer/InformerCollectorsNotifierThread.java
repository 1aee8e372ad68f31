package com.sydalia.j2ee.focalpoint.informer;

import java.util.List;

/**
 * Sends TimeSliceConfigChanged notifications to collectors
 */
public class InformerCollectorsNotifierThread implements Runnable{

	/**
	 * Both values are fixed at construction and shared with the notifier as given.
	 */
	private String msg = null;
	private List<ClusterInstanceInfo> serverClusterInstancesList = null;

	/**
	 * Sends TimeSliceConfigChanged notification to collectors
	 * 
	 * @param serverClusterInstancesList list of servers to notify
	 * @param msg notification message
	 */
	public InformerCollectorsNotifierThread(List<ClusterInstanceInfo> serverClusterInstancesList, String msg) {
		super();
		this.serverClusterInstancesList = serverClusterInstancesList;
		this.msg = msg;
	}
	@Override
	public void run() {
		// Runs on whatever thread executes this Runnable, so a slow collector does not block the
		// informer callback that created it.
		TimeSliceConfigChangeHandler.sendCollectorsNotifications(serverClusterInstancesList, msg);
	}

}
