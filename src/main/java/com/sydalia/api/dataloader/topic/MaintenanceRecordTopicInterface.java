/*
 * Subscriber contract whose NAME keys this topic's handler in TopicMgr; sendMaintenanceRecord
 * takes no parameter.
 */
package com.sydalia.api.dataloader.topic;

public interface MaintenanceRecordTopicInterface extends TopicInterface {
	public static final String NAME =  "MaintenanceRecordTopicInterface";
	
	void sendMaintenanceRecord() throws TopicException;
}
