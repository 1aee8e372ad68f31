/*
 * Multiplies a decimal text value by 1000 and truncates it to a long. For example, "1.5" becomes
 * 1500 and "0.0019" becomes 1.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;

public class DoubleToLongParser extends AbstractParser{
    public DoubleToLongParser()
    {
        super();
    }
    public void parse(Record aRecord, Object aFieldVal)
    {
        aRecord.setLongValue(recordFieldName,(long)(1000*Double.parseDouble((String)aFieldVal)));
    }
}
