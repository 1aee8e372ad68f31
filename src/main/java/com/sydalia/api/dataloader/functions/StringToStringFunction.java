/*
 * Copies the string value of input field in to output field out unchanged.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;

public class StringToStringFunction extends AbstractFunction {
	public String in;
	public String out;

    @Override
    public void doFunc(Record inputRec, Record outputRec)
    {
        outputRec.setStringValue(out, inputRec.getStringValue(in));
    }

}
