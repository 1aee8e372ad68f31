/*
 * Uses the configured long field as an index from 0 to 3 into four letter codes. Any other value
 * throws ArrayIndexOutOfBoundsException.
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;

public class TacSLAOutputParser extends AbstractOutputParser {
	
	String[] slaStrValues = new String[]{"B","G","Y","R"};
	
	public String parse(Record record) {
		return slaStrValues[(int) record.getLongValue(recordFieldName)];
	}

}
