/*
 * Contract the loader uses to drive an input source: it is configured with init, subscribed to a
 * topic manager, then run, processing its input in batch steps. As a two-phase-commit and shutdown
 * topic participant, it also takes commit and shutdown requests.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.dataloader.topic.ShutdownTopicInterface;
import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.dataloader.topic.TwoPhaseCommitTopicInterface;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;

public interface InputManager extends Configurable, TwoPhaseCommitTopicInterface,
                               ShutdownTopicInterface
{
  public void init(Conf conf);

  public void run()
           throws Exception;

  public boolean doBatchStep()
                      throws Exception;

  public void subscribe(TopicMgr tm);

  public void setTopicManager(TopicMgr tm);

  /**
   * True while input that has not yet been processed remains.
   */
  public boolean hasMore();
  
  public boolean isToRun();
}
