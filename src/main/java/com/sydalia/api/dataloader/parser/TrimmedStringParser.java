/*
 * Stores the text field with leading and trailing whitespace removed, so "  a b " becomes "a b".
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;

public class TrimmedStringParser extends AbstractParser{

    public TrimmedStringParser(){
        super();
    }
    
    public void parse(Record aRecord, Object aFieldVal) 
    {
        final String trimmedVal = ((String)aFieldVal).trim();
        aRecord.setStringValue(recordFieldName, trimmedVal);
    }
}
