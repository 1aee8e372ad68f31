package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;

/**
 * Used to copy a double input field to a double output field.
 */
public class DoubleToDoubleFunction extends AbstractFunction
{
	public String in ;
	public String out;
   
	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.functions.FunctionInterface#doFunc(com.sydalia.api.dataloader.infra.record.Record, com.sydalia.api.dataloader.infra.record.Record)
	 */
	public void doFunc(Record inputRec, Record outputRec)
	{
		// Overwrites the output rather than accumulating into it.
		outputRec.setDoubleValue(out, inputRec.getDoubleValue(in));
	}
	
}
