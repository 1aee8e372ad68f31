/*
 * Multiplies the configured double field by 100 and rounds to the nearest long, so 0.256 becomes
 * "26".
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;

public class PrimitiveDoubleToPercentStringOutputParser extends AbstractOutputParser
{
	public String parse(Record record) 
	{
		return String.valueOf(Math.round(100*record.getDoubleValue(recordFieldName)));
	}
}
