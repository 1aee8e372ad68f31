/*
 * Stores a base-16 text field as a long, so "ff" becomes 255. A "0x" prefix or a non-hex character
 * throws NumberFormatException.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;

public class HexToLongParser extends AbstractParser{
    public HexToLongParser()
    {
        super();
    }
    
    public void parse(Record aRecord, Object aFieldVal)
    {
        aRecord.setLongValue(recordFieldName, Long.parseLong((String)aFieldVal, 16));
    }
}
