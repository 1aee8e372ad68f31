/*
 * Stores the text field after passing it through EnhancedString.lower. Unlike the trimmed parsers,
 * it removes no whitespace.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.shared.util.string.EnhancedString;

public class StringLowerCaseParser extends AbstractParser 
{
    public StringLowerCaseParser()
    {
        super();
    }
    
    public void parse(Record aRecord, Object aFieldVal)
    {
    	aRecord.setStringValue(recordFieldName, EnhancedString.lower((String)aFieldVal));
    }
}
