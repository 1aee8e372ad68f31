/*
 * Rounds the configured double field half up to "max-fraction-digits" decimals (default 3) and
 * prints it with Double.toString.
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class PrimitiveDoubleToStringOutputParser extends AbstractOutputParser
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
		double d = Math.floor(record.getDoubleValue(recordFieldName) * mult + 0.5);
		// Dividing by mult restores the original scale: 1.23456 becomes 1234.56, plus 0.5 floors
		// to 1235, which prints as "1.235".
		return Double.toString(d / mult);
	}
}
