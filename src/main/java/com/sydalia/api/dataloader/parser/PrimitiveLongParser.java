/*
 * Stores a decimal text field as a long. Surrounding spaces, a decimal point, or a value outside
 * the long range throws NumberFormatException.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;

public class PrimitiveLongParser extends AbstractParser{
    public PrimitiveLongParser()
    {
        super();
    }
    public void parse(Record aRecord, Object aFieldVal)
    {
        aRecord.setLongValue(recordFieldName,Long.parseLong((String)aFieldVal));
    }

}
