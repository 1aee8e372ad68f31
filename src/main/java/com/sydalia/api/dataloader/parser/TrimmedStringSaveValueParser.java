/*
 * Stores the trimmed text in the destination field. When an "original-name" field was set, it also
 * stores the untrimmed input there.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;

public class TrimmedStringSaveValueParser extends AbstractSaveValueParser
{
    public TrimmedStringSaveValueParser()
    {
        super();
    }
    
    public void parse(Record aRecord, Object aFieldVal)
    {        
        final String originalValue = (String)aFieldVal;
        aRecord.setStringValue(recordFieldName, originalValue.trim());
        // A null originalValueFieldName means the setting could not be read in init, so only the
        // trimmed copy is written.
        if (originalValueFieldName != null)
        {
            aRecord.setStringValue(originalValueFieldName, originalValue);
        }
    }
}
