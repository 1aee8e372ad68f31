/*
 * Copies the long value of input field in to output field out unchanged.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;

public class LongToLongFunction extends AbstractFunction {
	public String in;
	public String out;


    @Override
    public void doFunc(Record inputRec, Record outputRec)
    {
        outputRec.setLongValue(out, inputRec.getLongValue(in));
    }

}
