/*
 * Accumulates by adding the input double field to the current output double field and writing the
 * sum back.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class DoubleSumFunction extends AbstractFunction
{
	public String in;
	public String out;
	@Override
	public void init(Conf conf)
	{
		super.init(conf);
	}
	/*
	 * (non-Javadoc)
	 * @see com.sydalia.api.dataloader.functions.FunctionInterface#doFunc(com.sydalia.api.dataloader.infra.record.Record, com.sydalia.api.dataloader.infra.record.Record)
	 */
	@Override
	public void doFunc(Record inputRec, Record outputRec)
	{
		// Repeated calls over several input records build a running total; for example, output 2.5
		// plus input 1.5 leaves 4.0.
		outputRec.setDoubleValue(out, inputRec.getDoubleValue(in) + outputRec.getDoubleValue(out));
	}
	
}
