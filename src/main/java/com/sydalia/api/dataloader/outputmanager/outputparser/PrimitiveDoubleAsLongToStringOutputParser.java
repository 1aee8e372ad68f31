/*
 * Scales the configured double field by 10 raised to "max-fraction-digits" (default 3) and prints
 * the rounded result as a whole number.
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class PrimitiveDoubleAsLongToStringOutputParser extends AbstractOutputParser
{
	protected double mult;


	public void init(Conf conf) 
	{
		super.init(conf);
		long maxFractionDigits = conf.getLong("max-fraction-digits", 3);
		mult = Math.pow(10.0, maxFractionDigits);
	}


	public String parse(Record record) 
	{
		 // Adding 0.5 before floor rounds half up: with three digits, 2.5678 becomes 2567.8, then
		 // 2568.3, which floors to 2568.
		 long l = (long) Math.floor(record.getDoubleValue(recordFieldName) * mult + 0.5);
         return Long.toString(l);
	}
}
