/*
 * Subscriber contract for loop debugging; LoopDebugTopicHandler calls only doLoopDebug and
 * isChanged of these methods.
 */
package com.sydalia.api.dataloader.topic;

public interface LoopDebugTopicInterface extends TopicInterface {
	public static final String NAME =  "LoopDebugTopicInterface";
	
	void doLoopDebug(Object parameter) throws TopicException;

	public void startDebugHolder();

	public void stopDebugHolder();
	
	public boolean isChanged();
}
