/*
 * Returns the configured long field multiplied by 1000 as decimal text, so 5 becomes "5000".
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;

public class LongSecToMilliStringOutputParser extends AbstractOutputParser {

	public String parse(Record record) {
		return String.valueOf(record.getLongValue(recordFieldName) * 1000);
	}
}
