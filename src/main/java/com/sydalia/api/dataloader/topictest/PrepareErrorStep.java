/*
 * Two-phase-commit participant whose prepare step always throws a TopicException, so any
 * activation it is subscribed to fails at prepare. Its rollback only prints a line, and its commit
 * does nothing.
 */
package com.sydalia.api.dataloader.topictest;

import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.dataloader.topic.TwoPhaseCommitTopicInterface;

public class PrepareErrorStep implements TwoPhaseCommitTopicInterface
{
  public void subscribe(TopicMgr tm) throws TopicException
  {
    tm.subscribe(this);
  }

  public void doPrepare() throws TopicException
  {
    throw new TopicException("PrepareErrorStep doing error");
  }

  public void doRollback() throws TopicException
  {
    System.out.println("Doing rollback");
  }

  public void doCommit() throws TopicException
  {
  }
}
