/*
 * Stores a text field after trimming it, or the configured "default-value" when the trimmed input
 * is empty.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class DefaultValueStringParser extends AbstractParser{

    protected String defaultVal;
    
    @Override
    public void init(Conf conf) {
        super.init(conf);
        defaultVal = conf.getString("default-value");
    }
    
    public void parse(Record aRecord, Object aFieldVal) 
    {
        final String trimmedVal = ((String)aFieldVal).trim();
        // For example, "  abc " is stored as "abc", while "   " becomes "" and stores defaultVal.
        if (trimmedVal != null && !trimmedVal.equals("")) 
            aRecord.setStringValue(recordFieldName, trimmedVal);
        else
            aRecord.setStringValue(recordFieldName, defaultVal);
    }
}
