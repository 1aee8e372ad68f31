/*
 * Returns the configured long field divided by 1000 as decimal text; integer division drops the
 * remainder, so 1999 gives "1".
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;

public class LongMilliToSecStringOutputParser extends AbstractOutputParser {

	public String parse(Record record) {
		return String.valueOf(record.getLongValue(recordFieldName)/1000);
	}
}
