/*
 * Subscriber contract whose NAME keys this topic's handler in TopicMgr; doMaintenance receives the
 * activation parameter unchanged.
 */
package com.sydalia.api.dataloader.topic;

public interface MaintenanceTopicInterface extends TopicInterface {
	public static final String NAME =  "MaintenanceTopicInterface";
	
	void doMaintenance(Object parameter) throws TopicException;
}
