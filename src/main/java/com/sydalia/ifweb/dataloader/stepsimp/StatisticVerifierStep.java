/*
 * Checks each statistic record for usable SumValue, AvgValue and MaxValue fields and forwards it
 * only when every check passes. Two independent check chains run in turn: one for NaN values and a
 * negative combined counter, one for values that are infinite once narrowed to float. Each chain
 * appends at most one message to a shared buffer. A record with any message is left out of the
 * output list, and the status carries the message text instead of OK.
 */
package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;

import java.util.Collection;

/**
 * The StatisticVerifierStep verifies that the necessary fields in each statistic record into it, are valid .
 *
 */
public class StatisticVerifierStep extends AbstractStep
{
	/**
	 * Field names read from each incoming record.
	 */
	protected static final String SUM_VAL_COUNTER = "SumValue";
	protected static final String AVG_VAL_COUNTER = "AvgValue";
	protected static final String MAX_VAL_COUNTER = "MaxValue";
	protected static final String NAME_FIELD = "Name";

	protected double maxValueAllow;

	/**
	 * Initialize Step.
	 *
	 * @param conf Conf
	 */
	@Override
	public void init(final Conf conf)
	{
		super.init(conf);
	}

	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.steps.AbstractStep#doStep(com.sydalia.api.dataloader.infra.record.Record, java.util.Collection)
	 */
	public StepStatus doStep(Record record, Collection <Record>  recordList) throws StepException
	{
		StepStatus status;
		StringBuffer errorMsg = new StringBuffer ();

    	// Only the first failing check of this chain is reported, in the order average, sum, max;
    	// the negativity test runs only when none of the three is NaN.
    	if (Double.isNaN(record.getDoubleValue(AVG_VAL_COUNTER))) {
    		errorMsg.append("Counter " + record.getStringValue(NAME_FIELD) + " - average value is not a number!!");
    	}
    	else if (Double.isNaN(record.getDoubleValue(SUM_VAL_COUNTER))) {
    		errorMsg.append("Counter " + record.getStringValue(NAME_FIELD) + " - sum value is not a number!!");
    	}
    	else if (Double.isNaN(record.getDoubleValue(MAX_VAL_COUNTER))) {
    		errorMsg.append("Counter " + record.getStringValue(NAME_FIELD) + " - max value is not a number!!");
    	}

       	else if (getCounterValue(record) < 0) {
         	// Negative means the sum of all three values is below zero, so one negative value can
         	// be offset by larger positive ones.
         	errorMsg.append("Counter " + record.getStringValue(NAME_FIELD) + " is negative!! (value = " + getCounterValue(record) + ")");
         }

     	// Each value is narrowed to float before the test, so a finite double above the float
     	// range, such as 1e39, is reported as infinity. This chain runs even when the first chain
     	// has already failed, so two messages can be joined with no separator.
     	if (new Float(record.getDoubleValue(AVG_VAL_COUNTER)).isInfinite()) {
     		errorMsg.append("Counter " + record.getStringValue(NAME_FIELD) + " - average value is infinity!!");
     	}

     	else if (new Float(record.getDoubleValue(SUM_VAL_COUNTER)).isInfinite()) {
     		errorMsg.append("Counter " + record.getStringValue(NAME_FIELD) + " - sum value is infinity!!");
     	}

    	else if (new Float(record.getDoubleValue(MAX_VAL_COUNTER)).isInfinite()) {
     		errorMsg.append("Counter " + record.getStringValue(NAME_FIELD) + " - max value is infinity!!");
     	}

        // An empty buffer means both chains passed; only then is the record added to the output.
        if(errorMsg.length() == 0)
        {
        	status = StepStatus.OK;
        	recordList.add(record);
        }
        else
        	status = new StepStatus(errorMsg.toString());

		return status;
	}

	/**
	 * Computes the combined counter value used for the negativity check.
	 * @param record: Record
	 */
	protected double getCounterValue(Record record) {
		// Sum + average + max. For example, values of -1, -0.5 and -0.4 give -1.9, which is
		// negative.
		return record.getDoubleValue(SUM_VAL_COUNTER) + record.getDoubleValue(AVG_VAL_COUNTER) +
		record.getDoubleValue(MAX_VAL_COUNTER);
	}

}
