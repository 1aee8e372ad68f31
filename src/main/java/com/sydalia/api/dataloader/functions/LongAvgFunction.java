/*
 * Folds each input record into a running weighted average kept in the output record.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class LongAvgFunction extends AbstractFunction {
	public String in_value;
	public String in_weight;
	public String out_value;
	public String out_weight;

	public void init(Conf conf) {
		super.init(conf);
	}

	@Override
	public void doFunc(Record inputRec, Record outputRec) {
		// Integer arithmetic truncates: value 10 with weight 1, plus input 15 with weight 2, gives
		// (10+30)/3 = 13. A total weight of 0 throws ArithmeticException.
		long avg = ( outputRec.getLongValue(out_value)*outputRec.getLongValue(out_weight) + 
		inputRec.getLongValue(in_value) * inputRec.getLongValue(in_weight))/ (outputRec.getLongValue(out_weight) + 
				inputRec.getLongValue(in_weight)) ; 
        // Only out_value is written; both weight fields are only read.
        outputRec.setLongValue(out_value, avg);
	}

}
