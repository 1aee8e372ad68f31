/*
 * Stores a decimal text field as a double. Unlike DefaultValueDoubleParser, empty or non-numeric
 * input throws NumberFormatException.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;

public class PrimitiveDoubleParser extends AbstractParser {
	public PrimitiveDoubleParser() {
		super();
	}

	public void parse(Record aRecord, Object aFieldVal) {
		aRecord.setDoubleValue(recordFieldName, Double
				.parseDouble((String) aFieldVal));
	}
}
