/*
 * Counts records by adding increment, which defaults to 1, to the long output field out on each
 * call; the input record is not read.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;

public class LongIncrementFunction extends AbstractFunction {
    public String out;
	long increment = 1;

    @Override
    public void doFunc(Record inputRec, Record outputRec)
    {
	
        outputRec.setLongValue(out, outputRec.getLongValue(out)+increment);
    }
}
