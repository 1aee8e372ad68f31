/*
 * Formats the configured field's Date value through PsDateFormat.format and returns the resulting
 * string.
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.shared.util.time.PsDateFormat;

public class DateToGMTStringDateOutputParser extends AbstractOutputParser {

	public String parse(Record record) {
		return PsDateFormat.format(record.getDateValue(recordFieldName));
	}

}
