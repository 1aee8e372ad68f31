package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.utilities.DateUtil;

import java.util.SimpleTimeZone;

public class TSTOGMTStringOutputParser extends AbstractOutputParser {

	public String parse(Record record) {
		// Formats the timestamp with milliseconds in a fixed zero-offset zone, whatever the JVM
		// default zone is.
		return DateUtil.formatWithMilli(record.getLongValue(recordFieldName), new SimpleTimeZone(0, "GMT"));
	}
}
