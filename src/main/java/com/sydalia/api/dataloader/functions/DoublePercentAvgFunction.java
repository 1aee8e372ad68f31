/*
 * Works like the weighted average function, but the input value is a long in hundredths and is
 * divided by 100 before weighting. The output weight is read and not updated.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class DoublePercentAvgFunction extends AbstractFunction
{
	public String in_value;
	public String in_weight;
	public String out_value;
	public String out_weight;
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
		// Division by 100.0 keeps the fraction: 150 gives 1.5; a zero total weight yields NaN or
		// infinity.
		double avg = (outputRec.getDoubleValue(out_value) * outputRec.getDoubleValue(out_weight) + (inputRec.getLongValue(in_value)/100.0) * inputRec.getDoubleValue(in_weight))/
		(outputRec.getDoubleValue(out_weight) + inputRec.getDoubleValue(in_weight));
		// Example: stored 2.0 with weight 1 and input 350 with weight 1 give (2.0+3.5)/2 = 2.75,
		// which replaces the stored value.
		outputRec.setDoubleValue(out_value, avg);
	}
}
