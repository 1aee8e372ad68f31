/*
 * Stores the text field as it is, except that the marker "***EMPTY" becomes an empty string.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;

public class StringPwEmptyStringParser extends AbstractParser 
{
    public StringPwEmptyStringParser()
    {
        super();
    }
    
    public void parse(Record aRecord, Object aFieldVal)
    {
        String strValue = (String)aFieldVal;
        // The match is exact and case-sensitive, so " ***EMPTY" with a leading space is stored
        // unchanged.
        if (strValue.equals("***EMPTY"))
        	strValue = "";
        
        aRecord.setStringValue(recordFieldName, strValue);
    }
}
