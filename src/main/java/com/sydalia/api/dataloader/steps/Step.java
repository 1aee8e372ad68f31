package com.sydalia.api.dataloader.steps;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.sharedutil.configuration.Configurable;

import java.util.Collection;

/**
 * This is the interface to the steps. Each step in the chain implements this interface.
 * The step can have the Record itself enriched in order to send it to the next step in the
 * chain or to another input in the next step, all in the step's concern.
 * The doStep method is called for each new recieved record.
 */
public interface Step extends Configurable {
    

    /**
     * This method receive a record for execution. 
     * The function returns a status as a class from a select of success/fail.
     * The records to send to the next step in the chain are added to the given collection.
     */
    public StepStatus doStep(Record aRecordIn, Collection<Record> aRecordsOutLineCollection) throws StepException;
    
    /**
     * This method should call the TopicManager's fuction that register the interfaces
     * that are allowed to get notices of these topics
     * If the interface is used, the step implements it with the corresponding abstract methods
     */
    public void subscribe(TopicMgr aTopicMgr);
    
    /**
     * use the configuration filed - "step-run-property" to determine if it should handle 
     * a record of the same property type.
     */
    public boolean shouldRun(ReadOnlyRecord aConfRecord);
    /**
     * This method will be called on maintenance records (non data records)
     * if the record shoud be recirculated it should be added to aRecordsToRcirc else the step
     * whould sink it by not adding it to aRecordsToRcirc
     */
    public StepStatus handleMaintenanceRecord(Record aMaintenaincerecord, Collection<Record> aRecordsToRcirc) throws StepException;
   
}
