/*
 * Subscribers see doPrepare first, then either doCommit or doRollback from
 * TwoPhaseCommitTopicHandler.
 */
package com.sydalia.api.dataloader.topic;

public interface TwoPhaseCommitTopicInterface extends TopicInterface {
	public static final String NAME =  "TwoPhaseCommitTopicInterface";

	void doPrepare() throws TopicException;

	void doRollback() throws TopicException;

	void doCommit() throws TopicException;
}
