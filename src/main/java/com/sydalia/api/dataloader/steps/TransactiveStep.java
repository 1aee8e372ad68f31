/*
 * Base class for steps that take part in a two-phase commit through a per-instance transaction
 * manager. doPrepare passes the manager the object returned by getObjectToSave, then doCommit or
 * doRollback ends the transaction, and each wraps manager failures in TopicException. subscribe
 * registers the step on a topic manager and keeps a reference to it. That reference is what
 * sendTwoPhaseCommitMesssage activates, so subscribe must run first.
 */
package com.sydalia.api.dataloader.steps;

import com.sydalia.api.dataloader.infra.transaction.TransSaveException;
import com.sydalia.api.dataloader.infra.transaction.TransactionManager;
import com.sydalia.api.dataloader.infra.transaction.TransactionManagerIntrface;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.dataloader.topic.TwoPhaseCommitTopicInterface;

import java.io.Serializable;

public abstract class TransactiveStep extends AbstractStep implements
        TwoPhaseCommitTopicInterface, Serializable {


    /**
     * Transient and set by a field initializer: a deserialized instance gets null here, because
     * initializers do not run on deserialization.
     */
    protected transient TransactionManagerIntrface tranManager = TransactionManager
            .getManager(this);

    /**
     * Stays null until subscribe runs; sendTwoPhaseCommitMesssage dereferences it.
     */
    protected transient TopicMgr tranTopic = null;


    public void doPrepare() throws TopicException {

        try {
            // Subclasses can narrow what is saved by overriding getObjectToSave; by default the
            // whole step is saved.
            tranManager.prepare(this, getObjectToSave());
        } catch (TransSaveException ex) {
            throw new TopicException(ex);
        }

    }

    public void doCommit() throws TopicException {
        try {
            tranManager.commit(this);
        } catch (TransSaveException ex) {
            throw new TopicException(ex);
        }
    }

    public void doRollback() throws TopicException {
        // Catches every Exception, not only TransSaveException, so any rollback failure reaches
        // the caller as a TopicException.
        try {
            tranManager.rollback(this);
        } catch (Exception tle) {
            throw new TopicException(tle);
        }
    }


    public void subscribe(TopicMgr topicManager) {
        topicManager.subscribe(this);
        tranTopic = topicManager;
    }

    protected void sendTwoPhaseCommitMesssage() throws TopicException {
        tranTopic.activate("TwoPhaseCommitTopicInterface", null);
    }

    /**
     * Must return something Serializable because prepare receives it as the saved state.
     */
    protected Serializable getObjectToSave() {
        return this;
    }

}
