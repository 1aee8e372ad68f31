/*
 * Renders one record field as text by taking the stored object's toString and appending the
 * character "0".
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;

public class BitVectorToStringOutputParser extends AbstractOutputParser {

	public String parse(Record record) {
		Object obj = record.getObjectValue(recordFieldName);
		// A missing value yields null instead of a string, so callers must handle null output.
		if (obj != null) { 
			StringBuffer sb = new StringBuffer(obj.toString());
			sb.append("0");
			return sb.toString();
		}
		return null;
	}

}
