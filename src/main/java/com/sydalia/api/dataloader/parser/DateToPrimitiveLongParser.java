/*
 * Stores a timestamp field as epoch milliseconds. It accepts either text that PsDateFormat.parse
 * understands or a plain number that is already in milliseconds.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Timestamp;

public class DateToPrimitiveLongParser extends AbstractParser{
    public DateToPrimitiveLongParser()
    {
        super();
    }
    
    public void parse(Record aRecord, Object aFieldVal)
	{
        long res = 0;
        try 
        {
            // getTime already includes the fractional second as milliseconds.
            Timestamp ts = PsDateFormat.parse((String)aFieldVal);
            res = ts.getTime();
        }
		catch(Exception ex)
		{
            // Any exception from the date parse falls back to reading the input as a decimal long.
            // If that also fails, NumberFormatException escapes parse.
            res = Long.parseLong((String)aFieldVal);
		}
        aRecord.setLongValue(recordFieldName,res);
    }
}
