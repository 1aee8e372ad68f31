/*
 * Manual driver that loads a topic manager from an XML configuration and subscribes both test
 * steps. It activates the two-phase-commit topic twice: first while the failing prepare step is
 * subscribed, then again after that step is unsubscribed.
 */
package com.sydalia.api.dataloader.topictest;

import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

public class TopicTestApp
  {

  public TopicTestApp()
    {
    }

  public static void main(String args[])
  {
    try
    {

      Conf rootConf = ConfFactory.createXMLConf("X://Dev//Output//resources//configuration.xml");
      Conf topicConf = rootConf.getConf("technology").getConf("topic-manager");
      TopicMgr tmt = (TopicMgr) InstanceFactory.newInstance(topicConf);
      PrintListStep pls = new PrintListStep();
      PrepareErrorStep pes = new PrepareErrorStep();
      pls.subscribe(tmt);
      pes.subscribe(tmt);
      tmt.activate("TwoPhaseCommitTopicInterface",null);
      tmt.unsubscribe(pes);
      tmt.activate("TwoPhaseCommitTopicInterface",null);
    }catch(Exception e)
    {
      // Any exception ends main silently, with nothing printed.
      return;
    }
  }
}
