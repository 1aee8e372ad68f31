/*
 * Stores the input unchanged as a string. Because the input is cast, a non-String value throws
 * ClassCastException.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;

public class StringParser extends AbstractParser 
{
    public StringParser()
    {
        super();
    }
    
    public void parse(Record aRecord, Object aFieldVal)
    {
        aRecord.setStringValue(recordFieldName,(String)aFieldVal);
    }
}
