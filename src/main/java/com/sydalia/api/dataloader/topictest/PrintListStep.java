/*
 * Two-phase-commit participant that holds a list of strings. Construction seeds one default entry,
 * prepare appends a second, rollback resets the list to just the default, and commit prints
 * whatever the list holds at that moment.
 */
package com.sydalia.api.dataloader.topictest;

import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.dataloader.topic.TwoPhaseCommitTopicInterface;

import java.util.Vector;

public  class PrintListStep implements TwoPhaseCommitTopicInterface
{
  Vector<String> vec = new Vector<String>();

  public PrintListStep()
  {
    setDefault();
  }

  public void setDefault()
  {
    vec.add("This is a default string of the step");
  }

  public void subscribe(TopicMgr tm) throws TopicException
  {
    tm.subscribe(this);
  }
  public void doPrepare() throws TopicException
  {
    System.out.println("The step is doing prepare");
    vec.add("The string is added by the prepare");
  }
  public void doRollback() throws TopicException
  {
    System.out.println("doing rollback and restoring only defaults");
    // The list is cleared before setDefault, or the default entry would appear twice after a
    // rollback.
    vec.removeAllElements();
    setDefault();
    System.out.println(vec.toString());
  }
  public void  doCommit() throws TopicException
  {
    System.out.println("Doing commit");
    System.out.println(vec.toString());
  }

}
