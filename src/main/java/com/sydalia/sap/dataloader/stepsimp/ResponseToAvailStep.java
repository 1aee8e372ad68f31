/*
 * Sets a 0/1 availability flag from a response value and passes the record on.
 */
package com.sydalia.sap.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Collection;

public class ResponseToAvailStep extends AbstractStep
{
        /**
         * Both hold record field names: the response is read from the first and the flag is
         * written to the second.
         */
        public String responseField=null;
        public String availField=null;
	
	public StepStatus doStep(Record record, Collection<Record> recordList)
		throws StepException
	{
		Logger.trace(Logger.FINEST,"ResponseToAvailStep::doStep before");
		
                // A response of zero or more gives availability 1; any negative response, such as
                // -1, gives 0.
                if (record.getLongValue(responseField) > -1) 
                    record.setLongValue(availField, 1);
                else
                    record.setLongValue(availField, 0);
        recordList.add(record);
		
        Logger.trace(Logger.FINEST,"ResponseToAvailStep::doStep after");
        return StepStatus.OK;
	}

}
