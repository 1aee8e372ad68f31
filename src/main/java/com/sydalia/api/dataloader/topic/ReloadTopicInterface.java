/*
 * Subscriber contract whose NAME is the key TopicMgr uses for this topic's handler.
 */
package com.sydalia.api.dataloader.topic;

public interface ReloadTopicInterface extends TopicInterface {
	public static final String NAME =  "ReloadTopicInterface"; 
	
	public void doReload() throws TopicException;
}
