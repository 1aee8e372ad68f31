/*
 * Reads the configured field as a long and converts it to its textual IP form through
 * IPUtil.getIpInString.
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.utilities.IPUtil;

public class LongIPToStringIPOutputParser extends AbstractOutputParser {

	public String parse(Record record) {
		return IPUtil.getIpInString(record.getLongValue(recordFieldName));
	}
}
