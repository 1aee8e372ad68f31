/*
 * Multiplies a whole-number text value by 1000 and stores the result as a long, so "3" becomes
 * 3000. Text with a decimal point throws NumberFormatException.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;

public class LongToMillisecondsParser extends AbstractParser{
    public LongToMillisecondsParser()
    {
        super();
    }
    public void parse(Record aRecord, Object aFieldVal)
    {
        aRecord.setLongValue(recordFieldName, Long.parseLong((String)aFieldVal)*1000);
    }
}
