/*
 * Works like DateToPrimitiveLongParser but parses with PsDateFormat.parseGMT and stores epoch
 * milliseconds. Date text that cannot be parsed is retried as a plain decimal long.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Timestamp;

public class GMTDateToLongParser extends AbstractParser{
    public GMTDateToLongParser()
    {
        super();
    }
    
    public void parse(Record aRecord, Object aFieldVal)
    {
        long res = 0;
        try {
            Timestamp ts = PsDateFormat.parseGMT((String)aFieldVal);
            // getTime() already includes the millisecond part of the nanos.
            res = ts.getTime();
        }
		catch(Exception ex)
		{
            // If this fallback also fails, NumberFormatException propagates to the caller of
            // parse.
            res = Long.parseLong((String)aFieldVal);
		}
        aRecord.setLongValue(recordFieldName,res);
    }
}
