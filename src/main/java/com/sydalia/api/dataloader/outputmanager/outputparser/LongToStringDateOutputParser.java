/*
 * Passes the configured long field unchanged to PsDateFormat.format, not formatGMT, and returns
 * the resulting text.
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.shared.util.time.PsDateFormat;

public class LongToStringDateOutputParser extends AbstractOutputParser {

	public String parse(Record record) {
		return PsDateFormat.format(record.getLongValue(recordFieldName));
		
	}
}
