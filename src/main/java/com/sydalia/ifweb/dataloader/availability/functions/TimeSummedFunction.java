/*
 * Turns the down and total sample counts on the output record into an estimated down time by
 * scaling the down fraction by the configured slice period.
 */
package com.sydalia.ifweb.dataloader.availability.functions;

import com.sydalia.api.dataloader.functions.AbstractFunction;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class TimeSummedFunction extends AbstractFunction  {

	protected double slicePeriod;
	public String fieldDown;
	public  String fieldTotal;
	public String out;
	

    public void init(final Conf configuration) {
		super.init(configuration);
		slicePeriod=configuration.getLong("slice-period");
	}

	public void doFunc(final Record inputRec, Record outputRec) {
		double down=outputRec.getLongValue(fieldDown);
		double total=outputRec.getLongValue(fieldTotal);
		// Down 3, total 12 and slice 60000 give 15000. A total of 0 makes the double division NaN,
		// stored as 0, or Infinity, stored as Long.MAX_VALUE.
		long downTime=(long)((down/total) * slicePeriod);
		outputRec.setLongValue(out, downTime);		
	}
	
	

}
