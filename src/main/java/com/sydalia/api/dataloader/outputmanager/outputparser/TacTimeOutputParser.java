/*
 * Divides the configured long field by 1000.0 and prints it with String.valueOf, so 1500 gives
 * "1.5".
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;

public class TacTimeOutputParser extends AbstractOutputParser {

	public String parse(Record record) {
		return String.valueOf(record.getLongValue(recordFieldName) / 1000.0);
	}
}
