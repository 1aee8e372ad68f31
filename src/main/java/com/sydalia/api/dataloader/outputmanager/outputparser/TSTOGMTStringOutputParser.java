/*
 * Passes the configured long field directly to PsDateFormat.formatGMT and returns the text, with
 * no unit conversion.
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.shared.util.time.PsDateFormat;

public class TSTOGMTStringOutputParser extends AbstractOutputParser {

	public String parse(Record record) {
		return PsDateFormat.formatGMT(record.getLongValue(recordFieldName));
	}
}
