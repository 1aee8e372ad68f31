/*
 * Treats the configured long field as seconds, multiplies it by 1000 and passes the product to
 * PsDateFormat.formatGMT.
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.shared.util.time.PsDateFormat;

public class LongSecToGMTStringDateOutputParser extends AbstractOutputParser {

	public String parse(Record record) {
		return PsDateFormat.formatGMT(record.getLongValue(recordFieldName)*1000);
		
	}
}
