/*
 * Drives one configured step through a transaction sequence: it loads the XML configuration, sets
 * up the transaction manager from its "transaction-manager" section, builds the step from
 * "steps"/"test-step", then mixes batches of doStep calls with doRollback, doPrepare and doCommit.
 */
package com.sydalia.api.dataloader.steps;

import com.sydalia.api.dataloader.infra.transaction.TransactionManager;
import com.sydalia.api.dataloader.topic.TwoPhaseCommitTopicInterface;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

public class App {

    public App() {
    }

    public static void main(String[] args) throws Exception {
        Conf conf = ConfFactory.createXMLConf("X://Dev//Output//resources//configuration.xml");
        TransactionManager.init(conf.getConf("transaction-manager"));
        // The configured class must implement both Step and TwoPhaseCommitTopicInterface, or the
        // casts below throw ClassCastException.
        Step s1 = (Step) InstanceFactory.newInstance(conf.getConf("steps").getConf("test-step"));
        ((TwoPhaseCommitTopicInterface) s1).doRollback();
        // Each call passes null for both the record and the output collection, so the step must
        // use neither.
        s1.doStep(null, null);
        s1.doStep(null, null);
        s1.doStep(null, null);
        ((TwoPhaseCommitTopicInterface) s1).doPrepare();
        ((TwoPhaseCommitTopicInterface) s1).doCommit();
        s1.doStep(null, null);
        s1.doStep(null, null);
        s1.doStep(null, null);
        s1.doStep(null, null);
        s1.doStep(null, null);
        ((TwoPhaseCommitTopicInterface) s1).doRollback();
        s1.doStep(null, null);
    }
}
