/*
 * Writes the current system time in milliseconds into the output field and ignores the input
 * record.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;

public class CurTimestampFunction extends AbstractFunction 
{
	public String out;
	@Override
	public void doFunc(Record inputRec, Record outputRec) 
	{
		outputRec.setLongValue(out, System.currentTimeMillis());
	}

}
