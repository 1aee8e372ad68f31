package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Timestamp;

/**
 * Same as the local date parser but reads the text as GMT, with the same numeric fallback.
 */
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
            // Nanos divided by 1000 are added to milliseconds, as in the local date parser.
            res = ts.getTime() + ts.getNanos()/1000;
        }
		catch(Exception ex)
		{
            res = Long.parseLong((String)aFieldVal);
		}
        aRecord.setLongValue(recordFieldName,res);
    }
}
