/*
 * Merges a weighted average into the output record by combining the stored value and the input
 * value according to their weights. The output weight is read but never updated.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class DoubleAvgFunction extends AbstractFunction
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
		double outWeight = outputRec.getDoubleValue(out_weight);
		double inWeight = inputRec.getDoubleValue(in_weight);
		// A zero total weight leaves the output unchanged. Example: stored 10 with weight 1 and
		// input 20 with weight 3 give (10+60)/4 = 17.5.
		if ((outWeight + inWeight) != 0)
		{
			double avg = (outputRec.getDoubleValue(out_value) * outWeight + inputRec.getLongValue(in_value) * inWeight)/
				(outWeight + inWeight);
			outputRec.setDoubleValue(out_value, avg);
		}
	}
}
