/*
 * Writes into each record its start time's offset, in seconds, within a repeating period. Only the
 * first part of a split record is stamped, and every record is forwarded with status OK.
 */
package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.ApiRTException;

import java.util.Collection;

public class BitVectorStep extends AbstractStep {
    public String fieldSecBit;
    
    public String fieldStartTime;
    
    public String fieldSplittedRecordOrder;
    
    protected boolean activateStep = true;
    
    /**
     * In milliseconds: the offset is divided by 1000 to give whole seconds.
     */
    protected long bitVectorPeriod = 900000L;
    
    @Override
    public void init(Conf conf) {
        super.init(conf);
        
        bitVectorPeriod = conf.getLong("bit-vector-period", bitVectorPeriod);
    }
    
  
    
    @Override
    public StepStatus doStep(Record record, Collection<Record> recordList)
            throws StepException {
    	long splitOrder;

    	try { 
    		// A record without the split-order field makes the getter throw ApiRTException; it is
    		// treated as order 1 and stamped.
    		splitOrder = record.getLongValue(fieldSplittedRecordOrder);
    	}
    	catch(ApiRTException e) {
    		splitOrder = 1;
    	}
        if (activateStep && splitOrder == 1) {
        	// Example: start time 1,000,123,456 with period 900,000 leaves 223,456, which divides
        	// by 1000 to 223.
        	record.setLongValue(fieldSecBit, (((record.getLongValue(fieldStartTime) % bitVectorPeriod) / 1000)));
        } 
        recordList.add(record);
        return StepStatus.OK;
    }

}
