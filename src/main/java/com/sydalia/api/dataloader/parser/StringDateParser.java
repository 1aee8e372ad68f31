/*
 * Parses a text date with the SimpleDateFormat pattern from "date-format" and stores its epoch
 * milliseconds. The formatter is only created in init, so init must run before parse.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

import java.text.SimpleDateFormat;

public class StringDateParser extends AbstractParser{
    SimpleDateFormat df;
    public StringDateParser()
    {
        super();
    }
    public void init(Conf conf)
    {
        super.init(conf);
        df = new SimpleDateFormat(conf.getString("date-format"));
    }
    
    public void parse(Record aRecord, Object aFieldVal)
    {
        long num = 0;
        try{
            // Any failure is swallowed and num stays 0, so unparseable input is stored as the
            // epoch start rather than rejected.
            num = df.parse((String)aFieldVal).getTime();
        }catch (Exception ex)
        {}
        aRecord.setLongValue(recordFieldName,num);
    }

}
