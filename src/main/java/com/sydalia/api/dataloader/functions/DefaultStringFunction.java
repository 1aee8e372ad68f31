/*
 * Writes the text bound to "in" into the output field as a constant, without reading the input
 * record.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;

public class DefaultStringFunction extends AbstractFunction 
{
	public String in;
	public String out;
	@Override
	public void doFunc(Record inputRec, Record outputRec) 
	{
		outputRec.setStringValue(out, in);
	}

}
