package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;

/**
 * Same as the IDLookupStep but without a tolerance of cases of letters. 
 *
 */

public class CaseSensitiveIDLookupStep extends IDLookupStep {
	
	@Override
	protected String  getRecordFieldValue(Record record, String fieldName) {
		return record.getStringValue(fieldName);
	}

}
