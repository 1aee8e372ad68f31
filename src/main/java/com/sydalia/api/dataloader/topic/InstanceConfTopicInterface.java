/*
 * Subscriber contract whose NAME is the key TopicMgr uses for this topic's handler.
 */
package com.sydalia.api.dataloader.topic;

public interface InstanceConfTopicInterface extends TopicInterface {
	public static final String NAME =  "InstanceConfTopicInterface";
	
	void doUpdateConf() throws TopicException;
}
