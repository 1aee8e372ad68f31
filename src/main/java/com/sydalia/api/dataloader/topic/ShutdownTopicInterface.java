/*
 * Subscriber contract; ShutdownTopicHandler ignores the boolean that doShutdown returns.
 */
package com.sydalia.api.dataloader.topic;

public interface ShutdownTopicInterface extends TopicInterface {
	public static final String NAME =  "ShutdownTopicInterface"; 
	
	public boolean doShutdown() throws TopicException;
}
