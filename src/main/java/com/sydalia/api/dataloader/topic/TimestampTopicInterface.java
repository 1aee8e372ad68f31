package com.sydalia.api.dataloader.topic;

/**
 * Subscriber contract; doWakeup receives the current time as a Long when sent through
 * activateTimestampTopic.
 */
public interface TimestampTopicInterface extends TopicInterface {
	public static final String NAME =  "TimestampTopicInterface";

	boolean doWakeup(Object parameter) throws TopicException;
}
