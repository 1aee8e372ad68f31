/*
 * Returns the configured long field as plain decimal text through String.valueOf, with no scaling
 * or formatting.
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;

public class PrimitiveLongToStringOutputParser extends AbstractOutputParser {

    /**
     * Primitive long to String conversion
     */
    public String parse(Record record) {
        
            return String.valueOf(record.getLongValue(recordFieldName));
        
    }
}
