package com.sydalia.tpm.expert.j2ee.informer;

import java.util.List;

/**
 * Informer specific class for sending notifications to a list of collector, using a runnable set of tasks.
 * 
 */
public class InformerCollectorsNotifierThread implements Runnable {
	
	private String msg = null;
	private List<ClusterInstanceInfo> serverClusterInstancesList = null;

	/**
	 * Both values are stored as given, and the list is read only later when run() is called, not
	 * copied.
	 */
	public InformerCollectorsNotifierThread(List<ClusterInstanceInfo> serverClusterInstancesList, String msg) {
		this.serverClusterInstancesList = serverClusterInstancesList;
		this.msg = msg;
	}

	@Override
	public void run() {
		// The static notifier receives the list and message exactly as stored, so changes made to
		// the list before run() are seen.
		TimeSliceConfigChangeHandler.sendCollectorsNotifications(serverClusterInstancesList, msg);
	}
}
