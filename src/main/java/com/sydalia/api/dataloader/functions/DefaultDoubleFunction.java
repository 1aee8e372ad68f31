/*
 * Writes a constant: the text bound to "in" is itself parsed as a double on each call and stored
 * in the output field.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;

public class DefaultDoubleFunction extends AbstractFunction 
{
	public String in;
	public String out;
	@Override
	public void doFunc(Record inputRec, Record outputRec) 
	{
		outputRec.setDoubleValue(out, Double.parseDouble(in));
	}

}
