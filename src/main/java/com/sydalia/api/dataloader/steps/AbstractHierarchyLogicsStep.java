package com.sydalia.api.dataloader.steps;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.transaction.TransLoadException;
import com.sydalia.api.dataloader.infra.transaction.UnsharedObjectsSerializor;
import com.sydalia.api.dataloader.topic.ReloadTopicInterface;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Persistentable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class is a wrapper to a logic that, for each record it recieves, finds the 
 * record's ancestor in the current hierarchy and passes both to the logic.
 */

public abstract class AbstractHierarchyLogicsStep extends TransactiveStep
                                      implements ReloadTopicInterface, Persistentable {
    
    /**
     * This is a field name of the record's Field that value point to the ancestor record's Field.
     */
    public transient String lookParentByField;

    /**
     * This is a field name of the parent's record's Field that value point to the previous record's Field.
     */
    public transient String ancestorLookupField;

    /**
     * This is an empty data record used the retrieve the information about the data record 
     * from the step configuration
     */
    public transient Record dataRecord;

    /**
     * A data structure to track the path back to the root.
     */
    protected LinkedList<Record> hierarchyStack;
    
    /**
     * Default c'tor, creates an empty state.
     */
    public AbstractHierarchyLogicsStep(){
        // The stack is the step's persisted state; it is rebuilt in readObject because the default
        // serialization of this field is bypassed.
        hierarchyStack = new LinkedList<Record>();
    }

    /**
     * This method creates the data record from the step configuration, in order to be used
     * for persistent requests.
     */
    public void init(Conf conf)
    {
        // The parent init runs first so the step is configured before the "data-record" entry is
        // read.
        super.init(conf);
        
        // dataRecord is transient and rebuilt from configuration, so records reloaded from storage
        // can be given persistent form through it in setPersistent.
        dataRecord = (Record)InstanceFactory.newInstance(conf.getConf("data-record"));
    }
    
    /**
     * This method looks up the ancestor of the incoming record in the current 
     * hierarchy stack, popping every record that is not its ancestor.
     * The record and its ancestor (may be null) are passed to the abstract hook,
     * then the incoming record is sent on and pushed into the stack.
     */
    public StepStatus doStep( Record lInputRecord, Collection<Record> lrListToSend) throws StepException {
    
        Record lParentRecord = null;
        
        if (!hierarchyStack.isEmpty()) {

            //test if there is a ancestor record for the current record
            lParentRecord = lookupParentRecord(lInputRecord);
            
        }
        
        // run specific logic
        doLogic(lInputRecord,lParentRecord);
        
        // Send record to next step in the chain
        lrListToSend.add(lInputRecord);

        // Push current record so it can be found as an ancestor of later records.
        hierarchyStack.add(lInputRecord);
        
        // Always OK; failures surface only as StepException from doLogic.
        return StepStatus.OK;
    }

    /**
     * Walks the stack from the top (most recent record) down, discarding records whose
     * ancestorLookupField differs from this record's lookParentByField. The first match stays on
     * the stack and is returned; if none matches the stack ends empty and null is returned.
     */
    protected Record lookupParentRecord(Record lInputRecord) {

        Record lParentRecord = null;
        Record lCheckedRecord;
        
        // Pop all records that are not ancestors of the 
        // current record.
        while (( lParentRecord == null)
               && !hierarchyStack.isEmpty()) {
            
            // test the last in stack
            lCheckedRecord = hierarchyStack.getLast();
            
            // if we have a valid ancestor
            // then exit the loop
            if (lCheckedRecord.getFieldValue(ancestorLookupField)
                .equals(lInputRecord.getFieldValue(lookParentByField))) {
                
                lParentRecord=lCheckedRecord;
                
            } //else - no parent
            else {
                // Popped records are never revisited, so a later record can only find an ancestor
                // that is still on the path from the root to the previous record.
                hierarchyStack.removeLast();
            }
        } //while
        return lParentRecord;
    }

    /**
     * The implementation of the operation that what to do with the incoming record.
     * $lCurrentRecord is the record that was sent to the doStep() method.
     * $lParentRecord is pointer to its ancestor at the current hierarchy tree, 
     * it can be null.
     **/
    abstract protected void doLogic(Record lCurrentRecord, Record lParentRecord) throws StepException;

    /**
     * Serializes the stack.
     */
    private void writeObject(ObjectOutputStream aOut) throws IOException {
        // The stack is written as a list through UnsharedObjectsSerializor instead of by default
        // serialization.
        UnsharedObjectsSerializor.writeList(hierarchyStack, aOut);
    }

    /**
     * Deserializes the stack.
     */
    private void readObject(ObjectInputStream aIn) throws IOException, ClassNotFoundException {
        // Deserialization does not run the constructor, so the list must be created here before it
        // is filled.
        hierarchyStack = new LinkedList<Record>();
        UnsharedObjectsSerializor.readList(hierarchyStack, aIn);
    }

    public boolean isPersistent() {
        // The step counts as persistent once its stack exists, which holds after construction and
        // after readObject.
        return (hierarchyStack != null);
    }

    /**
     * An implementation for the setPersistent() method, which takes a loaded HierarchyLogicsStep instance
     * and sets each record of its stack persistent using $dataRecord.
     */
    public void setPersistent(Object aObject) {

        // aObject must be an AbstractHierarchyLogicsStep, or a ClassCastException is thrown.
        AbstractHierarchyLogicsStep lStep = (AbstractHierarchyLogicsStep) aObject;
        
        // Load all the records 
        Iterator<Record> i = lStep.hierarchyStack.iterator();
        Record lEntry;
        
        while (i.hasNext()) {
            lEntry = i.next();
            // Each loaded record is bound through this instance's dataRecord, which init must have
            // set beforehand.
            lEntry.setPersistent(dataRecord);
        }
    }
    
    /**
     * Loads the saved state from the transaction manager and sets its records persistent.
     */
    public void doReload() throws TopicException {

        Object lobj;
        AbstractHierarchyLogicsStep lStep;

        try {
            // A null from the transaction manager means no saved state, so the step keeps its
            // current stack.
            lobj = tranManager.load(this);
            
            // If no object returned, then there's nothing to load.
            if (lobj == null) return;
            
            lStep = (AbstractHierarchyLogicsStep) lobj;

        } catch (TransLoadException tle) {
            throw new TopicException(tle);
        }

        // The loaded copy's records are made persistent and its stack becomes this instance's
        // hierarchyStack.
        setPersistent(lStep);
        hierarchyStack = lStep.hierarchyStack;
        
    }
}
