/*
 * Formats the configured double field with an English NumberFormat. The constructor creates the
 * format and init sets its digit limit (default 3) and turns grouping off, so init must run before
 * parse for those settings to apply.
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

import java.text.NumberFormat;
import java.util.Locale;

public class PrimitiveNullableDoubleToStringOutputParser extends AbstractOutputParser
{

	protected NumberFormat nf;
	protected long maxFractionDigits;
	
	public PrimitiveNullableDoubleToStringOutputParser()
	{
		nf = NumberFormat.getInstance(Locale.ENGLISH);
	}
	public void init(Conf conf) 
	{
		super.init(conf);
		 
		maxFractionDigits = conf.getLong("max-fraction-digits", 3);
		nf.setMaximumFractionDigits((int) maxFractionDigits);
		nf.setGroupingUsed(false);
	}


	public String parse(Record record) 
	{
		 // Negative values are treated as absent and emitted as the marker "NULL_VALUE". Zero and
		 // positive values are formatted, so 2.50001 with three digits gives "2.5".
		 if (record.getDoubleValue(recordFieldName)< 0) 
		 {
			 return "NULL_VALUE";
		 }
		 else
		 { 
			 return nf.format(record.getDoubleValue(recordFieldName));
		 }
	}
}
