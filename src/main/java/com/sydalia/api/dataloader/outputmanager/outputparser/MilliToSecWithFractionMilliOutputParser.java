/*
 * Converts a millisecond long field to seconds with up to three decimals, using one NumberFormat
 * that the constructor builds and parse reuses.
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;

import java.text.NumberFormat;
import java.util.Locale;

public class MilliToSecWithFractionMilliOutputParser extends AbstractOutputParser {

	protected NumberFormat nf;
	public MilliToSecWithFractionMilliOutputParser() {
		super();
		// The English locale gives a '.' decimal point, and with grouping off 1234567 prints as
		// "1234.567"; trailing zeros are dropped, so 1500 prints as "1.5".
		nf=NumberFormat.getInstance(Locale.ENGLISH);
		nf.setMaximumFractionDigits(3);
		nf.setGroupingUsed(false);
	}

	public String parse(Record record) {
		return nf.format(((double)record.getLongValue(recordFieldName) / 1000));
	}
}
