/*
 * Cuts a record whose time span crosses period boundaries into one clone per slice. Each clone
 * carries its slice start and the fraction of the whole span it covers. doStep computes the
 * boundaries from the start time, the span from getServicePeriod and branchPeriod. It adds the
 * slices, or the original record when no boundary falls inside, to the output list, then runs the
 * configured functions over that list. Subclasses may override getServicePeriod and
 * fixSplittedRecord.
 */
package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.functions.FunctionInterface;
import com.sydalia.api.dataloader.functions.FunctionsManager;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import lombok.SneakyThrows;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class can be used to split one record into several records by 
 * dividing time into several periods and building a set of records, one for 
 * each period passed. 
 */
public class SplitterBuilderStep extends AbstractStep
{
    /**
     * Receives the fraction of the service period that a slice covers; the fractions of one split
     * sum to 1 up to rounding.
     */
    public String fieldRecordSplitter;
    public String fieldStartTime;
    public String fieldServicePeriod;
    /**
     * Optional: when left null, slices get no order number.
     */
    public String fieldSplittedRecordOrder = null;
    protected long branchPeriod;
    protected FunctionsManager functionManager;
    
    /* (non-Javadoc)
     * @see com.sydalia.api.sharedutil.configuration.Configurable#init(com.sydalia.api.sharedutil.configuration.Conf)
     */
    @Override
    public void init(Conf conf)
    {
      super.init(conf);  
      // Defaults to 15 minutes in milliseconds, 900000. A value of zero makes doStep divide by
      // zero.
      branchPeriod = conf.getLong("branch-period", 1000 * 60 * 15);
      
      Conf funcConf = conf.getConf("functions");
      functionManager = (FunctionsManager)InstanceFactory.newInstance(funcConf);
    }

    /* (non-Javadoc)
     * @see com.sydalia.api.dataloader.steps.Step#doStep(com.sydalia.api.dataloader.infra.record.Record, java.util.Collection)
     */
    @Override
    @SneakyThrows
    public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException 
    {     
        long servicePeriod = getServicePeriod(record);
        long startTime = record.getLongValue(fieldStartTime);
        // This is the first boundary strictly after startTime. With a period of 900000 and a start
        // of 100000 it is 900000. A start already on a boundary, such as 900000, yields 1800000.
        long nextBranchTime = ((startTime + branchPeriod) / branchPeriod) *  branchPeriod;
        long curStartTime = startTime;
        
        long recordOrder = 1;
        // A record is split only when a boundary falls strictly inside its span; a boundary
        // exactly at the span's end leaves the record whole.
        if(nextBranchTime < startTime + servicePeriod)
        {
            Record newRecord;
            do
            {
                newRecord = (Record)record.clone();
                // With start 100000 and service period 2000000, the loop emits slices starting at
                // 100000 and 900000, with fractions 0.4 and 0.45.
                double recordSplitter = (double)(nextBranchTime - curStartTime) / (double)servicePeriod;
                newRecord.setDoubleValue(fieldRecordSplitter, recordSplitter);
                newRecord.setLongValue(fieldStartTime, curStartTime);
                setSplittedRecordOrder(newRecord, recordOrder++);
                fixSplittedRecord(newRecord); // fix special attributes such as service time
                recordList.add(newRecord);
                curStartTime = nextBranchTime;
                nextBranchTime += branchPeriod;
            }
            while(nextBranchTime < startTime + servicePeriod);
             
            // The final slice runs from the last boundary passed to the span's end. In the example
            // it starts at 1800000 with fraction 0.15, so the fractions total 1. This slice does
            // not pass through fixSplittedRecord.
            newRecord = (Record)record.clone();
            setSplittedRecordOrder(newRecord, recordOrder++);
            double recordSplitter = (double)(startTime + servicePeriod - (nextBranchTime - branchPeriod)) / (double)servicePeriod;
            newRecord.setDoubleValue(fieldRecordSplitter, recordSplitter);
            newRecord.setLongValue(fieldStartTime, curStartTime);
            recordList.add(newRecord);
        } 
        else
        {
            // An unsplit record keeps its own start time and counts as one whole slice, with order
            // 1.
            record.setDoubleValue(fieldRecordSplitter, 1);
            setSplittedRecordOrder(record, recordOrder++);
            recordList.add(record);
        }
        
        // The functions run on every record in the list, including any the list already held
        // before this call, and only after all slices exist.
        Iterator<Record> newRecordsIter = recordList.iterator();
        while (newRecordsIter.hasNext()) 
        {
            fixFields(newRecordsIter.next());
        }
        
        return StepStatus.OK;
    }

    /** fix the record's fields by functions
     * @param rec
     */
    protected void fixFields(Record rec) 
    {
        Iterator<FunctionInterface> functionIter = functionManager.getIterator();
        while (functionIter.hasNext()) 
        {
            FunctionInterface fi = functionIter.next();
            fi.doFunc(rec, rec);
        }
    }

    
    /**
     * Hook for subclasses that derive the span differently; the default reads fieldServicePeriod.
     */
    protected long getServicePeriod(Record record) throws StepException
    {
        return record.getLongValue(fieldServicePeriod);
    }
    
    /**
     * Called on each slice except the final one, and does nothing by default.
     */
    protected void fixSplittedRecord(Record record) throws StepException
    {
    }
    
    protected void setSplittedRecordOrder(Record rec, long recordOrder)
    {
        if (fieldSplittedRecordOrder == null)
        {
            return;
        }
        rec.setLongValue(fieldSplittedRecordOrder, recordOrder);
    }
}
