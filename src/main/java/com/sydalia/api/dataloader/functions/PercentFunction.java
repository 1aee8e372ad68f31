/*
 * Computes out as numerator divided by denominator times 100, truncated to a long.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class PercentFunction extends AbstractFunction {

	public String denominator;
	public String numerator;
	public String out;

	public void init(Conf configuration) {
		super.init(configuration);
	}

	@Override
	public void doFunc(Record inputRec, Record outputRec) {
		// Both values are read from the output record, so they must already be there.
		double iDenominator = outputRec.getLongValue(this.denominator);
		double iNumerator = outputRec.getLongValue(this.numerator);
		// 1 of 3 gives 33.33, truncated to 33. A zero denominator gives Infinity, which casts to
		// Long.MAX_VALUE; 0/0 gives NaN, which casts to 0.
		long percent = (long) ((iNumerator / iDenominator) * 100);
		outputRec.setLongValue(this.out, percent);
	}

}
