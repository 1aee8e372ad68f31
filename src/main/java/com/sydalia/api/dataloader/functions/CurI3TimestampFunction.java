/*
 * Writes the value of I3Time.getTime into the output field and ignores the input record.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.shared.util.time.I3Time;

public class CurI3TimestampFunction extends AbstractFunction 
{
	public String out;
	@Override
	public void doFunc(Record inputRec, Record outputRec) 
	{
		outputRec.setLongValue(out, I3Time.getTime());
	}

}
