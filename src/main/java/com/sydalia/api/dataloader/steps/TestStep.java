package com.sydalia.api.dataloader.steps;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.transaction.TransLoadException;
import com.sydalia.api.dataloader.topic.TopicException;

import java.util.Collection;

/**
 * This class is a step implementation used to test the logic of the transaction
 * manager.
 */
public class TestStep extends TransactiveStep  {
   
    /**
     * A transient member is values that will elimerate from class serilazation
     */
    public transient String in = null;
   
    /**
     * A transient member is values that will elimerate from class serilazation
     */
    public transient String out = null;
    
    /**
     * It has a meaning just for the serilazation
     */
    public int value = 0;
        
    /**
     * A vary dummy impolmentation just to complete the requested logic for the test.
     */
    public StepStatus doStep(Record aRecordIn, Collection<Record> aRecordsOutLineCollection) {
        // value is the only serialized state, so rollback can check it against the committed
        // count.
        value++;
        
        System.out.println("TestStep::doStep value=" + value);
        
        return StepStatus.OK;
    }
    /**
     * This is a vary dummy implementation just to complete the requested logic for the test.
     */
    public void doPrepare()  throws TopicException {
        super.doPrepare();
        System.out.println("doPrepare");
    }

    /**
     * In case of rollback the Data structure should be recreated.
     * This happens by lodding itself to its previous state.
     */
    public void doRollback()  throws TopicException {
        // Rolls back, then reloads the last committed copy; if nothing was saved, value keeps its
        // current count.
        tranManager.rollback(this);
        TestStep temp = null;
        try{
            temp = (TestStep)tranManager.load(this);
        } catch (TransLoadException tle) {
            throw new TopicException(tle);
        }
        if (temp != null) {
            this.value = temp.value;
        }
        System.out.println("doRollback");
    }

    /**
     * Commits through the parent and prints a trace.
     */
    public void doCommit()  throws TopicException {
        super.doCommit();
        System.out.println("doCommit");
    }

}
