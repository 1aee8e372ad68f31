/*
 * Returns the configured field's string value exactly as getStringValue yields it.
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;

public class StringToStringOutputParser extends AbstractOutputParser {

	public String parse(Record record) {
		return record.getStringValue(recordFieldName);
	}
}
